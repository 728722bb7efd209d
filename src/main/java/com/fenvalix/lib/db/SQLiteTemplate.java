/*
 * Runs SQL against the database from a DBManager. All write methods follow one pattern: begin
 * opens the writable database and, when isTransaction is set, starts a transaction; success marks
 * the transaction successful after the statement; and end, in a finally block, closes it. Query
 * methods open the database without a transaction and always close their cursor.
 */
package com.fenvalix.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板
 */
public class SQLiteTemplate {

    private DBManager dBManager;

    /**
     * 写操作是否在事务中执行
     */
    private boolean isTransaction;

    private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
        this.dBManager = dBManager;
        this.isTransaction = isTransaction;
    }

    public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
        return new SQLiteTemplate(dBManager, isTransaction);
    }

    /**
     * 插入一行，主键相同时替换原有行
     *
     * @return 行id，失败为-1
     */
    public long insert(String table, ContentValues content) {
        SQLiteDatabase db = begin();
        try {
            // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and
            // the new row is inserted.
            long id = db.insertWithOnConflict(table, null, content, SQLiteDatabase.CONFLICT_REPLACE);
            // If the insert throws, success is skipped, so endTransaction in end rolls the
            // transaction back.
            success(db);
            return id;
        } finally {
            end(db);
        }
    }

    public void execSQL(String sql) {
        SQLiteDatabase db = begin();
        try {
            db.execSQL(sql);
            success(db);
        } finally {
            end(db);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        SQLiteDatabase db = begin();
        try {
            db.execSQL(sql, bindArgs);
            success(db);
        } finally {
            end(db);
        }
    }

    /**
     * 按某一列的值修改
     *
     * @return 修改的行数
     */
    public int updateById(String table, String keyColumn, String keyValue, ContentValues values) {
        SQLiteDatabase db = begin();
        try {
            // Only keyValue is bound as a parameter; table and keyColumn go into the SQL text as
            // given.
            int rows = db.update(table, values, keyColumn + "=?", new String[]{keyValue});
            success(db);
            return rows;
        } finally {
            end(db);
        }
    }

    /**
     * 查询结果的行数
     */
    public int getCount(String sql, String[] args) {
        Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
        try {
            // getCount on the cursor counts every row of the result, so the whole query is
            // executed.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // The index passed to mapRow is the zero-based cursor position. An empty result
                // gives an empty list, never null.
                list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 查询第一行，没有结果时返回null
     */
    public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
        Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
        try {
            // Only the first row is mapped; any further rows are ignored.
            if (cursor.moveToFirst()) {
                return rowMapper.mapRow(cursor, cursor.getPosition());
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private SQLiteDatabase begin() {
        SQLiteDatabase db = dBManager.openDatabase();
        if (isTransaction) {
            db.beginTransaction();
        }
        return db;
    }

    private void success(SQLiteDatabase db) {
        if (isTransaction) {
            db.setTransactionSuccessful();
        }
    }

    private void end(SQLiteDatabase db) {
        if (isTransaction) {
            db.endTransaction();
        }
    }

    /**
     * 把查询的一行转换为对象
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int index);
    }
}

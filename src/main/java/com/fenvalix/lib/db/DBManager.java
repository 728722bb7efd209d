/*
 * Keeps one DBManager per database name, each owning a DataBaseHelper created with VERSION, and
 * hands out the writable database from it.
 */
package com.fenvalix.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理类，每个数据库名一个实例
 */
public class DBManager {

    public static final int VERSION = 1;

    private static final Map<String, DBManager> managers = new HashMap<String, DBManager>();

    private Context context;

    private DataBaseHelper dataBaseHelper;

    private DBManager(Context context, String dbName) {
        this.context = context;
        dataBaseHelper = new DataBaseHelper(context, dbName, null, VERSION);
    }

    /**
     * @param dbName 数据库名（当前用户名），为null时使用内存数据库
     */
    public static synchronized DBManager getInstance(Context context, String dbName) {
        // Managers are keyed by dbName and tied to the application context. A cached manager is
        // replaced when its context differs from the current application context, and a null name
        // works as a HashMap key.
        Context appContext = context.getApplicationContext();
        DBManager manager = managers.get(dbName);
        // 应用重新创建后（如测试中）旧的帮助类不再可用
        if (manager == null || manager.context != appContext) {
            manager = new DBManager(appContext, dbName);
            managers.put(dbName, manager);
        }
        return manager;
    }

    /**
     * 获取可写数据库
     */
    public SQLiteDatabase openDatabase() {
        return dataBaseHelper.getWritableDatabase();
    }
}

/*
 * Abstract SQLiteOpenHelper base that passes all four arguments unchanged to the platform
 * constructor, so subclasses still supply onCreate and onUpgrade.
 */
package com.fenvalix.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类基类，数据库文件保存在应用的数据库目录
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

    public SDCardSQLiteOpenHelper(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}

/*
 * Creates and manages the local SQLite schema for chat history, notices, recent contacts, saved
 * collections, step and track logs, user cards, fans, posts with their media and comments, and
 * small lookup tables. The constructor only forwards its arguments to the superclass. onCreate
 * builds every table and seeds the version table. onUpgrade rebuilds only the notice table, so all
 * other tables keep their rows across a version change.
 */
package com.fenvalix.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseHelper extends SDCardSQLiteOpenHelper {

    /**
     * Passes the name, cursor factory and schema version to the superclass unchanged.
     */
    public DataBaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs each statement in order on a new, empty database. The version inserts at the end depend
     * on the version table created above them, so they must stay after its CREATE.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Square brackets quote identifiers in SQLite. NVARCHAR columns get TEXT affinity, and
        // times are kept as TEXT rather than numeric timestamps.
        db.execSQL("CREATE TABLE [im_msg_his] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [content] NVARCHAR, [v] NVARCHAR, [msg_to] NVARCHAR, [msg_time] TEXT, [msg_type] INTEGER,[msg_nick]  NVARCHAR,[msg_ctype] INTEGER,[msg_path] NVARCHAR,[msg_from] NVARCHAR,[is_read] INTEGER,[msg_size] INTEGER,[user_name] NVARCHAR);");
        db.execSQL("CREATE TABLE [im_notice]  ([_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, [type] INTEGER, [title] NVARCHAR, [content] NVARCHAR, [notice_from] NVARCHAR, [notice_to] NVARCHAR, [notice_time] TEXT, [status] INTEGER,[notice_nick] NVARCHAR,[user_name] NVARCHAR,[name] NVARCHAR);");
        db.execSQL("CREATE TABLE [person_collect] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [collect_name] NVARCHAR, [collect_url] NVARCHAR, [collect_desc] NVARCHAR, [collect_time] TEXT);");
        // unread falls back to 0 when an insert leaves it out, so a new contact row starts with no
        // unread count.
        db.execSQL("CREATE TABLE [lately_contacts] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [contacts_name] NVARCHAR, [update_time] NVARCHAR, [content] TEXT, [from_jid] NVARCHAR,[unread] INTEGER DEFAULT(0),[msg_type] INTEGER,[content_type] INTEGER,[user_name] NVARCHAR);");
        //每日计步计里表
        db.execSQL("CREATE TABLE [step_data]([_id] INTEGER NOT NULL PRIMARY KEY ,[data] INTEGER,[isupload] INTEGER,[time] TEXT);");
        //每日轨迹表
        db.execSQL("CREATE TABLE [walk_data]([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[latitude] INTEGER,[longitude] INTEGER,[time] TEXT,[isupload] INTEGER);");
        //人员信息表
        db.execSQL("CREATE TABLE [ofvcard]([_id]INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[username]NVARCHAR,[birthday] NVARCHAR,[nick] NVARCHAR,[sex] INTEGER,[avatar] BLOB,[desc] NVARCHAR,[introduce] NVARCHAR,[address] NVARCHAR,[hobby] NVARCHAR);");
        //标签表
        db.execSQL("CREATE TABLE [tag]([_id] INTEGER NOT NULL PRIMARY KEY ,[tag] NVARCHAR);");
        //检查更新表
        db.execSQL("CREATE TABLE [version]([_id] INTEGER NOT NULL PRIMARY KEY,[version] INTEGER)");

        //粉丝表
        db.execSQL("CREATE TABLE [fans] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[jid] NVARCHAR,[avatar] NVARCHAR,[nick] NVARCHAR,[sex] INTEGER,[phone] NVACHAR,[type] INTEGER );");
        //举报原因表
        db.execSQL("CREATE TABLE [report]([_id] INTEGER NOT NULL PRIMARY KEY,[report_name] NVARCHAR);");
        //晒一晒表
        db.execSQL("CREATE TABLE [bask]([_id] INTEGER NOT NULL PRIMARY KEY,[content] NVARCHAR,[createtime] NVARCHAR,[jid] NVARCHAR,[latitude] DOUBLE,[username] NVARCHAR,[lontitude] NVARCHAR,[sitename] NVARCHAR,[collcount] INTEGER,[likecount] INTEGER,[commentcount] INTEGER,[tag] INTEGER,[islike] NVARCHAR,[isatt] NVARCHAR,[rank] INTEGER);");
        //组图表
        db.execSQL("CREATE TABLE [photo_or_video]([_id] INTEGER NOT NULL PRIMARY KEY,[main_id] INTEGER,[url] NVARCHAR,[type] INTEGER,[cover] INTEGER,[status] INTEGER,[path] NVARCHAR)");
        // 评论表
        db.execSQL("CREATE TABLE [comment]([_id] INTEGER NOT NULL PRIMARY KEY,[content] NVARCHAR,[bask_id] INTEGER,[fromjid] NVARCHAR,[create_time] NVARCHAR,[state] INTEGER,[paterid] INTEGER,[username] NVARCHAR,[uname] NVARCHAR,[nick] NVARCHAR);");
        // 新朋友表
        db.execSQL("CREATE TABLE [ofuser]([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[username] NVARCHAR,[uname] NVARCHAR,[email] NVARCHAR,[avatar] NVARCHAR,[nick] NVARCHAR,[sex] NVARCHAR,[utype] INTEGER,[phone] NVARCHAR,[isAtt] NVARCHAR);");
        //初始化表
        db.execSQL("insert into version(_id,version) values(1,0)");
        // Seeds exactly two rows, _id 1 and 2, each with version 0. Both ids are given explicitly
        // because this table's key has no AUTOINCREMENT. Running these inserts again on the same
        // table would fail on the duplicate primary key.
        db.execSQL("insert into version(_id,version) values(2,0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the same way whatever oldVersion and newVersion are, so every version bump wipes
        // all stored notices again.
        db.execSQL("drop table im_notice");
        // Must match the im_notice statement in onCreate column for column, so an upgraded
        // database and a freshly created one end up with the same notice table.
        db.execSQL("CREATE TABLE [im_notice]  ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [type] INTEGER, [title] NVARCHAR, [content] NVARCHAR, [notice_from] NVARCHAR, [notice_to] NVARCHAR, [notice_time] TEXT, [status] INTEGER,[notice_nick] NVARCHAR,[user_name] NVARCHAR,[name] NVARCHAR);");
    }

    /**
     * Adds nothing on open beyond what the superclass does.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}

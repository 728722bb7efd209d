/*
 * Keeps the fans table of the logged-in user's database. Single saves update or insert by jid, and
 * bulk saves replace all rows of one type. Rows can also be looked up by jid or type, and one jid
 * can be deleted under one type. Each operation opens a SQLiteTemplate over the static DBManager
 * that the constructor sets from login preferences, so getInstance must run before any call.
 */
package com.fenvalix.lkbj.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lkbj.entity.Fans;

import java.util.ArrayList;
import java.util.List;

/**
 * 类FansDbManager的实现描述：好友关系DB操作类
 */
public class FansDbManager {
	//db管理器
	private static DBManager manager=null;
	
	/**
	 * The database name comes from "eim_login_set", read under "username" when isLlUser is set and
	 * under "other_user" otherwise; each construction reassigns the static manager.
	 */
	private FansDbManager(Context ctx) {
		 SharedPreferences spre =ctx.getSharedPreferences("eim_login_set", ctx.MODE_PRIVATE);//判断当前登录的是什么用户
		String databaseName = spre.getString(ApplicationContext.isLlUser?"username":"other_user", null);		
		manager = DBManager.getInstance(ctx, databaseName);
	}
	
	/**
	 * 获取当前用户的Fansdbmanager管理器
	 * @param ctx
	 * @return
	 */
	public static FansDbManager getInstance(Context ctx)
	{   
		return new FansDbManager(ctx);
	}
	
	
	/**
	 * 保存好友，已存在则修改，否则插入
	 * @return
	 */
	public int saveFans(Fans fans,int type){//插入还是修改，如果是修改，那么直接修改就OK
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		ContentValues cv =new ContentValues();
		// Existence is checked by jid alone, so a jid already stored under any type is updated in
		// place, and the method returns 1 instead of an insert result.
		if(checkExist(fans.getUsername())){//已经存在
		  modifyFans(fans);
		  return 1;
		}else{
		cv.put("jid", fans.getUsername());	
		cv.put("avatar", fans.getAvatar());
		cv.put("nick", fans.getNick());
		cv.put("sex", fans.getSex());
		cv.put("phone", fans.getPhone());		
		cv.put("type", fans.getType());
		return (int)st.insert("fans", cv);
		}
	}
	
	/**
	 * 修改好友信息
	 */
	public void modifyFans(Fans fans){//修改这些属性要穿进去
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		// The jid is both set and matched, so it never changes; every row with that jid, whatever
		// its type, takes the new values.
		st.execSQL("update fans set jid=?,avatar=?,nick=?,sex=?,phone=?,type=? where jid=?",new Object[]{fans.getUsername(),fans.getAvatar(),fans.getNick(),fans.getSex(),fans.getPhone(),fans.getType(),fans.getUsername()});
	}
	
	public long saveFansList(ArrayList<Fans> fansList,int type){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		// Only rows of this type are cleared first. Rows are kept per (jid, type), so a jid stored
		// under another type gets its own row for this type.
		if (fansList == null)
			return 0;
		// The int type is written straight into the SQL text, and rows of that type are cleared
		// before the list goes in; a null list returns 0 before anything is deleted.
		st.execSQL("delete from fans where type="+type);//最新好友之前也需要fans列表的单独删除
		int row = 0;
		for(Fans fans :fansList){
			ContentValues cv =new ContentValues();
			cv.put("jid", fans.getUsername());	
			cv.put("avatar", fans.getAvatar());
			cv.put("nick", fans.getNick());
			cv.put("sex", fans.getSex());
			cv.put("phone", fans.getPhone());		
			// Every inserted row takes the method's type, not the type held in each entity.
			cv.put("type", type);
			// Counts the rows saved. insert returns -1 for a row it could not save.
			if(st.insert("fans", cv)!=-1){
				row++;
			}
		}
		return row;
	}
	/**
	 * 根据jid获取好友信息
	 * @param jid
	 * @return
	 */
	public Fans searchFans(String jid){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		Fans fans =st.queryForObject(new SQLiteTemplate.RowMapper<Fans>() {
			@Override
			public Fans mapRow(Cursor cursor, int index) {
				Fans fans = new Fans();
				fans.setUsername(cursor.getString(cursor.getColumnIndex("jid")));
				fans.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				fans.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				fans.setSex(cursor.getInt(cursor.getColumnIndex("sex")));				
				// Phone is read back with getInt, so it is held as a number.
				fans.setPhone(cursor.getInt(cursor.getColumnIndex("phone")));				
				fans.setType(cursor.getInt(cursor.getColumnIndex("type")));
				return fans;
			}
			
		}, "select jid,avatar,nick,sex,phone,type from fans where jid=?", new String[]{jid});
		return fans;
	}

	
/**
 * 根据用户名判断好友是否存在
 * @param username
 * @return
 */
	public boolean checkExist(String username){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		// Concatenating with "" turns a null username into the text "null" rather than passing
		// null as the argument.
		int count =st.getCount("select _id  from fans where jid=?",new String[]{username+""});
		if(count>0){
			return true;
		}else{
			return false;
		}
	}
	
/**
 * 显示指定类型（以及type=2）的好友列表
 * @return
 */
	public List<Fans> searchFansList(int type){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		List<Fans> list=st.queryForList(new SQLiteTemplate.RowMapper<Fans>() {
			@Override
			public Fans mapRow(Cursor cursor, int index) {
				Fans fans = new Fans();
				fans.setUsername(cursor.getString(cursor.getColumnIndex("jid")));
				fans.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				fans.setNick(cursor.getString(cursor.getColumnIndex("nick")));
				fans.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				fans.setPhone(cursor.getInt(cursor.getColumnIndex("phone")));						
				fans.setType(cursor.getInt(cursor.getColumnIndex("type")));
				return fans;
			}
		}, "select jid,avatar,nick,sex,phone,type from fans where type=? or type=2",new String[]{""+type});
		return list;
	}
	
	/*
	 * 删除指定类型的好友
	 */
	public void deleteFans(Fans fans,int type){
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Only the row matching both jid and type is removed; the same jid under other types
		// stays.
		st.execSQL("delete from fans where jid=? and type=?",new String[]{fans.getUsername(),""+type});
	}
}

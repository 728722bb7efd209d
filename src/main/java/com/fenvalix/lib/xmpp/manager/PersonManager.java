/*
 * Gives access to the current user's personal collection table through one shared instance. The
 * constructor takes the database name from the eim_login_set preferences, reading key username or
 * other_user depending on ApplicationContext.isLlUser. Both methods run their SQL through
 * SQLiteTemplate on that DBManager.
 */
package com.fenvalix.lib.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.utils.StringUtil;

/**
 * 类名称：PersonManager 类描述：个人信息管理
 */
public class PersonManager {

	private static PersonManager personManager = null;
	private static DBManager manager = null;

	/** private Constructor **/
	private PersonManager(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(
				"eim_login_set", Context.MODE_PRIVATE);
		String databaseName = sharedPre.getString(
				ApplicationContext.isLlUser ? "username"
						: "other_user", null);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * Only the first call builds the instance, so the database chosen then stays in use even if
	 * the logged-in user changes later.
	 */
	public static PersonManager getInstance(Context context) {
		if (personManager == null)
			personManager = new PersonManager(context);
		return personManager;
	}

	/**
	 * 新增个人收藏
	 * 
	 * @return 插入结果
	 */
	public long savePersonCollect() {
		// Inserts one row of fixed values and returns the result of SQLiteTemplate's insert.
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		
		values.put("collect_name", "疗伤话");
		values.put("collect_url", "http://mp.weixin.qq.com/s?__biz=MjM5NTQ0NzYzMA==&mid=202727974&idx=5&sn=d7631018ce4ae159d5a3943085a37846#rd");
		values.put("collect_desc", "描述");
		values.put("collect_time", "2015-01-21");
		return st.insert("person_collect", values);

	}

	/**
	 * 获取表数据量
	 * @param collectname 收藏名称
	 * @return
	 */
	public int getPersoncollect(String collectname) {
		// Returns 0 without touching the database when StringUtil.empty reports the name as empty.
		if (!StringUtil.empty(collectname)) {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			return st.getCount(
					"select *  from person_collect where collect_name=?",
					new String[] { collectname + "" });
		}else{
			return 0;
		}
	}
}

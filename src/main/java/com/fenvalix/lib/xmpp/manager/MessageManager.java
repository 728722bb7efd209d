/*
 * Reads and writes chat history rows in im_msg_his and one summary row per user in
 * lately_contacts, both in the database of the logged-in user. Each getInstance call builds a new
 * wrapper around the DBManager named by the eim_login_set preferences. Every method takes a
 * SQLiteTemplate from that manager for its one statement. Incoming messages are stored with
 * saveIMMessage and then summarized with updateLatelyContacts, and msgMapper turns result rows
 * back into IMMessage objects for the list queries.
 */
package com.fenvalix.lib.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.pojo.LatelyContacts;

import java.util.List;

/**
 * 聊天记录(im_msg_his)和最近联系人(lately_contacts)的DB操作类
 */
public class MessageManager {

	private DBManager manager = null;

	private MessageManager(Context context) {
		// 与其他DB管理类相同：按当前登录的用户选择数据库
		SharedPreferences sharedPre = context.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// isLlUser picks which preference key holds the database name; a missing key passes null
		// as the name.
		String databaseName = sharedPre.getString(
				ApplicationContext.isLlUser ? "username" : "other_user", null);
		manager = DBManager.getInstance(context, databaseName);
	}

	/**
	 * Not cached: each call reads the preferences again, so a switch of user is picked up by the
	 * next getInstance.
	 */
	public static MessageManager getInstance(Context context) {
		return new MessageManager(context);
	}

	/**
	 * 保存一条聊天记录，返回行id并写回消息
	 */
	public long saveIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("content", msg.getContent());
		contentValues.put("msg_time", msg.getTime());
		contentValues.put("msg_type", msg.getMsgType());
		contentValues.put("msg_nick", msg.getNickName());
		contentValues.put("msg_ctype", msg.getContentType());
		contentValues.put("msg_path", msg.getPath());
		contentValues.put("msg_from", msg.getFromSubJid());
		contentValues.put("is_read", msg.getIsRead());
		// msg_size holds the message's msgTime value, and msgMapper maps it back the same way.
		contentValues.put("msg_size", msg.getMsgTime());
		contentValues.put("user_name", msg.getUserName());
		long id = st.insert("im_msg_his", contentValues);
		// The new row id is written back so a later modifyReadStatus can find the row.
		msg.setId((int) id);
		return id;
	}

	/**
	 * 与某人的聊天记录，第page页（从1开始）为最新的pageSize条
	 */
	public List<IMMessage> getMessageListByFrom(String userName, int page, int pageSize) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Example: page 3 with pageSize 20 gives offset 40 and returns the 41st to 60th newest
		// rows; page 1 gives offset 0. Rows with equal msg_time are ordered by _id.
		int fromIndex = (page - 1) * pageSize;
		return st.queryForList(msgMapper,
				"select * from im_msg_his where user_name=? order by msg_time desc, _id desc limit ? offset ?",
				new String[] { userName, String.valueOf(pageSize), String.valueOf(fromIndex) });
	}

	/**
	 * 与某jid的聊天记录条数
	 */
	public int getChatCountWithSb(String fromJid) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Counts by msg_from, the sender's jid, unlike the list queries, which filter on
		// user_name.
		return st.getCount("select _id from im_msg_his where msg_from=?", new String[] { fromJid });
	}

	/**
	 * 按关键字查找文字消息，关键字为空时返回全部记录
	 */
	public List<IMMessage> getMessageListByContent(String userName, String content) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// The ?='' test makes an empty keyword match every row of the user; otherwise only rows
		// with msg_ctype 0 whose content contains the keyword match, oldest first.
		return st.queryForList(msgMapper,
				"select * from im_msg_his where user_name=? and (?='' or (msg_ctype=0 and content like ?)) order by msg_time, _id",
				new String[] { userName, content, "%" + content + "%" });
	}

	/**
	 * 某一天的聊天记录，time以yyyy-MM-dd开头
	 */
	public List<IMMessage> getMessageListByTime(String userName, String time) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Compares the first 10 characters of both strings, so every message from the same day
		// matches whatever time of day follows.
		return st.queryForList(msgMapper,
				"select * from im_msg_his where user_name=? and substr(msg_time,1,10)=substr(?,1,10) order by msg_time, _id",
				new String[] { userName, time });
	}

	/**
	 * 标记消息已读
	 */
	public void modifyReadStatus(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Writes the read flag already set on msg to the row with its id.
		st.execSQL("update im_msg_his set is_read=? where _id=?",
				new Object[] { msg.getIsRead(), msg.getId() });
	}

	/**
	 * 用一条收发的消息更新最近联系人，未读数加unread
	 */
	public void updateLatelyContacts(IMMessage msg, int unread) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("contacts_name", msg.getNickName());
		contentValues.put("update_time", msg.getTime());
		contentValues.put("content", msg.getContent());
		contentValues.put("from_jid", msg.getFromSubJid());
		contentValues.put("msg_type", msg.getMsgType());
		contentValues.put("content_type", msg.getContentType());
		contentValues.put("user_name", msg.getUserName());
		// Keeps one row per user_name. An existing row gets its fields overwritten and unread
		// raised by unread, so two incoming messages with 1 each leave 2; a first message inserts
		// the row with unread as given.
		if (st.getCount("select _id from lately_contacts where user_name=?",
				new String[] { msg.getUserName() }) > 0) {
			st.updateById("lately_contacts", "user_name", msg.getUserName(), contentValues);
			st.execSQL("update lately_contacts set unread=unread+? where user_name=?",
					new Object[] { unread, msg.getUserName() });
		} else {
			contentValues.put("unread", unread);
			st.insert("lately_contacts", contentValues);
		}
	}

	/**
	 * 最近联系人，最新的在前
	 */
	public List<LatelyContacts> searchContacts() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.queryForList(new SQLiteTemplate.RowMapper<LatelyContacts>() {
			@Override
			public LatelyContacts mapRow(Cursor cursor, int index) {
				LatelyContacts contacts = new LatelyContacts();
				contacts.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				contacts.setContactsName(cursor.getString(cursor.getColumnIndex("contacts_name")));
				contacts.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
				contacts.setContent(cursor.getString(cursor.getColumnIndex("content")));
				contacts.setFromJid(cursor.getString(cursor.getColumnIndex("from_jid")));
				contacts.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
				contacts.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				contacts.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
				contacts.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
				return contacts;
			}
		}, "select * from lately_contacts order by update_time desc", null);
	}

	/**
	 * Sets unread to the given value instead of adding to it as updateLatelyContacts does.
	 */
	public void modifyUnread(String userName, int unread, int contentType) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL("update lately_contacts set unread=? where user_name=?",
				new Object[] { unread, userName });
	}

	public void delLatelyContacts(String userName) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL("delete from lately_contacts where user_name=?", new Object[] { userName });
	}

	/**
	 * is_read and msg_size are copied only when not NULL, leaving the IMMessage defaults
	 * otherwise.
	 */
	private SQLiteTemplate.RowMapper<IMMessage> msgMapper = new SQLiteTemplate.RowMapper<IMMessage>() {
		@Override
		public IMMessage mapRow(Cursor cursor, int index) {
			IMMessage msg = new IMMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msg.setTime(cursor.getString(cursor.getColumnIndex("msg_time")));
			msg.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			msg.setNickName(cursor.getString(cursor.getColumnIndex("msg_nick")));
			msg.setContentType(cursor.getInt(cursor.getColumnIndex("msg_ctype")));
			msg.setPath(cursor.getString(cursor.getColumnIndex("msg_path")));
			msg.setFromSubJid(cursor.getString(cursor.getColumnIndex("msg_from")));
			if (!cursor.isNull(cursor.getColumnIndex("is_read"))) {
				msg.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
			}
			if (!cursor.isNull(cursor.getColumnIndex("msg_size"))) {
				msg.setMsgTime(cursor.getInt(cursor.getColumnIndex("msg_size")));
			}
			msg.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			return msg;
		}
	};
}

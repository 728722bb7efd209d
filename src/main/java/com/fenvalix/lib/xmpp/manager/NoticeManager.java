/*
 * Stores notices in im_notice of the logged-in user's database and answers the paging and
 * unread-count queries over them. Rows fall into two groups: CHAT_MSG rows stand for chat
 * messages, and all other types are treated as one group of notices. A status of 1 marks a row as
 * unread in both counts, so updateStatus and updateStatusByFrom are the ways callers change what
 * is counted.
 */
package com.fenvalix.lib.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.entity.xmpp.Notice;

import java.util.List;

/**
 * 通知(im_notice)的DB操作类。系统(2)、评论(4)、关注(5)、点赞(6)通知列在通知页，
 * 聊天消息另存一条CHAT_MSG类型的通知用于未读计数
 */
public class NoticeManager {

	/**
	 * The one type that the list and count queries split off from all the others.
	 */
	public static final int CHAT_MSG = 3;

	private DBManager manager = null;

	/**
	 * Picks the database the same way as MessageManager, from the eim_login_set preferences.
	 */
	private NoticeManager(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		String databaseName = sharedPre.getString(
				ApplicationContext.isLlUser ? "username" : "other_user", null);
		manager = DBManager.getInstance(context, databaseName);
	}

	public static NoticeManager getInstance(Context context) {
		return new NoticeManager(context);
	}

	/**
	 * 保存通知，返回行id
	 */
	public long saveNotice(Notice notice, String from) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("type", notice.getNoticeType());
		contentValues.put("title", notice.getTitle());
		contentValues.put("content", notice.getContent());
		contentValues.put("notice_from", from);
		contentValues.put("notice_time", notice.getNoticeTime());
		contentValues.put("status", notice.getStatus());
		contentValues.put("notice_nick", notice.getNick());
		contentValues.put("user_name", notice.getUsername());
		contentValues.put("name", notice.getName());
		return st.insert("im_notice", contentValues);
	}

	/**
	 * 修改某人发来的通知的状态
	 */
	public void updateStatusByFrom(String from, int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL("update im_notice set status=? where notice_from=?", new Object[] { status, from });
	}

	/**
	 * 分页查询通知，最新的在前。类型为聊天以外时返回全部非聊天通知
	 */
	public List<Notice> getNoticeListByTypeAndPage(int type, int page, int pageSize) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Example: type 3 lists only chat rows, while type 4, or any other value, lists every
		// non-chat row and not just that type. The bound value is CHAT_MSG in both cases.
		String where = type == CHAT_MSG ? "type=?" : "type<>?";
		return st.queryForList(new SQLiteTemplate.RowMapper<Notice>() {
			@Override
			public Notice mapRow(Cursor cursor, int index) {
				Notice notice = new Notice();
				notice.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				notice.setNoticeType(cursor.getInt(cursor.getColumnIndex("type")));
				notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
				notice.setNoticeTime(cursor.getString(cursor.getColumnIndex("notice_time")));
				notice.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				notice.setNick(cursor.getString(cursor.getColumnIndex("notice_nick")));
				notice.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
				notice.setName(cursor.getString(cursor.getColumnIndex("name")));
				return notice;
			}
		}, "select * from im_notice where " + where + " order by notice_time desc, _id desc limit ? offset ?",
				new String[] { String.valueOf(CHAT_MSG), String.valueOf(pageSize),
						String.valueOf((page - 1) * pageSize) });
	}

	public void updateStatus(int id, int status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL("update im_notice set status=? where _id=?", new Object[] { status, id });
	}

	public void delById(int id) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		st.execSQL("delete from im_notice where _id=?", new Object[] { id });
	}

	/**
	 * 未读聊天消息数
	 */
	public int getMessageCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Counts only rows with status 1.
		return st.getCount("select _id from im_notice where type=? and status=1",
				new String[] { String.valueOf(CHAT_MSG) });
	}

	/**
	 * 未读的非聊天通知数
	 */
	public int getNoticeCount() {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		return st.getCount("select _id from im_notice where type<>? and status=1",
				new String[] { String.valueOf(CHAT_MSG) });
	}
}

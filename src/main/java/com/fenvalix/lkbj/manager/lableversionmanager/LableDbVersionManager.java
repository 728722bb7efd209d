/*
 * Stores the tag list, the report-reason list and a per-kind version number in the logged-in
 * user's database. Both lists are replaced wholesale: insertTagList and insertReport delete every
 * existing row before inserting, and the search methods read them back in query order.
 * searchVersion and modifyVersion read and write the version table row whose _id is the kind.
 * LableVersionManager sends that number with its version checks.
 */
package com.fenvalix.lkbj.manager.lableversionmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.db.DBManager;
import com.fenvalix.lib.db.SQLiteTemplate;
import com.fenvalix.lib.view.tagview.Tag;
import com.fenvalix.lkbj.entity.Report;

import java.util.List;

/**
 * 类LableDbVersionManager的实现描述：标签DB操作类
 */
public class LableDbVersionManager {

	private static DBManager manager=null;
	
	/**
	 * The database name comes from "eim_login_set", keyed by isLlUser as in the other managers,
	 * and the static manager is reassigned on each construction.
	 */
	private LableDbVersionManager(Context ctx) {
		 SharedPreferences spre =ctx.getSharedPreferences("eim_login_set", ctx.MODE_PRIVATE);//判断当前登录的是什么用户
		String databaseName = spre.getString(ApplicationContext.isLlUser?"username":"other_user", null);		
		manager = DBManager.getInstance(ctx, databaseName);
	}
	
	/**
	 * 获取当前用户的标签DB管理器
	 * @param ctx
	 * @return
	 */
	public static LableDbVersionManager getInstance(Context ctx)
	{
		return new LableDbVersionManager(ctx);
	}
	
	
	public int insertTagList (List<Tag> tags){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		// Clearing first means the table ends up holding exactly the given tags; an empty list
		// leaves it empty.
		deleteTags();
		int row =0;
		for(Tag tag:tags){
			ContentValues cv = new ContentValues();
			cv.put("_id",tag.getId());
			cv.put("tag", tag.getTitle());
			// row adds up whatever insert returns for each tag, so the result is a total of those
			// values, not a count of rows.
			row +=st.insert("tag", cv);
		}
		return row;
	}
	
	public long insertTag(Tag tag){
		
		return 0;
	}
	
	/**
	 * 删除标签
	 */
	public void deleteTags(){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		st.execSQL("delete from tag");
	}
	
	/**
	 * 获取标签
	 * @return
	 */
	public List<Tag> searchTags(){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		List<Tag> tags=st.queryForList(new SQLiteTemplate.RowMapper<Tag>() {
			// The counter lives in this mapper instance, so each searchTags call numbers the tags
			// in the order the cursor returns them: three rows get indexes 0, 1 and 2.
			private int i=0;
			public Tag mapRow(Cursor cursor, int index) {
				Tag tag =new Tag();
				tag.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				tag.setTitle(cursor.getString(cursor.getColumnIndex("tag")));
				tag.setIndex(i);
				i++;
				return tag;
			}
		}, "select _id,tag from tag", null);
		return tags;
	}
	
	/**
	 * 获取版本 uiVersion类型 1:标签,2:举报
	 * @param uiVersionType
	 * @return
	 */
	public int searchVersion(int uiVersionType){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		Integer version =st.queryForObject(new SQLiteTemplate.RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor cursor, int index) {
				return cursor.getInt(cursor.getColumnIndex("version"));
			}
		}, "select version from version where _id=?", new String[]{""+uiVersionType});
			
		return version;
	}
	
	
	
	/**
	 * 修改版本 uiVersion类型 1:标签,2:举报
	 */
	public void modifyVersion(int uiVersionType,int version){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		// An UPDATE changes only an existing row; if no row has this _id, nothing is stored.
		st.execSQL("update version set version=? where _id=?",new String[]{""+version,""+uiVersionType});
	}
	
	/**
	 * 插入举报
	 * @param reports
	 */
	public void insertReport(List<Report> reports){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		//删除旧的举报
		deleteReports();
		for(Report report:reports){
			ContentValues cv =new ContentValues();
			cv.put("_id",report.getId());
			cv.put("report_name", report.getReportName());
			st.insert("report", cv);
		}		
	}
	
	/**
	 * 删除举报
	 */
	public void deleteReports(){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		st.execSQL("delete from report");
	}
	
	/**
	 * 获取举报
	 * @return
	 */
	public List<Report> searchReports(){
		SQLiteTemplate st =SQLiteTemplate.getInstance(manager, false);
		List<Report> reports=st.queryForList(new SQLiteTemplate.RowMapper<Report>() {
			
			public Report mapRow(Cursor cursor, int index) {
				Report report =new Report();
				report.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				report.setReportName(cursor.getString(cursor.getColumnIndex("report_name")));
				return report;
			}
		}, "select _id,report_name from report", null);
		return reports;
	}
}

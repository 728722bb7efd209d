/*
 * Starts background HTTP GET requests for tag and report data. Each static method configures a
 * runnable with a servlet URI, parameter names and values, submits it to ApplicationContext.POOL
 * and returns at once. The version checks first read the locally stored version (1 for tags, 2 for
 * reports) and send it as versionid with type compareVersion; the search methods send only the
 * type. Runnables get the caller's class in searchCheckVersion and searchReport, and a fixed
 * activity class in the other two methods.
 */
package com.fenvalix.lkbj.manager.lableversionmanager;

import android.content.Context;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.activity.bask.BaskActivity;
import com.fenvalix.lkbj.activity.setting.ReportActivity;
import com.fenvalix.lkbj.run.LableDataRun;
import com.fenvalix.lkbj.run.ReportSearchThread;
import com.fenvalix.lkbj.run.ReportVersionThread;

/**
 * 类LableVersionManager的实现描述：标签版本更新管理器
 */
public class LableVersionManager implements Manager{
	
	
	/**
	 * 标签版本检查，检查当前数据库版本是否需要升级
	 */
	public static void searchCheckVersion(Context ctx,Class clazz)
	{
		//1:标签
		int version = LableDbVersionManager.getInstance(ctx).searchVersion(1);//search当前版本
		// The stored version is sent as text, so version 3 becomes versionid=3 alongside
		// type=compareVersion.
		ReportVersionThread urunnable = new ReportVersionThread(clazz);

		urunnable.setGet(true);
		urunnable.setUri("http://203.0.113.10:9090/plugins/lableversion/lableversionServlet");//设置url
		urunnable.setParmName(new String[]{"type","versionid"});
		urunnable.setParmValue(new String[]{"compareVersion",""+version});
		ApplicationContext.POOL.execute(urunnable);
	}
	
	public static void searchLables()
	{
		// Uses the same endpoint as searchCheckVersion but asks with type searchlable and sends no
		// version.
		LableDataRun urunnable = new LableDataRun(BaskActivity.class);
		urunnable.setGet(true);
		urunnable.setUri("http://203.0.113.10:9090/plugins/lableversion/lableversionServlet");//设置url
		urunnable.setParmName(new String[]{"type"});
		urunnable.setParmValue(new String[]{"searchlable"});
		ApplicationContext.POOL.execute(urunnable);
	}
	
	
	/**
	 * 下载举报版本，检查当前数据库版本是否有必要升级
	 * @param ctx
	 * @param clazz
	 */
	public static void checkReport(Context ctx,Class clazz){
		int version =LableDbVersionManager.getInstance(ctx).searchVersion(2);
		// Reads the report version from row 2 of the version table for the same compare request,
		// sent to the report servlet.
		ReportVersionThread urunnable =new ReportVersionThread(ReportActivity.class);
		urunnable.setGet(true);
		urunnable.setUri("http://203.0.113.10:9090/plugins/reportversion/reportversionServlet");
		urunnable.setParmName(new String[]{"type","versionid"});
		urunnable.setParmValue(new String[]{"compareVersion",String.valueOf(version)});
		ApplicationContext.POOL.execute(urunnable);
	}
	
	/**
	 * 查找举报标签
	 * @param clazz
	 */
	public static void searchReport(Class clazz){
		ReportSearchThread urunnable =new ReportSearchThread(clazz);
		urunnable.setGet(true);
		urunnable.setUri("http://203.0.113.10:9090/plugins/reportversion/reportversionServlet");
		urunnable.setParmName(new String[]{"type"});
		urunnable.setParmValue(new String[]{"searchReport"});
		ApplicationContext.POOL.execute(urunnable);
	}
}

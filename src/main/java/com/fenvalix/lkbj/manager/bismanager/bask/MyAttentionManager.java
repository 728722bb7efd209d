/*
 * Queues GET lookups of the users someone follows and the users following them. Both public
 * methods go through one helper that differs only in the request type. Results go to a FansThread
 * bound to the caller class.
 */
package com.fenvalix.lkbj.manager.bismanager.bask;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.run.FansThread;

/**
 * 我的关注、我的粉丝
 */
public class MyAttentionManager implements Manager {

	/**
	 * 我关注的人
	 */
	public static void searchMyAttention(Class clazz, String uname) {
		search(clazz, "searchMyAttention", uname);
	}

	/**
	 * 关注我的人
	 */
	public static void searchMyVisitor(Class clazz, String uname) {
		search(clazz, "searchMyFans", uname);
	}

	/**
	 * Always targets the attention servlet and sends only type and username.
	 */
	private static void search(Class clazz, String type, String uname) {
		FansThread fansThread = new FansThread(clazz);
		fansThread.setGet(true);
		fansThread.setUri("http://203.0.113.10:9090/plugins/attention/attentionServlet");
		fansThread.setParmName(new String[]{"type", "username"});
		fansThread.setParmValue(new String[]{type, uname});
		ApplicationContext.POOL.execute(fansThread);
	}
}

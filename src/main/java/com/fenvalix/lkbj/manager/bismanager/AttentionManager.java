/*
 * Sends follow and unfollow requests to the attention servlet as GET calls on the shared pool.
 * Both public methods share one helper and differ only in the type value. The result handling and
 * the pass-through of bask live in AddFocusThread.
 */
package com.fenvalix.lkbj.manager.bismanager;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.manger.Manager;
import com.fenvalix.lkbj.run.AddFocusThread;

/**
 * 关注、取消关注。两者的回调类型都是 "AddFocus"，接收方翻转关注状态
 */
public class AttentionManager implements Manager {

	private static final String URI = "http://203.0.113.10:9090/plugins/attention/attentionServlet";

	/**
	 * @param username 我的 uname
	 * @param jid 被关注人的 uname
	 * @param bask 原样带回回调
	 */
	public static void addAttention(Class clazz, String username, String jid, Object bask) {
		attention(clazz, "addAttention", username, jid, bask);
	}

	public static void removeAttention(Class clazz, String username, String jid, Object bask) {
		attention(clazz, "removeAttention", username, jid, bask);
	}

	/**
	 * The name and value arrays are matched by position. type, username and jid must stay in the
	 * same order in both arrays.
	 */
	private static void attention(Class clazz, String type, String username, String jid, Object bask) {
		AddFocusThread run = new AddFocusThread(clazz);
		run.setBask(bask);
		run.setGet(true);
		run.setUri(URI);
		run.setParmName(new String[]{"type", "username", "jid"});
		run.setParmValue(new String[]{type, username, jid});
		ApplicationContext.POOL.execute(run);
	}
}

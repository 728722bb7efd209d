/*
 * Converts between jids and bare user names, and tests strings for being blank.
 */
package com.fenvalix.lib.utils;

import com.fenvalix.lib.base.ApplicationContext;

public class StringUtil {

	/**
	 * jid 中 @ 前的用户名，如 "tom@lkbj/Smack" 得 "tom"
	 */
	public static String getUserNameByJid(String jid) {
		if (jid == null) {
			return null;
		}
		// Without '@' the cut falls at '/', and with neither the whole jid is returned. For
		// example, "tom/Smack" gives "tom".
		int index = jid.indexOf('@');
		if (index < 0) {
			index = jid.indexOf('/');
		}
		return index < 0 ? jid : jid.substring(0, index);
	}

	/**
	 * 用户名 + "@" + XMPP 服务名（R.string.xmpp_service_name），用户名为空返回 null
	 */
	public static String getJidByName(String name) {
		if (empty(name)) {
			return null;
		}
		// The service name comes from the shared login config, so that config must be set up
		// before this is called.
		return name + "@" + ApplicationContext.getLoginConfig().getXmppServiceName();
	}

	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}
}

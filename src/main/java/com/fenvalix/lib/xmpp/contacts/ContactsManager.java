package com.fenvalix.lib.xmpp.contacts;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smackx.packet.VCard;

/**
 * 联系人信息缓存
 */
public class ContactsManager {

	/**
	 * 已加载的联系人名片，key为jid
	 */
	public static Map<String, VCard> vcards = new ConcurrentHashMap<String, VCard>();
}

/*
 * Loads the card of each roster contact on a background thread every time the service is started,
 * but only while the shared connection is logged in. UserManager.getUserVCard does the loading for
 * each entry's jid. With no connection, or one that is not authenticated, a start does nothing but
 * keep the service sticky.
 */
package com.fenvalix.lib.xmpp.service;

import android.content.Intent;
import android.os.IBinder;

import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.manager.UserManager;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 联系人服务：加载好友名片，经UserManager保存到ofvcard和ContactsManager.vcards
 */
public class ContactsService extends BaseService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerStopReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.isAuthenticated()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserManager userManager = UserManager.getInstance(ContactsService.this);
					for (RosterEntry entry : connection.getRoster().getEntries()) {
						userManager.getUserVCard(entry.getUser());
					}
				}
			}).start();
		}
		return START_STICKY;
	}
}

/*
 * Watches connectivity changes and, when a network comes up while the saved connection is down,
 * logs in again on a new thread through XmppConnectionManager.reLogin. onCreate also installs an
 * XMPPConnectionListener on the manager when none is set, so the manager attaches it to each
 * connection it creates.
 */
package com.fenvalix.lib.xmpp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.utils.XMPPConnectionListener;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 重连服务：网络恢复时，若连接已断开则用保存的登录信息重新登录
 */
public class ReConnectService extends BaseService {

	private BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast delivered at registration reports the current state, not a
			// change, so it is skipped.
			if (isInitialStickyBroadcast()) {
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				reConnect();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerStopReceiver();
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		// Set only when missing, so a restarted service does not replace the listener already in
		// use.
		if (manager.getConnectionListener() == null) {
			manager.setConnectionListener(new XMPPConnectionListener(getApplicationContext()));
		}
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(netReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void reConnect() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		final LoginConfig loginConfig = ApplicationContext.getLoginConfig();
		// No connection means no login has happened yet, and a connected one needs no reconnect.
		if (connection == null || connection.isConnected() || ApplicationContext.isExit
				|| loginConfig.getIsOutLine()) {
			return;
		}
		// reLogin does network I/O, which Android does not allow on the main thread where
		// receivers run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				XmppConnectionManager.getInstance().reLogin(loginConfig);
			}
		}).start();
	}
}

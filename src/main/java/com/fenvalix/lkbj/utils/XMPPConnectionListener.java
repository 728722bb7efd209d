package com.fenvalix.lkbj.utils;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.xmpp.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 连接监听：账号在别处登录时广播xmpp.confilict，其他原因掉线时用保存的登录信息重新登录
 */
public class XMPPConnectionListener implements ConnectionListener {

	private static final int RETRY_TIMES = 10;

	private static final long RETRY_DELAY = 5000;

	private Context context;

	public XMPPConnectionListener(Context context) {
		this.context = context;
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		if (XmppConnectionManager.getInstance().isConflict()) {
			context.sendBroadcast(new Intent("xmpp.confilict"));
			return;
		}
		final XMPPConnection dropped = XmppConnectionManager.getInstance().getConnection();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 连接已被替换（如重新登录）时停止
				for (int i = 0; i < RETRY_TIMES && !ApplicationContext.isExit
						&& dropped == XmppConnectionManager.getInstance().getConnection(); i++) {
					LoginConfig loginConfig = ApplicationContext.getLonConfig();
					if (loginConfig.getIsOutLine()
							|| XmppConnectionManager.getInstance().reLogin(loginConfig)) {
						return;
					}
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e1) {
						return;
					}
				}
			}
		}).start();
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
}

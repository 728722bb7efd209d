/*
 * Reacts to an XMPP connection that dropped on error. If the manager reports a conflict, the
 * listener broadcasts it and stops. Otherwise it starts a background thread that retries reLogin
 * with the saved LoginConfig. There are up to 10 attempts, each followed by a 5-second sleep, so
 * about 50 seconds of waiting. A static flag shared by every listener instance allows only one
 * such thread at a time.
 */
package com.fenvalix.lkbj.utils;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.model.LoginConfig;
import com.fenvalix.lib.xmpp.XmppConnectionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 连接监听：账号在别处登录时广播xmpp.confilict，其他原因掉线时用保存的登录信息重新登录
 */
public class XMPPConnectionListener implements ConnectionListener {

	private static final int RETRY_TIMES = 10;

	private static final long RETRY_DELAY = 5000;

	/**
	 * Static, so the single-loop limit spans all instances. It is set by compareAndSet and cleared
	 * when the loop ends.
	 */
	private static final AtomicBoolean retrying = new AtomicBoolean();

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
		// 同一时间只有一个重连循环
		if (!retrying.compareAndSet(false, true)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Captures the current connection. Each pass continues only while the manager
				// still holds this same object.
				XMPPConnection last = XmppConnectionManager.getInstance().getConnection();
				// 连接已被别处替换（如重新登录）时停止
				for (int i = 0; i < RETRY_TIMES && !ApplicationContext.isExit
						&& last == XmppConnectionManager.getInstance().getConnection(); i++) {
					LoginConfig loginConfig = ApplicationContext.getLoginConfig();
					// Stops without trying when the saved config is marked offline, and stops on
					// the first successful reLogin.
					if (loginConfig.getIsOutLine()
							|| XmppConnectionManager.getInstance().reLogin(loginConfig)) {
						break;
					}
					// Re-read after a failed attempt, so a connection set during reLogin does not
					// end the loop. Only a swap during the sleep does.
					last = XmppConnectionManager.getInstance().getConnection();
					try {
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e1) {
						// An interrupt ends the retries early instead of continuing to sleep.
						break;
					}
				}
				// Clearing the flag lets a later error start a new retry thread.
				retrying.set(false);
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

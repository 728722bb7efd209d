/*
 * Keeps one process-wide manager, bound to the first Activity passed to getInstance, that holds
 * that activity's setting preferences and the notification service. Later calls get the same
 * instance, whatever activity they pass. setNotiType builds a notification that opens the given
 * activity with the sender in its extras, and takes the choice of sound and vibration from its two
 * flags.
 */
package com.fenvalix.lib.xmpp.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.jivesoftware.smack.XMPPConnection;

public class OfflineMsgManager {

	private static OfflineMsgManager offlineMsgManager = null;

	public static OfflineMsgManager getInstance(Activity activitySupport) {
		if (offlineMsgManager == null)
			offlineMsgManager = new OfflineMsgManager(activitySupport);
		return offlineMsgManager;
	}

	private OfflineMsgManager(Activity activitySupport) {
		this.activitySupport = activitySupport;
		this.context = activitySupport;
		msgSetting = activitySupport.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SharedPreferences msgSetting;
	private Activity activitySupport;
	private Context context;
	private NotificationManager notificationManager;

	public void dealOfflineMsg(XMPPConnection con) {
	}

	// 设置提醒类型
	private void setNotiType(int iconId, String contentTitle,
			String contentText, Class<?> activity, String from,
			boolean isGroup, boolean soundStatus, boolean shakeStatus) {

		Intent notifyIntent = new Intent(context, activity);

		// Group notices put the sender under to. Other notices put it under jid and also add
		// action join.
		if (isGroup)
			notifyIntent.putExtra("to", from);
		else {
			notifyIntent.putExtra("jid", from);
			notifyIntent.putExtra("action", "join");
		}
		notifyIntent.putExtra("flag", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras, so only the latest sender can be reached from the notification.
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification myNoti = new Notification();
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;

		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		if (soundStatus) {
			myNoti.defaults |= Notification.DEFAULT_SOUND; // 设置成系统默认的用户的铃声
		}
		if (shakeStatus) {
			// Android reads this array as alternating wait and vibrate times in milliseconds,
			// starting with a wait of 0.
			myNoti.vibrate = new long[] { 0, 0x12c, 0x12c, 0x12c };
		}

		myNoti.setLatestEventInfo(context, contentTitle, contentText, appIntent);
		notificationManager.notify(0, myNoti);
	}
}

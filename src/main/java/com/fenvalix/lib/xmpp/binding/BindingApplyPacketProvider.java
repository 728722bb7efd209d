/*
 * Holds an Android context and its notification service for binding requests. parseIQ reads the
 * parser's current event type and returns null without building a packet. setNotiType posts a
 * notification that opens the given activity in a new task, plays the default sound and clears
 * itself when tapped.
 */
package com.fenvalix.lib.xmpp.binding;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**            
 * 类名称：BindingApplyPacketProvider           
 * 类描述：监听关系申请      
 */
public class BindingApplyPacketProvider implements IQProvider{
	private Context context;
	private NotificationManager notificationManager;
	
	public BindingApplyPacketProvider(Context context){
		this.context=context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
    
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		parser.getEventType();
		return null;
	}
	
	//设置提醒类型
	private void setNotiType(int iconId, String contentTitle, String contentText,Class<?> activity) {
		
		Intent notifyIntent = new Intent(context, activity);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(context, 0,notifyIntent, 0);
		Notification myNoti = new Notification();
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.defaults = Notification.DEFAULT_SOUND; // 设置成系统默认的用户的铃声
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.setLatestEventInfo(context, contentTitle, contentText,appIntent);
		// The notification id is fixed at 0, so each new notice from this class replaces the one
		// shown before it.
		notificationManager.notify(0, myNoti);
	}
}

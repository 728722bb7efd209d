/*
 * Background service that turns each incoming chat message from the shared connection into a
 * history row, a recent-contact update, a notice row for unread counting and a roster.newmessage
 * broadcast. When no chat screen for the sender is open, it also shows a system notification.
 * chatListener is registered with XmppConnectionManager in onCreate and removed in onDestroy.
 * Outgoing messages reach it through the roster.sendmessage broadcast and only refresh the
 * recent-contact row, without adding unread.
 */
package com.fenvalix.lib.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.conn.ConnectUtil;
import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.entity.xmpp.MessageBodyEntity;
import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lib.xmpp.util.DateUtil;
import com.fenvalix.lkbj.R;
import com.fenvalix.lkbj.activity.notice.NoticeActivity;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天服务：接收聊天消息（保存、更新最近联系人、广播roster.newmessage、通知），
 * 记录发出的消息到最近联系人
 */
public class ChatService extends BaseService {

	/**
	 * Only chat-type messages arrive here, given the filter passed in onCreate, so the cast holds.
	 */
	private PacketListener chatListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			receiveMessage((Message) packet);
		}
	};

	// 发出的消息
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			IMMessage message = intent.getParcelableExtra("immessage.key");
			if (message != null) {
				// Passes 0 so a sent message never raises the unread count.
				MessageManager.getInstance(context).updateLatelyContacts(message, 0);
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
		registerReceiver(sendReceiver, new IntentFilter("roster.sendmessage"));
		// Registering also hands over chat messages queued before the service started; they are
		// processed on a separate thread.
		XmppConnectionManager.getInstance().addMessageListener(chatListener,
				new MessageTypeFilter(Message.Type.chat));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Once removed, the manager queues new chat messages again until another instance
		// registers.
		XmppConnectionManager.getInstance().removeMessageListener(chatListener);
		try {
			// unregisterReceiver throws if the receiver is not registered; catching it lets
			// onDestroy still finish.
			unregisterReceiver(sendReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void receiveMessage(Message message) {
		if (message.getBody() == null) {
			return;
		}
		// Drops the resource part so messages from any of the sender's resources share one
		// conversation key.
		String from = StringUtils.parseBareAddress(message.getFrom());
		MessageBodyEntity body = null;
		try {
			// Gson also returns null for an empty body, which falls to the plain-text path below.
			body = JsonUtil.GSONBUILDER.fromJson(message.getBody(), MessageBodyEntity.class);
		} catch (JsonParseException e) {
			// 不是本应用格式的消息，按文字处理
		}
		if (body == null) {
			body = new MessageBodyEntity();
			body.setContent(message.getBody());
		}
		// 发送者不明时取jid的用户名
		if (body.getUserName() == null) {
			body.setUserName(StringUtils.parseName(from));
		}
		if (body.getNick() == null) {
			body.setNick(StringUtils.parseName(from));
		}
		// 已屏蔽的用户
		if (getSharedPreferences("shield", MODE_PRIVATE).getBoolean(body.getUserName(), false)) {
			return;
		}
		// The sender's immessage.time property is preferred; the local fallback includes
		// milliseconds so same-second messages still sort in order as strings.
		String time = (String) message.getProperty("immessage.time");
		if (time == null) {
			time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
		}

		IMMessage imMessage = new IMMessage();
		imMessage.setMsgType(0);
		imMessage.setContentType(body.getType());
		imMessage.setContent(body.getContent());
		imMessage.setMsgTime(body.getMsgSizeTime());
		imMessage.setNickName(body.getNick());
		imMessage.setUserName(body.getUserName());
		imMessage.setFromSubJid(from);
		imMessage.setTime(time);
		imMessage.setIsRead(0);
		imMessage.setMsgTypeCms(0);
		imMessage.setBodyEntity(body);
		// 语音先下载到本地才能播放
		if (body.getType() == 2) {
			// The download runs before saving, so the stored row already has the local path, or
			// null if it failed.
			imMessage.setPath(downloadVoice(body.getContent()));
		}

		// 正在与对方聊天时消息直接显示，不计未读
		boolean reading = ApplicationContext.chatActivityGet(from) != null;
		MessageManager messageManager = MessageManager.getInstance(this);
		messageManager.saveIMMessage(imMessage);
		// Unread rises by 1 only when not reading, and the notice row below gets status 1 under
		// the same condition.
		messageManager.updateLatelyContacts(imMessage, reading ? 0 : 1);

		Notice notice = new Notice();
		notice.setNoticeType(NoticeManager.CHAT_MSG);
		notice.setTitle(body.getNick());
		notice.setContent(body.getContent());
		notice.setName(body.getUserName());
		// username comes from the jid, while name is the body's userName, which may differ.
		notice.setUsername(StringUtils.parseName(from));
		notice.setNick(body.getNick());
		notice.setNoticeTime(time);
		notice.setStatus(reading ? 0 : 1);
		NoticeManager.getInstance(this).saveNotice(notice, from);

		// Sent even while reading, so an open chat screen can show the message.
		Intent intent = new Intent("roster.newmessage");
		intent.putExtra("immessage.key", imMessage);
		sendBroadcast(intent);

		if (!reading) {
			notifyMessage(imMessage);
		}
	}

	/**
	 * 下载语音文件，失败返回null
	 */
	private String downloadVoice(String fileName) {
		File dir = new File(getFilesDir(), "receiveVoice");
		dir.mkdirs();
		// Only the name part of fileName is used locally, so a later file with the same name
		// overwrites the earlier one.
		String path = new File(dir, new File(fileName).getName()).getPath();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ConnectUtil.toServer(
					"http://203.0.113.10:9090/plugins/reportopinion/reportopinionServlet?type=chatFile&curfile="
							+ URLEncoder.encode(fileName, "UTF-8"))).openConnection();
			try {
				// Any response other than 200 returns null without writing a file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(path);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			} finally {
				conn.disconnect();
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 新消息提醒：设置中关闭了新消息提醒时不提醒；打扰模式开启时响铃震动，关闭时静默显示
	 */
	private void notifyMessage(IMMessage imMessage) {
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		// notice defaults to true, so alerts stay on until the user turns them off.
		if (!setting.getBoolean("notice", true)) {
			return;
		}
		String text;
		switch (imMessage.getContentType()) {
		case 1:
			text = "[图片]";
			break;
		case 2:
			text = "[语音]";
			break;
		default:
			text = imMessage.getContent();
			break;
		}
		Intent notifyIntent = new Intent(this, NoticeActivity.class);
		notifyIntent.putExtra("flag", true);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// disturb defaults to true. The fixed id 0 and request code 0 make each new message
		// replace the previous notification and update the one PendingIntent's extras through
		// FLAG_UPDATE_CURRENT.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(imMessage.getNickName())
				.setContentTitle(imMessage.getNickName())
				.setContentText(text)
				.setContentIntent(appIntent)
				.setDefaults(setting.getBoolean("disturb", true) ? Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE : 0)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
	}
}

/*
 * Takes messages from the account named system off the shared connection, parses each body as a
 * Notice, stores it as unread and broadcasts it.
 */
package com.fenvalix.lib.xmpp.service;

import android.content.Intent;
import android.os.IBinder;

import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.service.base.BaseService;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lib.xmpp.util.DateUtil;
import com.google.gson.JsonParseException;

import java.util.Calendar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 系统通知服务：接收system账号发来的评论、关注、点赞、系统通知（消息体为Notice的json），
 * 保存后广播action_sys_msg
 */
public class IMSystemMsgService extends BaseService {

	/**
	 * Accepts any non-chat message whose sender's user part is system, whatever the domain or
	 * resource, so no message reaches both this and ChatService's chat-only filter.
	 */
	private PacketFilter systemFilter = new PacketFilter() {
		@Override
		public boolean accept(Packet packet) {
			return packet instanceof Message && ((Message) packet).getType() != Message.Type.chat
					&& "system".equals(StringUtils.parseName(packet.getFrom()));
		}
	};

	private PacketListener systemListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			receiveNotice((Message) packet);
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
		// Registration also replays matching messages queued before the service started.
		XmppConnectionManager.getInstance().addMessageListener(systemListener, systemFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		XmppConnectionManager.getInstance().removeMessageListener(systemListener);
		super.onDestroy();
	}

	private void receiveNotice(Message message) {
		Notice notice = null;
		try {
			// A body that is not Notice JSON is logged and dropped, as is one without a notice
			// type.
			notice = JsonUtil.GSONBUILDER.fromJson(message.getBody(), Notice.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		if (notice == null || notice.getNoticeType() == null) {
			return;
		}
		if (notice.getNoticeTime() == null) {
			notice.setNoticeTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
		}
		// Status 1 is what NoticeManager.getNoticeCount counts as unread.
		notice.setStatus(1);
		long id = NoticeManager.getInstance(this).saveNotice(notice,
				StringUtils.parseBareAddress(message.getFrom()));
		// The row id goes into the broadcast so receivers can later update or delete this row.
		notice.setId((int) id);

		Intent intent = new Intent("action_sys_msg");
		intent.putExtra("notice", notice);
		sendBroadcast(intent);
	}
}

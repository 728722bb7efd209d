/*
 * Base activity for a one-to-one XMPP chat with the user passed as a serialized OfUserEntity under
 * the "user" extra. onCreate derives the partner JID, opens a Smack Chat with it, registers the
 * activity with ApplicationContext and listens for "roster.newmessage" broadcasts. message_pool is
 * the in-memory conversation: it is reloaded from MessageManager on every resume, extended by
 * sendMessage, addNewMessage and matching broadcasts, and handed to the subclass's refreshMessage.
 * The receiver is unregistered in onDestroy.
 */
package com.fenvalix.lib.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvalix.lib.entity.xmpp.IMMessage;
import com.fenvalix.lib.entity.xmpp.MessageBodyEntity;
import com.fenvalix.lib.entity.xmpp.Notice;
import com.fenvalix.lib.utils.DateUtils;
import com.fenvalix.lib.utils.JsonUtil;
import com.fenvalix.lib.utils.StringUtil;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lib.xmpp.manager.MessageManager;
import com.fenvalix.lib.xmpp.manager.NoticeManager;
import com.fenvalix.lib.xmpp.util.DateUtil;
import com.fenvalix.lkbj.entity.OfUserEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;

public abstract class ChatBaseActivity extends BasicActivity {

	protected Chat chat = null;
	
	protected List<IMMessage> message_pool = null;
	
	protected String nick,to;
	
	private List<Notice> noticeList = null;
	
	/**
	 * History page size shared by initMessage and addNewMessage.
	 */
	private static int pageSize = 10;
	
	protected VCard card = null;
	
	protected OfUserEntity users;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "user" extra is required; without it users is null and the next line throws.
		users = (OfUserEntity) getIntent().getSerializableExtra("user");
		to = StringUtil.getJidByName(users.getUsername());
		nick = users.getNick();
		// When no JID is derived, chat stays null and sendMessage fails at chat.sendMessage.
		if (to != null) {
			chat = XmppConnectionManager.getInstance().getConnection().getChatManager()
					.createChat(to, null);
		}
		ApplicationContext.addActivity(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		registerReceiver(receiver, filter);
	}
	
	protected abstract void receiveNewMessage(IMMessage inmessage);

	/**
	 * 刷新消息列表
	 * 
	 * @param messageList
	 */
	protected abstract void refreshMessage(List<IMMessage> messageList);
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume and rebuilds the pool on each resume, which drops pages added
		// earlier by addNewMessage.
		initMessage();
		super.onResume();
	}
	
	protected void initMessage() {
		// Loads the first page keyed by users.getName(), sorted by IMMessage's natural order, or
		// starts an empty list so later add calls never see null.
		message_pool = MessageManager.getInstance(context)
				.getMessageListByFrom(users.getName(), 1, pageSize);
		if (message_pool != null && message_pool.size() > 0) {
			Collections.sort(message_pool);
		} else {
			message_pool = new ArrayList<IMMessage>();
		}
		// Sets this sender's notice status to 0 once the history is loaded.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
	}

	protected List<IMMessage> getMessages() {
		return message_pool;
	}
	
	protected void sendMessage(String message) throws Exception{
		// The same millisecond timestamp is stored both in the outgoing message property and in
		// the local copy, so the two match.
		String datetime = DateUtil.date2Str(Calendar.getInstance(),
				"yyyy-MM-dd HH:mm:ss SSS");
		Message msg = new Message();
		msg.setProperty("immessage.time", datetime);

		MessageBodyEntity entity = new MessageBodyEntity();

		entity.setContent(message);
		entity.setNick(ApplicationContext.getLoginConfig().getNick());
		entity.setType(0);

		entity.setSendTime(DateUtils.getDateTime());
		entity.setUserName(getUname());
		msg.setBody(JsonUtil.GSONBUILDER.toJson(entity));
		// If sending throws, the exception propagates before the local copy is built, so the pool,
		// broadcast and store are left unchanged.
		chat.sendMessage(msg);

		IMMessage inMessage = new IMMessage();

		inMessage.setBodyEntity(entity);
		inMessage.setMsgType(1);
		inMessage.setFromSubJid(chat.getParticipant());
		inMessage.setContent(message);
		inMessage.setTime(datetime);
		inMessage.setMsgTypeCms(0);
		inMessage.setNickName(nick);
		inMessage.setUserName(users.getName());
		// After a successful send the local copy is appended, broadcast, persisted, and the
		// subclass is then refreshed with the whole pool.
		message_pool.add(inMessage);
		sendBroadcastMessage(inMessage);
		MessageManager.getInstance(context).saveIMMessage(inMessage);

		refreshMessage(message_pool);
	}
	
	protected Boolean addNewMessage() {
		// Passes the current pool size as the second argument, where initMessage passes 1, and
		// queries by the JID in to.
		List<IMMessage> msgList = MessageManager.getInstance(context)
				.getMessageListByFrom(to, message_pool.size(), pageSize);
		// Returns true when at least one message was added and false when none came back.
		Boolean isLoadAll = false;
		if (msgList != null && msgList.size() > 0) {
			message_pool.addAll(msgList);
			Collections.sort(message_pool);
			isLoadAll = true;
		}
		return isLoadAll;
	}
	
	protected void refresh() {
		refreshMessage(message_pool);
	}
	
	/**
	 * 消息接收者
	 * 
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 更新消息
			if ("roster.newmessage".equals(action)) {
				IMMessage inMessage = intent
						.getParcelableExtra("immessage.key");
				// Only messages from the current partner's JID are added; all others are ignored.
				if (to.equals(inMessage.getFromSubJid())) {
					message_pool.add(inMessage);
					receiveNewMessage(inMessage);
					refreshMessage(message_pool);
				}
			} 
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is guarded.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

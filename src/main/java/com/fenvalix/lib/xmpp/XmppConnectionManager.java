/*
 * Holds the one shared XMPP connection of the process and routes its incoming messages to
 * per-service listeners. init builds a fresh XMPPConnection for a LoginConfig and detaches the
 * dispatcher and connection listener from the old one. The new connection is wrapped so it records
 * the account it logged in with and whether the server ended the stream with a conflict error.
 * Every message on the current connection goes through dispatch, which hands it to each registered
 * listener whose filter accepts it, or queues it until addMessageListener registers a matching
 * listener. reLogin reuses or replaces the connection, then connects and logs in; the
 * ConnectionListener is attached when a connection is created.
 */
package com.fenvalix.lib.xmpp;

import com.fenvalix.lib.model.LoginConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;

/**
 * XMPP连接管理（单例）
 */
public class XmppConnectionManager {

	/**
	 * Lazily created under the class lock in getInstance.
	 */
	private static XmppConnectionManager xmppConnectionManager = null;

	/**
	 * Replaced on each init; the wrapper's callbacks compare themselves with this field, so an old
	 * connection cannot change conflict or loggedInAs.
	 */
	private XMPPConnection connection;

	/**
	 * Attached to the current connection either by the creation hook when it connects or right
	 * away by setConnectionListener if it is already connected.
	 */
	private ConnectionListener connectionListener;

	/**
	 * Built lazily once the connection is authenticated and cleared by init, so a new connection
	 * gets its own manager.
	 */
	private FileTransferManager fileTransferManager;

	// 各服务的消息监听，由每个连接上的messageDispatcher分发
	private final Map<PacketListener, PacketFilter> messageListeners = new LinkedHashMap<PacketListener, PacketFilter>();

	// 监听注册前到达的消息（如登录后立即推送的离线消息），注册后再交给监听
	private final List<Packet> pendingMessages = new ArrayList<Packet>();

	// 当前连接是否因账号在别处登录被服务器断开
	private volatile boolean conflict;

	// 当前连接登录成功时用的账号
	private volatile String loggedInAs;

	/**
	 * Added to each new connection with a Message type filter and removed from the old one in
	 * init, so a replaced connection stops feeding dispatch.
	 */
	private final PacketListener messageDispatcher = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			dispatch(packet);
		}
	};

	/**
	 * The creation hook is static in Smack and fires for every connection made in the process, so
	 * it checks that the created one is the current connection before attaching the listener.
	 */
	private XmppConnectionManager() {
		// 连接监听只能在连上服务器后添加
		Connection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(Connection created) {
				// Read once into a local so a concurrent setConnectionListener cannot swap it
				// between the null check and the add.
				ConnectionListener listener = connectionListener;
				if (listener != null && created == connection) {
					created.addConnectionListener(listener);
				}
			}
		});
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 按登录信息创建新连接（不连接服务器）
	 */
	public synchronized XMPPConnection init(LoginConfig loginConfig) {
		// Disabling security mode keeps the stream from being upgraded to TLS.
		ConnectionConfiguration config = new ConnectionConfiguration(
				loginConfig.getXmppHost(), loginConfig.getXmppPort(),
				loginConfig.getXmppServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 掉线重连由XMPPConnectionListener和ReConnectService负责
		config.setReconnectionAllowed(false);
		// 旧连接不再分发消息和连接事件
		if (connection != null) {
			connection.removePacketListener(messageDispatcher);
			if (connectionListener != null) {
				connection.removeConnectionListener(connectionListener);
			}
		}
		connection = new XMPPConnection(config) {
			// smack只保留stream:error的最后一个子元素名（有text时为"text"），所以从收到的原文判断conflict
			@Override
			protected void initDebugger() {
				super.initDebugger();
				final XMPPConnection current = this;
				// Only the current connection may reset the shared flag, so an old connection
				// setting up its reader cannot clear a conflict seen on the new one.
				if (current == connection) {
					conflict = false;
				}
				ObservableReader observableReader = new ObservableReader(reader);
				observableReader.addReaderListener(new ReaderListener() {
					@Override
					public void read(String str) {
						// Requiring the streams namespace in the same chunk keeps text that merely
						// contains "<conflict" from setting the flag.
						if (current == connection && str.contains("<conflict")
								&& str.contains("urn:ietf:params:xml:ns:xmpp-streams")) {
							conflict = true;
						}
					}
				});
				// Replacing the protected reader field makes the packet parser read through the
				// observer, so every raw chunk passes the listener first.
				reader = observableReader;
			}

			@Override
			public synchronized void login(String username, String password, String resource)
					throws XMPPException {
				// loggedInAs is set only after super.login returns, so a failed login leaves it
				// null and the next reLogin builds a new connection.
				super.login(username, password, resource);
				if (this == connection) {
					loggedInAs = username;
				}
			}
		};
		// Pending messages from the old connection are dropped under the same lock dispatch uses.
		loggedInAs = null;
		fileTransferManager = null;
		synchronized (messageListeners) {
			pendingMessages.clear();
		}
		connection.addPacketListener(messageDispatcher, new PacketTypeFilter(Message.class));
		return connection;
	}

	/**
	 * Unsynchronized read; returns null before the first init.
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	public synchronized XMPPConnection getConnection(LoginConfig loginConfig) {
		if (connection == null) {
			init(loginConfig);
		}
		return connection;
	}

	/**
	 * The connection object is kept, so a later reLogin can still decide whether to reuse it.
	 */
	public synchronized void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	/**
	 * 用保存的登录信息重新连接并登录，已登录时直接返回true。
	 * 掉线的连接connect()会用原来的账号重登，登录失败过的连接不能再登录：
	 * 账号已改（如改了晒号）或连接上登录失败过时换新连接
	 */
	public synchronized boolean reLogin(LoginConfig loginConfig) {
		if (loginConfig.getUsername() == null || loginConfig.getPassword() == null) {
			return false;
		}
		if (connection != null && connection.isAuthenticated()) {
			return true;
		}
		// Example: after a network drop with the same account, the connection exists, is
		// disconnected and loggedInAs matches, so it is reused. It is replaced if the account
		// changed, the last login failed (loggedInAs null), or it is still connected but not
		// authenticated.
		if (connection == null || connection.isConnected()
				|| !loginConfig.getUsername().equalsIgnoreCase(loggedInAs)) {
			disconnect();
			init(loginConfig);
		}
		try {
			if (!connection.isConnected()) {
				connection.connect();
			}
			if (!connection.isAuthenticated()) {
				connection.login(loginConfig.getUsername(), loginConfig.getPassword());
			}
			return true;
		} catch (Exception e) {
			// Any connect or login failure is printed and reported as false.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 连接是否因账号在别处登录而断开
	 */
	public boolean isConflict() {
		// Volatile and read without the lock, since the reader thread sets it.
		return conflict;
	}

	public ConnectionListener getConnectionListener() {
		return connectionListener;
	}

	/**
	 * The old listener is removed first so it is not notified twice; if the connection is not
	 * connected yet, the creation hook adds the new one on connect.
	 */
	public synchronized void setConnectionListener(ConnectionListener connectionListener) {
		if (this.connectionListener != null && connection != null) {
			connection.removeConnectionListener(this.connectionListener);
		}
		this.connectionListener = connectionListener;
		if (connection != null && connection.isConnected()) {
			connection.addConnectionListener(connectionListener);
		}
	}

	/**
	 * Returns null until the connection is authenticated.
	 */
	public synchronized FileTransferManager getFileTransferManager() {
		if (fileTransferManager == null && connection != null && connection.isAuthenticated()) {
			fileTransferManager = new FileTransferManager(connection);
		}
		return fileTransferManager;
	}

	/**
	 * 添加消息监听，并在后台线程交给它之前未被处理的消息
	 */
	public void addMessageListener(final PacketListener listener, PacketFilter filter) {
		// Packets are taken from pendingMessages under the lock dispatch uses, so each one is
		// either queued or delivered, never both.
		final List<Packet> taken = new ArrayList<Packet>();
		synchronized (messageListeners) {
			// Putting the same listener again replaces its filter and keeps its place in the
			// LinkedHashMap's order.
			messageListeners.put(listener, filter);
			for (Packet packet : pendingMessages) {
				if (filter.accept(packet)) {
					taken.add(packet);
				}
			}
			pendingMessages.removeAll(taken);
		}
		if (!taken.isEmpty()) {
			// Queued packets are replayed on a new thread so the caller is not blocked; they can
			// run at the same time as new packets the dispatcher delivers.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (Packet packet : taken) {
						listener.processPacket(packet);
					}
				}
			}).start();
		}
	}

	public void removeMessageListener(PacketListener listener) {
		synchronized (messageListeners) {
			messageListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called outside the lock so a slow listener cannot block registration.
	 */
	private void dispatch(Packet packet) {
		List<PacketListener> targets = new ArrayList<PacketListener>();
		synchronized (messageListeners) {
			for (Map.Entry<PacketListener, PacketFilter> entry : messageListeners.entrySet()) {
				if (entry.getValue().accept(packet)) {
					targets.add(entry.getKey());
				}
			}
			// Queued only when no filter matched; for example, a chat message that arrives before
			// ChatService registers waits here.
			if (targets.isEmpty()) {
				pendingMessages.add(packet);
			}
		}
		for (PacketListener listener : targets) {
			listener.processPacket(packet);
		}
	}
}

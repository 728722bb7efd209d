package com.fenvalix.lkbj.activity.chat;

import android.content.Intent;
import android.os.Looper;

import com.fenvalix.Jobs;
import com.fenvalix.lib.base.ApplicationContext;
import com.fenvalix.lib.xmpp.XmppConnectionManager;
import com.fenvalix.lkbj.entity.OfUserEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** Accounts, the app's sign-in and Smack peers for the chat and notice tests; cleanUp() undoes all of it. */
public final class ChatServers {

    public static final String FILES = "/plugins/reportopinion/reportopinionServlet";
    private static final List<XMPPConnection> PEERS = new ArrayList<>();
    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    private ChatServers() {
    }

    /** A new account through the stand-in with this nick: {name, password}. */
    public static String[] account(String nick) {
        String pw = "pw" + System.nanoTime();
        String name = json(Jobs.post("/plugins/userService/userservice", "type", "add", "password", pw))
                .get("username").getAsString();
        Jobs.post("/plugins/userinfo/userInfoServlet", "type", "modifyInfo", "name", name, "nick", nick);
        return new String[] {name, pw};
    }

    /** Saves the login prefs for this account and logs the app's connection in (resource "Smack"). */
    public static XMPPConnection signIn(String[] account, String nick) throws Exception {
        Jobs.pointAtThisMachine();
        Jobs.app().getSharedPreferences("eim_login_set", 0).edit().putString("username", account[0])
                .putString("password", account[1]).putString("uname", account[0]).putString("nick", nick)
                .putBoolean("isFirstStart", false).putBoolean("is_out_line", false).commit();
        ApplicationContext.isExit = false;
        XMPPConnection c = XmppConnectionManager.getInstance().init(ApplicationContext.getLoginConfig());
        c.connect();
        c.login(account[0], account[1]);
        return c;
    }

    /** Another client of the given account (a Smack peer). */
    public static XMPPConnection peer(String[] account, String resource) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "lkbj");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection c = new XMPPConnection(config);
        PEERS.add(c);
        c.connect();
        if (account != null) c.login(account[0], account[1], resource);
        return c;
    }

    /** A client of an account made on prosody directly (in-band), unknown to the app's server. */
    public static XMPPConnection stranger() throws Exception {
        String name = "x" + System.nanoTime();
        XMPPConnection c = peer(null, null);
        new AccountManager(c).createAccount(name, "pw");
        c.login(name, "pw", "Smack");
        return c;
    }

    public static PacketCollector chats(XMPPConnection c) {
        return c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
    }

    /** Sends a chat message in the app's format: {content, nick, type, userName, msgSizeTime}. */
    public static void send(XMPPConnection from, String toName, String nick, int type, String content, int length) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("nick", nick);
        body.addProperty("type", type);
        body.addProperty("userName", from.getUser().split("@")[0]);
        body.addProperty("msgSizeTime", length);
        sendRaw(from, toName, body.toString());
    }

    public static void sendRaw(XMPPConnection from, String toName, String body) {
        Message m = new Message(toName + "@lkbj", Message.Type.chat);
        m.setBody(body);
        from.sendPacket(m);
    }

    /** A service built as the system would start it; destroyed in cleanUp() unless destroyed before. */
    public static <T extends android.app.Service> ServiceController<T> service(Class<T> type) {
        ServiceController<T> s = org.robolectric.Robolectric.buildService(type).create();
        SERVICES.add(s);
        return s;
    }

    public static Intent chatWith(String[] account, String nick) {
        OfUserEntity user = new OfUserEntity();
        user.setName(account[0]);
        user.setUsername(account[0]);
        user.setNick(nick);
        user.setAvatar(account[0] + ".avatar");
        return new Intent(Jobs.app(), ChatActivity.class).putExtra("user", user);
    }

    /** Uploads a chat file as the app does (type 0 image, 1 voice); returns the server's file name. */
    public static String upload(int type, String uname, byte[] bytes) throws Exception {
        return multipart(FILES, bytes, "type", String.valueOf(type), "uname", uname).get("data").getAsString();
    }

    /** A multipart POST to the stand-in: the form fields (names and values in turn) and one file "img0". */
    public static JsonObject multipart(String path, byte[] file, String... fields) throws Exception {
        String b = "----chat" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                    + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"img0\"; filename=\"f\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(file);
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(Jobs.SERVER + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return json(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    public static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    public static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        Jobs.waitFor(ms + " ms", () -> System.currentTimeMillis() >= end, ms + 5000);
    }

    public static void destroy(ServiceController<?> s) {
        SERVICES.remove(s);
        s.destroy();
    }

    /** Destroys the services, closes the peers and the app's connection, drops the connection listener. */
    public static void cleanUp() {
        Jobs.app().sendBroadcast(new Intent("stop"));
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceController<?> s : SERVICES) {
            s.destroy();
        }
        SERVICES.clear();
        for (XMPPConnection c : PEERS) {
            if (c.isConnected()) c.disconnect();
        }
        PEERS.clear();
        ApplicationContext.isExit = true;
        XmppConnectionManager.getInstance().disconnect();
        XmppConnectionManager.getInstance().setConnectionListener(null);
        ApplicationContext.isExit = false;
    }
}

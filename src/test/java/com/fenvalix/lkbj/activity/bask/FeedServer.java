/*
 * Helpers that create accounts and posts through the server's HTTP endpoints via Jobs, read its
 * JSON answers, and look inside BaskActivity's private tabs by reflection. The bask tests build
 * fixtures with user, signIn and photoPost or videoPost, then bring a post onto the latest tab
 * with feedShowing or find. They read it with row and text, as the adapter binds it. serverPost
 * pages through the viewer's feed, so the app's state can be compared with the server's.
 */
package com.fenvalix.lkbj.activity.bask;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalix.Jobs;
import com.fenvalix.lib.base.BasicAdapter;
import com.fenvalix.lkbj.adapter.BaskAdapter;
import com.fenvalix.lkbj.entity.Bask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;

/** Input made through the HTTP stand-in's own endpoints, and a look into the feed's tabs. */
final class FeedServer {

    /**
     * Path of the post servlet; publishing, searching, comment searches and removal all go to it.
     */
    static final String BASK = "/plugins/bask/baskServlet";
    /**
     * Image bytes uploaded with every photo post and as every video cover.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private FeedServer() {
    }

    /** A new account with that nick; returns its name. */
    static String user(String nick) {
        // The add call makes an account with a password made unique by the clock, and the answer
        // carries the generated name. modifyInfo then sets the nick.
        String name = json(Jobs.post("/plugins/userService/userservice", "type", "add", "password", "pw" + System.nanoTime()))
                .get("username").getAsString();
        Jobs.post("/plugins/userinfo/userInfoServlet", "type", "modifyInfo", "name", name, "nick", nick);
        return name;
    }

    /** The prefs a sign-in leaves, and the server setting. */
    static void signIn(String name, String nick) {
        // After pointing requests at this machine, writes the keys the tests rely on under
        // eim_login_set, with isFirstStart false.
        Jobs.pointAtThisMachine();
        Jobs.app().getSharedPreferences("eim_login_set", 0).edit().putString("uname", name).putString("username", name)
                .putString("nick", nick).putBoolean("isFirstStart", false).commit();
    }

    static Intent feedIntent() {
        // Carries islogin true; the guest test builds an intent without it.
        return new Intent(Jobs.app(), BaskActivity.class).putExtra("islogin", true);
    }

    /** A post with one image and tag 2 (书法); returns its id. */
    static int photoPost(String name, String content) {
        return post("addBask", name, content, "img0", "a.png", PNG);
    }

    static int videoPost(String name, String content, byte[] video) {
        return post("addVideo", name, content, "cover", "c.png", PNG, "video", "v.mp4", video);
    }

    /** A multipart POST as the publish screens send it. */
    private static int post(String type, String name, String content, Object... files) {
        // The clock value in the boundary makes a clash with the uploaded content unlikely.
        String b = "----feed" + System.nanoTime();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Text fields are name-value pairs, and files are triples of field name, file name and
            // bytes; e.g. videoPost passes two triples, cover and video.
            String[] fields = {"type", type, "username", name, "content", content, "tag", "2"};
            for (int i = 0; i < fields.length; i += 2) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n").getBytes("UTF-8"));
            }
            for (int i = 0; i < files.length; i += 3) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + files[i] + "\"; filename=\""
                        + files[i + 1] + "\"\r\n\r\n").getBytes("UTF-8"));
                // The file bytes are written raw between the part header and the closing CRLF.
                body.write((byte[]) files[i + 2]);
                body.write("\r\n".getBytes("UTF-8"));
            }
            // The final boundary ends with "--" to close the body.
            body.write(("--" + b + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL(Jobs.SERVER + BASK).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            c.getOutputStream().write(body.toByteArray());
            JsonObject r = json(new String(c.getInputStream().readAllBytes(), "UTF-8"));
            // Any nonzero code fails the test and shows the server's answer; on success, data
            // holds the new post's id.
            if (r.get("code").getAsInt() != 0) throw new AssertionError(type + " refused: " + r);
            return r.get("data").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    static JsonArray data(String pathAndQuery) {
        return json(Jobs.get(pathAndQuery)).getAsJsonArray("data");
    }

    /** The post as the server shows it to the viewer, or null. */
    static JsonObject serverPost(String viewer, int id) {
        // Pages from 1 until a page comes back empty, returning the first match, or null if none
        // matched.
        for (int page = 1; ; page++) {
            JsonArray a = data(BASK + "?type=searchBask&stype=0&formjid=" + viewer + "&page=" + page);
            if (a.size() == 0) return null;
            for (JsonElement e : a) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found and the test fails.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static BaskAdapter tab(BaskActivity a, int i) {
        // Tab index into the activity's adapters list; the tests use 0 for the latest posts and 2
        // for the following feed.
        return FeedServer.<List<BaskAdapter>>field(a, "adapters").get(i);
    }

    static int indexOf(BasicAdapter<Bask> adapter, int id) {
        List<Bask> l = adapter.getList();
        // Returns -1 when the post is absent or when the adapter has no list yet.
        for (int i = 0; l != null && i < l.size(); i++) if (l.get(i).getId() == id) return i;
        return -1;
    }

    /** Position of the post on the latest tab; loads further pages, as scrolling does, until it is there. */
    static int find(BaskActivity feed, int id) {
        BaskAdapter latest = tab(feed, 0);
        Jobs.waitFor("the latest tab", () -> latest.getCount() > 0);
        // Each round asks for one more page and waits until the count grows; the loop ends only
        // when the post is on the tab.
        while (indexOf(latest, id) < 0) {
            int had = latest.getCount();
            feed.onLoad();
            Jobs.waitFor("more posts, looking for " + id, () -> latest.getCount() > had);
        }
        return indexOf(latest, id);
    }

    static BaskActivity feedShowing(Intent intent, int id) {
        BaskActivity feed = Robolectric.buildActivity(BaskActivity.class, intent).setup().get();
        find(feed, id);
        return feed;
    }

    /** The row the tab's list shows at that position, as the adapter binds it. */
    static View row(BaskActivity a, int tab, int position) {
        // The views list holds each tab's ListView at the same index as adapters, and it is passed
        // as the parent getView binds into.
        return tab(a, tab).getView(position, null, (ListView) FeedServer.<List<View>>field(a, "views").get(tab));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What an intent extra becomes on a device: a serialized copy. */
    static Bask copy(Bask bask) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bask);
            out.close();
            return (Bask) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

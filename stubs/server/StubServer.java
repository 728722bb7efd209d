/*
 * StubServer: a small working replacement for the app's HTTP servlets (the real ones can't be had).
 * It serves http://127.0.0.1:9090/plugins/<plugin>/<servlet>, picking the action by the "type" (or "ctype")
 * parameter of a GET query, a form POST or a multipart POST, and answers with a JSON object whose int "code"
 * is 0 on success, shaped as the app's run classes parse it. The data is real and in memory: users (kept in
 * step with prosody through in-band registration), posts with their media files, comments, likes,
 * collections, follows, reports, feedback, labels, report reasons and app versions. Comment, like and follow
 * notices go out as XMPP messages from the account "system". Uploaded files live under
 * $LKBJ_SERVERS_DIR/files (default /tmp/lkbj-servers/files).
 * Run: java -cp <smack, smackx and gson jars> stubs/server/StubServer.java   (started by stubs/servers.sh)
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    static final String HOST = "127.0.0.1", DOMAIN = "lkbj", SYSTEM = "system", SYSTEM_PW = "lkbj-system";
    static final int XMPP_PORT = 5222, HTTP_PORT = 9090, PAGE = 10;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static File files;

    static class User { String name, username, password, nick = "", avatar = "", phone = "", token; int sex, utype; }
    static class Media { int id, type, cover; String url; }
    static class Post { int id, tag; String owner, content, createTime; List<Media> media = new ArrayList<>(); }
    /** A collection row: state 0 comment, 1 like, 2 collect. */
    static class Row { int id, mainid, paterId, state; String formjid, content, createTime; }
    record Upload(String filename, byte[] bytes) {}
    record Blob(String contentType, byte[] bytes) {}

    static final Map<String, User> users = new LinkedHashMap<>();      // by name (the HTTP account id)
    static final TreeMap<Integer, Post> posts = new TreeMap<>();
    static final List<Row> rows = new ArrayList<>();
    static final Set<String> follows = new LinkedHashSet<>();           // "follower>followed"
    static final Map<String, Integer> codes = new HashMap<>();          // phone -> verification code
    static final List<Map<String, Object>> reports = new ArrayList<>(), opinions = new ArrayList<>();
    // Seed rows the app needs to exist: labels, report reasons (each list with its version), the app version.
    static final String[] LABELS = {"绘画", "书法", "广场舞", "太极", "游泳健身", "歌剧团"};
    static final String[] REASONS = {"色情低俗", "广告骚扰", "政治敏感", "欺诈或谣言", "侵犯隐私", "其他"};
    static final int LABEL_VERSION = 1, REASON_VERSION = 1;
    static final Map<String, Object> APP = map("versionCode", 2, "version", "1.1", "updateTime", "2016-06-01",
            "description", List.of("晒图浏览更流畅", "修复已知问题"), "file", "app/lkbj-1.1.apk");
    static final String[] HELP = {"userhelp", "add_tag1", "add_tag2", "add_tag3", "data_modification1", "data_modification2",
            "data_modification3", "data_modification4", "release_dnamics1", "release_dnamics2", "release_dnamics3",
            "release_dnamics4", "release_dnamics5", "private_message1", "private_message2", "private_message3", "private_message4",
            "message_reminder1", "message_reminder2", "message_reminder3", "message_reminder4", "message_reminder5",
            "message_reminder6", "message_reminder7", "message_reminder8"};
    static int nextId = 1, nextUser = 10000001;
    static XMPPConnection system;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String base = System.getenv().getOrDefault("LKBJ_SERVERS_DIR", "/tmp/lkbj-servers");
        files = new File(base, "files");
        seedFiles();
        try {
            xmppCreate(SYSTEM, SYSTEM_PW);
        } catch (XMPPException e) {
            log("system account: " + e.getMessage());
        }
        systemConnection();
        HttpServer server = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("listening on " + HOST + ":" + HTTP_PORT + ", files in " + files);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static void handle(HttpExchange ex) {
        try (ex) {
            Map<String, String> q = new LinkedHashMap<>();
            Map<String, Upload> up = new TreeMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, q, up);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), q);
            String path = ex.getRequestURI().getPath(), type = p(q, "type", "ctype");
            Object r;
            synchronized (StubServer.class) {
                r = route(path, type == null ? "" : type, q, up);
            }
            log(ex.getRequestMethod() + " " + path + " " + q.keySet() + up.keySet() + " type=" + type + " -> "
                    + (r instanceof Map m ? GSON.toJson(m.get("code")) : r instanceof File f ? f.getName() : r == null ? "404" : "blob"));
            if (r instanceof Map) {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else if (r instanceof File f) {
                byte[] b = Files.readAllBytes(f.toPath());
                send(ex, 200, contentType(f.getName(), b), b);
            } else if (r instanceof Blob b) {
                send(ex, 200, b.contentType(), b.bytes());
            } else {
                send(ex, 404, "application/json;charset=UTF-8",
                        GSON.toJson(map("code", -1, "msg", "no such endpoint or file: " + path + " type=" + type)).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] b, String ct, Map<String, String> q, Map<String, Upload> up) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int s = i + delim.length;
            if (s + 1 >= b.length || (b[s] == '-' && b[s + 1] == '-')) break;
            int he = indexOf(b, "\r\n\r\n".getBytes(), s);
            int next = he < 0 ? -1 : indexOf(b, delim, he + 4);
            if (next < 0) break;
            String head = new String(b, s, he - s, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (n.find()) {
                if (f.find()) up.put(n.group(1), new Upload(f.group(1), part));
                else q.put(n.group(1), new String(part, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String contentType(String name, byte[] b) {
        String n = name.toLowerCase();
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- endpoints

    static Object route(String path, String type, Map<String, String> q, Map<String, Upload> up) throws Exception {
        if (path.equals("/agreement.html")) return new Blob("text/html;charset=UTF-8", AGREEMENT.getBytes(StandardCharsets.UTF_8));
        String[] seg = path.split("/");
        if (seg.length != 4 || !seg[1].equals("plugins")) return null;
        switch (seg[2] + "/" + type) {
            // --- accounts
            case "userService/searchUserInfo": {
                User u = user(p(q, "username", "name"));
                return u == null ? res(1) : ok(userInfo(u, null));
            }
            case "userService/add": {
                String pw = p(q, "password");
                if (pw == null) return map("code", 1, "username", "null");
                User u = newUser(pw);
                return u == null ? map("code", 1, "username", "null") : map("code", 0, "username", u.username);
            }
            case "userService/modifyPass": {
                User u = byPhone(p(q, "phone"));
                String pw = p(q, "password");
                if (u == null || pw == null) return res(1);
                xmppAs(u.username, u.password, a -> a.changePassword(pw));
                u.password = pw;
                return ok(u.username);
            }
            case "usermanager/getCode": {
                String phone = p(q, "phone");
                if (phone == null) return res(1);
                int c = 1000 + new Random().nextInt(9000);
                codes.put(phone, c);
                log("verification code for " + phone + ": " + c);
                return ok(c);
            }
            case "usermanager/checkCode":
                return codeMatches(q) ? map("code", 0, "msg", "验证成功") : map("code", 1, "msg", "验证码不正确");
            case "usermanager/checkCodeAndPhone": {
                if (!codeMatches(q)) return map("code", 1, "msg", "验证码不正确");
                User u = user(p(q, "username")), other = byPhone(p(q, "phone"));
                if (u == null) return map("code", 2, "msg", "用户不存在");
                if (other != null && other != u) return map("code", 3, "msg", "该手机号已绑定其他账号");
                u.phone = p(q, "phone");
                return map("code", 0, "msg", "绑定成功");
            }
            case "userinfo/": // complete the profile after registering (multipart, no type)
            case "userinfo/modifyInfo": {
                boolean perfect = type.isEmpty();
                User u = user(perfect ? p(q, "username") : p(q, "name"));
                if (u == null) return res(1);
                String id = perfect ? p(q, "shaiNumber") : "0".equals(p(q, "modifyBaskNum")) ? p(q, "username") : null;
                if (id != null && !id.equalsIgnoreCase(u.username)) {
                    id = id.toLowerCase();
                    if (taken(id)) return res(2);
                    String old = u.username;
                    xmppCreate(id, u.password);
                    xmppAs(old, u.password, AccountManager::deleteAccount);
                    u.username = id;
                }
                if (p(q, "nick") != null) u.nick = p(q, "nick");
                u.sex = ip(q, 0, "sex");
                if (up.get("avatar") != null) saveAvatar(u, up.get("avatar"));
                return res(0);
            }
            case "avatar/": {
                User u = user(p(q, "name", "username"));
                if (u == null || up.get("avatar") == null) return res(1);
                saveAvatar(u, up.get("avatar"));
                return res(0);
            }
            case "userinfo/downFile":
            case "bask/downFile":
            case "reportopinion/chatFile":
                return file(p(q, "curfile"));
            case "other/": { // QQ / WeChat sign-in: the token identifies the account and is its password
                String token = p(q, "token");
                if (token == null) return res(1);
                for (User u : users.values()) if (token.equals(u.token)) return map("code", 825, "data", map("username", u.username));
                User u = newUser(token);
                if (u == null) return res(1);
                u.token = token;
                u.nick = Objects.requireNonNullElse(p(q, "nick"), "");
                u.sex = "1".equals(p(q, "gender")) ? 1 : 0;
                u.utype = ip(q, 2, "utype");
                return map("code", 20150824, "data", map("username", u.username));
            }
            // --- labels and report reasons
            case "lableversion/compareVersion":
                return map("code", ip(q, 0, "versionid") < LABEL_VERSION ? 1 : 0, "data", LABEL_VERSION);
            case "lableversion/searchlable": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < LABELS.length; i++) l.add(map("id", i + 1, "lablename", LABELS[i]));
                return ok(l);
            }
            case "reportversion/compareVersion":
                return map("code", ip(q, 0, "versionid") < REASON_VERSION ? 1 : 0, "data", REASON_VERSION);
            case "reportversion/searchReport": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < REASONS.length; i++) l.add(map("id", i + 1, "reportName", REASONS[i]));
                return ok(l);
            }
            // --- posts
            case "bask/searchBask": {
                String f = p(q, "formjid", "username"), me = f == null ? null : name(f);
                int tab = ip(q, 0, "stype");
                List<Post> l = new ArrayList<>(posts.descendingMap().values());
                if (tab == 1) l.sort(Comparator.comparingInt((Post x) -> -hot(x)));
                if (tab == 2) l.removeIf(x -> me == null || !follows.contains(me + ">" + x.owner));
                return ok(page(l, q, me));
            }
            case "bask/searchMyBask": {
                String me = name(p(q, "formjid", "username"));
                return ok(page(posts.descendingMap().values().stream().filter(x -> x.owner.equals(me)).toList(), q, me));
            }
            case "bask/searchUserBask": { // target and viewer: username+formjid, or formjid+myjid
                boolean alt = p(q, "myjid") != null;
                String target = name(p(q, alt ? "formjid" : "username")), me = name(p(q, alt ? "myjid" : "formjid"));
                return ok(page(posts.descendingMap().values().stream().filter(x -> x.owner.equals(target)).toList(), q, me));
            }
            case "bask/searchMyColl": {
                String me = name(p(q, "formjid", "username"));
                List<Post> l = new ArrayList<>();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    Row r = rows.get(i);
                    if (r.state == 2 && r.formjid.equals(me) && posts.containsKey(r.mainid)) l.add(posts.get(r.mainid));
                }
                return ok(page(l, q, me));
            }
            case "bask/searchMyCount":
            case "bask/searchStateNum": {
                String me = name(p(q, "formjid", "username"));
                return ok(map("baskCount", posts.values().stream().filter(x -> x.owner.equals(me)).count(),
                        "collCount", rows.stream().filter(r -> r.state == 2 && r.formjid.equals(me) && posts.containsKey(r.mainid)).count(),
                        "fansCount", fans(me).size()));
            }
            case "bask/checkIsDle":
                return ok(posts.containsKey(ip(q, -1, "id", "mainid")) ? 0 : 1);
            case "bask/removeBask": {
                Post x = posts.remove(ip(q, -1, "id"));
                if (x == null) return res(1);
                rows.removeIf(r -> r.mainid == x.id);
                return res(0);
            }
            case "bask/modifyBask": {
                Post x = posts.get(ip(q, -1, "id"));
                if (x == null || p(q, "content") == null) return res(1);
                x.content = p(q, "content");
                return res(0);
            }
            case "bask/addBask":
            case "bask/addVideo": {
                User u = user(p(q, "username", "formjid"));
                boolean video = type.equals("addVideo");
                if (u == null || up.isEmpty() || video && (up.get("video") == null || up.get("cover") == null)) return res(1);
                Post x = new Post();
                x.id = nextId++;
                x.owner = u.name;
                x.content = Objects.requireNonNullElse(p(q, "content"), "");
                x.tag = ip(q, 0, "tag");
                x.createTime = now();
                for (Upload f : video ? List.of(up.get("cover"), up.get("video")) : up.values()) {
                    Media m = new Media();
                    m.id = nextId++;
                    m.type = video ? 1 : 0;
                    m.cover = video && x.media.size() == 1 ? 1 : 0;
                    m.url = store("bask", f, video ? (m.cover == 1 ? ".mp4" : ".png") : ".jpg");
                    x.media.add(m);
                }
                posts.put(x.id, x);
                return ok(x.id);
            }
            case "bask/searchComment": {
                int id = ip(q, -1, "mainid");
                return ok(rows.stream().filter(r -> r.state == 0 && r.mainid == id).map(StubServer::comment).toList());
            }
            // --- comments, likes, collections
            case "collection/addCollection": {
                Post x = posts.get(ip(q, -1, "mainid"));
                User u = user(p(q, "formjid"));
                int state = ip(q, 0, "state");
                if (x == null || u == null || state < 0 || state > 2 || state == 0 && p(q, "content") == null) return res(1);
                if (state > 0) for (Row r : rows) if (r.mainid == x.id && r.state == state && r.formjid.equals(u.name)) return ok(r.id);
                Row r = new Row();
                r.id = nextId++;
                r.mainid = x.id;
                r.state = state;
                r.formjid = u.name;
                r.content = state == 0 ? p(q, "content") : "";
                r.paterId = ip(q, 0, "paterId");
                r.createTime = now();
                rows.add(r);
                if (state == 0) notice(u, x.owner, 4, shown(u) + " 评论了你的晒图：" + r.content, GSON.toJson(bask(x, x.owner)));
                if (state == 1) notice(u, x.owner, 6, shown(u) + " 赞了你的晒图", GSON.toJson(bask(x, x.owner)));
                return ok(r.id);
            }
            case "collection/removeCollection": {
                int state = ip(q, 0, "state"), id = ip(q, -1, "id");
                if (state == 0) return res(rows.removeIf(r -> r.state == 0 && r.id == id) ? 0 : 1);
                int mainid = ip(q, -1, "mainid");
                String me = name(p(q, "formjid"));
                rows.removeIf(r -> r.state == state && r.mainid == mainid && r.formjid.equals(me));
                return res(0);
            }
            // --- follows
            case "attention/addAttention":
            case "attention/removeAttention": {
                User me = user(p(q, "username")), t = user(p(q, "jid"));
                if (me == null || t == null || me == t) return res(1);
                if (type.equals("removeAttention")) follows.remove(me.name + ">" + t.name);
                else if (follows.add(me.name + ">" + t.name)) notice(me, t.name, 5, shown(me) + " 关注了你", shown(me) + " 关注了你");
                return ok(fans(t.name).size());
            }
            case "attention/searchMyAttention": {
                String me = name(p(q, "username", "formjid"));
                return ok(follows.stream().filter(f -> f.startsWith(me + ">")).map(f -> fan(f.substring(me.length() + 1), me)).toList());
            }
            case "attention/searchMyFans": {
                String me = name(p(q, "username", "formjid"));
                return ok(fans(me).stream().map(f -> fan(f, me)).toList());
            }
            case "attention/searchFansCount": { // target and viewer: jid+username, or username+formjid
                boolean alt = p(q, "jid") != null;
                User t = user(p(q, alt ? "jid" : "username"));
                String me = name(p(q, alt ? "username" : "formjid"));
                if (t == null) return res(1);
                Map<String, Object> m = fan(t.name, me);
                m.put("count", fans(t.name).size());
                return ok(m);
            }
            // --- reports, feedback, chat files
            case "reportopinion/report": {
                int reason = ip(q, 0, "reportid");
                int id = ip(q, -1, "mainid", "workid");
                if (reason < 1 || reason > REASONS.length || !posts.containsKey(id)) return res(1);
                reports.add(map("mainid", id, "jid", name(p(q, "jid", "username")), "formjid", name(p(q, "formjid", "uname")),
                        "reportid", reason, "time", now()));
                return res(0);
            }
            case "reportopinion/opinion": {
                String text = p(q, "content");
                if (text == null) return res(1);
                opinions.add(map("formjid", p(q, "formjid", "uname"), "content", text, "time", now()));
                return res(0);
            }
            case "reportopinion/0":
            case "reportopinion/1": {
                if (up.isEmpty()) return res(1);
                return ok(store("chat", up.values().iterator().next(), type.equals("0") ? ".jpg" : ".amr"));
            }
            // --- app version
            case "appversion/searchVersion":
            case "appversion/checkVersion":
                return ip(q, 0, "versionCode") < (Integer) APP.get("versionCode")
                        ? ok(map("version", APP.get("version"), "updateTime", APP.get("updateTime"), "description", APP.get("description")))
                        : res(1);
            case "appversion/downfile":
                return file((String) APP.get("file"));
        }
        return null;
    }

    // ---------------------------------------------------------------- data helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> res(int code) { return map("code", code); }

    static Map<String, Object> ok(Object data) { return map("code", 0, "data", data); }

    /** The first parameter among keys that is present and not blank or "null". */
    static String p(Map<String, String> q, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null && !v.isBlank() && !v.equals("null")) return v;
        }
        return null;
    }

    static int ip(Map<String, String> q, int def, String... keys) {
        try {
            return Integer.parseInt(p(q, keys).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** A user by account name or by login name (XMPP node); a full JID is cut at '@'. */
    static User user(String key) {
        if (key == null) return null;
        key = key.contains("@") ? key.substring(0, key.indexOf('@')) : key;
        User u = users.get(key);
        if (u != null) return u;
        for (User v : users.values()) if (v.username.equalsIgnoreCase(key)) return v;
        return null;
    }

    static String name(String key) {
        User u = user(key);
        return u == null ? String.valueOf(key) : u.name;
    }

    static User byPhone(String phone) {
        for (User u : users.values()) if (phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    static boolean taken(String id) {
        return id.equals(SYSTEM) || users.values().stream().anyMatch(u -> u.username.equalsIgnoreCase(id) || u.name.equalsIgnoreCase(id));
    }

    static boolean codeMatches(Map<String, String> q) {
        Integer c = codes.get(p(q, "phone"));
        return c != null && String.valueOf(c).equals(p(q, "code"));
    }

    /** Registers a new account (name = login name = a fresh number) in prosody and here. */
    static User newUser(String password) {
        for (int tries = 0; tries < 50; tries++) {
            String id = String.valueOf(nextUser++);
            if (taken(id)) continue;
            try {
                xmppCreate(id, password);
            } catch (XMPPException e) {
                log("create " + id + ": " + e.getMessage());
                if (e.getXMPPError() != null && e.getXMPPError().getCode() == 409) continue;
                return null;
            }
            User u = new User();
            u.name = u.username = id;
            u.password = password;
            users.put(id, u);
            return u;
        }
        return null;
    }

    static String shown(User u) { return u.nick.isEmpty() ? u.username : u.nick; }

    static Map<String, Object> userInfo(User u, String viewer) {
        Map<String, Object> m = map("name", u.name, "username", u.username, "nick", u.nick, "avatar", u.avatar, "sex", u.sex,
                "phone", u.phone, "utype", u.utype);
        if (viewer != null) m.put("att", follows.contains(viewer + ">" + u.name));
        return m;
    }

    /** A user as a Fans row seen from me: isAtt 0 when I follow them, else 1 (as Fans.isAtt() reads it); type 0 fan, 1 followed, 2 both. */
    static Map<String, Object> fan(String name, String me) {
        User u = users.get(name);
        boolean iFollow = follows.contains(me + ">" + name), followsMe = follows.contains(name + ">" + me);
        return map("name", u.name, "username", u.username, "nick", u.nick, "avatar", u.avatar, "sex", u.sex,
                "isAtt", iFollow ? 0 : 1, "type", iFollow && followsMe ? 2 : iFollow ? 1 : 0);
    }

    static List<String> fans(String name) {
        return follows.stream().filter(f -> f.endsWith(">" + name)).map(f -> f.substring(0, f.indexOf('>'))).toList();
    }

    static long count(int post, int state) { return rows.stream().filter(r -> r.mainid == post && r.state == state).count(); }

    static int hot(Post x) { return (int) (count(x.id, 0) + count(x.id, 1) + count(x.id, 2)); }

    static boolean has(int post, String who, int state) {
        return rows.stream().anyMatch(r -> r.mainid == post && r.state == state && r.formjid.equals(who));
    }

    /** A post as the Bask entity, with like/coll/attention as seen by the viewer. */
    static Map<String, Object> bask(Post x, String viewer) {
        int tag = x.tag >= 1 && x.tag <= LABELS.length ? x.tag : 0;
        return map("id", x.id, "content", x.content, "createTime", x.createTime, "jid", x.owner + "@" + DOMAIN,
                "userName", x.owner, "latitude", 0.0, "lontitude", 0.0, "siteName", "",
                "likeCount", count(x.id, 1), "collCount", count(x.id, 2), "commentCount", count(x.id, 0), "rank", hot(x),
                "tag", map("id", tag, "title", tag == 0 ? "" : LABELS[tag - 1]),
                "like", has(x.id, viewer, 1), "coll", has(x.id, viewer, 2), "attention", follows.contains(viewer + ">" + x.owner),
                "photoOrVideos", x.media.stream().map(m -> map("id", m.id, "url", m.url, "type", m.type, "cover", m.cover)).toList(),
                "user", userInfo(users.get(x.owner), viewer));
    }

    static List<Object> page(List<Post> l, Map<String, String> q, String viewer) {
        int page = Math.max(1, ip(q, 1, "page"));
        return l.stream().skip((long) (page - 1) * PAGE).limit(PAGE).map(x -> (Object) bask(x, viewer)).collect(Collectors.toList());
    }

    static Map<String, Object> comment(Row r) {
        return map("id", r.id, "content", r.content, "createTime", r.createTime, "formJid", r.formjid, "paterId", r.paterId,
                "state", r.state, "userInfo", userInfo(users.get(r.formjid), null), "comments", List.of());
    }

    // ---------------------------------------------------------------- files

    static File file(String curfile) throws Exception {
        if (curfile == null) return null;
        File f = new File(files, curfile);
        boolean inside = f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator);
        return inside && f.isFile() ? f : null;
    }

    /** Keeps an upload as <folder>/<uuid><ext> (the upload's own extension when it has one) and returns that path. */
    static String store(String folder, Upload f, String ext) throws Exception {
        String fn = f.filename();
        if (fn.lastIndexOf('.') > 0 && fn.length() - fn.lastIndexOf('.') <= 5) ext = fn.substring(fn.lastIndexOf('.')).toLowerCase();
        String rel = folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        File out = new File(files, rel);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), f.bytes());
        return rel;
    }

    static void saveAvatar(User u, Upload f) throws Exception {
        u.avatar = u.name + ".avatar";
        Files.write(new File(files, u.avatar).toPath(), f.bytes());
    }

    /** Plain PNG placeholders for the user-help pages, and the package for the app version row (a placeholder without a signed build). */
    static void seedFiles() throws Exception {
        new File(files, "res").mkdirs();
        for (int i = 0; i < HELP.length; i++) {
            BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(i / (float) HELP.length, 0.25f, 0.97f));
            g.fillRect(0, 0, 360, 640);
            g.setColor(Color.getHSBColor(i / (float) HELP.length, 0.6f, 0.7f));
            g.fillRect(0, 0, 360, 56);
            for (int y = 96; y < 600; y += 72) g.fillRoundRect(24, y, 312, 48, 16, 16);
            g.dispose();
            ImageIO.write(img, "png", new File(files, "res/" + HELP[i] + ".png"));
        }
        File apk = new File(files, (String) APP.get("file"));
        apk.getParentFile().mkdirs();
        if (signedBuild(apk)) return;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write(("Placeholder package for lkbj " + APP.get("version") + " (no signed build is available here).\n").getBytes());
        }
        Files.write(apk.toPath(), bos.toByteArray());
    }

    /** This app's resource package (target/resources.ap_, built by aapt) signed with a key made at each start. */
    static boolean signedBuild(File apk) {
        File dir = files.getParentFile(), built = new File(dir.getParentFile(), "resources.ap_"), ks = new File(dir, "update.p12");
        try {
            if (!built.isFile()) return false;
            ks.delete();
            run("keytool", "-genkeypair", "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "lkbj-update",
                    "-alias", "lkbj", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=lkbj", "-noprompt");
            Files.copy(built.toPath(), apk.toPath());
            run("apksigner", "sign", "--ks", ks.getPath(), "--ks-pass", "pass:lkbj-update", "--v4-signing-enabled", "false", apk.getPath());
            return true;
        } catch (Exception e) {
            log("app package: " + e.getMessage() + "; serving a placeholder");
            apk.delete();
            return false;
        }
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new Exception(String.join(" ", cmd) + " failed");
    }

    // ---------------------------------------------------------------- XMPP (prosody)

    interface AccountOp { void run(AccountManager a) throws XMPPException; }

    static XMPPConnection connect() throws XMPPException {
        ConnectionConfiguration c = new ConnectionConfiguration(HOST, XMPP_PORT, DOMAIN);
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        c.setSendPresence(false);
        c.setRosterLoadedAtLogin(false);
        c.setReconnectionAllowed(false);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        return x;
    }

    static void xmppCreate(String user, String password) throws XMPPException {
        XMPPConnection x = connect();
        try {
            new AccountManager(x).createAccount(user, password);
            log("xmpp account created: " + user);
        } finally {
            x.disconnect();
        }
    }

    /** Logs in as the user (own resource, so the app's session stays) and runs an account operation. */
    static void xmppAs(String user, String password, AccountOp op) throws XMPPException {
        XMPPConnection x = connect();
        try {
            x.login(user, password, "stub");
            op.run(new AccountManager(x));
        } finally {
            x.disconnect();
        }
    }

    static synchronized XMPPConnection systemConnection() {
        for (int i = 0; i < 20 && (system == null || !system.isConnected() || !system.isAuthenticated()); i++) {
            try {
                XMPPConnection x = connect();
                x.login(SYSTEM, SYSTEM_PW, "notices");
                system = x;
            } catch (XMPPException e) {
                log("system login: " + e.getMessage());
                try { Thread.sleep(500); } catch (InterruptedException ignored) { }
            }
        }
        return system;
    }

    /** Sends a notice (4 comment, 5 follow, 6 like) to the user "to" as a normal message from system@lkbj. */
    static void notice(User actor, String to, int noticeType, String title, String content) {
        User t = users.get(to);
        if (t == null || t == actor) return;
        Message m = new Message(t.username + "@" + DOMAIN, Message.Type.normal);
        m.setBody(GSON.toJson(map("noticeType", noticeType, "title", title, "content", content, "name", actor.name,
                "username", actor.username, "nick", actor.nick, "noticeTime", now())));
        XMPPConnection x = systemConnection();
        if (x != null && x.isConnected() && x.isAuthenticated()) x.sendPacket(m);
        else log("notice not sent, no system connection");
    }

    static void log(String s) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
    }

    static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>用户协议</title></head>"
            + "<body style=\"font-family:sans-serif;padding:12px;color:#333\"><h3>晒图用户协议</h3>"
            + "<p>1. 用户注册后即可发布照片和视频、评论、点赞、收藏和关注其他用户。</p>"
            + "<p>2. 用户发布的内容须遵守法律法规，不得发布色情、广告、谣言或侵犯他人隐私的内容；被举报并核实的内容将被删除。</p>"
            + "<p>3. 请妥善保管账号和密码；绑定手机号可用于找回密码。</p>"
            + "<p>4. 我们尊重并保护用户的个人信息，未经许可不会向第三方提供。</p></body></html>";
}

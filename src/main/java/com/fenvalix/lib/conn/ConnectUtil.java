/*
 * Sends HTTP requests and returns the response body as a UTF-8 string. Every request first passes
 * its URL through toServer; open then sets the timeouts and turns off caching, and read collects
 * the body and disconnects. executeGet, executePost and httpsGet are instance methods on a lazily
 * created singleton: they catch IOException, print it and return null. The static uploadFile lets
 * its exceptions propagate.
 */
package com.fenvalix.lib.conn;

import com.fenvalix.lib.base.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP连接工具类，失败时返回null
 */
public class ConnectUtil {

    private static final String CHARSET = "UTF-8";
    /**
     * Connect timeout of 10 seconds and read timeout of 30 seconds, in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private static ConnectUtil connectUtil;

    private ConnectUtil() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ConnectUtil getInitConnectUtil() {
        if (connectUtil == null) {
            connectUtil = new ConnectUtil();
        }
        return connectUtil;
    }

    /**
     * 把代码中的服务器地址换成当前设置的服务器地址
     */
    public static String toServer(String url) {
        if (url == null) {
            return null;
        }
        // Replaces every occurrence of the literal host address with getServerHost, which falls
        // back to R.string.server_host when no host is stored. URLs without that address pass
        // through unchanged.
        return url.replace("203.0.113.10", ApplicationContext.getServerHost());
    }

    /**
     * GET请求，参数按位置对应，值为null的参数不发送
     */
    public String executeGet(String url, String[] names, String[] values) {
        try {
            String query = buildQuery(names, values);
            String fullUrl = toServer(url);
            if (query.length() > 0) {
                fullUrl += (fullUrl.indexOf('?') < 0 ? "?" : "&") + query;
            }
            HttpURLConnection conn = open(fullUrl);
            conn.setRequestMethod("GET");
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POST表单请求
     */
    public String executePost(String url, String[] names, String[] values) {
        try {
            // The form body uses the same encoding as a GET query. Its byte length is fixed before
            // sending, so setFixedLengthStreamingMode can stream it with a Content-Length header
            // instead of buffering it.
            byte[] body = buildQuery(names, values).getBytes(CHARSET);
            HttpURLConnection conn = open(toServer(url));
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * https GET请求
     */
    public String httpsGet(String url) {
        try {
            HttpURLConnection conn = open(toServer(url));
            conn.setRequestMethod("GET");
            return read(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * multipart上传，文件的表单名为files的key
     */
    public static String uploadFile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        // The boundary is a random UUID with its dashes removed, which makes it unlikely that the
        // separator appears inside a file.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // The whole multipart body, files included, is built in memory first so its exact size is
        // known for fixed-length streaming. Memory use therefore grows with the total file size.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                // A null parameter value is sent as an empty part.
                out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getValue().getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(entry.getValue());
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
        }
        // The closing boundary ends with "--", as multipart requires.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        HttpURLConnection conn = open(toServer(url));
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(out.size());
        OutputStream os = conn.getOutputStream();
        out.writeTo(os);
        os.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // A status of 400 or above reads the error stream, so an error page body is returned
            // like a normal response instead of throwing. Null is returned when the connection
            // offers no stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            return bos.toString(CHARSET);
        } finally {
            // Runs even when reading fails, so the connection is released on every path.
            conn.disconnect();
        }
    }

    /**
     * Pairs names and values by index up to the shorter array, skips any pair with a null side,
     * and URL-encodes both parts. Example: names {"a","b","c"} with values {"1",null} gives "a=1".
     * A null array gives "".
     */
    private static String buildQuery(String[] names, String[] values) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (names == null || values == null) {
            return "";
        }
        for (int i = 0; i < names.length && i < values.length; i++) {
            if (names[i] == null || values[i] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(names[i], CHARSET)).append('=').append(URLEncoder.encode(values[i], CHARSET));
        }
        return sb.toString();
    }
}

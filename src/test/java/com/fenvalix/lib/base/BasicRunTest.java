package com.fenvalix.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.fenvalix.lib.asyn.annotate.Refurbish;
import com.fenvalix.lib.asyn.handler.SendHander;
import com.fenvalix.lib.os.message.OsMessage;
import com.fenvalix.lkbj.handler.LkbjHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicRunTest {

    /**
     * EchoRun names this class in its BasicRun constructor. onCreate registers each instance with
     * ApplicationContext.addActivity.
     */
    @Refurbish
    @SendHander
    public static class JobActivity extends Activity {
        /**
         * Created in onCreate, so callBack must not run before setup. runJob builds the activity
         * before it starts the job.
         */
        LkbjHandler handler;
        // the Message is recycled after dispatch: keep what todo saw
        volatile Integer what;
        volatile Object data;
        volatile boolean onMainThread;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ApplicationContext.addActivity(this);
            handler = LkbjHandler.getInitialise(this);
        }

        public void callBack(Map<String, Object> map) {
            // The map's "code" becomes the message's what. EchoRun.analyzeJson sets "code" in
            // every branch, to -1 on a parse failure, so this unboxing cast never meets a missing
            // entry for its maps.
            handler.sendMessage(new OsMessage().getMessage(getClass(), map, (Integer) map.get("code")));
        }

        public void todo(Message msg) {
            // Recorded so runJob can assert that delivery came through the main looper and not
            // through the pool thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            data = ((OsMessage) msg.obj).getObject();
            // what is written last because runJob stops polling once it is non-null. data and
            // onMainThread must already be set by then.
            what = msg.what;
        }
    }

    static class EchoRun extends BasicRun<String> {
        EchoRun(String uri, boolean isGet) {
            super(JobActivity.class);
            setUri(uri);
            setGet(isGet);
        }

        /**
         * Any parse failure, such as a non-JSON reply or a missing key, maps to code -1, which
         * runJob's check for 0 reports as a failure.
         */
        @Override
        public Map<String, Object> analyzeJson(String jsonStr) {
            Map<String, Object> map = new HashMap<String, Object>();
            try {
                JSONObject json = new JSONObject(jsonStr);
                map.put("code", json.getInt("code"));
                map.put("got", json.getString("got"));
            } catch (Exception e) {
                map.put("code", -1);
            }
            return map;
        }
    }

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back through getAddress when the URL is
        // built. A backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugins/test/echoServlet", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The whole request body is drained before the reply, so form and multipart bodies
                // are echoed in full.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                String query = exchange.getRequestURI().getRawQuery();
                // For example, a form POST with body type=add and no query yields
                // "POST||type=add", and a GET yields an empty text after the second bar.
                // getRawQuery keeps the percent-encoding.
                String got = exchange.getRequestMethod() + "|" + (query != null ? query : "") + "|" + body.toString("UTF-8");
                byte[] reply;
                try {
                    reply = new JSONObject().put("code", 0).put("got", got).toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                // The exact length is sent, so the reply is not chunked.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        // Stored before any job runs, so the job has a host setting to read when it reaches the
        // server.
        RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", 0).edit()
                .putString("xmpp_host", "127.0.0.1").commit();
        // the literal server address of the code; toServer must send it to 127.0.0.1
        url = "http://203.0.113.10:" + server.getAddress().getPort() + "/plugins/test/echoServlet";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private String runJob(BasicRun<?> run) throws InterruptedException {
        JobActivity activity = Robolectric.buildActivity(JobActivity.class).setup().get();
        ApplicationContext.POOL.execute(run);
        // The deadline is 10000 ms. Each pass idles the main looper so that posted handler
        // messages run, then sleeps 10 ms so the pool thread can progress.
        long end = System.currentTimeMillis() + 10000;
        while (activity.what == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null what means the deadline passed. It is checked here, before the (int) cast below
        // would unbox it.
        assertNotNull("todo was not reached", activity.what);
        assertTrue(activity.onMainThread);
        assertEquals(0, (int) activity.what);
        return (String) ((Map<String, Object>) activity.data).get("got");
    }

    @Test
    public void getJobReachesTodo() throws Exception {
        EchoRun run = new EchoRun(url + "?type=list", true);
        // The null value drops the "skip" pair entirely. The other pairs are appended after the
        // existing "?type=list" with "&". The echo is URL-decoded before the comparison, so the
        // expected text holds the raw characters and the space.
        run.setParmName(new String[]{"uname", "skip", "page"});
        run.setParmValue(new String[]{"晒 吧", null, "1"});
        assertEquals("GET|type=list&uname=晒 吧&page=1|", URLDecoder.decode(runJob(run), "UTF-8"));
    }

    @Test
    public void formPostJobReachesTodo() throws Exception {
        EchoRun run = new EchoRun(url, false);
        run.setParmName(new String[]{"type", "content"});
        run.setParmValue(new String[]{"add", "a&b=c"});
        // The form body percent-encodes each value, so "&" becomes %26 and "=" becomes %3D, and
        // the value cannot split into extra fields. The empty middle part shows that no query was
        // sent.
        assertEquals("POST||type=add&content=a%26b%3Dc", runJob(run));
    }

    @Test
    public void multipartJobReachesTodo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello file".getBytes("UTF-8"));
        out.close();
        EchoRun run = new EchoRun(url + "?type=upload", false);
        // setFile(true) switches the body to multipart, built from the parameter and file maps.
        // The URL query still appears as the echo's middle part.
        run.setFile(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", "晒");
        run.setParameters(params);
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar", file);
        run.setFilesMap(files);
        String got = runJob(run);
        assertTrue(got, got.startsWith("POST|type=upload|"));
        // Each part is checked by substring because this test fixes neither the boundary nor the
        // part order. The CRLF pairs match a part's headers, blank line and data.
        assertTrue(got, got.contains("name=\"avatar\"; filename=\"note.txt\""));
        assertTrue(got, got.contains("\r\n\r\nhello file\r\n"));
        assertTrue(got, got.contains("name=\"uname\""));
        assertTrue(got, got.contains("\r\n\r\n晒\r\n"));
    }
}

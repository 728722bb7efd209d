/*
 * Checks DownLoadUtils.download against a local server that serves a fixed 50000-byte file, either
 * whole or cut off. setUp fills the bytes, starts the server, stores the host preference and
 * builds a base URL that names the code's literal address. The download helper polls the main
 * looper until the Ui callback's finish runs. Ui records each progress value, whether any arrived
 * off the main thread, and the path passed to finish. One test compares the saved file byte for
 * byte, and the other expects neither a file nor a temp file after a short transfer.
 */
package com.fenvalix.lib.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvalix.lib.utils.download.interfaces.DownloadUIRef;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileThreadTest {

    /**
     * setUp fills each slot with its index cast to byte, so the content repeats every 256 bytes,
     * and a shortened copy fails on length.
     */
    private static final byte[] VIDEO = new byte[50000];

    private HttpServer server;
    private String base;

    static class Ui implements DownloadUIRef<Integer> {
        final List<Integer> progress = new ArrayList<Integer>();
        boolean offMainThread;
        boolean finished;
        String path;

        public void refUI(Integer... t) {
            // The |= keeps the flag true once any call has come off the main looper.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            progress.add(t[0]);
        }

        public void finish(Object... objects) {
            finished = true;
            // The first argument is the saved path. The broken case expects null here.
            path = (String) objects[0];
        }
    }

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugins/bask/baskServlet", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // The file name after curfile is part of the query, so "broken.mp4" selects the
                // short branch.
                boolean broken = exchange.getRequestURI().getQuery().contains("broken");
                // The declared length is always the full 50000 bytes. In the broken case only
                // 25000 are written before close, so the client receives less than it was
                // promised.
                exchange.sendResponseHeaders(200, VIDEO.length);
                OutputStream out = exchange.getResponseBody();
                // a broken transfer stops half way
                out.write(VIDEO, 0, broken ? VIDEO.length / 2 : VIDEO.length);
                out.flush();
                exchange.close();
            }
        });
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", 0).edit()
                .putString("xmpp_host", "127.0.0.1").commit();
        base = "http://203.0.113.10:" + server.getAddress().getPort()
                + "/plugins/bask/baskServlet?type=downFile&curfile=video/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls for up to 10000 ms, idling the main looper so that posted callbacks run. finish must
     * arrive within that time.
     */
    private Ui download(String url) throws InterruptedException {
        Ui ui = new Ui();
        DownLoadUtils.download(url, ui);
        long end = System.currentTimeMillis() + 10000;
        while (!ui.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("finish was not called", ui.finished);
        return ui;
    }

    @Test
    public void videoIsDownloadedWithProgressOnTheMainThread() throws Exception {
        // Removes any ok.mp4 left by an earlier run, so the checks below read the newly downloaded
        // file.
        new File(DownloadFileThread.PATH, "ok.mp4").delete();
        Ui ui = download(base + "ok.mp4");
        assertEquals(new File(DownloadFileThread.PATH, "ok.mp4").getPath(), ui.path);
        File file = new File(ui.path);
        byte[] got = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        in.read(got);
        in.close();
        assertArrayEquals(VIDEO, got);
        // Every refUI call must have come on the main looper.
        assertFalse(ui.offMainThread);
        // Whatever the intermediate steps, the last progress value is 100.
        assertEquals(Integer.valueOf(100), ui.progress.get(ui.progress.size() - 1));
    }

    @Test
    public void brokenDownloadIsNotKept() throws Exception {
        Ui ui = download(base + "broken.mp4");
        // A short transfer calls finish with a null path and leaves neither the target file nor a
        // .tmp partial file.
        assertNull(ui.path);
        assertFalse(new File(DownloadFileThread.PATH, "broken.mp4").exists());
        assertFalse(new File(DownloadFileThread.PATH, "broken.mp4.tmp").exists());
    }
}

/*
 * Checks that ImageLoadUtils fetches an avatar over HTTP from the host in the stored preference,
 * and that the loader's caches can be cleared by the URL as written. A local server counts its
 * requests and returns a small PNG. The test calls DisplayImage with a URL that names the code's
 * literal address and that port. It then idles the main looper until the memory cache holds an
 * entry. Last it checks the hit count, the view's drawable and the disk file, then removes both
 * cache entries by the same URL.
 */
package com.fenvalix.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilsTest {

    @Test
    public void avatarComesFromTheConfiguredServerAndIsDroppedByItsUrl() throws Exception {
        // An atomic counter because the handler runs on the server's own thread while the test
        // reads it.
        final AtomicInteger hits = new AtomicInteger();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real encoded PNG, so the loader has something it can decode. A 20x20 image keeps the
        // body small.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugins/userinfo/userInfoServlet", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                // The exact length is sent, so the response is not chunked.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Set before DisplayImage runs. The URL still names the code's address, so a hit on
            // this server shows that the request went to this preference's host.
            RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", 0).edit()
                    .putString("xmpp_host", "127.0.0.1").commit();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView imageView = new ImageView(activity);
            // the avatar URL as the screens write it, with the code's server address
            String url = "http://203.0.113.10:" + server.getAddress().getPort()
                    + "/plugins/userinfo/userInfoServlet?type=downFile&curfile=tom.avatar";
            ImageLoader.getInstance().destroy(); // set up afresh for this test's application
            new ImageLoadUtils(activity).DisplayImage(url, imageView, android.R.drawable.ic_menu_help);
            ImageLoader loader = ImageLoader.getInstance();
            long end = System.currentTimeMillis() + 10000;
            // A non-empty key set in the memory cache is taken as the sign that loading finished.
            // Idling the main looper lets the display step run. The limit is 10000 ms.
            while (loader.getMemoryCache().keys().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Exactly one request reached the server.
            assertEquals(1, hits.get());
            assertNotNull(imageView.getDrawable());
            // The disk cache holds a file under the original URL.
            assertTrue(loader.getDiskCache().get(url).exists());
            // PersonCenterActivity drops a changed avatar by its URL before showing it again
            loader.getMemoryCache().remove(url);
            loader.getDiskCache().remove(url);
            // After the removals both caches are checked empty by that same URL.
            assertTrue(loader.getMemoryCache().keys().isEmpty());
            assertFalse(loader.getDiskCache().get(url).exists());
        } finally {
            // The server stops even when an assertion fails, so its threads do not outlive the
            // test.
            server.stop(0);
        }
    }
}

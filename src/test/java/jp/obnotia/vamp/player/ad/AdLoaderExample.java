/*
 * Demonstrates loading through a wrapper. A local server serves a wrapper VAST that points at an
 * inline VAST, which names a 4096-byte mp4. An AdLoader wired by hand gets an HttpLoader whose
 * result goes to an AdCache. The main looper is then pumped until the listener reports ready or
 * error, and on ready the cached file's path and size are printed.
 */
package jp.obnotia.vamp.player.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.player.PlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** README example (not a test): load an ad through a VAST wrapper and cache its media file. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderExample {
    /**
     * Set by either ending callback; it stops the pump loop.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Map<String, byte[]> files = new HashMap<>();
        files.put("/wrapper.xml", ("<VAST version=\"3.0\"><Ad id=\"demo\"><Wrapper><VASTAdTagURI>" + base
                + "/inline.xml</VASTAdTagURI></Wrapper></Ad></VAST>").getBytes());
        files.put("/inline.xml", ("<VAST version=\"3.0\"><Ad id=\"demo\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"480\" height=\"270\">" + base + "/ad.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes());
        // The content is all zero bytes; only its length is printed at the end.
        files.put("/ad.mp4", new byte[4096]);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AdLoader ad = new AdLoader(); // fields set from the same package, as the SDK's facade does
        ad.activity = activity;
        // Callbacks are delivered through this main-looper handler, which is why the loop below
        // has to idle the looper.
        ad.handler = new Handler(Looper.getMainLooper());
        ad.listener = new AdLoadListener() {
            public void onDownloadStarted(String url) { System.out.println("downloading " + url); }
            public void onAdReady(Map<String, String> params) {
                // Once the ad is ready, the loader's response holds the local path of the cached
                // media file.
                String path = ad.response.getMediaPath();
                System.out.println("ready: " + path + " (" + new File(path).length() + " bytes)");
                done = true;
            }
            public void onAdError(Map<String, String> params, PlayerError error) {
                System.out.println("error: " + error);
                done = true;
            }
        };
        // The HttpLoader is stored on the AdLoader and passes its result to an AdCache built
        // around that same AdLoader.
        ad.loader = new HttpLoader(new URL(base + "/wrapper.xml"), new AdCache(ad));
        // The single empty string is the task's argument; the URL was already given to the
        // constructor.
        TaskExecutor.execute(ad.loader, new String[]{""});

        // the answers come on other threads and are handed to the main looper, which Robolectric runs only when told
        for (int i = 0; i < 1000 && !done; i++) {
            // Up to 1000 rounds of 10 ms, about 10 s; the server is stopped even if no answer
            // came.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
    }
}

/*
 * Runs an end-to-end demonstration under Robolectric. A local HTTP server serves a one-line VAST
 * document and a PNG, and AdRequestTask fetches the document. Its listener pulls out the media URL
 * and builds an AdView whose host is a dynamic proxy. The test thread then pumps the main looper
 * until the proxy sees onCompletion, and finally prints the tracking events the ad recorded.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;

import com.nordelin.ads.vast.VastAd;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** README example (not a test): fetch a VAST document with AdRequestTask and play its media file in an AdView. */
@RunWith(RobolectricTestRunner.class)
public class AdViewExample {
    /**
     * Set when the host proxy sees onCompletion; it ends the pump loop below.
     */
    private volatile boolean done;
    /**
     * Assigned in onPostExecute, handed out by the proxy's getAdConfiguration, and read again at
     * the end for the tracked events.
     */
    private AdConfiguration config;

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base so every URL in
        // the VAST points at this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] vast = ("<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"480\" height=\"270\">" + base + "/ad.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes();
        // A blank 16x16 PNG, returned for every path except /vast.xml, so each control icon
        // request gets a decodable image.
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", icon);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestURI().getPath().equals("/vast.xml") ? vast : icon.toByteArray();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Robolectric's player plays nothing; it only needs the clip's length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ad.mp4"), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // setup() takes the activity through create, start and resume, so its window exists before
        // showWindow marks it visible.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewJobTest.showWindow(activity);

        HttpGetImageViewBitmapTask.cdnOrigin = base; // the control icons come from here, not the SDK's CDN
        new AdRequestTask(new AdRequestTask.AdRequestTaskListener() {
            public void onCancelled() { }
            public void onPostExecute(Map headers, String body) {
                // Replaces the whole body with the first MediaFile's text, leaving just the media
                // URL; the dot does not match line breaks, and this body has none.
                String media = body.replaceAll(".*<MediaFile[^>]*>(.*?)</MediaFile>.*", "$1");
                config = new AdConfiguration(new PlacementInfo(true, 5000), new VastAd(media, null, "Learn more", 5000));
                // The proxy stands in for the host: it answers the four query methods the AdView
                // asks for and logs every other callback, flagging completion.
                AdViewListener host = (AdViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{AdViewListener.class}, (proxy, m, args) -> {
                            switch (m.getName()) {
                                case "isReady": return true;
                                case "getBackgroundColor": return Color.BLACK;
                                case "getBaseControlSize": return 30;
                                case "getAdConfiguration": return config;
                                default: // onPlaying, onCompletion, onClick, onClose, ...
                                    System.out.println("ad: " + m.getName());
                                    done |= m.getName().equals("onCompletion");
                                    return null;
                            }
                        });
                // The view is created only after config is set, because the proxy returns that
                // field to the view.
                activity.setContentView(new AdView(host, activity));
            }
        }).execute(new URL[]{new URL(base + "/vast.xml")});

        // Robolectric runs the main looper only when told: run it (about twice real time) until the ad has played
        for (int i = 0; i < 500 && !done; i++) {
            // At most 500 passes, so at most 50 s of looper time, which is enough for the 6 s
            // clip; the sleep gives work posted from other threads time to arrive.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Prints the tracking event names recorded on the ad, in the order they were recorded.
        System.out.println("tracking events: " + config.getVastAd().getTrackedEvents());
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}

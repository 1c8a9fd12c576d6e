/*
 * Loads the same wrapper twice and a missing document once against a local server. It checks which
 * media file is chosen and that its bytes and the companion image are cached. It checks that the
 * second load needs no new downloads, and that a 404 ends in SERVER_ERROR. load() wires an
 * AdLoader the way AdLoaderExample does and returns once the newest event is no longer a download
 * start.
 */
package jp.obnotia.vamp.player.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.player.PlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdLoader loads an ad through a wrapper redirect, picks a media file and caches it. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderJobTest {
    /**
     * Written by the listener and read by the test thread, so it is synchronized; load() clears it
     * for each run.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Polls up to 1000 times at 10 ms, running the main looper each time, then asserts the
     * condition.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts a load as the SDK's facade would, and waits for its end (ready or error). */
    AdLoader load(Activity activity, String url) throws Exception {
        events.clear();
        AdLoader loader = new AdLoader();
        loader.activity = activity;
        loader.handler = new Handler(Looper.getMainLooper());
        loader.listener = new AdLoadListener() {
            public void onDownloadStarted(String u) { events.add("started " + u); }
            public void onAdReady(Map<String, String> params) { events.add("ready"); }
            public void onAdError(Map<String, String> params, PlayerError e) { events.add("error " + e); }
        };
        loader.loader = new HttpLoader(new URL(url), new AdCache(loader));
        TaskExecutor.execute(loader.loader, new String[]{""});
        // onDownloadStarted comes before the end, so the wait stops only when the newest event is
        // ready or error.
        waitUntil(() -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("started"));
        return loader;
    }

    @Test
    public void loadsFollowsRedirectAndCaches() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] media = "MP4-480x270".getBytes();
        Map<String, byte[]> files = new HashMap<>();
        files.put("/wrapper.xml", ("<VAST version=\"3.0\"><Ad id=\"camp42\"><Wrapper><VASTAdTagURI>" + base
                + "/inline.xml</VASTAdTagURI></Wrapper></Ad></VAST>").getBytes());
        // Only /v.mp4 and /end.jpg are served, so /a.webm and /big.mp4 would answer 404 if the
        // loader picked either of them.
        files.put("/inline.xml", ("<VAST version=\"3.0\"><Ad id=\"camp42\"><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/webm\" width=\"320\" height=\"470\">" + base + "/a.webm</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\">" + base + "/big.mp4</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"480\" height=\"270\">" + base + "/v.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<StaticResource creativeType=\"image/jpeg\">" + base + "/end.jpg</StaticResource></Companion>"
                + "</CompanionAds></Creative></Creatives></InLine></Ad></VAST>").getBytes());
        files.put("/v.mp4", media);
        files.put("/end.jpg", "JPEG".getBytes());
        List<String> hits = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            byte[] body = files.get(ex.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, which suits the 404 that
            // writes nothing.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the SDK's settings may first be read off the main thread
        assertTrue(CompletableFuture.supplyAsync(PlayerSettings::isEnabled).get());

        AdLoader first = load(activity, base + "/wrapper.xml");
        // the supported type whose size best fits the screen (the webm fits better but is not supported)
        assertEquals(asList("started " + base + "/v.mp4", "ready"), events);
        // The cached file holds exactly the bytes that were served.
        assertArrayEquals(media, Files.readAllBytes(Paths.get(first.response.getMediaPath())));
        // The end card can finish after onAdReady, so its path is waited for separately.
        waitUntil(() -> first.response.getEndcardPath() != null);
        assertArrayEquals("JPEG".getBytes(), Files.readAllBytes(Paths.get(first.response.getEndcardPath())));

        hits.clear();
        AdLoader second = load(activity, base + "/wrapper.xml");
        assertEquals(asList("ready"), events);
        // The wrapper and inline documents are fetched again, but neither the media nor the end
        // card is requested a second time, and no download start is reported.
        assertEquals(asList("/wrapper.xml", "/wrapper.xml", "/inline.xml", "/inline.xml"), hits);
        // Equal paths show that the second load reused the cached files.
        assertEquals(first.response.getMediaPath(), second.response.getMediaPath());
        assertEquals(first.response.getEndcardPath(), second.response.getEndcardPath());

        // /missing.xml is not in the map, so the server answers 404, which the loader reports as
        // SERVER_ERROR.
        load(activity, base + "/missing.xml");
        assertEquals(asList("error SERVER_ERROR"), events);
        server.stop(0);
    }
}

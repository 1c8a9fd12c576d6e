/*
 * Checks three services in sequence on one activity. The first is AdvertisingIdInfo's id lookup,
 * the second is AdRequestTask's HTTP GET against a local server. The third is the two local
 * broadcast receivers, each of which must pass on only the broadcasts carrying its own id. events
 * is shared by all three stages and cleared between them. Callbacks can come from worker threads,
 * so events is a synchronized list, and waitUntil runs the main looper while it polls.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.obnotia.vamp.player.PlayerError;
import jp.obnotia.vamp.player.ad.AdBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nordelin.ads.AdManagerBroadcastReceiver.sendLocalBroadcast;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advertising id, AdRequestTask's GET, and both broadcast receivers. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Polls every 10 ms for up to 1000 rounds, about 10 s, running the main looper each round so
     * posted callbacks get delivered.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A listener that records each call as "method [first argument]". */
    <T> T recorder(Class<T> type) {
        // One handler serves every method of the interface; when there are arguments only the
        // first is recorded, so onFailedToPlayAd shows its error code.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            events.add(m.getName() + (args == null ? "" : " " + args[0]));
            return null;
        }));
    }

    @Test
    public void advertisingIdRequestAndBroadcasts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback records the id and the limit-ad-tracking flag as one string.
        AdvertisingIdInfo info = new AdvertisingIdInfo(activity, i -> events.add(i.getAdvertisingId() + " " + i.isLAT()));
        info.request();
        waitUntil(() -> !events.isEmpty());
        String id = info.getAdvertisingId();
        UUID.fromString(id); // no Play services here: the random fallback, tracking limited
        info.request(); // answered at once from the id it has
        // The second entry is there with no waiting, so that callback ran inside request() itself.
        assertEquals(asList(id + " true", id + " true"), events);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body has a line break and the response has an Etag header, to see how both come
            // back.
            byte[] body = "<VAST>\n</VAST>".getBytes();
            ex.getResponseHeaders().add("Etag", "v1");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        events.clear();
        new AdRequestTask(new AdRequestTask.AdRequestTaskListener() {
            public void onCancelled() { }
            // Header values arrive as lists, hence the brackets in the expected string.
            public void onPostExecute(Map headers, String body) { events.add(headers.get("Etag") + " " + body); }
        }).execute(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/vast"));
        waitUntil(() -> !events.isEmpty());
        server.stop(0);
        // The line break is not kept in the body passed to onPostExecute.
        assertEquals(asList("[v1] <VAST></VAST>"), events);

        events.clear();
        // Registers a receiver for id 7 that forwards to a recording AdManager.
        new AdManagerBroadcastReceiver(recorder(AdManager.class), 7).register(activity);
        sendLocalBroadcast(activity, 7, AdManagerBroadcastReceiver.ACTION_CLICK);
        sendLocalBroadcast(activity, 8, AdManagerBroadcastReceiver.ACTION_MUTE); // another ad's
        sendLocalBroadcast(activity, 7, AdManagerBroadcastReceiver.ACTION_FAILED_TO_PLAY);
        sendLocalBroadcast(activity, 7, AdManagerBroadcastReceiver.ACTION_CLOSE); // unregisters
        // LocalBroadcastManager chooses receivers when a broadcast is sent and delivers later, so
        // this idle lets the close unregister before the replay is sent.
        shadowOf(Looper.getMainLooper()).idle();
        sendLocalBroadcast(activity, 7, AdManagerBroadcastReceiver.ACTION_REPLAY);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the mute for id 8 nor the replay after close arrives, and the failure action
        // arrives as onFailedToPlayAd with UNSPECIFIED.
        assertEquals(asList("onClick", "onFailedToPlayAd UNSPECIFIED", "onClose"), events);

        events.clear();
        String action = "jp.obnotia.vamp.player.action.";
        // The filter admits the four actions under this prefix; the receiver still checks the id
        // itself.
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{"play", "completed", "cancel", "failed"}) {
            filter.addAction(action + a);
        }
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(new AdBroadcastReceiver(recorder(AdBroadcastReceiver.AdEventListener.class), 5), filter);
        AdBroadcastReceiver.sendAction(activity, 5, action + "play");
        AdBroadcastReceiver.sendAction(activity, 6, action + "completed"); // another ad's
        AdBroadcastReceiver.sendAction(activity, 5, action + "cancel");
        AdBroadcastReceiver.sendFailure(activity, 5, PlayerError.SERVER_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel action arrives as onClose true and the failure carries its PlayerError; the
        // completed action for id 6 is not delivered.
        assertEquals(asList("onPlay", "onClose true", "onFailed SERVER_ERROR"), events);
    }
}

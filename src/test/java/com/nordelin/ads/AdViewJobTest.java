/*
 * Drives one AdView through a full playback under Robolectric. It checks the order of host
 * callbacks, the visibility of the controls and the tracking events. It then checks that an AdView
 * built from a layout context reports to its own activity. playUntil and showWindow are shared
 * helpers, and AdViewExample uses showWindow too; calls collects every host callback the proxy
 * does not answer itself.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.nordelin.ads.vast.VastAd;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdView plays a VAST video ad with its controls and tracking events. */
@RunWith(RobolectricTestRunner.class)
public class AdViewJobTest {
    /**
     * Filled by the proxy's default branch, with one entry per callback in the order the callbacks
     * arrive.
     */
    private final List<String> calls = new ArrayList<>();

    /** Advances the clock 200 ms at a time, each step once AdView's poller thread has posted a tick, until done. */
    static void playUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 200 steps of 200 ms each, so 40 s of looper time before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // If the poller posts nothing within 200 sleeps of 5 ms, the clock advances anyway.
            for (int j = 0; j < 200 && main.isIdle(); j++) {
                Thread.sleep(5);
            }
            main.idleFor(Duration.ofMillis(200));
        }
        // Fails the test when the condition is still false after all the steps.
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric never marks the window app-visible, and AdView plays only in a visible window. */
    static void showWindow(Activity activity) throws Exception {
        // Both methods are hidden framework API, so they are looked up by name; if the window is
        // not attached yet, root is null and the next line throws.
        Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
    }

    /** A player screen that hosts the AdView its layout inflates. */
    public static class PlayerActivity extends Activity implements AdViewListener {
        /**
         * Kept apart from the test's calls list, so the second scenario's callbacks are checked on
         * their own.
         */
        final List<String> calls = new ArrayList<>();
        public boolean isReady() { return false; }
        public int getBackgroundColor() { return 0; }
        public int getBaseControlSize() { return 30; }
        public AdConfiguration getAdConfiguration() { return null; }
        public void onAdViewVisible() { calls.add("onAdViewVisible"); }
        public void onAdViewInvisible() { calls.add("onAdViewInvisible"); }
        public void onClose() { calls.add("onClose"); }
        public void onPlaying() { } public void onThroughSkipOffset() { } public void onCompletion() { }
        public void onClick() { } public void onClickThrough() { } public void onMute() { } public void onUnmute() { }
        public void onReplay() { } public void onFailedToPlayAd(ErrorCode errorCode) { }
    }

    @Test
    public void playsAdWithControlsAndTracking() throws Exception {
        // The URL is never fetched; it only keys the media info registered next, a clip lasting
        // 6000 ms.
        String url = "http://127.0.0.1:9/ad.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
        VastAd ad = new VastAd(url, null, "Visit", 2000);
        AdConfiguration config = new AdConfiguration(new PlacementInfo(false, 2000), ad);
        // Unlike PlayerActivity, this host reports ready and returns the config;
        // getBackgroundColor and getBaseControlSize both answer 30, and every other method is
        // recorded.
        AdViewListener host = (AdViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdViewListener.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "isReady": return true;
                        case "getBackgroundColor": case "getBaseControlSize": return 30;
                        case "getAdConfiguration": return config;
                        default: calls.add(m.getName()); return null;
                    }
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView view = new AdView(host, activity);
        activity.setContentView(view);
        showWindow(activity);
        // The children are looked up by position, so these indices follow the order in which
        // AdView adds its controls.
        View video = view.getChildAt(0), link = view.getChildAt(2), close = view.getChildAt(3),
                replay = view.getChildAt(4), soundOn = view.getChildAt(5), soundOff = view.getChildAt(6);

        playUntil(() -> calls.contains("onPlaying"));
        // Playback starts muted: the recorded calls begin with onMute, and the sound-off button is
        // the one shown.
        assertEquals(View.VISIBLE, soundOff.getVisibility());
        // Tapping sound-off unmutes and shows sound-on, and tapping sound-on mutes again, which
        // gives the onUnmute and onMute pair in the expected calls.
        soundOff.performClick();
        assertEquals(View.VISIBLE, soundOn.getVisibility());
        soundOn.performClick();
        playUntil(() -> calls.contains("onCompletion"));
        // After completion, close, replay and link are shown and the sound button is hidden.
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE),
                asList(close.getVisibility(), replay.getVisibility(), link.getVisibility(), soundOff.getVisibility()));

        // The link gives onClickThrough and the video tap gives onClick; replay gives onReplay and
        // the rewind event, hides itself and shows the sound button again.
        link.performClick();
        video.performClick();
        replay.performClick();
        assertEquals(asList(View.INVISIBLE, View.VISIBLE), asList(replay.getVisibility(), soundOff.getVisibility()));
        // close detaches the view from its parent, and onAdViewInvisible and onClose follow.
        close.performClick();
        assertNull(view.getParent());
        assertEquals(asList("onMute", "onAdViewVisible", "onPlaying", "onUnmute", "onMute", "onThroughSkipOffset",
                "onCompletion", "onClickThrough", "onClick", "onReplay", "onAdViewInvisible", "onClose"), calls);
        // Impression and the quartiles appear only in this list, while callbacks such as onPlaying
        // and onClose have no tracking event.
        assertEquals(asList("mute", "inView", "unmute", "mute", "impression", "start", "firstQuartile", "midpoint",
                "thirdQuartile", "complete", "rewind"), ad.getTrackedEvents());

        // inflated from a layout, the view reports to the screen it is in
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // This is the constructor that layout inflation uses; here the AdView reports to the
        // activity it was given as its context.
        AdView inflated = new AdView(player, (AttributeSet) null);
        player.setContentView(inflated);
        showWindow(player);
        // Runs the posted work, so the view reports onAdViewVisible before it is closed.
        shadowOf(Looper.getMainLooper()).idle();
        // Calling close() in code gives the same invisible-then-close order as the close button.
        inflated.close();
        assertEquals(asList("onAdViewVisible", "onAdViewInvisible", "onClose"), player.calls);
    }
}

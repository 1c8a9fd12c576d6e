package com.nordelin.ads;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.nordelin.ads.vast.VastAd;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35)
public class AdViewJobTest {
	final List<String> calls = new ArrayList<>();

	void run(int ms) throws Exception {
		for (int t = 0; t < ms; t += 100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
	}

	@Test public void playsAd() throws Exception {
		String url = "http://127.0.0.1:9/ad.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
		final VastAd ad = new VastAd(url, null, "Visit", 2000);
		final AdConfiguration cfg = new AdConfiguration(new PlacementInfo(false, 2000), ad);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdViewListener l = new AdViewListener() {
			public boolean isReady() { return true; }
			public int getBackgroundColor() { return 0xFF000000; }
			public int getBaseControlSize() { return 30; }
			public AdConfiguration getAdConfiguration() { return cfg; }
			public void onAdViewVisible() { calls.add("visible"); }
			public void onAdViewInvisible() { calls.add("invisible"); }
			public void onPlaying() { calls.add("playing"); }
			public void onThroughSkipOffset() { calls.add("skipOffset"); }
			public void onCompletion() { calls.add("completion"); }
			public void onClick() { calls.add("click"); }
			public void onClickThrough() { calls.add("clickThrough"); }
			public void onMute() { calls.add("mute"); }
			public void onUnmute() { calls.add("unmute"); }
			public void onReplay() { calls.add("replay"); }
			public void onClose() { calls.add("close"); }
			public void onFailedToPlayAd(ErrorCode e) { calls.add("failed " + e); }
		};
		AdView view = new AdView(l, activity);
		activity.setContentView(view);
		Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
		root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		run(10000);
		System.out.println("calls " + calls);
		System.out.println("events " + ad.getTrackedEvents());
		ViewGroup g = view;
		// children: video, endcredit, link, close, replay, soundon, soundoff
		System.out.println("close visible " + (g.getChildAt(3).getVisibility() == View.VISIBLE) + " replay visible " + (g.getChildAt(4).getVisibility() == View.VISIBLE) + " link " + (g.getChildAt(2).getVisibility() == View.VISIBLE));
		g.getChildAt(2).performClick();
		g.getChildAt(0).performClick();
		g.getChildAt(4).performClick();
		com.nordelin.common.VideoView vv = (com.nordelin.common.VideoView) g.getChildAt(0);
		for (int i = 0; i < 6; i++) { System.out.println("pos " + vv.getCurrentPosition() + " playing " + vv.isPlaying()); run(300); }
		g.getChildAt(6).performClick(); // sound off button -> unmute
		g.getChildAt(5).performClick(); // sound on -> mute
		run(200);
		g.getChildAt(3).performClick();
		run(200);
		System.out.println("calls " + calls);
		System.out.println("events " + ad.getTrackedEvents());
		System.out.println("parent " + view.getParent());
	}
}

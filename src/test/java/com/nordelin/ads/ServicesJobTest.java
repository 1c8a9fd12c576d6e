package com.nordelin.ads;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import jp.obnotia.vamp.player.PlayerError;
import jp.obnotia.vamp.player.ad.AdBroadcastReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35)
public class ServicesJobTest {
	final List<String> ev = Collections.synchronizedList(new ArrayList<String>());
	void idle(int n) throws Exception { for (int i = 0; i < n; i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); } }

	@Test public void all() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final AdvertisingIdInfo info = new AdvertisingIdInfo(a, new AdvertisingIdInfo.AdvertisingIdInfoListener() {
			public void advertisingIdInfoIsReady(AdvertisingIdInfo i) { ev.add("id " + i.getAdvertisingId() + " lat " + i.isLAT()); }
		});
		info.request();
		for (int i = 0; i < 100 && ev.isEmpty(); i++) idle(1);
		info.request();
		System.out.println("adid " + ev); ev.clear();

		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> { byte[] b = "line1\nline2".getBytes(); ex.getResponseHeaders().add("X-Test", "1"); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
		s.start();
		AdRequestTask t = new AdRequestTask(new AdRequestTask.AdRequestTaskListener() {
			public void onCancelled() { ev.add("cancelled"); }
			public void onPostExecute(Map headers, String body) { ev.add("body " + body + " headers " + headers); }
		});
		t.execute(new URL[]{new URL("http://127.0.0.1:" + s.getAddress().getPort() + "/x")});
		for (int i = 0; i < 100 && ev.isEmpty(); i++) idle(1);
		System.out.println("task " + ev); ev.clear();
		s.stop(0);

		AdManager m = new AdManager() {
			public void onReadyToPlayAd() { ev.add("ready"); }
			public void onPlaying() { ev.add("playing"); }
			public void onCompletion() { ev.add("completion"); }
			public void onClick() { ev.add("click"); }
			public void onClickThrough() { ev.add("clickThrough"); }
			public void onMute() { ev.add("mute"); }
			public void onUnmute() { ev.add("unmute"); }
			public void onClose() { ev.add("close"); }
			public void onReplay() { ev.add("replay"); }
			public void onFailedToPlayAd(ErrorCode e) { ev.add("failed " + e); }
			public void onScreenOff() { ev.add("off"); }
			public void onScreenOn() { ev.add("on"); }
		};
		AdManagerBroadcastReceiver r = new AdManagerBroadcastReceiver(m, 7);
		r.register(a);
		AdManagerBroadcastReceiver.sendLocalBroadcast(a, 7, AdManagerBroadcastReceiver.ACTION_CLICK);
		AdManagerBroadcastReceiver.sendLocalBroadcast(a, 8, AdManagerBroadcastReceiver.ACTION_MUTE);
		AdManagerBroadcastReceiver.sendLocalBroadcast(a, 7, AdManagerBroadcastReceiver.ACTION_FAILED_TO_PLAY);
		AdManagerBroadcastReceiver.sendLocalBroadcast(a, 7, AdManagerBroadcastReceiver.ACTION_CLOSE);
		idle(2);
		AdManagerBroadcastReceiver.sendLocalBroadcast(a, 7, AdManagerBroadcastReceiver.ACTION_REPLAY);
		idle(2);
		System.out.println("nordelin rx " + ev); ev.clear();

		AdBroadcastReceiver vr = new AdBroadcastReceiver(new AdBroadcastReceiver.AdEventListener() {
			public void onPlay() { ev.add("play"); }
			public void onClose(boolean c) { ev.add("close " + c); }
			public void onCompleted() { ev.add("completed"); }
			public void onFailed(PlayerError e) { ev.add("failed " + e); }
		}, 5);
		IntentFilter f = new IntentFilter();
		for (String x : new String[]{"play", "completed", "close", "cancel", "failed"}) f.addAction("jp.obnotia.vamp.player.action." + x);
		LocalBroadcastManager.getInstance(a).registerReceiver(vr, f);
		AdBroadcastReceiver.sendAction(a, 5, "jp.obnotia.vamp.player.action.play");
		AdBroadcastReceiver.sendAction(a, 6, "jp.obnotia.vamp.player.action.completed");
		AdBroadcastReceiver.sendAction(a, 5, "jp.obnotia.vamp.player.action.cancel");
		AdBroadcastReceiver.sendFailure(a, 5, PlayerError.SERVER_ERROR);
		idle(2);
		System.out.println("vamp rx " + ev);
	}
}

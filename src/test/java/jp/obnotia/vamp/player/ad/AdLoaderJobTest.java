package jp.obnotia.vamp.player.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import jp.obnotia.vamp.player.PlayerError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class) @Config(sdk = 35)
public class AdLoaderJobTest {
	static byte[] media = "MP4DATA-480x270".getBytes();

	AdLoader load(Activity a, String url, final List<String> ev) throws Exception {
		AdLoader l = new AdLoader();
		l.activity = a; l.handler = new Handler(Looper.getMainLooper());
		l.listener = new AdLoadListener() {
			public void onDownloadStarted(String u) { ev.add("started " + u); }
			public void onAdReady(Map<String, String> p) { ev.add("ready " + p); }
			public void onAdError(Map<String, String> p, PlayerError e) { ev.add("error " + e); }
		};
		l.loader = new HttpLoader(new URL(url), new AdCache(l));
		TaskExecutor.execute(l.loader, new String[]{""});
		for (int i = 0; i < 100 && ev.isEmpty() || (ev.size() == 1 && ev.get(0).startsWith("started")); i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }
		return l;
	}

	@Test public void loads() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + s.getAddress().getPort();
		final Map<String, byte[]> docs = new HashMap<>();
		docs.put("/wrapper.xml", ("<VAST version=\"3.0\"><Ad id=\"camp42\"><Wrapper><VASTAdTagURI><![CDATA[" + base + "/inline.xml]]></VASTAdTagURI></Wrapper></Ad></VAST>").getBytes());
		docs.put("/inline.xml", ("<VAST version=\"3.0\"><Ad id=\"camp42\"><InLine><Creatives><Creative><Linear><MediaFiles>"
			+ "<MediaFile type=\"video/webm\" width=\"320\" height=\"470\">" + base + "/media/a.webm</MediaFile>"
			+ "<MediaFile type=\"video/mp4\" width=\"1280\" height=\"720\">" + base + "/media/big.mp4</MediaFile>"
			+ "<MediaFile type=\"video/mp4\" width=\"480\" height=\"270\">" + base + "/media/v.mp4</MediaFile>"
			+ "</MediaFiles></Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"480\"><StaticResource creativeType=\"image/jpeg\">" + base + "/end.jpg</StaticResource><CompanionClickThrough>" + base + "/click</CompanionClickThrough></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>").getBytes());
		docs.put("/media/v.mp4", media);
		docs.put("/end.jpg", "JPEG".getBytes());
		final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
		s.createContext("/", ex -> {
			hits.add(ex.getRequestURI().getPath());
			byte[] b = docs.get(ex.getRequestURI().getPath());
			if (b == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
			ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close();
		});
		s.start();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> ev = Collections.synchronizedList(new ArrayList<String>());
		AdLoader l = load(a, base + "/wrapper.xml", ev);
		System.out.println("first " + ev + " hits " + hits);
		System.out.println("mediaPath " + l.response.getMediaPath() + " endcard " + l.response.getEndcardPath());
		System.out.println("same bytes " + Arrays.equals(media, Files.readAllBytes(new File(l.response.getMediaPath()).toPath())));
		hits.clear(); ev.clear();
		l = load(a, base + "/wrapper.xml", ev);
		System.out.println("second " + ev + " hits " + hits + " endcard " + l.response.getEndcardPath());
		ev.clear();
		load(a, base + "/missing.xml", ev);
		System.out.println("third " + ev);
		s.stop(0);
	}
}

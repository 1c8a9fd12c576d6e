/*
 * Starts the local game server first so the app's API can be aimed at its URL, then launches the
 * launcher activity against it and saves the screen, stopping the server in the finally block even
 * when launch or saving throws.
 */
package jp.zenranor.neesuku_childdream.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import gameserver.GameServer;
import jp.zenranor.neesuku_childdream.SplashActivity;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (Surefire does not pick up its name): starts the game's server stand-in, points the
 * app at it, launches the launcher activity, runs its main looper and saves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        GameServer server = new GameServer().start();
        try {
            WebApiRequest.setServer(server.url());
            // setup() takes the activity through create, start, resume and visible, so the decor
            // view is laid out before it is drawn.
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the paused main looper by six seconds, running tasks posted with delays
            // inside that span before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            File file = new File(System.getProperty("app.screenshot", "target/screen.png"));
            save(activity, file);
            System.out.println("App started; screen saved to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile keeps getParentFile from returning null for a bare file name.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

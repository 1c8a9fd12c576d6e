package jp.zenranor.neesuku_childdream;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import io.realm.Realm;
import io.realm.RealmModel;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.model.OnCompleteTransaction;
import jp.zenranor.neesuku_childdream.ui.NameInputDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps. */
final class TestData {
    interface Fetch {
        void run(WebApiRequest api, String uuid, String from, OnCompleteTransaction listener);
    }

    /** The seven sync kinds in the order the app runs them. */
    static final Fetch[] KINDS = {WebApiRequest::fetchCharacters, WebApiRequest::fetchMessages,
            WebApiRequest::fetchEndings, WebApiRequest::fetchMessageSounds, WebApiRequest::fetchMessageImages,
            WebApiRequest::fetchTalkSpeed, WebApiRequest::fetchHints};
    static final String EPOCH = "1970-01-01 09:00:00";

    private TestData() {
    }

    /** Empties the process-wide store, which outlives a single test. */
    static void clearStore() {
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
    }

    static long count(Class<? extends RealmModel> table) {
        return Realm.getDefaultInstance().where(table).count();
    }

    /** Runs one fetch and returns every report it made: {isSuccess, modified} pairs. */
    static List<Object[]> fetch(Fetch kind, String from) throws InterruptedException {
        final List<Object[]> reports = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        kind.run(new WebApiRequest(), "test-uuid", from, (isSuccess, modified) -> {
            synchronized (reports) {
                reports.add(new Object[]{isSuccess, modified});
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        return reports;
    }

    /** Stores all of the server's game data, as a first sync does. */
    static void syncAll() throws InterruptedException {
        for (Fetch kind : KINDS) {
            assertTrue((Boolean) fetch(kind, EPOCH).get(0)[0]);
        }
    }

    /** Starts the game's server stand-in and points the app at it. */
    static GameServer startServer() throws java.io.IOException {
        GameServer server = new GameServer().start();
        WebApiRequest.setServer(server.url());
        return server;
    }

    static void stopServer(GameServer server) {
        server.stop();
        WebApiRequest.setServer(WebApiRequest.NAMED_SERVER);
    }

    /** Runs the main looper until the condition holds (answers come on other threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the splash screen and waits out its 5 s title. */
    static SplashActivity launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(5000);
        return splash;
    }

    /** Taps to start and waits until the sync is through: the name dialog, or MainActivity starts. */
    static void tapToStart(SplashActivity splash) throws InterruptedException {
        splash.findViewById(R.id.splash_tap_to_start).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NameInputDialog
                && ShadowDialog.getLatestDialog().isShowing() || shadowOf(splash).peekNextStartedActivity() != null);
    }

    /** Types a name into the name dialog and sends it. */
    static void enterName(String name) {
        enterNameIn(ShadowDialog.getLatestDialog(), name);
    }

    static void enterNameIn(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edit_input_user_name)).setText(name);
        dialog.findViewById(R.id.btn_close_pane).performClick();
    }

    /** From the start to the main screen as a new player. */
    static MainActivity startAsNewPlayer() throws InterruptedException {
        SplashActivity splash = launchSplash();
        tapToStart(splash);
        enterName("たろう");
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull(main);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil(() -> true);
        return activity;
    }
}

/*
 * Robolectric tests that drive the app from the splash screen through name entry into the main
 * screen, against a local game server. setUp starts the server and empties the local store before
 * each test, and tearDown stops the server, so each test begins with no synced data. prefs is the
 * default shared preferences that UserPrefs reads the sync time, last character time and user name
 * from. Background work is awaited by polling with waitUntil or by advancing the looper with
 * idleFor, not by fixed timing.
 */
package jp.zenranor.neesuku_childdream;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.Hint;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.ui.NameInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static jp.zenranor.neesuku_childdream.TestData.count;
import static jp.zenranor.neesuku_childdream.TestData.launchSplash;
import static jp.zenranor.neesuku_childdream.TestData.tapToStart;
import static jp.zenranor.neesuku_childdream.TestData.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash screen, name entry and the main screen, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Replaced in the failed-sync test, so that tearDown always has a server to stop.
     */
    private GameServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestData.startServer();
        TestData.clearStore();
        // The same default preferences that the assertions read through UserPrefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestData.stopServer(server);
    }

    /**
     * Works only for dialogs that have an android.R.id.message TextView. For any other latest
     * dialog, findViewById returns null and getText throws.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void launchThenTapSyncsAndSavesTheUpdateTime() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View tap = splash.findViewById(R.id.splash_tap_to_start);
        // The tap prompt stays hidden until the splash delay runs out; idleFor(5000) advances the
        // looper past it.
        assertNotEquals(View.VISIBLE, tap.getVisibility());
        TestData.idleFor(5000);
        assertEquals(View.VISIBLE, tap.getVisibility());
        assertTrue(tap.getAnimation() != null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.reflesh_button).getVisibility());

        tap.performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress_splash).getVisibility());
        // The sync runs in the background. The name dialog appears only after it ends, because no
        // user name is saved yet.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof NameInputDialog);
        // These counts match the test server's data: 2 characters and 3 hints. The saved last
        // character time must equal the server's value, formatted with the app's own date format.
        assertEquals(2, count(HelpCharacter.class));
        assertEquals(3, count(Hint.class));
        assertTrue(UserPrefs.getLastUpdateDate(prefs).getTime() > 0);
        assertEquals("2019-05-01 12:00:00", LevelUtils.getDateFormat().format(UserPrefs.getLastCharacter(prefs)));
    }

    @Test
    public void failedSyncShowsTheErrorAndReturnsToTapToStart() throws Exception {
        SplashActivity splash = launchSplash();
        // With the server down, the sync request fails and the error alert is shown.
        server.stop();
        splash.findViewById(R.id.splash_tap_to_start).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("データの取得に失敗しました。もう一度お試しください。", latestDialogMessage());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_tap_to_start).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.black_alpha_layout).getVisibility());
        // Started and then stopped through TestData, then replaced with a fresh one, so that the
        // field holds a running server for tearDown.
        server.start();
        TestData.stopServer(server);
        server = TestData.startServer();
    }

    @Test
    public void refreshAsksAndSyncsEverythingAgainOnYesOnly() throws Exception {
        SplashActivity splash = launchSplash();
        tapToStart(splash);
        Date synced = UserPrefs.getLastCharacter(prefs);
        // The store is emptied so that the counts below show whether the refresh synced again.
        TestData.clearStore();

        splash.findViewById(R.id.reflesh_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer only closes the dialog: the store stays empty and the saved time is
        // unchanged.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestData.idleFor(100);
        assertFalse(ask.isShowing());
        assertEquals(synced, UserPrefs.getLastCharacter(prefs));
        assertEquals(0, count(HelpCharacter.class));

        splash.findViewById(R.id.reflesh_button).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive answer refills everything. The last character time stays the same because
        // the server's data has not changed.
        waitUntil(() -> count(Hint.class) == 3);
        assertEquals(2, count(HelpCharacter.class));
        assertEquals(synced, UserPrefs.getLastCharacter(prefs));
    }

    @Test
    public void firstRunAsksTheNameUntilTheServerAcceptsIt() throws Exception {
        SplashActivity splash = launchSplash();
        tapToStart(splash);
        NameInputDialog nameDialog = (NameInputDialog) ShadowDialog.getLatestDialog();

        // An empty name gets its own message, separate from the message for a name the server
        // refuses.
        TestData.enterName("");
        TestData.idleFor(100);
        assertEquals(splash.getString(R.string.splash_alert_empty_user_name), latestDialogMessage());

        // Reset so that waitUntil sees the new alert and not the earlier one, which would pass at
        // once.
        ShadowDialog.reset();
        TestData.enterNameIn(nameDialog, "ばかもの");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(splash.getString(R.string.splash_alert_invalid_user_name), latestDialogMessage());
        // A refused name is not saved.
        assertFalse(UserPrefs.Companion.hasUserName(prefs));

        TestData.enterNameIn(nameDialog, "たろう");
        // An accepted name saves the name, starts MainActivity and finishes the splash.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("たろう", UserPrefs.getUserName(prefs));

        // A later start with a user goes straight to the main screen after the sync.
        SplashActivity again = launchSplash();
        tapToStart(again);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenTabsTitlesBackAndBadge() throws Exception {
        MainActivity main = TestData.startAsNewPlayer();
        TextView title = main.findViewById(R.id.toolbar_title);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room_list") != null);
        assertEquals(main.getString(R.string.title_fragment_chat_room_list), title.getText().toString());
        // The first character has appeared with its first message, unread.
        TextView badge = main.findViewById(R.id.text_unread_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // The badge counts one unread message from the first character.
        assertEquals(1, HelpTalkCharacter.getUnreadCount());
        // A local unread-count broadcast updates the badge.
        Realm.getDefaultInstance().where(HelpTalkCharacter.class).findFirst().readMessage();
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("jp.zenranor.neesuku_childdream.ACTION_UPDATE_UNREAD_COUNT"));
        TestData.idleFor(100);
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // Parallel arrays: buttons[i] must show fragment tags[i] with a title that starts with
        // titles[i]. startsWith is used because a title can carry a count, as in "友だち(2)".
        int[] buttons = {R.id.btn_navi_1, R.id.btn_navi_3, R.id.btn_navi_4, R.id.btn_navi_5};
        String[] tags = {"tag_fragment_friend_list", "tag_fragment_hint", "tag_fragment_others",
                "tag_fragment_bulletion_board"};
        int[] titles = {R.string.title_fragment_friend_list, R.string.title_fragment_hint,
                R.string.title_fragment_others, R.string.title_fragment_bulletin_board};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            TestData.idleFor(100);
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertTrue(title.getText().toString().startsWith(main.getString(titles[i])));
        }
        // One banner, in place of the earlier screens' ones, and showing an ad.
        FrameLayout banner = main.findViewById(R.id.ad_container);
        // After four screens the container still holds one banner, and that banner has content.
        assertEquals(1, banner.getChildCount());
        assertTrue(((FrameLayout) banner.getChildAt(0)).getChildCount() > 0);

        // Back pops the stack down to one entry; one more back finishes the activity.
        while (main.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            main.onBackPressed();
            TestData.idleFor(100);
        }
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

/*
 * Plays character talks through the main screen to check endings, flag and time waits, image and
 * sound bubbles, help, alarms and notifications. Each test starts a server and clears the store,
 * and most then go through the splash screen as a new player via start. start keeps the activity
 * controller so tests can pause, resume or stop the main screen later. Talks advance by answer,
 * which opens the answer picker and taps a choice, and by next, which makes character 1's pending
 * message due and refreshes the open talk. answerUpToTheEnding and fromFourToTheEnding chain these
 * to reach message 7 from the first message or from message 4.
 */
package jp.zenranor.neesuku_childdream;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkEnding;
import jp.zenranor.neesuku_childdream.receiver.AlarmBroadcastReceiver;
import jp.zenranor.neesuku_childdream.ui.AdMovieDialog;
import jp.zenranor.neesuku_childdream.ui.BadEndDialog;
import jp.zenranor.neesuku_childdream.ui.HelpDialog;
import jp.zenranor.neesuku_childdream.ui.TalkEndingDialog;
import jp.zenranor.neesuku_childdream.ui.WaitFlagDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Endings, waiting, image/sound bubbles and help, alarms and notifications of a talk, from the start. */
@RunWith(RobolectricTestRunner.class)
public class TalkEventsTest {
    private GameServer server;
    /**
     * Kept from start so lifecycle calls can be made on the same main screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestData.startServer();
        TestData.clearStore();
        // Gives every media source a 1000 ms duration and no preparation delay, so sound bubbles
        // can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        TestData.stopServer(server);
    }

    /** As TestData.startAsNewPlayer, keeping the main screen's controller. */
    private void start() throws InterruptedException {
        SplashActivity splash = TestData.launchSplash();
        TestData.tapToStart(splash);
        TestData.enterName("たろう");
        // The splash starts the main screen asynchronously after the name is entered, so the test
        // waits for the intent it started before building the activity from it.
        TestData.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // setup drives the activity through create, start and resume with the splash's intent.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        TestData.idleFor(100);
    }

    private static void write(Realm.Transaction transaction) {
        Realm.getDefaultInstance().executeTransaction(transaction);
    }

    private static HelpTalkCharacter talk(int charID) {
        return HelpTalkCharacter.getTalkCharacterByID(charID);
    }

    /**
     * Looked up in the given realm so the result can be changed inside a write transaction.
     */
    private static HelpCharacter character(Realm realm, int charID) {
        return realm.where(HelpCharacter.class).equalTo("charID", charID).findFirst();
    }

    /** Taps the character's row in the talk list. */
    private void open(String nickname) {
        // The talk list fragment's view is itself the RecyclerView.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_chat_room_list").getView();
        // Only rows currently laid out are searched, and every row with a matching name is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_user_name);
            if (name != null && nickname.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        TestData.idleFor(100);
    }

    private void back() {
        main.onBackPressed();
        TestData.idleFor(100);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestData.idleFor(100);
    }

    private void answer(int answerView) {
        main.findViewById(R.id.chat_select_answer_button).performClick();
        // click idles afterwards, so the chosen answer's effects have run before the caller goes
        // on.
        click(answerView);
    }

    /** Makes ひなた's pending message due now (as the video ad does) and lets the open talk fetch it. */
    private void next() {
        talk(1).updateNextMessageTime(new Date());
        main.refreshMessageFragment();
        TestData.idleFor(100);
    }

    /** ひなた's talk from its first message to the ending question (message 7). */
    private void answerUpToTheEnding() {
        // Assumes character 1's talk is open at its first message.
        answer(R.id.text_answer_2);
        next();
        answer(R.id.text_answer_1);
        next(); // message 3 answers itself with [##next]
        next();
        fromFourToTheEnding();
    }

    private void fromFourToTheEnding() {
        for (int i = 0; i < 2; i++) {
            answer(R.id.text_answer_1);
            next();
        }
        // Guards the route: after two rounds from message 4, the talk must stand at message 7, the
        // ending question.
        assertEquals(Integer.valueOf(7), talk(1).getLastMessageID());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void endingsRecordTheEndingShowTheirDialogAndUnlockCharacters() throws Exception {
        start();
        // しずく waits for ひなた's happy ending (rate 100) instead of her appear time.
        write(realm -> {
            HelpCharacter shizuku = character(realm, 2);
            shizuku.setAppearType(Constants.AppearType.Depends.getValue());
            shizuku.setCompleteCharID(1);
            shizuku.setCompleteCharRate(100);
        });
        open("ひなた");
        answerUpToTheEnding();

        // The second answer to message 7 leads to bad ending 2, which is recorded once, while
        // character 2 still has no talk.
        answer(R.id.text_answer_2);
        BadEndDialog bad = (BadEndDialog) ShadowDialog.getLatestDialog();
        assertEquals("すれちがい", text(bad, R.id.bad_end_title_text));
        assertEquals(Integer.valueOf(2), talk(1).getEndingID());
        assertEquals(1, TalkEnding.getEndingsFromCharID(1).size());
        assertNull(talk(2));
        // A bad ending with a return message offers the retry buttons.
        assertEquals(View.VISIBLE, bad.findViewById(R.id.button_layout).getVisibility());
        // Retrying closes the dialog, clears the ending and sends the talk back to message 4.
        bad.findViewById(R.id.bad_end_retry_button).performClick();
        assertFalse(bad.isShowing());
        assertNull(talk(1).getEndingID());
        assertEquals(Integer.valueOf(4), talk(1).getLastMessageID());

        fromFourToTheEnding();
        // The first answer leads to happy ending 1: the talk's help flag is set, both endings are
        // now recorded, and character 2's talk opens at message 11.
        answer(R.id.text_answer_1);
        TalkEndingDialog happy = (TalkEndingDialog) ShadowDialog.getLatestDialog();
        assertEquals("ひなたと友達に", text(happy, R.id.happy_end_title_text));
        assertEquals(Integer.valueOf(1), talk(1).getEndingID());
        assertTrue(talk(1).getHelpFlag());
        assertEquals(2, TalkEnding.getEndingsFromCharID(1).size());
        assertEquals(Integer.valueOf(11), talk(2).getLastMessageID());

        // The friend list button closes the dialog and switches to the friend list.
        happy.findViewById(R.id.happy_end_friend_list_button).performClick();
        TestData.idleFor(100);
        assertFalse(happy.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_friend_list").isVisible());
    }

    @Test
    public void aBadEndWithoutReturnMessageOffersNoRetryAndShowsAgainOnReopening() throws Exception {
        start();
        // Without a return message, the bad end dialog hides its retry buttons.
        write(realm -> realm.where(HelpEnding.class).equalTo("endingID", 2).findFirst().setReturnMessageID(null));
        open("ひなた");
        answerUpToTheEnding();
        answer(R.id.text_answer_2);
        BadEndDialog bad = (BadEndDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, bad.findViewById(R.id.button_layout).getVisibility());
        bad.findViewById(R.id.bad_end_dialog_close_button).performClick();
        back();
        // Reopening the ended talk shows the bad end dialog again, as a new instance.
        open("ひなた");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof BadEndDialog && again != bad && again.isShowing());
    }

    @Test
    public void clearCharactersAppearOnceThreeTalksStandAtAnEnding() throws Exception {
        // Works on the synced data alone, so start is not called.
        TestData.syncAll();
        write(realm -> {
            // The Clear appear type makes character 2 depend on how many talks stand at an ending.
            character(realm, 2).setAppearType(Constants.AppearType.Clear.getValue());
            for (int charID = 8; charID <= 9; charID++) {
                // Two ended talks, for characters 8 and 9, are written directly through the realm
                // accessors.
                HelpTalkCharacter ended = new HelpTalkCharacter();
                ended.realmSet$charID(charID);
                ended.realmSet$endingID(1);
                realm.copyToRealm(ended);
            }
        });
        HelpCharacter.setAppearTime();
        HelpTalkCharacter.updateTalkCharacter();
        HelpTalkCharacter.createAppearCharacterClear();
        // Two ended talks are not enough for character 2 to appear.
        assertNull(talk(2));

        // Ending character 1's talk makes a third, and character 2's talk is then created with
        // message 11 next.
        talk(1).updateEndingStatus(1, 0);
        HelpTalkCharacter.createAppearCharacterClear();
        assertEquals(Integer.valueOf(11), talk(2).getNextMessageID());
    }

    @Test
    public void aMessageWaitingForAFlagShowsTheWaitButtonAndAVideoAdSkipsTheClock() throws Exception {
        start();
        // An appear time at the epoch makes character 2 due, and updateTalkData brings its talk
        // into the list.
        write(realm -> character(realm, 2).setAppearTime(new Date(0)));
        main.updateTalkData();
        TestData.idleFor(100);
        open("しずく");
        // Character 2's reply leads to message 12, which waits on a flag, so the wait button is
        // shown instead of the clock button.
        answer(R.id.text_answer_2);
        // Message 12 waits for ひなた's flag "hinata_friend".
        assertEquals(View.VISIBLE, visibility(R.id.chat_select_wait_button));
        assertEquals(View.GONE, visibility(R.id.chat_select_clock_button));
        click(R.id.chat_select_wait_button);
        WaitFlagDialog wait = (WaitFlagDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Submitting only closes the dialog; the talk keeps waiting.
        wait.findViewById(R.id.btn_submit).performClick();
        assertFalse(wait.isShowing());

        back();
        open("ひなた");
        answer(R.id.text_answer_1);
        assertEquals(Integer.valueOf(12), talk(2).getLastMessageID());

        // Character 1's answer left its own next message pending, so its talk now shows the clock
        // button.
        assertEquals(View.VISIBLE, visibility(R.id.chat_select_clock_button));
        click(R.id.chat_select_clock_button);
        // The clock button offers the video ad; a finished ad delivers character 1's pending
        // message at once, moving the talk to message 2, and counts one watched ad.
        AdMovieDialog ad = (AdMovieDialog) ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.btn_submit).performClick();
        assertFalse(ad.isShowing());
        assertEquals(Integer.valueOf(2), talk(1).getLastMessageID());
        assertEquals(1, UserPrefs.getMovieAdCount(PreferenceManager.getDefaultSharedPreferences(main)));
        // The ad's own screen covered the talk; coming back shows the answer button.
        controller.pause().resume();
        TestData.idleFor(100);
        assertEquals(View.VISIBLE, visibility(R.id.chat_select_answer_button));
    }

    @Test
    public void imageOpensTheZoomSoundPlaysAndStopsHelpShowsItsPicture() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every media player created, so playback states and player counts can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start();
        open("ひなた");
        answer(R.id.text_answer_2);
        next();
        RecyclerView bubbles = main.findViewById(R.id.chat_room_message);
        View image = null;
        View row = null;
        // Finds, among the laid-out bubbles, the image view and the row with a play button; when
        // several match, the last one wins.
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            View child = bubbles.getChildAt(i);
            if (child.findViewById(R.id.chat_sender_image).getVisibility() == View.VISIBLE) {
                image = child.findViewById(R.id.chat_sender_image);
            }
            if (child.findViewById(R.id.chat_sender_sound_play).getVisibility() == View.VISIBLE) {
                row = child;
            }
        }

        // Tapping the image opens the zoom fragment and hides the top toolbar; closing it removes
        // the fragment and shows the toolbar and the talk again.
        image.performClick();
        TestData.idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("imageZoom").isVisible());
        assertEquals(View.GONE, visibility(R.id.toolbar_top));
        click(R.id.image_zoom_close_btn);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("imageZoom"));
        assertEquals(View.VISIBLE, visibility(R.id.toolbar_top));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room").isVisible());

        // Counts started players before and after, so only the one the play button starts is
        // checked.
        long playing = players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count();
        row.findViewById(R.id.chat_sender_sound_play).performClick();
        assertEquals(playing + 1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
        // While playing, the row shows the stop button; stopping stops a player and brings the
        // play button back.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_sender_sound_stop).getVisibility());
        row.findViewById(R.id.chat_sender_sound_stop).performClick();
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STOPPED));
        assertEquals(View.VISIBLE, row.findViewById(R.id.chat_sender_sound_play).getVisibility());
        // Rebinding the bubbles makes no new players.
        int created = players.size();
        // Rebinding every bubble must reuse the existing players, so the created count stays the
        // same.
        bubbles.getAdapter().notifyDataSetChanged();
        TestData.idleFor(100);
        assertEquals(created, players.size());

        click(R.id.image_help);
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(help.isShowing());
    }

    /** Delivers the scheduled alarm as Android does, to a new receiver (Robolectric shares the manifest one). */
    private void fireAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Makes character 1's message due before delivery, so the receiver finds it ready.
        talk(1).updateNextMessageTime(new Date());
        // A new receiver is given the intent saved in the alarm's pending intent, as the system
        // would deliver it.
        new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(alarm.operation).getSavedIntent());
        TestData.idleFor(100);
    }

    @Test
    public void aPendingMessageSetsAnAlarmWhoseNotificationOpensTheTalk() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        open("ひなた");
        answer(R.id.text_answer_2);
        // Answering leaves a pending message, so an alarm is set for its next message time and
        // carries charID 1; the default -1 would mean the extra is missing.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(talk(1).getNextMessageTime().getTime(), alarm.triggerAtTime);
        assertEquals(1, shadowOf(alarm.operation).getSavedIntent().getIntExtra("charID", -1));

        // In front with the list: the notification, the list and the badge.
        back();
        // With the list in front, the alarm posts one notification, sets the unread badge to 1 and
        // shows the new message in the first row.
        fireAlarm(alarm);
        assertEquals(1, notifications.size());
        assertEquals("1", ((TextView) main.findViewById(R.id.text_unread_count)).getText().toString());
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room_list").getView();
        assertEquals("見て！この前撮った写真だよ。声も送るね。",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_comments)).getText().toString());

        // Not in front: the notification; tapping it opens the talk.
        open("ひなた");
        answer(R.id.text_answer_1);
        // Pausing and stopping moves the main screen to the background, and cancelAll clears
        // earlier notifications so only the new one is read.
        controller.pause().stop();
        manager.cancelAll();
        fireAlarm(alarms.peekNextScheduledAlarm());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("ひなた", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ちょっと待ってね…", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent builds a fresh main screen, which opens character 1's talk directly.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        TestData.idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room").isVisible());
        assertEquals("ひなた", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // In front with its talk open: no notification, the talk shows the message.
        manager.cancelAll();
        fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals(0, notifications.size());
        assertEquals(Integer.valueOf(4), talk(1).getLastMessageID());
        assertEquals(View.VISIBLE, visibility(R.id.chat_select_answer_button));
    }
}

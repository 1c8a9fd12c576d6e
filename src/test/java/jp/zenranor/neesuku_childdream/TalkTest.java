/*
 * Robolectric tests that drive the talk screens end to end against a local game server, starting
 * each time as a new player named "たろう" with an emptied Realm store. Helpers lay out the talk list
 * or the open talk's RecyclerView at a fixed size, find rows by nickname and read bubbles back as
 * strings. A turn is open, then answer, then arrive. Time is moved on by idling the main looper,
 * while the next message's due time is checked against wall-clock times recorded around the answer
 * tap. Tests share state through the Realm store and the fields main, screen, tapStart, tapEnd and
 * played.
 */
package jp.zenranor.neesuku_childdream;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkFlag;
import jp.zenranor.neesuku_childdream.ui.ChatRoomFragment;
import jp.zenranor.neesuku_childdream.ui.ProfileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static jp.zenranor.neesuku_childdream.TestData.idleFor;
import static jp.zenranor.neesuku_childdream.TestData.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Talks: the list, opening a talk, answering and the alternate routes, from the start. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
    /**
     * Started fresh for each test; tearDown stops it and points the app back at
     * WebApiRequest.NAMED_SERVER.
     */
    private GameServer server;
    private MainActivity main;
    private View screen;
    /**
     * Wall-clock bounds around the latest answer click, set only by tap and read only by dueAfter.
     */
    private long tapStart;
    private long tapEnd;
    /**
     * Every media source the MediaPlayer shadow was asked about since setUp, never cleared within
     * a test, so played() tells whether a sound came up at any point in the test.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be up before startAsNewPlayer, whose splash sync fetches the game data
        // from it.
        server = TestData.startServer();
        // Without this, talks, flags and points left by an earlier test would still be in the
        // store.
        TestData.clearStore();
        // Each source is recorded and given a 100 ms duration with no preparation delay, so any
        // sound can be played without further setup.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        main = TestData.startAsNewPlayer();
        // The decor view spans the whole window, so lookups through screen also reach the toolbar
        // and footer.
        screen = main.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        TestData.stopServer(server);
    }

    private Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The rows of the talk list (0) or of the open talk, all laid out. */
    private List<View> rows(int id) {
        // An id of 0 selects the list fragment's root view, which is cast to RecyclerView; any
        // other id is looked up in the activity.
        RecyclerView list = id == 0 ? (RecyclerView) fragment("tag_fragment_chat_room_list").getView() : main.findViewById(id);
        // A fixed 1080 by 20000 pixel size makes the RecyclerView bind its rows, and a height this
        // large keeps every row used here on screen, so the children cover all items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private View row(String nickname) {
        for (View row : rows(0)) {
            // Ad rows have no item_user_name and are skipped; the first row whose name matches
            // wins.
            if (row.findViewById(R.id.item_user_name) != null && nickname.equals(text(row, R.id.item_user_name))) {
                return row;
            }
        }
        // Fails the test with the missing nickname as the message.
        throw new AssertionError(nickname);
    }

    /** The open talk's bubbles: the sender's text, "image", "sound", or "me:" and the player's text. */
    private List<String> bubbles() {
        List<String> bubbles = new ArrayList<>();
        for (View row : rows(R.id.chat_room_message)) {
            // The checks run in order: the player's own bubble first, then image, then sound, else
            // the sender's text. A row whose sender image is visible reads as "image" even if it
            // has text.
            bubbles.add(shown(row, R.id.layout_chat_self) == View.VISIBLE ? "me:" + text(row, R.id.chat_self_message)
                    : shown(row, R.id.chat_sender_image) == View.VISIBLE ? "image"
                    : shown(row, R.id.chat_sender_sound_play) == View.VISIBLE ? "sound" : text(row, R.id.chat_sender_message));
        }
        return bubbles;
    }

    private String lastBubble() {
        List<String> bubbles = bubbles();
        // Fails with an index error if the talk has no bubbles.
        return bubbles.get(bubbles.size() - 1);
    }

    private int drawable(int id) {
        // The shadow reports the resource id the drawable was loaded from, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean played(int rawId) {
        // Matches the URI built from the raw resource id, such as the one for
        // R.raw.select_verygood, against the sources recorded in setUp.
        return played.contains(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + rawId));
    }

    private static HelpTalkCharacter talk(int charID) {
        return HelpTalkCharacter.getTalkCharacterByID(charID);
    }

    private static void appearSecondCharacter() {
        // Sets character 2's appearance time to now inside a write transaction, so it is due to
        // appear once the list is refreshed.
        Realm.getDefaultInstance().executeTransaction(realm -> HelpCharacter.getCharacterByIDCustom(2).setAppearTime(new Date()));
    }

    /** Opens a talk from the list, closing the profile that a first visit opens. */
    private void open(String nickname) {
        // Clears earlier dialogs so that getLatestDialog sees only one opened by this click.
        ShadowDialog.reset();
        row(nickname).performClick();
        idleFor(100);
        if (ShadowDialog.getLatestDialog() instanceof ProfileDialog) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private void answer(int answerId) {
        // The choices need about a second of looper time before they can be tapped.
        main.findViewById(R.id.chat_select_answer_button).performClick();
        idleFor(1000);
        tap(answerId);
    }

    private void tap(int answerId) {
        // Bracketing the click lets dueAfter accept a due time computed at any moment during the
        // click.
        tapStart = System.currentTimeMillis();
        main.findViewById(answerId).performClick();
        tapEnd = System.currentTimeMillis();
        idleFor(100);
    }

    /** Whether the talk's next message is due the given seconds after the last answer tap. */
    private boolean dueAfter(int charID, int seconds) {
        // Example: if the tap ran from 10,000 to 10,004 ms and the next message is due at 15,002,
        // then for 5 s the start is 10,002, inside the bracket, so the result is true.
        long from = talk(charID).getNextMessageTime().getTime() - seconds * 1000L;
        return from >= tapStart && from <= tapEnd;
    }

    /** Lets the open talk's pending message fall due (as a finished video ad does) and goes back to the list. */
    private void arrive() {
        // Setting the next message time to now makes the pending message due at once; going back
        // and idling lets it arrive in the list.
        talk(main.currentCharId).updateNextMessageTime(new Date());
        main.onBackPressed();
        idleFor(100);
    }

    private void turn(String nickname, int answerId) {
        open(nickname);
        // An answerId of 0 opens the talk without answering, for a turn whose message needs no
        // answer.
        if (answerId != 0) {
            answer(answerId);
        }
        arrive();
    }

    @Test
    public void talkListShowsEachTalkWithAdsBetween() throws Exception {
        View hinata = row("ひなた");
        assertEquals("はじめまして、たろうくん！ひなただよ。", text(hinata, R.id.item_comments));
        assertEquals(AppUtils.formatDateLabel(talk(1).getLastMessageTime()), text(hinata, R.id.item_datetime));
        assertEquals(View.VISIBLE, shown(hinata, R.id.item_point));
        assertEquals(View.GONE, shown(hinata, R.id.happy_image));
        // The icon is loaded off the main thread, so the looper is run until the drawable is set.
        waitUntil(() -> ((ImageView) row("ひなた").findViewById(R.id.item_icon)).getDrawable() != null);

        // The second character appears once its appearance time has come, on top.
        appearSecondCharacter();
        // Tapping the navigation button refreshes the list, which brings in the newly appeared
        // character.
        main.findViewById(R.id.btn_navi_2).performClick();
        idleFor(100);
        assertEquals("こんにちは。しずくです。たろうさん、本は好き？", text(rows(0).get(0), R.id.item_comments));
        assertEquals("2", text(screen, R.id.text_unread_count));

        // Status 1 gives HAPPY END and status 4 gives BAD END, as the assertions below show.
        talk(1).updateEndingStatus(1, 0);
        talk(2).updateEndingStatus(4, 0);
        idleFor(100);
        assertEquals("HAPPY END", text(row("ひなた"), R.id.item_comments));
        assertEquals(View.VISIBLE, shown(row("ひなた"), R.id.happy_image));
        assertEquals(View.GONE, shown(row("ひなた"), R.id.item_point));
        assertEquals("BAD END", text(row("しずく"), R.id.item_comments));
        assertEquals(View.VISIBLE, shown(row("しずく"), R.id.bad_image));

        // However many talks there are, each has its row, with an ad after every few.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // The times run from now plus 3 s to now plus 11 s, so the new talks sort above both
            // earlier ones, newest first.
            for (int i = 3; i <= 11; i++) {
                HelpTalkCharacter more = new HelpTalkCharacter();
                more.realmSet$charID(i);
                more.realmSet$lastMessage("talk " + i);
                more.realmSet$lastMessageTime(new Date(System.currentTimeMillis() + i * 1000L));
                realm.copyToRealm(more);
            }
        });
        idleFor(100);
        List<String> texts = new ArrayList<>();
        for (View row : rows(0)) {
            // Ad rows have no item_comments view, which is how they are told apart here.
            texts.add(row.findViewById(R.id.item_comments) == null ? "ad" : text(row, R.id.item_comments));
        }
        // Ads take list positions 4, 8 and 12, one after every three talk rows once the first four
        // are shown.
        assertEquals("[talk 11, talk 10, talk 9, talk 8, ad, talk 7, talk 6, talk 5, ad, talk 4, talk 3, BAD END, ad, HAPPY END]",
                texts.toString());
        // Rows of talks without a character keep nothing of the rows they were recycled from.
        assertEquals("HAPPY END", text(row("ひなた"), R.id.item_comments));
        assertEquals("BAD END", text(row("しずく"), R.id.item_comments));
    }

    @Test
    public void openingATalkShowsHistoryGaugeBackgroundAndTheProfileOnce() {
        // The "$" in the name checks that it is put into the greeting exactly as typed.
        UserPrefs.setUserName(PreferenceManager.getDefaultSharedPreferences(main), "たろう$");
        main.findViewById(R.id.btn_navi_2).performClick();
        idleFor(100);
        assertEquals("はじめまして、たろう$くん！ひなただよ。", text(row("ひなた"), R.id.item_comments));
        // Only a dialog opened by this first visit should be seen.
        ShadowDialog.reset();
        row("ひなた").performClick();
        idleFor(100);
        assertTrue(fragment("tag_fragment_chat_room").isVisible());
        assertEquals("ひなた", text(screen, R.id.toolbar_title));
        // The footer navigation is hidden while a talk is open.
        assertEquals(View.GONE, shown(screen, R.id.layout_footer));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileDialog);
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals("[はじめまして、たろう$くん！ひなただよ。]", bubbles().toString());
        assertEquals("ひなた", text(rows(R.id.chat_room_message).get(0), R.id.chat_sender_nickname));
        assertEquals("1", text(screen, R.id.text_level));
        assertEquals("0%", text(screen, R.id.text_percent));
        assertEquals(R.drawable.gauge_lv01, drawable(R.id.chat_room_mobile_progress));
        assertEquals(R.drawable.talk_background_sample, drawable(R.id.image_chat_bg));
        // Opening the talk clears its unread flag.
        assertFalse(talk(1).getUnreadFlag());

        main.onBackPressed();
        idleFor(100);
        ShadowDialog.reset();
        row("ひなた").performClick();
        idleFor(100);
        assertTrue(fragment("tag_fragment_chat_room").isVisible());
        // A second visit opens no profile.
        assertNull(ShadowDialog.getLatestDialog());

        // A character whose talk has not begun opens an empty talk.
        main.showTalkCharacter(2);
        // Character 2 has not appeared yet, and its talk still opens.
        idleFor(100);
        assertTrue(fragment("tag_fragment_chat_room").isVisible());
    }

    @Test
    public void answeringAddsPointsSchedulesTheNextMessageAndItArrives() throws Exception {
        open("ひなた");
        ((ChatRoomFragment) fragment("tag_fragment_chat_room")).readDelayMillis = 3000;
        main.findViewById(R.id.chat_select_answer_button).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, shown(screen, R.id.layout_answer));
        assertEquals("かわいい名前だね", text(screen, R.id.text_answer_3));
        // The first choice, "よろしくね！", gives 10 points, the very-good result, a flag and next
        // message 2 due 5 s later.
        tap(R.id.text_answer_1);

        assertEquals("[はじめまして、たろうくん！ひなただよ。, me:よろしくね！]", bubbles().toString());
        assertEquals(View.INVISIBLE, shown(rows(R.id.chat_room_message).get(1), R.id.chat_self_read_frag));
        assertEquals(View.GONE, shown(screen, R.id.layout_answer));
        assertEquals(10, talk(1).getFavoritePoint());
        assertEquals("50%", text(screen, R.id.text_percent));
        assertEquals(View.VISIBLE, shown(screen, R.id.layout_answer_result));
        assertEquals(R.drawable.very_good_stone, drawable(R.id.image_answer_result_stone));
        assertTrue(played(R.raw.select_verygood));
        assertTrue(TalkFlag.flagGet("hinata_friend"));
        assertEquals(Integer.valueOf(2), talk(1).getNextMessageID());
        assertTrue(dueAfter(1, 5));
        // While a message is pending, the clock button takes the place of the answer button.
        assertEquals(View.VISIBLE, shown(screen, R.id.chat_select_clock_button));
        assertEquals(View.GONE, shown(screen, R.id.chat_select_answer_button));
        waitUntil(() -> shown(rows(R.id.chat_room_message).get(1), R.id.chat_self_read_frag) == View.VISIBLE);
        // Three more seconds of looper time clear the answer result panel.
        idleFor(3000);
        assertEquals(View.GONE, shown(screen, R.id.layout_answer_result));

        arrive();
        // The list row shows the newly arrived message, and the point badge is back.
        assertEquals("見て！この前撮った写真だよ。声も送るね。", text(row("ひなた"), R.id.item_comments));
        assertEquals(View.VISIBLE, shown(row("ひなた"), R.id.item_point));
        assertEquals("1", text(screen, R.id.text_unread_count));
        open("ひなた");
        RecyclerView messages = main.findViewById(R.id.chat_room_message);
        // Opening the talk scrolls it to its last message.
        assertEquals(messages.getAdapter().getItemCount() - 1,
                ((LinearLayoutManager) messages.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals("[はじめまして、たろうくん！ひなただよ。, me:よろしくね！, image, 見て！この前撮った写真だよ。声も送るね。, sound]",
                bubbles().toString());
        assertEquals(0, HelpTalkCharacter.getUnreadCount());

        // A bad answer; the next message answers itself with "[##next]" and schedules the one after.
        answer(R.id.text_answer_2);
        // After a choice is made, the other choices are disabled.
        assertFalse(main.findViewById(R.id.text_answer_3).isEnabled());
        assertEquals(R.drawable.bad_text_and_stone, drawable(R.id.image_answer_result_stone));
        assertTrue(played(R.raw.select_bad));
        arrive();
        open("ひなた");
        // Message 3 answered itself, so the talk is waiting on message 4.
        assertEquals(Integer.valueOf(4), talk(1).getNextMessageID());
        assertEquals(View.VISIBLE, shown(screen, R.id.chat_select_clock_button));
        assertEquals("ちょっと待ってね…", lastBubble());
        assertEquals("ちょっと待ってね…", talk(1).getLastMessage());
    }

    @Test
    public void flagAndPointConditionsLeadToTheChangedMessage() {
        open("ひなた");
        answer(R.id.text_answer_3);
        // This answer has no interval: the character's talk speed (3, 5 or 10 s) decides.
        assertTrue(dueAfter(1, 3) || dueAfter(1, 5) || dueAfter(1, 10));
        arrive();
        // Three more turns reach the answer that leads to message 6; the second turn needs no
        // answer.
        turn("ひなた", R.id.text_answer_1);
        turn("ひなた", 0);
        open("ひなた");
        answer(R.id.text_answer_1);
        assertEquals(Integer.valueOf(6), talk(1).getNextMessageID());
        arrive();
        open("ひなた");
        assertEquals("覚えててくれたんだ！うれしい！", lastBubble());

        // Above 10 points the second character's question leads to its changed message.
        appearSecondCharacter();
        // Going back refreshes the list so that しずく's row appears.
        main.onBackPressed();
        idleFor(100);
        open("しずく");
        answer(R.id.text_answer_1);
        // Its next message waits for a flag from the first character's talk.
        TalkFlag.flagAddOrUpdate(1, "hinata_friend", true);
        // The flag is set directly, so talks waiting on flags are checked again by hand.
        HelpTalkCharacter.flagCheckAndUpdate();
        main.onBackPressed();
        idleFor(100);
        turn("しずく", R.id.text_answer_1);
        open("しずく");
        answer(R.id.text_answer_1);
        // 15 points is above the 10 that changes the second character's message.
        assertEquals(15, talk(2).getFavoritePoint());
        assertEquals(Integer.valueOf(15), talk(2).getNextMessageID());
    }
}

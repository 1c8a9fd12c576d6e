/*
 * Drives the main screen's hints, board and others tabs under Robolectric against a local game
 * server, with each test starting from a cleared store as a new player. setUp must start the
 * server before clearing the store and launching the player. tearDown stops whichever server the
 * field holds, so a test that stops and restarts the server has to store the new one back in the
 * field. The helpers tab, text and visible read views of the shared activity, and draws clicks the
 * get button repeatedly while reading the kept hint id from the default shared preferences.
 */
package jp.zenranor.neesuku_childdream;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkFlag;
import jp.zenranor.neesuku_childdream.ui.AdMovieDialog;
import jp.zenranor.neesuku_childdream.ui.EditProfileDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static jp.zenranor.neesuku_childdream.TestData.idleFor;
import static jp.zenranor.neesuku_childdream.TestData.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hints, bulletin board and others tabs, from the start. */
@RunWith(RobolectricTestRunner.class)
public class HintsBoardTest {
    /**
     * Replaced in tests that stop the server part-way, so tearDown stops the latest one.
     */
    private GameServer server;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestData.startServer();
        TestData.clearStore();
        // The same default preferences the app writes its hint ids, dates and ad count to, read
        // here to check them directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        main = TestData.startAsNewPlayer();
    }

    @After
    public void tearDown() {
        TestData.stopServer(server);
    }

    /**
     * Clicks a bottom navigation button, then idles 100 so the tab switch has run before callers
     * read its views.
     */
    private void tab(int button) {
        main.findViewById(button).performClick();
        idleFor(100);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Falls back to an empty string when the latest dialog has no standard message view, so
     * comparisons fail by inequality instead of by a null dereference.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Draws with the get button and returns the ids drawn. */
    private Set<Integer> draws(int times) {
        // A set, so repeated draws of the same hint collapse and the result tells which ids ever
        // came up; the draw is random, so callers pick counts large enough for each eligible id to
        // show up.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.hint_get_button).performClick();
            // Read after every click, since each click replaces the kept id.
            ids.add(UserPrefs.getHintId(prefs));
        }
        return ids;
    }

    @Test
    public void hintIsDrawnShownKeptAndTheWaitEndsWithTheAd() throws Exception {
        tab(R.id.btn_navi_3);
        // A new player meets only hint 1's conditions, so the first visit to the tab draws it.
        waitUntil(() -> text(R.id.hint_id_text).equals("ヒント No.1"));
        assertEquals("たろうくん、ひなたには名前をほめてあげよう。", text(R.id.hint_message));
        assertTrue(visible(R.id.hint_get_button));

        ((TextView) main.findViewById(R.id.hint_id_text)).setText("");
        main.findViewById(R.id.hint_get_button).performClick();
        waitUntil(() -> text(R.id.hint_id_text).equals("ヒント No.1"));
        // Remaining wait in ms; the bounds 1,740,000 < wait ≤ 1,800,000 hold when the click set
        // the next date thirty minutes ahead, since now is read after that date was stored.
        long wait = UserPrefs.getHintNextDate(prefs).getTime() - System.currentTimeMillis();
        assertTrue(wait > 29 * 60_000 && wait <= 30 * 60_000);
        // Idles long enough for the screen to see the pending wait and swap the get button for the
        // get-now button.
        idleFor(1000);
        assertTrue(visible(R.id.hint_get_now_button));
        assertTrue(!visible(R.id.hint_get_button));
        // The wait is over once the next date has passed.
        UserPrefs.setHintNextDate(prefs, new Date(System.currentTimeMillis() - 1000));
        idleFor(1000);
        assertTrue(visible(R.id.hint_get_button));

        // A kept hint is shown again on return, with its image, not drawn anew.
        UserPrefs.setHintId(prefs, 2);
        // Leaving to another tab and coming back makes the hints screen show the kept hint again;
        // the id staying 2 shows no new draw happened.
        tab(R.id.btn_navi_4);
        tab(R.id.btn_navi_3);
        waitUntil(() -> text(R.id.hint_id_text).equals("ヒント No.2"));
        assertEquals("たろうさん、名前を覚えているとひなたが喜ぶよ。", text(R.id.hint_message));
        assertTrue(visible(R.id.hint_image));
        assertEquals(2, UserPrefs.getHintId(prefs));

        // During the wait "get now" offers the ad; a finished ad allows a draw at once.
        main.findViewById(R.id.hint_get_button).performClick();
        idleFor(1000);
        main.findViewById(R.id.hint_get_now_button).performClick();
        // Cancelling the offer leaves the wait in place and the get-now button shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        idleFor(1000);
        assertTrue(visible(R.id.hint_get_now_button));
        main.findViewById(R.id.hint_get_now_button).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof AdMovieDialog && ad.isShowing());
        // Submitting the ad dialog counts one watched ad and ends the wait at once.
        ad.findViewById(R.id.btn_submit).performClick();
        idleFor(1000);
        assertTrue(!ad.isShowing());
        assertTrue(visible(R.id.hint_get_button));
        assertEquals(1, UserPrefs.getMovieAdCount(prefs));
    }

    @Test
    public void drawsOnlyHintsWhoseFlagAndPointConditionsHold() throws Exception {
        tab(R.id.btn_navi_3);
        // With no flags set, thirty draws only ever give hint 1.
        assertEquals(Set.of(1), draws(30));
        // Turning on this flag for character 1 makes hint 2 eligible as well.
        TalkFlag.flagAddOrUpdate(1, "hinata_name", true);
        assertEquals(Set.of(1, 2), draws(60));

        // The points condition: しずく must reach 10 favourite points.
        Realm.getDefaultInstance().executeTransaction(r -> HelpCharacter.getCharacterByID(r, 2).setAppearTime(new Date(0)));
        HelpTalkCharacter.updateTalkCharacter();
        // Nine points leaves the threshold unmet; the call below adds one more to reach 10, after
        // which hint 3 appears among the draws.
        HelpTalkCharacter.getTalkCharacterByID(2).updateAnswerStatus(2, 9, "", 0, 1);
        assertEquals(Set.of(1, 2), draws(60));
        HelpTalkCharacter.getTalkCharacterByID(2).updateAnswerStatus(2, 1, "", 0, 1);
        assertEquals(Set.of(1, 2, 3), draws(100));
    }

    @Test
    public void boardListsPostsAndPostsWithTheName() throws Exception {
        tab(R.id.btn_navi_5);
        RecyclerView list = main.findViewById(R.id.layout_bbs);
        // The server's sample board holds three posts, and the list fills asynchronously.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        idleFor(100);
        TextView top = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_bulletin_board_message);
        assertEquals("しずくちゃん、図書館に誘われたよ", top.getText().toString());
        // An ordinary post uses the normal font colour, while the notice at position 2 uses the
        // note colour.
        assertEquals(main.getResources().getColor(R.color.bbs_normal_font), top.getCurrentTextColor());
        TextView note = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_bulletin_board_message);
        assertEquals("お知らせ：掲示板をオープンしました。", note.getText().toString());
        assertEquals(main.getResources().getColor(R.color.bbs_note_font), note.getCurrentTextColor());

        main.findViewById(R.id.bbs_write_button).performClick();
        idleFor(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_bulletion_board_writing").isVisible());
        assertTrue(visible(R.id.toolbar_post_message));
        // Posting an empty message is refused with the no-input error.
        main.findViewById(R.id.toolbar_post_message).performClick();
        idleFor(100);
        assertEquals(main.getString(R.string.bbs_error_no_input), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);

        ((EditText) main.findViewById(R.id.bbs_message)).setText("はじめまして");
        main.findViewById(R.id.toolbar_post_message).performClick();
        // A successful post returns to the board, which reloads with the new post first, under the
        // name entered at start.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("tag_fragment_bulletion_board").isVisible());
        RecyclerView back = main.findViewById(R.id.layout_bbs);
        waitUntil(() -> back.getAdapter().getItemCount() == 4);
        idleFor(100);
        View row = back.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("たろう", ((TextView) row.findViewById(R.id.item_bulletin_board_name)).getText().toString());
        assertEquals("はじめまして", ((TextView) row.findViewById(R.id.item_bulletin_board_message)).getText().toString());

        // A failed post shows the network error and stays on the writing screen.
        main.findViewById(R.id.bbs_write_button).performClick();
        idleFor(100);
        ((EditText) main.findViewById(R.id.bbs_message)).setText("もう一度");
        // With no server the post fails, the error dialog appears, and the writing screen stays
        // until back is pressed.
        server.stop();
        main.findViewById(R.id.toolbar_post_message).performClick();
        waitUntil(() -> dialogMessage().equals(main.getString(R.string.alert_network_error)));
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        idleFor(100);
        // A new server replaces the stopped one in the field so tearDown stops it.
        server = TestData.startServer();

        // A post that fails, or is refused, once the user has left is dropped; the board made anew
        // keeps its posts and its ad when its fetch fails or brings an error page.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Port 1 on loopback refuses the connection, and the /none path answers with an error
        // page, so both a failed and a refused post are covered.
        for (String broken : new String[]{"http://127.0.0.1:1", server.url() + "/none"}) {
            main.findViewById(R.id.bbs_write_button).performClick();
            idleFor(100);
            ((EditText) main.findViewById(R.id.bbs_message)).setText("もう一度");
            WebApiRequest.setServer(broken);
            main.findViewById(R.id.toolbar_post_message).performClick();
            // Cancels the latest dialog and leaves straight away, so the answer arrives after the
            // writing screen is gone.
            ShadowDialog.getLatestDialog().cancel();
            main.onBackPressed();
            main.getSupportFragmentManager().executePendingTransactions();
            // Gives the request half a second to fail in the background before the board is
            // checked.
            Thread.sleep(500);
            idleFor(100);
            // The rebuilt board still shows the four posts and has one child in its ad container.
            assertEquals(4, boardCount());
            View board = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_bulletion_board").getView();
            assertEquals(1, ((ViewGroup) board.findViewById(R.id.ad_container)).getChildCount());
        }
        // Restored before the check, so the handler is back even when exceptions were collected.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), uncaught);
    }

    /**
     * Reads the adapter of whatever board list the activity currently shows.
     */
    private int boardCount() {
        return ((RecyclerView) main.findViewById(R.id.layout_bbs)).getAdapter().getItemCount();
    }

    @Test
    public void othersShowsVersionRefreshesDataAndOpensLinks() throws Exception {
        // Epoch dates make the refresh ask each kind for all of its rows.
        UserPrefs.setLastUpdateDate(prefs, new Date(0));
        UserPrefs.setLastCharacter(prefs, new Date(0));
        UserPrefs.setLastHints(prefs, new Date(0));
        tab(R.id.btn_navi_4);
        assertEquals("バージョン 1.0.3", text(R.id.others_version));
        // Shows the stored last update date in the shared date format.
        assertEquals("最終更新 " + LevelUtils.getDateFormat().format(new Date(0)), text(R.id.others_update));

        main.findViewById(R.id.others_data_reflesh_button).performClick();
        // The progress overlay is shown as soon as the refresh starts and hidden when it finishes.
        assertTrue(visible(R.id.layout_progress));
        waitUntil(() -> !visible(R.id.layout_progress));
        Date saved = UserPrefs.getLastUpdateDate(prefs);
        // The last update date becomes the time of the refresh, within a minute.
        assertTrue(System.currentTimeMillis() - saved.getTime() < 60_000);
        assertEquals("最終更新 " + LevelUtils.getDateFormat().format(saved), text(R.id.others_update));
        // Each kind asks from its own last date and stores the server's newest one.
        assertEquals("2019-05-01 12:00:00", LevelUtils.getDateFormat().format(UserPrefs.getLastCharacter(prefs)));
        assertEquals("2019-05-01 12:00:00", LevelUtils.getDateFormat().format(UserPrefs.getLastHints(prefs)));

        // A refresh with no server shows the failure message and keeps the earlier last update
        // date.
        server.stop();
        main.findViewById(R.id.others_data_reflesh_button).performClick();
        waitUntil(() -> !visible(R.id.layout_progress));
        assertEquals("データの取得に失敗しました。もう一度お試しください。", dialogMessage());
        assertEquals(saved, UserPrefs.getLastUpdateDate(prefs));
        // Stored back in the field so tearDown stops the new server.
        server = TestData.startServer();

        // Buttons and the links they should open, paired by index; the review link is built from
        // the package name.
        int[] buttons = {R.id.review_button, R.id.others_hot_to_button, R.id.image_ri, R.id.line_stamp_button};
        String[] links = {"market://details?id=" + main.getPackageName(), main.getString(R.string.others_uri_how_to_play),
                main.getString(R.string.others_uri_ri), main.getString(R.string.others_uri_line_stamp1)};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each iteration sees only the one its
            // own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
        main.findViewById(R.id.others_share_button).performClick();
        // Sharing goes through a chooser instead of a direct view intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.others_config_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EditProfileDialog);
    }
}

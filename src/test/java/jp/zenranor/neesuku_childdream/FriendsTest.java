/*
 * Robolectric tests of the friend list, the friend and player profile dialogs, the ranking, the
 * settings and sharing. Each test starts as a new player on the main screen, against a fresh local
 * game server and an empty store. The helpers meetSecond and reachEnding change the Realm data the
 * way game progress does. The views are then read back, so the assertions check that each screen
 * follows the stored data. Dialog helpers read ShadowDialog's latest dialog, so a test resets
 * ShadowDialog before waiting for a new one. sharedIntent checks the chooser wrapping shared by
 * every share button.
 */
package jp.zenranor.neesuku_childdream;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpHistory;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkEnding;
import jp.zenranor.neesuku_childdream.model.TalkFlag;
import jp.zenranor.neesuku_childdream.ui.EditProfileDialog;
import jp.zenranor.neesuku_childdream.ui.ProfileDialog;
import jp.zenranor.neesuku_childdream.ui.MyProfileDialog;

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
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend list, profiles, ranking, settings and sharing, from the start. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private GameServer server;
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestData.startServer();
        TestData.clearStore();
        // The player is named "たろう" by this path, which the name assertions rely on. prefs is then
        // taken from the resulting activity.
        main = TestData.startAsNewPlayer();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    @After
    public void tearDown() {
        TestData.stopServer(server);
    }

    /** The second character's wait is over: it appears as the app's next talk update makes it. */
    private static void meetSecond() {
        // An appear time of the epoch puts the second character's wait in the past.
        // updateTalkCharacter then adds that character to the talk list.
        Realm.getDefaultInstance().executeTransaction(r -> HelpCharacter.getCharacterByID(r, 2).setAppearTime(new Date(0)));
        HelpTalkCharacter.updateTalkCharacter();
    }

    /** A talk reaches an ending with its last points, as the talk screen records it. */
    private static void reachEnding(int charID, int endingID, int point) {
        // Both calls are needed. The first sets the talk character's ending status and points. The
        // second records the ending as reached, which the profile ending counts and lists read.
        HelpTalkCharacter.getTalkCharacterByID(charID).updateEndingStatus(endingID, point);
        TalkEnding.appearEndingAdd(charID, endingID);
    }

    private View openFriends() {
        main.findViewById(R.id.btn_navi_1).performClick();
        idleFor(100);
        return main.getSupportFragmentManager().findFragmentByTag("tag_fragment_friend_list").getView();
    }

    /**
     * Idles first so the RecyclerView lays out after data changes. findViewByPosition returns null
     * for a position not laid out, so far rows are scrolled to first.
     */
    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.list_friend);
        idleFor(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Dialog views are read through the window's decor view.
     */
    private static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String alertMessage() {
        return text(latest(), android.R.id.message);
    }

    /**
     * Consumes the next started activity, so each share can be read only once. It checks the
     * chooser and the inner ACTION_SEND, then returns the inner one for type and stream checks.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ねーすく", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ねーすく", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.share_app_message), send.getStringExtra(Intent.EXTRA_TEXT));
        return send;
    }

    @Test
    public void friendListShowsThePlayerAndARowPerMetFriendAndFollowsChanges() {
        meetSecond();
        // One ending worth 250 points, which gives the level and gauge checked below.
        reachEnding(1, 1, 250);
        View friends = openFriends();
        View me = friends.findViewById(R.id.layout_my_profile);
        assertEquals("たろう", text(me, R.id.profile_name));
        // 250 points in all, scaled to 25: level 2, a quarter of the way to level 3.
        assertEquals("Lv.2", text(me, R.id.user_level));
        ConstraintLayout.LayoutParams gauge = (ConstraintLayout.LayoutParams) me.findViewById(R.id.guideline_phone_progress).getLayoutParams();
        // The guideline sits at 1 − 0.25 = 0.75, so the gauge is a quarter full.
        assertEquals(0.75f, gauge.guidePercent, 0.001f);
        assertEquals("友だち(2)", text(friends, R.id.friend_list_text));
        assertEquals("友だち(2)", text(main.getWindow().getDecorView(), R.id.toolbar_title));

        RecyclerView list = friends.findViewById(R.id.list_friend);
        // Three items: the two met friends, then a trailing ad row.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("ひなた", text(row(0), R.id.item_friend_list_user_name));
        assertEquals("13", text(row(0), R.id.item_level));
        assertEquals("しずく", text(row(1), R.id.item_friend_list_user_name));
        assertEquals("1", text(row(1), R.id.item_level));
        // Row backgrounds alternate between the normal colour and the second colour.
        assertEquals(main.getResources().getColor(R.color.list_item_normal_bg), ((ColorDrawable) row(0).getBackground()).getColor());
        assertEquals(main.getResources().getColor(R.color.list_item_second_bg), ((ColorDrawable) row(1).getBackground()).getColor());
        assertEquals(1, ((android.view.ViewGroup) row(2).findViewById(R.id.layout_ad_last)).getChildCount());

        reachEnding(2, 3, 40);
        // The row's level follows the new ending without reopening the list.
        assertEquals("3", text(row(1), R.id.item_level));

        // Eleven friends: ads at 4, 8 and 12, the last friend at 13 and the final ad after it.
        Realm.getDefaultInstance().executeTransaction(r -> {
            // Nine more characters, ids 3 to 11, make eleven friends. Eleven friends plus three
            // ads between them plus the final ad give the 15 items asserted below. An appear type
            // of 0 and an epoch appear time let updateTalkCharacter add them all.
            for (int id = 3; id <= 11; id++) {
                HelpCharacter c = new HelpCharacter();
                c.setCharID(id);
                c.setNickName("友" + id);
                c.setAppearType(0);
                c.setAppearTime(new Date(0));
                r.copyToRealm(c);
            }
        });
        HelpTalkCharacter.updateTalkCharacter();
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollToPosition(13);
        assertEquals("友11", text(row(13), R.id.item_friend_list_user_name));
        list.scrollToPosition(14);
        assertEquals(1, ((android.view.ViewGroup) row(14).findViewById(R.id.layout_ad_last)).getChildCount());
    }

    @Test
    public void friendProfileIsSimpleUntilHelpedThenDetailedAndSwapsFaceAndBody() {
        openFriends();
        row(0).performClick();
        ProfileDialog profile = (ProfileDialog) latest();
        // Not yet helped: the simple profile, whose text greets the player by name.
        assertEquals("よろしくね、たろうくん！", text(profile, R.id.profile_detail));
        assertEquals("桜井 ひなた（20歳）", text(profile, R.id.profile_name));
        assertEquals("大学生", text(profile, R.id.profile_job));
        View face = profile.findViewById(R.id.big_icon_base_layout);
        View body = profile.findViewById(R.id.profile_icon_body);
        assertEquals(View.VISIBLE, face.getVisibility());
        profile.findViewById(R.id.btn_profile_settings).performClick();
        // Two seconds let the face-to-body swap finish before the visibilities are read.
        idleFor(2000);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(View.INVISIBLE, face.getVisibility());
        profile.findViewById(R.id.btn_close_bt).performClick();
        assertFalse(profile.isShowing());

        // Helped: the detailed profile, opening on the body the first time only.
        reachEnding(1, 1, 0);
        // First pass: the face is GONE because a detailed profile opens on the body the first
        // time. Second pass: it opens on the face.
        for (int visibleFace : new int[]{View.GONE, View.VISIBLE}) {
            row(0).performClick();
            profile = (ProfileDialog) latest();
            assertEquals("明るくて元気な大学生。写真を撮るのが好き。", text(profile, R.id.profile_detail));
            assertEquals(visibleFace, profile.findViewById(R.id.big_icon_base_layout).getVisibility());
            profile.findViewById(R.id.btn_close_bt).performClick();
        }

        // The same dialog shows a profile again, with its ad.
        ProfileDialog again = new ProfileDialog(main);
        // One dialog instance is shown twice; its container must hold one ad, not one per show.
        for (int i = 0; i < 2; i++) {
            again.showProfile(HelpTalkCharacter.getTalkCharacterByID(1), c -> { }, () -> { });
            again.dismiss();
        }
        assertEquals(1, ((android.view.ViewGroup) again.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void restartFromAFriendRowAsksThenResetsTheTalkAndOpensIt() {
        // The first message is answered: a flag, the answer in the history, the next message waiting.
        TalkFlag.flagAddOrUpdate(1, "hinata_friend", true);
        HelpHistory.addAnswer(1, "よろしくね！");
        HelpTalkCharacter.getTalkCharacterByID(1).updateAnswerStatus(2, 10, "よろしくね！", 5, 0);
        openFriends();

        row(0).findViewById(R.id.image_retry).performClick();
        AlertDialog ask = (AlertDialog) latest();
        assertEquals(main.getString(R.string.friends_list_btn_message), alertMessage());
        // Declining leaves the talk flag set.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertTrue(TalkFlag.flagGet("hinata_friend"));

        row(0).findViewById(R.id.image_retry).performClick();
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // Confirming clears the flag, deletes the answer history and sets the last message back to
        // 1. It then opens the chat room, titled with the friend's name.
        assertFalse(TalkFlag.flagGet("hinata_friend"));
        assertEquals(0, Realm.getDefaultInstance().where(HelpHistory.class).equalTo("charID", 1)
                .equalTo("messageType", Constants.MessageType.Answer.getValue()).count());
        assertEquals(Integer.valueOf(1), HelpTalkCharacter.getTalkCharacterByID(1).getLastMessageID());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room").isVisible());
        assertEquals("ひなた", text(main.getWindow().getDecorView(), R.id.toolbar_title));

        // A finished talk goes to the friend list in place of the talk: back does not return to it.
        main.onEndOfTalk();
        idleFor(100);
        // The friend list replaces the chat room, leaving a single back stack entry.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_friend_list").isVisible());
    }

    @Test
    public void playerProfileCountsEndingsScoresListsAndRanks() throws Exception {
        meetSecond();
        reachEnding(1, 1, 50);
        reachEnding(2, 4, 20);
        // One movie ad counts 10 points toward the score below.
        UserPrefs.incrementMovieAdCount(prefs);
        openFriends().findViewById(R.id.layout_my_profile).performClick();
        MyProfileDialog profile = (MyProfileDialog) latest();
        View v = profile.getWindow().getDecorView();
        // Two endings of each kind are served. The first character's ending 1 is a success and the
        // second character's ending 4 is a bad end, so each count is 1/2.
        assertEquals("1/2", text(v, R.id.text_happy_end));
        assertEquals("1/2", text(v, R.id.text_bad_end));
        // 100 + 30 + 1 ad × 10 + 70 points; the server has 300, 200 and 100.
        assertEquals("スコア 210", text(v, R.id.text_score));
        assertEquals("なかよし度 70", text(v, R.id.profile_fav_point));
        // The rank comes from the server in the background. A score of 210 falls between the
        // server's 300 and 200, so the rank is 2nd and the medal stays hidden.
        waitUntil(() -> text(v, R.id.profile_level).equals("ランキング 2位"));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.image_medal).getVisibility());
        RecyclerView points = v.findViewById(R.id.list_fav_charas);
        View hinata = points.getLayoutManager().findViewByPosition(0);
        assertEquals("ひなた", text(hinata, R.id.friend_name));
        assertEquals("なかよし度 50", text(hinata, R.id.friend_fav_point));
        assertEquals("サクセス 1/1", text(hinata, R.id.friend_happy_end));
        assertEquals("バッドエンド 0/1", text(hinata, R.id.friend_bad_end));

        // The score list is closed before the success list opens, so the header and entries
        // checked below belong to that list.
        v.findViewById(R.id.btn_bad_end).performClick();
        idleFor(100);
        assertEquals("バッドエンドリスト", text(v, R.id.ending_list_header_text));
        RecyclerView endings = v.findViewById(R.id.list_ending);
        assertEquals("返事のない本", text(endings.getLayoutManager().findViewByPosition(0), R.id.ending_title));
        v.findViewById(R.id.btn_close_socre_bt).performClick();
        v.findViewById(R.id.btn_happy_end).performClick();
        idleFor(100);
        assertEquals("サクセスリスト", text(v, R.id.ending_list_header_text));
        endings.getLayoutManager().findViewByPosition(0).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_ending_detail).getVisibility());
        assertEquals("ひなたと友達に", text(v, R.id.ending_detail_title_text));
        assertTrue(text(v, R.id.ending_detail_text).endsWith("くんとひなたは仲良しになった。"));
        // Back steps out one layer at a time: the ending detail, then the list, then the dialog.
        profile.onBackPressed();
        assertEquals(View.GONE, v.findViewById(R.id.layout_ending_detail).getVisibility());
        profile.onBackPressed();
        assertEquals(View.GONE, v.findViewById(R.id.layout_score_list).getVisibility());
        assertTrue(profile.isShowing());
        profile.onBackPressed();
        assertFalse(profile.isShowing());

        // First on the server: the medal from then on.
        reachEnding(1, 1, 200);
        main.findViewById(R.id.layout_my_profile).performClick();
        View again = latest().getWindow().getDecorView();
        waitUntil(() -> text(again, R.id.profile_level).equals("ランキング 1位"));
        // Once the player has been first, isPastNumberOne is saved. The medal then shows at once
        // on the next open, before any rank reply.
        assertTrue(UserPrefs.isPastNumberOne(prefs));
        latest().dismiss();
        main.findViewById(R.id.layout_my_profile).performClick();
        assertEquals(View.VISIBLE, latest().findViewById(R.id.image_medal).getVisibility());

        // A ranking server that answers with text: the rank is left as it is, and the same dialog
        // shows the profile again.
        HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(2);
        text.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('T');
            ex.close();
            asked.countDown();
        });
        text.start();
        // Points API requests at the text server for the rest of this test.
        WebApiRequest.setServer("http://127.0.0.1:" + text.getAddress().getPort());
        MyProfileDialog ranked = (MyProfileDialog) latest();
        ranked.showProfile(new MyProfileDialog.ProfileActionListener() {
            public void onShareClick() { }
            public void onSettingsClick() { }
            public void onCloseClick() { }
        });
        // Waits for both requests, then sleeps and idles so the replies are handled on the main
        // thread before the server stops.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        idleFor(100);
        text.stop(0);
        // Showing the profile again leaves a single ad in the container.
        assertEquals(1, ((android.view.ViewGroup) ranked.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void anEndingNoLongerServedIsLeftOutOfTheProfileLists() {
        reachEnding(1, 2, 0);
        // Ending 99 is recorded, but the server does not serve it. The counts and the list below
        // must ignore it, giving 1/2, 1/1 and one row.
        TalkEnding.appearEndingAdd(1, 99);
        openFriends().findViewById(R.id.layout_my_profile).performClick();
        View v = latest().getWindow().getDecorView();
        assertEquals("1/2", text(v, R.id.text_bad_end));
        idleFor(100);
        View hinata = ((RecyclerView) v.findViewById(R.id.list_fav_charas)).getLayoutManager().findViewByPosition(0);
        assertEquals("バッドエンド 1/1", text(hinata, R.id.friend_bad_end));
        v.findViewById(R.id.btn_bad_end).performClick();
        idleFor(100);
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.list_ending)).getChildCount());
    }

    @Test
    public void settingsCheckTheNameOnTheServerAndSwitchTheSound() throws Exception {
        View friends = openFriends();
        friends.findViewById(R.id.layout_my_profile).performClick();
        MyProfileDialog profile = (MyProfileDialog) latest();
        profile.findViewById(R.id.btn_profile_settings).performClick();
        EditProfileDialog edit = (EditProfileDialog) latest();
        EditText name = edit.findViewById(R.id.edit_input_user_name);
        assertEquals("たろう", name.getText().toString());
        assertTrue(((Switch) edit.findViewById(R.id.switch_sound)).isChecked());

        // Both an empty name and a refused name give the invalid-name message here. The edit
        // dialog stays open each time.
        for (String refused : new String[]{"", "ばかもの"}) {
            name.setText(refused);
            edit.findViewById(R.id.btn_close_pane).performClick();
            waitUntil(() -> latest() instanceof AlertDialog);
            assertEquals(main.getString(R.string.splash_alert_invalid_user_name), alertMessage());
            latest().dismiss();
            ShadowDialog.reset();
            assertTrue(edit.isShowing());
        }
        name.setText("はなこ");
        edit.findViewById(R.id.btn_close_pane).performClick();
        // The saved name reaches the friend list header, the preferences and the open profile
        // dialog.
        waitUntil(() -> !edit.isShowing() && text(friends, R.id.profile_name).equals("はなこ"));
        assertEquals("はなこ", UserPrefs.getUserName(prefs));
        assertEquals("はなこ", text(profile, R.id.profile_name));
        profile.dismiss();

        // Registers a 100 ms button sound with the media player shadow, so that playing it does
        // not fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.button),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        main.findViewById(R.id.btn_navi_4).performClick();
        idleFor(100);
        // Sound is stopped before the dialog opens and before it closes, so isSoundPlaying after
        // the later navigation tap reflects only the saved setting.
        for (boolean on : new boolean[]{false, true}) {
            main.stopSound();
            main.findViewById(R.id.others_config_button).performClick();
            EditProfileDialog sound = (EditProfileDialog) latest();
            ((Switch) sound.findViewById(R.id.switch_sound)).setChecked(on);
            main.stopSound();
            sound.findViewById(R.id.btn_close_pane).performClick();
            waitUntil(() -> !sound.isShowing());
            assertEquals(on, UserPrefs.isSound(prefs));
            main.findViewById(R.id.btn_navi_4).performClick();
            assertEquals(on, main.isSoundPlaying);
        }
    }

    @Test
    public void sharingGivesTheChooserTheAppTextAndACharactersPicture() throws Exception {
        main.findViewById(R.id.btn_navi_4).performClick();
        idleFor(100);
        main.findViewById(R.id.others_share_button).performClick();
        Intent send = sharedIntent();
        // Sharing the app sends plain text with no picture.
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        openFriends().findViewById(R.id.layout_my_profile).performClick();
        latest().findViewById(R.id.btn_profile_share).performClick();
        // Sharing from the player's own profile is also text only.
        assertNull(sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        latest().dismiss();

        // A friend's picture: the simple one until helped, then the detailed one (told apart by its type).
        Realm.getDefaultInstance().executeTransaction(r -> HelpCharacter.getCharacterByID(r, 1).setProfileDetailImageType("image/jpeg"));
        HelpCharacter hinata = HelpCharacter.getCharacterByIDCustom(1);
        for (String type : new String[]{"image/png", "image/jpeg"}) {
            row(0).performClick();
            latest().findViewById(R.id.btn_profile_share).performClick();
            send = sharedIntent();
            assertEquals(type, send.getType());
            Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("jp.zenranor.neesuku_childdream.fileprovider", picture.getAuthority());
            // The path ends with the subtype taken after '/', e.g. "png" from "image/png".
            assertTrue(picture.getPath().endsWith(type.substring(type.indexOf('/') + 1)));
            // The file in the cache directory must hold exactly the character's simple or detailed
            // image bytes.
            assertArrayEquals(type.equals("image/png") ? hinata.dataProfileSimple() : hinata.dataProfileDetail(),
                    Files.readAllBytes(new File(main.getCacheDir(), picture.getLastPathSegment()).toPath()));
            latest().dismiss();
            // After the first pass the friend counts as helped, so the second pass shares the
            // detailed picture.
            reachEnding(1, 1, 0);
        }
    }
}

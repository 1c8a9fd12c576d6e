/*
 * Checks the model rules the talks depend on against the game server's sample data: answer
 * routing, flags, appear times, history rows, text parsing, talk speed draws and ending counts.
 * One server is started lazily and shared by every test in the class. Each test then points
 * WebApiRequest at it, clears the store and syncs every kind again, so it sees the same fresh data
 * whatever ran before. The class-level teardown stops that server and points WebApiRequest back at
 * NAMED_SERVER.
 */
package jp.zenranor.neesuku_childdream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import io.realm.Realm;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.model.CharacterSet;
import jp.zenranor.neesuku_childdream.model.EndingSet;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpHistory;
import jp.zenranor.neesuku_childdream.model.HelpMessage;
import jp.zenranor.neesuku_childdream.model.HelpTalkSpeed;
import jp.zenranor.neesuku_childdream.model.HintSet;
import jp.zenranor.neesuku_childdream.model.Message;
import jp.zenranor.neesuku_childdream.model.MessageImageSet;
import jp.zenranor.neesuku_childdream.model.MessageSet;
import jp.zenranor.neesuku_childdream.model.MessageSoundSet;
import jp.zenranor.neesuku_childdream.model.TalkFlag;
import jp.zenranor.neesuku_childdream.model.TalkSpeedSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The model rules the talks rest on, on the server's sample data. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    /**
     * Static so the one server lives across tests; null until the first setUp and again after
     * stopServer.
     */
    private static GameServer server;

    @Before
    public void setUp() throws Exception {
        // Started only for the first test; later tests reuse it.
        if (server == null) {
            server = new GameServer().start();
        }
        WebApiRequest.setServer(server.url());
        TestData.clearStore();
        // Resyncing after the clear gives each test the full sample data.
        TestData.syncAll();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        WebApiRequest.setServer(WebApiRequest.NAMED_SERVER);
    }

    @Test
    public void answerRoutingFollowsFlagThenPointThenNormalRoute() {
        HelpMessage first = HelpMessage.getMessageByID(1, 1);
        // At stage One with 50 points, message (1, 1) takes its normal route: next 2, 10 points, a
        // fixed answer and an interval of 5.
        HelpMessage.AnswerInfo normal = first.getAnswerInfoWithChangeFlagAndPoint(first, Constants.Stage.One, 50);
        assertEquals(2, normal.getNext());
        assertEquals(10, normal.getPoint());
        assertEquals("よろしくね！", normal.getAnswer());
        assertEquals(Integer.valueOf(5), normal.getInterval());
        // The interval is set only for some stages; at stage Three it is null.
        assertNull(first.getAnswerInfoWithChangeFlagAndPoint(first, Constants.Stage.Three, 0).getInterval());

        // A flag condition: the changed route only once the flag is on, whatever the points.
        HelpMessage flagged = HelpMessage.getMessageByID(4, 1);
        // With the flag off, even 999 points keep the normal route to 5; with it on, 0 points are
        // enough for route 6, so the flag is checked on its own.
        assertEquals(5, flagged.getAnswerInfoWithChangeFlagAndPoint(flagged, Constants.Stage.One, 999).getNext());
        TalkFlag.flagAddOrUpdate(1, "hinata_name", true);
        assertEquals(6, flagged.getAnswerInfoWithChangeFlagAndPoint(flagged, Constants.Stage.One, 0).getNext());

        // A point condition: the changed route only above the threshold.
        HelpMessage pointed = HelpMessage.getMessageByID(13, 2);
        // 10 points stays on route 14 and 11 switches to 15, so the threshold must be exceeded,
        // not merely reached.
        assertEquals(14, pointed.getAnswerInfoWithChangeFlagAndPoint(pointed, Constants.Stage.One, 10).getNext());
        assertEquals(15, pointed.getAnswerInfoWithChangeFlagAndPoint(pointed, Constants.Stage.One, 11).getNext());
    }

    @Test
    public void setsWithoutAModifiedStampAndTheFirstMessageOfACharacter() {
        // A set built without server data has no modified stamp.
        assertNull(new CharacterSet().getModifiedDatetime());
        assertNull(new EndingSet().getModifiedDatetime());
        assertNull(new HintSet().getModifiedDatetime());
        assertNull(new MessageSet().getModifiedDatetime());
        assertNull(new MessageImageSet().getModifiedDatetime());
        assertNull(new MessageSoundSet().getModifiedDatetime());
        assertNull(new TalkSpeedSet().getModifiedDatetime());

        Message first = new Message();
        first.setId(1);
        first.setCharacter_id(1);
        first.setInit_flag(1);
        first.setDeleted(0);
        // A message with init_flag 1 that is not deleted is what getFirstMessageCharacter returns
        // for its character.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(first));
        assertEquals(Integer.valueOf(1), Message.getFirstMessageCharacter(1).getId());
    }

    @Test
    public void talkFlagsAreSetReadAndResetPerCharacter() {
        // An unknown flag reads as false.
        assertFalse(TalkFlag.flagGet("hinata_friend"));
        TalkFlag.flagAddOrUpdate(1, "hinata_friend", true);
        TalkFlag.flagAddOrUpdate(2, "likes_books", true);
        assertTrue(TalkFlag.flagGet("hinata_friend"));
        // Setting a flag to false turns it off again.
        TalkFlag.flagAddOrUpdate(1, "hinata_friend", false);
        assertFalse(TalkFlag.flagGet("hinata_friend"));
        TalkFlag.flagAddOrUpdate(1, "hinata_friend", true);
        // flagReset runs inside a transaction and clears only character 1's flags; character 2's
        // flag survives.
        Realm.getDefaultInstance().executeTransaction(realm -> TalkFlag.flagReset(1));
        assertFalse(TalkFlag.flagGet("hinata_friend"));
        assertTrue(TalkFlag.flagGet("likes_books"));
    }

    @Test
    public void elapsedCharactersGetTheirAppearTimeOnce() {
        long before = LevelUtils.Companion.getCurrentTime();
        // The first character gets the current time and the second the current time plus a minute;
        // both windows allow a second for the call.
        HelpCharacter.setAppearTime();
        long first = HelpCharacter.getCharacterByIDCustom(1).getAppearTime().getTime();
        long second = HelpCharacter.getCharacterByIDCustom(2).getAppearTime().getTime();
        assertTrue(first >= before && first <= before + 1000);
        assertTrue(second >= before + 60_000 && second <= before + 61_000);
        // A second call leaves the stored time alone, so appear times are set only once.
        HelpCharacter.setAppearTime();
        assertEquals(second, HelpCharacter.getCharacterByIDCustom(2).getAppearTime().getTime());
    }

    @Test
    public void historyRowsForReceivedMessagesAndAnswers() throws Exception {
        HelpMessage withMedia = HelpMessage.getMessageByID(2, 1);
        // The receive write runs in the caller's transaction, while addAnswer is called outside
        // one and writes on its own.
        Realm.getDefaultInstance().executeTransaction(realm -> HelpHistory.addReceiveTransaction(realm, 1, withMedia));
        HelpHistory.addAnswer(1, "素敵だね");
        List<HelpHistory> rows = Realm.getDefaultInstance().where(HelpHistory.class).equalTo("charID", 1)
                .sort("historyID").findAll();
        List<Integer> types = new ArrayList<>();
        for (HelpHistory row : rows) {
            types.add(row.getMessageType());
        }
        // Parsing the same text the receive used gives the number of text parts, each of which
        // became a row.
        List<String[]> parts = LevelUtils.Companion.parseText(withMedia.getMessage());
        int texts = 0;
        for (String[] part : parts) {
            texts += "text".equals(part[0]) ? 1 : 0;
        }
        // Texts plus three rows: the image first with content "1", then the texts, the sound
        // second to last and the answer last.
        assertEquals(texts + 3, rows.size());
        assertEquals(Integer.valueOf(Constants.MessageType.Image.getValue()), types.get(0));
        assertEquals("1", rows.get(0).getContent());
        assertEquals(Integer.valueOf(Constants.MessageType.Sound.getValue()), types.get(rows.size() - 2));
        assertEquals(Integer.valueOf(Constants.MessageType.Answer.getValue()), types.get(rows.size() - 1));
        assertEquals("素敵だね", rows.get(rows.size() - 1).getContent());
        // The last history id equals the row count, so a character's ids start at 1 and step by
        // one.
        assertEquals(rows.size(), HelpHistory.getLastID(Realm.getDefaultInstance(), 1));

        // A more tag splits the text into text, marker and text, and the line break after the tag
        // is dropped from the following text.
        List<String[]> split = LevelUtils.Companion.parseText("やあ[##more]\nまたね");
        assertEquals(Arrays.asList("text", "more", "text"), Arrays.asList(split.get(0)[0], split.get(1)[0], split.get(2)[0]));
        assertEquals("またね", split.get(2)[1]);
        // "more" outside a tag adds no marker, and a tag left open ends the text.
        split = CompletableFuture.supplyAsync(() -> LevelUtils.Companion.parseText("やあ[##wait]\nmore[##wait")).get(10, TimeUnit.SECONDS);
        // The first three parts are all text, the second being the word more, so neither the
        // closed wait tag nor the unclosed one at the end gives a marker.
        assertEquals(Arrays.asList("text", "text", "text"), Arrays.asList(split.get(0)[0], split.get(1)[0], split.get(2)[0]));
        assertEquals("more", split.get(1)[1]);
    }

    @Test
    public void talkSpeedDrawsFromTheGroupAndEndingsAreCounted() {
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            // Fifty draws from group 1 may only give its intervals 3, 5 and 10.
            drawn.add(HelpTalkSpeed.getNextMessageInterval(1));
        }
        assertTrue(Arrays.asList(3, 5, 10).containsAll(drawn));
        try {
            // A group with no rows throws instead of returning an interval.
            HelpTalkSpeed.getNextMessageInterval(7);
            fail("no talk speed in group 7");
        } catch (Exception expected) {
            // the group has no rows
        }
        // With every row marked deleted, a draw for the group from getRandomID throws as well,
        // because deleted rows are left out of that draw too.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (HelpTalkSpeed row : realm.where(HelpTalkSpeed.class).findAll()) {
                row.setDeleted(true);
            }
        });
        try {
            HelpTalkSpeed.getNextMessageInterval(HelpTalkSpeed.Companion.getRandomID());
            fail("every talk speed is deleted");
        } catch (Exception expected) {
            // the random draw leaves deleted rows out too
        }
        // The sample data holds two happy and two bad endings; character 1 has one happy ending,
        // character 2 one bad ending, and ending (1, 1) is happy.
        assertEquals(2, HelpEnding.getHappyEndAllCount());
        assertEquals(2, HelpEnding.getBadEndAllCount());
        assertEquals(1, HelpEnding.getHappyEndCountByChar(1));
        assertEquals(1, HelpEnding.getBadEndCountByChar(2));
        assertTrue(HelpEnding.getEndingByID(Realm.getDefaultInstance(), 1, 1).getHappyFlag());
    }
}

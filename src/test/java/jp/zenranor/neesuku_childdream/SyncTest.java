/*
 * Syncs each of the seven data kinds from a game server into the store through TestData.fetch, and
 * checks the single report each fetch gives: a success flag and the newest modified stamp. Every
 * test gets its own freshly started server and an empty store, and tearDown points WebApiRequest
 * back at NAMED_SERVER. One test checks full and incremental syncs against the sample data. The
 * other uses a throwaway HTTP server and then a stopped server to check that failures store
 * nothing.
 */
package jp.zenranor.neesuku_childdream;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gameserver.GameServer;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpMessage;
import jp.zenranor.neesuku_childdream.model.HelpTalkSpeed;
import jp.zenranor.neesuku_childdream.model.Hint;
import jp.zenranor.neesuku_childdream.model.MessageImage;
import jp.zenranor.neesuku_childdream.model.MessageSound;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static jp.zenranor.neesuku_childdream.TestData.EPOCH;
import static jp.zenranor.neesuku_childdream.TestData.KINDS;
import static jp.zenranor.neesuku_childdream.TestData.count;
import static jp.zenranor.neesuku_childdream.TestData.fetch;
import static org.junit.Assert.assertEquals;

/** The seven-kind sync from the game's server into the store. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        WebApiRequest.setServer(server.url());
        TestData.clearStore();
    }

    @After
    public void tearDown() {
        server.stop();
        WebApiRequest.setServer(WebApiRequest.NAMED_SERVER);
    }

    /**
     * Each fetch must produce exactly one report, whose first element is the success flag and
     * whose second is the modified stamp, null when none is reported.
     */
    private static void assertReport(List<Object[]> reports, boolean isSuccess, String modified) {
        assertEquals(1, reports.size());
        assertEquals(isSuccess, reports.get(0)[0]);
        assertEquals(modified, reports.get(0)[1]);
    }

    @Test
    public void syncStoresEachKindInOrderAndThenOnlyNewerRows() throws Exception {
        // Expected stamps in KINDS order; the fourth and fifth kinds carry the older stamp.
        String[] modified = {"2019-05-01 12:00:00", "2019-05-01 12:00:00", "2019-05-01 12:00:00",
                "2019-04-01 12:00:00", "2019-04-01 12:00:00", "2019-05-01 12:00:00", "2019-05-01 12:00:00"};
        for (int i = 0; i < KINDS.length; i++) {
            // Every sync starts from EPOCH, so each kind brings all its sample rows.
            assertReport(fetch(KINDS[i], EPOCH), true, modified[i]);
        }
        assertEquals(2, count(HelpCharacter.class));
        assertEquals(13, count(HelpMessage.class));
        assertEquals(4, count(HelpEnding.class));
        assertEquals(1, count(MessageSound.class));
        assertEquals(1, count(MessageImage.class));
        assertEquals(3, count(HelpTalkSpeed.class));
        assertEquals(3, count(Hint.class));
        assertEquals("桜井 ひなた", HelpCharacter.getCharacterByIDCustom(1).getName());

        // A sync from a later date brings only the rows modified after it.
        TestData.clearStore();
        // A from-date between the two stamps above, so only rows modified after it arrive.
        String from = "2019-04-15 00:00:00";
        assertReport(fetch(KINDS[0], from), true, "2019-05-01 12:00:00");
        assertReport(fetch(KINDS[1], from), true, "2019-05-01 12:00:00");
        // The fourth kind has nothing newer, which still counts as success but reports no stamp.
        assertReport(fetch(KINDS[3], from), true, null);
        assertEquals(1, count(HelpCharacter.class));
        // Only character 2's row is newer than the from-date.
        assertEquals(2, (int) HelpCharacter.getCharacterByIDCustom(2).getCharID());
        assertEquals(1, count(HelpMessage.class));
        assertEquals(0, count(MessageSound.class));
    }

    @Test
    public void failuresReportOnceAndStoreNothing() throws Exception {
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 500 with a plain body for the endings path, and for every other kind a 200
        // zipped JSON whose status is error, so both a failed request and a refused answer are
        // covered.
        bad.createContext("/api/", ex -> {
            // The kind is the part of the path after /api/.
            String kind = ex.getRequestURI().getPath().substring("/api/".length());
            byte[] body = "broken".getBytes(StandardCharsets.UTF_8);
            int status = 500;
            if (!kind.equals("endings")) {
                String json = "{\"status\":\"error\",\"modified\":\"2019-05-01 12:00:00\",\"" + kind + "\":"
                        + "[{\"id\":1,\"priority\":1,\"point_value\":0,\"deleted\":0}]}";
                body = zip(json);
                status = 200;
            }
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        bad.start();
        try {
            WebApiRequest.setServer("http://127.0.0.1:" + bad.getAddress().getPort());
            assertReport(fetch(KINDS[0], EPOCH), false, null);
            assertReport(fetch(KINDS[2], EPOCH), false, null);
            assertReport(fetch(KINDS[6], EPOCH), false, null);
            // A refused answer stores none of the rows it carried.
            assertEquals(0, count(HelpCharacter.class));
            assertEquals(0, count(Hint.class));
        } finally {
            bad.stop(0);
        }
        // No server at all.
        server.stop();
        assertReport(fetch(KINDS[4], EPOCH), false, null);
        assertEquals(0, count(MessageImage.class));
        // Started again before tearDown stops it.
        server.start();
    }

    /**
     * Packs the JSON as the single entry of a zip archive; closing the stream writes the archive's
     * end records, so the bytes are taken only after the try block.
     */
    private static byte[] zip(String json) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("set.json"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}

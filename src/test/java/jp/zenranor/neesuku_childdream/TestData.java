package jp.zenranor.neesuku_childdream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmModel;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.model.OnCompleteTransaction;

import static org.junit.Assert.assertTrue;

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
}

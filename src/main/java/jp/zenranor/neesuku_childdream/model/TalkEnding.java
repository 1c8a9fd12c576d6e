/*
 * Records which endings of which characters have been seen, as Realm objects keyed by a string
 * with a charID and an endingID. appearEndingAdd runs AppearEndingAddTransaction, which builds the
 * key from the two numbers (charID 3 and endingID 12 give "3_12") and adds a record only when no
 * record has that pair. getAppearEnding and getEndingsFromCharID read the records back. Each
 * companion method opens its own default Realm instance and closes it through closeFinally, so the
 * lists returned are detached copies.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.TalkEndingRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.io.Closeable;
import java.util.List;

public class TalkEnding extends RealmObject implements TalkEndingRealmProxyInterface {
    private static final String TAG = "TalkEnding";
    public static final Companion Companion = new Companion(null);
    private Integer charID;
    private Integer endingID;
    /**
     * Primary key, set by createObject in AppearEndingAddTransaction from charID and endingID
     * joined with an underscore.
     */
    @PrimaryKey
    private String key;

    public TalkEnding() {
        // Mask 7 sets all three bits, so key, charID and endingID all start as null.
        this(null, null, null, 7, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * No argument is checked, so any of the three can be null; the values go through realmSet$ so
     * a proxy stores them.
     */
    public TalkEnding(String key, Integer charID, Integer endingID) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$charID(charID);
        realmSet$endingID(endingID);
    }

    // Each set bit of defaultsMask replaces the matching argument with null.
    public TalkEnding(String key, Integer charID, Integer endingID, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 2 nulls only charID and keeps key and endingID; mask 5 (4 + 1) nulls
        // key and endingID.
        this((defaultsMask & 1) != 0 ? null : key, (defaultsMask & 2) != 0 ? null : charID,
                (defaultsMask & 4) != 0 ? null : endingID);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Static forwarders to the companion, so callers can skip the Companion field.
     */
    public static final void appearEndingAdd(int charID, int endingID) {
        Companion.appearEndingAdd(charID, endingID);
    }

    public static final List<TalkEnding> getAppearEnding() {
        return Companion.getAppearEnding();
    }

    public static final List<TalkEnding> getEndingsFromCharID(int charID) {
        return Companion.getEndingsFromCharID(charID);
    }

    public final Integer getCharID() {
        return realmGet$charID();
    }

    public final Integer getEndingID() {
        return realmGet$endingID();
    }

    public final String getKey() {
        return realmGet$key();
    }

    @Override
    public Integer realmGet$charID() {
        return charID;
    }

    @Override
    public Integer realmGet$endingID() {
        return endingID;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public void realmSet$charID(Integer charID) {
        this.charID = charID;
    }

    @Override
    public void realmSet$endingID(Integer endingID) {
        this.endingID = endingID;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    public final void setCharID(Integer charID) {
        realmSet$charID(charID);
    }

    public final void setEndingID(Integer endingID) {
        realmSet$endingID(endingID);
    }

    public final void setKey(String key) {
        realmSet$key(key);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The check-then-create logic lives in the callback; this method only runs it and hands
         * the throwable to closeFinally.
         */
        public final void appearEndingAdd(int charID, int endingID) {
            try {
                Closeable closeable = Realm.getDefaultInstance();
                // Holds the throwable for closeFinally in finally; it stays null when the callback
                // returns normally.
                Throwable failure = null;
                // executeTransaction runs the callback inside a write transaction on this
                // instance.
                try {
                    ((Realm) closeable).executeTransaction(new AppearEndingAddTransaction(charID, endingID));
                } catch (Throwable thrown) {
                    failure = thrown;
                    throw thrown;
                } finally {
                    // Closes the instance whether the transaction committed or threw; a failure
                    // from close is suppressed into the transaction's throwable rather than
                    // replacing it.
                    CloseableKt.closeFinally(closeable, failure);
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Returns every recorded ending as detached copies; the list is empty when none has been
         * recorded.
         */
        public final List<TalkEnding> getAppearEnding() {
            try {
                Closeable closeable = Realm.getDefaultInstance();
                Throwable failure = null;
                try {
                    RealmResults results = ((Realm) closeable).where(TalkEnding.class).findAll();
                    Intrinsics.checkExpressionValueIsNotNull(results, "it.where(TalkEnding::class.java).findAll()");
                    // Unmanaged copies, since results of a closed instance can't be read.
                    return ((Realm) closeable).copyFromRealm((RealmResults<TalkEnding>) results);
                } catch (Throwable thrown) {
                    failure = thrown;
                    throw thrown;
                } finally {
                    CloseableKt.closeFinally(closeable, failure);
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Returns the recorded endings whose charID equals the argument, as detached copies; the
         * list is empty when that character has none.
         */
        public final List<TalkEnding> getEndingsFromCharID(int charID) {
            try {
                Closeable closeable = Realm.getDefaultInstance();
                Throwable failure = null;
                try {
                    RealmResults results = ((Realm) closeable).where(TalkEnding.class).equalTo("charID", Integer.valueOf(charID)).findAll();
                    Intrinsics.checkExpressionValueIsNotNull(results, "it.where(TalkEnding::cla\u2026               .findAll()");
                    // Unmanaged copies, since results of a closed instance can't be read.
                    return ((Realm) closeable).copyFromRealm((RealmResults<TalkEnding>) results);
                } catch (Throwable thrown) {
                    failure = thrown;
                    throw thrown;
                } finally {
                    CloseableKt.closeFinally(closeable, failure);
                }
            } catch (Throwable undeclared) {
                throw sneakyThrow(undeclared);
            }
        }

        /**
         * Exposes the private TAG for the log calls in AppearEndingAddTransaction.
         */
        public final String getTAG() {
            return TalkEnding.TAG;
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast is erased, so the original throwable is rethrown as is, without a
            // throws clause on the callers.
            throw (T) thrown;
        }
    }
}

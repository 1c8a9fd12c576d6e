/*
 * Stores a downloaded set of message sounds as a Realm object keyed by a string, with a status, a
 * modified timestamp string, paging counts and a RealmList of MessageSound records. The import
 * path starts at importJSONWithLocalContext, whose companion opens the default Realm and runs
 * MessageSoundSetImportTransaction in a write transaction; that callback parses the set, stores it
 * under the caller's key and reports through the listener. As in MessageSound, every accessor goes
 * through realmGet$ or realmSet$ so a managed proxy can override the storage, and
 * getModifiedDatetime turns the modified string into epoch milliseconds.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.MessageSoundSetRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;
import io.realm.RealmList;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageSoundSet extends RealmObject implements MessageSoundSetRealmProxyInterface {
    public static final String TAG = "MessageSoundSet";
    public static final Companion Companion = new Companion(null);
    private int current_count;
    @PrimaryKey
    private String key;
    private int limit;
    /**
     * Holds the set's sounds; the full constructor and setMessage_sounds both reject null for it,
     * and the defaulting constructor puts in an empty list.
     */
    private RealmList<MessageSound> message_sounds;
    private String modified;
    private String status;
    private int total_count;

    public MessageSoundSet() {
        // 127 is 0x7F, all seven mask bits, so every argument takes its default: null key, status
        // and modified, a new RealmList, and zero counts. The nulls passed here are ignored.
        this(null, null, null, null, 0, 0, 0, 127, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets every field through realmSet$ after the proxy context is injected; only message_sounds
     * is checked for null, so a null key or status is accepted.
     */
    public MessageSoundSet(String key, String status, String modified, RealmList<MessageSound> message_sounds,
            int currentCount, int totalCount, int limit) {
        super();
        Intrinsics.checkParameterIsNotNull(message_sounds, "message_sounds");
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$status(status);
        realmSet$modified(modified);
        realmSet$message_sounds(message_sounds);
        realmSet$current_count(currentCount);
        realmSet$total_count(totalCount);
        realmSet$limit(limit);
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public MessageSoundSet(String key, String status, String modified, RealmList messageSounds, int currentCount,
            int totalCount, int limit, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 0x48 (0x40 + 0x08) replaces messageSounds with a new RealmList and limit with
        // 0, and keeps the other five arguments.
        this((defaultsMask & 1) != 0 ? null : key, (defaultsMask & 2) != 0 ? null : status,
                (defaultsMask & 4) != 0 ? null : modified,
                (defaultsMask & 8) != 0 ? new RealmList() : messageSounds, (defaultsMask & 0x10) != 0 ? 0 : currentCount,
                (defaultsMask & 0x20) != 0 ? 0 : totalCount, (defaultsMask & 0x40) != 0 ? 0 : limit);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Static entry for the import; it forwards to the companion, which checks that all three
     * arguments are non-null before opening the database.
     */
    public static final void importJSONWithLocalContext(String dbKey, InputStream inputStream,
            OnCompleteTransaction listener) {
        Companion.importJSONWithLocalContext(dbKey, inputStream, listener);
    }

    /**
     * Like the other getters, this reads through realmGet$ so a managed proxy returns the stored
     * value instead of the plain field.
     */
    public final int getCurrent_count() {
        return realmGet$current_count();
    }

    public final String getKey() {
        return realmGet$key();
    }

    public final int getLimit() {
        return realmGet$limit();
    }

    public final RealmList<MessageSound> getMessage_sounds() {
        return realmGet$message_sounds();
    }

    public final String getModified() {
        return realmGet$modified();
    }

    /**
     * Returns null when modified is null or doesn't parse as yyyy-MM-dd HH:mm:ss; otherwise it
     * returns the milliseconds since the epoch, read in the device's default time zone.
     */
    public final Long getModifiedDatetime() {
        if (realmGet$modified() == null) return null;
        try {
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared.
            // Its parse reads from the start of the string and can ignore trailing text after a
            // full match.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(realmGet$modified());
            Intrinsics.checkExpressionValueIsNotNull(date, "sdf.parse(this.modified)");
            return date.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public final String getStatus() {
        return realmGet$status();
    }

    public final int getTotal_count() {
        return realmGet$total_count();
    }

    @Override
    public int realmGet$current_count() {
        return current_count;
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public int realmGet$limit() {
        return limit;
    }

    @Override
    public RealmList realmGet$message_sounds() {
        return message_sounds;
    }

    @Override
    public String realmGet$modified() {
        return modified;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public int realmGet$total_count() {
        return total_count;
    }

    @Override
    public void realmSet$current_count(int current_count) {
        this.current_count = current_count;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$limit(int limit) {
        this.limit = limit;
    }

    public void realmSet$message_sounds(RealmList message_sounds) {
        this.message_sounds = message_sounds;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$total_count(int total_count) {
        this.total_count = total_count;
    }

    public final void setCurrent_count(int currentCount) {
        realmSet$current_count(currentCount);
    }

    public final void setKey(String key) {
        realmSet$key(key);
    }

    public final void setLimit(int limit) {
        realmSet$limit(limit);
    }

    /**
     * Unlike the other setters, this one rejects null before writing through realmSet$.
     */
    public final void setMessage_sounds(RealmList<MessageSound> messageSounds) {
        Intrinsics.checkParameterIsNotNull(messageSounds, "<set-?>");
        realmSet$message_sounds(messageSounds);
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public final void setStatus(String status) {
        realmSet$status(status);
    }

    public final void setTotal_count(int totalCount) {
        realmSet$total_count(totalCount);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * This only hands the work to executeTransaction. Reading and closing inputStream and calling
         * listener all happen in the callback, which takes over the stream.
         */
        public final void importJSONWithLocalContext(String dbKey, InputStream inputStream,
                OnCompleteTransaction listener) {
            Intrinsics.checkParameterIsNotNull(dbKey, "dbKey");
            Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
            Intrinsics.checkParameterIsNotNull(listener, "listener");
            // Try-with-resources closes the instance once executeTransaction returns or throws,
            // after the callback has already called the listener.
            try (Realm defaultRealm = Realm.getDefaultInstance()) {
                defaultRealm.executeTransaction(new MessageSoundSetImportTransaction(inputStream, dbKey, listener));
            }
        }
    }
}

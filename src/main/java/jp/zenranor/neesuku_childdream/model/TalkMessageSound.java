/*
 * Stores talk message sound clips in the default Realm: saveWithJSON turns one MessageSound record
 * into a stored row, and getSound returns the stored bytes by ID. A save matches rows by soundID,
 * decodes the Base64 payload, copies the type, marks the row not deleted and parses both
 * timestamps with the LevelUtils date format, all in one transaction. getSound only returns rows
 * whose deleted flag is false, which every save sets. The class's static methods forward to the
 * single Companion instance.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Base64;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.TalkMessageSoundRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.zenranor.neesuku_childdream.level.LevelUtils;

/**
 * トークメッセージの音声データモデル.
 */
public class TalkMessageSound extends RealmObject implements TalkMessageSoundRealmProxyInterface {

    public static final Companion Companion = new Companion();
    private Integer soundID;
    private String soundType;

    public static final byte[] getSound(int soundID) {
        return Companion.getSound(soundID);
    }

    public static final void saveWithJSON(MessageSound json, List<? extends TalkMessageSound> sounds) {
        Companion.saveWithJSON(json, sounds);
    }

    /**
     * These accessors pair with realmGet$/realmSet$ methods that a Realm proxy subclass overrides
     * to reach the stored row.
     */
    public Integer realmGet$soundID() {
        return this.soundID;
    }

    public void realmSet$soundID(Integer soundID) {
        this.soundID = soundID;
    }

    @Override
    public String realmGet$soundType() {
        return this.soundType;
    }

    @Override
    public void realmSet$soundType(String soundType) {
        this.soundType = soundType;
    }

    /**
     * Holds the decoded audio bytes, not the Base64 text carried in MessageSound.
     */
    private byte[] sound;
    /**
     * Every save sets this to false, and getSound filters on false, so a row holding null or true
     * is never returned.
     */
    private Boolean deleted;
    private Date created;
    private Date modified;

    public final Integer getSoundID() {
        return realmGet$soundID();
    }

    public final void setSoundID(Integer soundID) {
        realmSet$soundID(soundID);
    }

    public final String getSoundType() {
        return realmGet$soundType();
    }

    public final void setSoundType(String soundType) {
        realmSet$soundType(soundType);
    }

    public final Boolean getDeleted() {
        return realmGet$deleted();
    }

    public final void setDeleted(Boolean deleted) {
        realmSet$deleted(deleted);
    }

    public final Date getCreated() {
        return realmGet$created();
    }

    public final void setCreated(Date date) {
        realmSet$created(date);
    }

    public final Date getModified() {
        return realmGet$modified();
    }

    public final void setModified(Date date) {
        realmSet$modified(date);
    }

    public final byte[] getSound() {
        return realmGet$sound();
    }

    public final void setSound(byte[] sound) {
        realmSet$sound(sound);
    }

    @Override
    public Boolean realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public Date realmGet$created() {
        return this.created;
    }

    @Override
    public void realmSet$created(Date date) {
        this.created = date;
    }

    @Override
    public byte[] realmGet$sound() {
        return this.sound;
    }

    @Override
    public void realmSet$sound(byte[] sound) {
        this.sound = sound;
    }

    @Override
    public Date realmGet$modified() {
        return this.modified;
    }

    @Override
    public void realmSet$modified(Date date) {
        this.modified = date;
    }

    public TalkMessageSound() {
        this(null, null, null, null, null, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public TalkMessageSound(Integer soundID, String soundType, byte[] sound, Boolean deleted, Date created,
            Date modified) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$soundID(soundID);
        realmSet$soundType(soundType);
        realmSet$sound(sound);
        realmSet$deleted(deleted);
        realmSet$created(created);
        realmSet$modified(modified);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reuses the first row with json.getId(), or creates a managed one with createObject, so
         * saving the same ID again updates one row instead of adding another. Every field is then
         * overwritten. Because executeTransaction cancels the whole write when the lambda throws,
         * a bad Base64 string or date leaves an existing row as it was and adds no new one.
         */
        public final void saveWithJSON(MessageSound json, List<? extends TalkMessageSound> sounds) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(it -> {
                    RealmResults existSound = it.where(TalkMessageSound.class).equalTo("soundID", json.getId()).findAll();
                    TalkMessageSound talkSound;
                    if (!existSound.isEmpty()) {
                        talkSound = (TalkMessageSound) existSound.get(0);
                    } else {
                        talkSound = it.createObject(TalkMessageSound.class);
                    }
                    // Needed for a newly created row, whose soundID starts unset; for a matched
                    // row it rewrites the same value.
                    talkSound.setSoundID(json.getId());
                    // The sound text must be Base64, and malformed input
                    // throws IllegalArgumentException.
                    talkSound.setSound(Base64.decode(json.getSound(), Base64.DEFAULT));
                    talkSound.setSoundType(json.getSound_type());
                    talkSound.setDeleted(false);
                    SimpleDateFormat format = LevelUtils.getDateFormat();
                    try {
                        // Both strings must match the format from LevelUtils. Created is set before
                        // modified is parsed.
                        talkSound.setCreated(format.parse(json.getCreated()));
                        talkSound.setModified(format.parse(json.getModified()));
                    } catch (ParseException e) {
                        // 例外はそのままトランザクションの呼び出し元へ伝える
                        throw sneakyThrow(e);
                    }
                });
            }
        }

        /**
         * Returns the bytes of the first non-deleted row with that ID, or null when there is none.
         * The bytes are read before try-with-resources closes the Realm.
         */
        public final byte[] getSound(int soundID) {
            try (Realm realm = Realm.getDefaultInstance()) {
                TalkMessageSound talkSound = realm.where(TalkMessageSound.class).equalTo("soundID", Integer.valueOf(soundID)).equalTo("deleted", Boolean.valueOf(false)).findFirst();
                if (talkSound != null) {
                    return talkSound.getSound();
                }
                return null;
            }
        }

        /**
         * Relies on erasure: the unchecked cast to T lets a checked ParseException escape the
         * transaction lambda without a throws clause. The method never returns. Its
         * RuntimeException return type only lets callers write throw sneakyThrow(e), so the
         * compiler treats that path as ending there.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

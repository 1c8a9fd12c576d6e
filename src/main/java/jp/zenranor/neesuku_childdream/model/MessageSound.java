/*
 * Holds one sound record as a Realm object with an integer primary key, a sound string, its type
 * and created, modified and deleted values. Every public getter and setter goes through the
 * matching realmGet$ or realmSet$ method, which Realm's generated proxy overrides for managed
 * objects so reads and writes reach the database; on an unmanaged instance they only touch the
 * plain fields. The static getSoundByID forwards to the companion, which opens the default Realm,
 * looks the id up, and returns a detached copy before closing the instance.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.realm.RealmObject;
import io.realm.MessageSoundRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.io.Closeable;

public class MessageSound extends RealmObject implements MessageSoundRealmProxyInterface {
    public static final String TAG = "MessageImage";
    public static final Companion Companion = new Companion(null);
    private String created;
    private Integer deleted;
    /**
     * The primary key that getSoundByID matches with equalTo on "id"; being an Integer it can hold
     * null on an unmanaged object.
     */
    @PrimaryKey
    private Integer id;
    private String modified;
    private String sound;
    private String sound_type;

    public MessageSound() {
        // A Realm proxy subclass gets its object context injected here; a plain instance skips
        // this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static final MessageSound getSoundByID(int id) {
        return Companion.getSoundByID(id);
    }

    /**
     * Reading through realmGet$created rather than the field lets a managed proxy return the
     * stored value.
     */
    public final String getCreated() {
        return realmGet$created();
    }

    public final Integer getDeleted() {
        return realmGet$deleted();
    }

    public final Integer getId() {
        return realmGet$id();
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final String getSound() {
        return realmGet$sound();
    }

    public final String getSound_type() {
        return realmGet$sound_type();
    }

    @Override
    public String realmGet$created() {
        return created;
    }

    @Override
    public Integer realmGet$deleted() {
        return deleted;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$modified() {
        return modified;
    }

    @Override
    public String realmGet$sound() {
        return sound;
    }

    @Override
    public String realmGet$sound_type() {
        return sound_type;
    }

    @Override
    public void realmSet$created(String created) {
        this.created = created;
    }

    @Override
    public void realmSet$deleted(Integer deleted) {
        this.deleted = deleted;
    }

    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$sound(String sound) {
        this.sound = sound;
    }

    @Override
    public void realmSet$sound_type(String sound_type) {
        this.sound_type = sound_type;
    }

    /**
     * Like every setter here, this writes through realmSet$, so on a managed object it must run
     * inside a write transaction.
     */
    public final void setCreated(String created) {
        realmSet$created(created);
    }

    public final void setDeleted(Integer deleted) {
        realmSet$deleted(deleted);
    }

    public final void setId(Integer id) {
        realmSet$id(id);
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public final void setSound(String sound) {
        realmSet$sound(sound);
    }

    public final void setSound_type(String soundType) {
        realmSet$sound_type(soundType);
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null when no record has the given id; otherwise it returns a copy that stays
         * readable after the instance closes. Each call opens and closes its own default instance.
         */
        public final MessageSound getSoundByID(int id) {
            try {
                Closeable closeable = Realm.getDefaultInstance();
                Throwable failure = null;
                try {
                    MessageSound sound = ((Realm) closeable).where(MessageSound.class).equalTo("id", Integer.valueOf(id)).findFirst();
                    // An unmanaged copy, since the record of a closed instance can't be read.
                    return sound != null ? ((Realm) closeable).copyFromRealm(sound) : null;
                } catch (Throwable thrown) {
                    // Recording the throwable before rethrowing lets closeFinally in finally receive it;
                    // on a normal return failure stays null.
                    failure = thrown;
                    throw thrown;
                } finally {
                    // Closes the instance on both paths; when failure is set, an exception from
                    // close is attached to it as suppressed instead of replacing it.
                    CloseableKt.closeFinally(closeable, failure);
                }
            } catch (Throwable undeclared) {
                // Anything thrown, checked or not, leaves unchanged through sneakyThrow; it never
                // returns, and the throw keyword only satisfies the compiler.
                throw sneakyThrow(undeclared);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so no check runs and the original throwable propagates as
            // is.
            throw (T) thrown;
        }
    }
}

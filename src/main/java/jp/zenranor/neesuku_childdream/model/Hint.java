/*
 * Maps Realm rows for hints, keyed by a primary id and carrying priority, a flag condition string,
 * a point character id and value, an integer deleted marker and string timestamps.
 * Companion.getHint opens the default Realm, finds the row with the given id whose deleted value
 * differs from the DELETED marker, and copies each field into a plain HintEntity before the Realm
 * is closed. The returned object holds copied values and no Realm reference. DELETED is a mutable
 * static read and written through getDELETED and setDELETED.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.HintRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Closeable;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

// Hintテーブル

public class Hint extends RealmObject implements HintRealmProxyInterface {
   /**
    * Singleton holding the static behaviour; the outer getHint forwards to it.
    */
   public static final Companion Companion = new Companion(null);

   /**
    * Value of the deleted column that getHint treats as removed; setDELETED can change it at
    * runtime for every later lookup.
    */
   private static int DELETED = 1;

    /**
     * Realm's primary key, so id is unique across stored hints and is the value getHint matches
     * on.
     */
    @PrimaryKey
    private Integer id;
    private String created;
    private Integer deleted;
    private String flag_condition;
    private String modified;
    private Integer point_character_id;
    private Integer point_value;
    private Integer priority;

    public Hint() {
        // Mask 255 sets all eight bits, giving id, point_character_id, point_value and deleted the
        // value 0 and leaving the other fields null.
        this(0, null, null, null, null, null, null, null,255, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * Parameter order differs from field declaration order (priority and flag_condition come
     * second and third), so positional callers must follow this list.
     */
    public Hint(Integer id, Integer priority, String flag_condition, Integer point_character_id, Integer point_value, Integer deleted, String created, String modified) {
        // Injection runs before the realmSet$ calls so that a proxy subclass's overridden setters
        // already have their context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        this.realmSet$id(id);
        this.realmSet$priority(priority);
        this.realmSet$flag_condition(flag_condition);
        this.realmSet$point_character_id(point_character_id);
        this.realmSet$point_value(point_value);
        this.realmSet$deleted(deleted);
        this.realmSet$created(created);
        this.realmSet$modified(modified);
    }

    // Default-argument constructor: each set bit of mask replaces that argument with its default
    public Hint(Integer id, Integer priority, String flag_condition, Integer point_character_id, Integer point_value, Integer deleted, String created, String modified, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 8, 16 and 32 default their arguments to 0 and the rest default to null; for
        // example, mask 6 nulls priority and flag_condition and keeps the other arguments.
        this((mask & 1) != 0 ? Integer.valueOf(0) : id,
                (mask & 2) != 0 ? null : priority,
                (mask & 4) != 0 ? null : flag_condition,
                (mask & 8) != 0 ? Integer.valueOf(0) : point_character_id,
                (mask & 16) != 0 ? Integer.valueOf(0) : point_value,
                (mask & 32) != 0 ? Integer.valueOf(0) : deleted,
                (mask & 64) != 0 ? null : created,
                (mask & 128) != 0 ? null : modified);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors go through realmGet$ and realmSet$ so a Realm proxy can redirect them to the
     * managed row.
     */
    public final String getCreated() {
        return this.realmGet$created();
    }

    public final Integer getDeleted() {
        return this.realmGet$deleted();
    }

    public final String getFlag_condition() {
        return this.realmGet$flag_condition();
    }

    public final Integer getId() {
        return this.realmGet$id();
    }

    public final String getModified() {
        return this.realmGet$modified();
    }

    public final Integer getPoint_character_id() {
        return this.realmGet$point_character_id();
    }

    public final Integer getPoint_value() {
        return this.realmGet$point_value();
    }

    public final Integer getPriority() {
        return this.realmGet$priority();
    }

    @Override
    public String realmGet$created() {
        return this.created;
    }

    @Override
    public Integer realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public String realmGet$flag_condition() {
        return this.flag_condition;
    }

    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$modified() {
        return this.modified;
    }

    @Override
    public Integer realmGet$point_character_id() {
        return this.point_character_id;
    }

    @Override
    public Integer realmGet$point_value() {
        return this.point_value;
    }

    @Override
    public Integer realmGet$priority() {
        return this.priority;
    }

    @Override
    public void realmSet$created(String created) {
        this.created = created;
    }

    @Override
    public void realmSet$deleted(Integer deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$flag_condition(String flag_condition) {
        this.flag_condition = flag_condition;
    }

    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$point_character_id(Integer point_character_id) {
        this.point_character_id = point_character_id;
    }

    @Override
    public void realmSet$point_value(Integer point_value) {
        this.point_value = point_value;
    }

    @Override
    public void realmSet$priority(Integer priority) {
        this.priority = priority;
    }

    public final void setCreated(String created) {
        this.realmSet$created(created);
    }

    public final void setDeleted(Integer deleted) {
        this.realmSet$deleted(deleted);
    }

    public final void setFlag_condition(String flag_condition) {
        this.realmSet$flag_condition(flag_condition);
    }

    public final void setId(Integer id) {
        this.realmSet$id(id);
    }

    public final void setModified(String modified) {
        this.realmSet$modified(modified);
    }

    public final void setPoint_character_id(Integer point_character_id) {
        this.realmSet$point_character_id(point_character_id);
    }

    public final void setPoint_value(Integer point_value) {
        this.realmSet$point_value(point_value);
    }

    public final void setPriority(Integer priority) {
        this.realmSet$priority(priority);
    }

    /**
     * Static forwarder that lets callers skip the Companion reference.
     */
    public static final HintEntity getHint(int hintID){
        return Hint.Companion.getHint(hintID);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
           this();
        }

        public final int getDELETED() {
            return Hint.DELETED;
        }

        /**
         * Returns null when no row has this id or the row's deleted value equals DELETED;
         * otherwise returns a detached copy.
         */
        public final HintEntity getHint(int hintID){
            // Opened as a Closeable so Kotlin's closeFinally can close it in the finally block.
            Closeable closeable = Realm.getDefaultInstance();
            Throwable cause = null;

            Hint hint;
            HintEntity hintEnt;
            try {
                // hintID is matched against the primary id, not against flag_condition.
                hint = ((Realm)closeable).where(Hint.class).equalTo("id", hintID).notEqualTo("deleted", Hint.Companion.getDELETED()).findFirst();
                if (hint == null){
                    // Returning from inside the try still runs the finally block, so the Realm is
                    // closed on this path too.
                    return null;
                }
                // All fields are read while the Realm is still open, because a managed object
                // cannot be read once its Realm is closed.
                hintEnt = new HintEntity();
                hintEnt.setId(hint.getId());
                hintEnt.setPriority(hint.getPriority());
                hintEnt.setFlag_condition(hint.getFlag_condition());
                hintEnt.setPoint_character_id(hint.getPoint_character_id());
                hintEnt.setPoint_value(hint.getPoint_value());
                hintEnt.setDeleted(hint.getDeleted());
                hintEnt.setCreated(hint.getCreated());
                hintEnt.setModified(hint.getModified());

            } catch (Throwable e) {
                // Recorded so closeFinally adds any close failure to it as suppressed instead of
                // masking it.
                cause = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(closeable, cause);
            }
            return hintEnt;
        }

        public final void setDELETED(int deleted) {
         // Affects every later getHint call, since the marker is static.
         Hint.DELETED = deleted;
      }
   }
}

/*
 * Stores talk-speed interval rows in Realm, grouped by intervalID, each with a Boolean deleted
 * flag and parsed created/modified dates, and picks one interval from those rows at random. The
 * static entry points forward to the single Companion instance, which holds all the logic.
 * saveWithJSON upserts rows from a TalkSpeedSet inside one transaction, matching on talkSpeedID.
 * getNextMessageInterval reads those rows back and draws one interval, either from a single
 * intervalID group or, when given the marker value randomID, from every group. The marker is a
 * mutable static shared by all callers through getRandomID and setRandomID.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.HelpTalkSpeedRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class HelpTalkSpeed extends RealmObject implements HelpTalkSpeedRealmProxyInterface {

   private static final String TAG = "HelpTalkSpeed";

   /**
    * Marker compared against the intervalId argument of getNextMessageInterval; rows whose own
    * intervalID equals it are excluded from every draw, and setRandomID changes it for all later
    * calls.
    */
   private static int randomID = 9;

    private Integer talkSpeedID;
    private Date created;
    private Boolean deleted;
    private Integer interval;
    private Integer intervalID;
    private Date modified;
    /**
     * Singleton holding the static behaviour; the outer static methods call it directly.
     */
    public static final Companion Companion = new Companion(null);

    public HelpTalkSpeed()
    {
        // Mask 63 is 1+2+4+8+16+32, so all six bits are set and every field starts null whatever
        // values are passed here.
        this(null, null, null, null, null, null, 63, null);

        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public HelpTalkSpeed(Integer talkSpeedID, Date created, Boolean deleted, Integer interval, Integer intervalID, Date modified){
        // Injection runs before the realmSet$ calls so that, when this instance is a Realm proxy
        // subclass, its overridden setters already have their context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }

        realmSet$talkSpeedID(talkSpeedID);
        realmSet$created(created);
        realmSet$deleted(deleted);
        realmSet$interval(interval);
        realmSet$intervalID(intervalID);
        realmSet$modified(modified);
    }

    // Default-argument constructor: each set bit of mask replaces that argument with its default (null)
    public HelpTalkSpeed(Integer talkSpeedID, Date created, Boolean deleted, Integer interval, Integer intervalID, Date modified, int mask, DefaultConstructorMarker marker) {
        // Bit n of mask guards the n-th argument: mask 62 (binary 111110) keeps talkSpeedID and
        // nulls the other five, as createInstance relies on.
        this((mask & 1) != 0 ? null : talkSpeedID,
                (mask & 2) != 0 ? null : created,
                (mask & 4) != 0 ? null : deleted,
                (mask & 8) != 0 ? null : interval,
                (mask & 16) != 0 ? null : intervalID,
                (mask & 32) != 0 ? null : modified);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    /**
     * Public accessors go through realmGet$ and realmSet$ rather than the fields, so a Realm proxy
     * subclass can redirect them to the managed row while unmanaged instances use the plain
     * fields.
     */
    public final Date getCreated() {
        return this.realmGet$created();
    }

    public final Boolean getDeleted() {
        return this.realmGet$deleted();
    }

    public final Integer getInterval() {
        return this.realmGet$interval();
    }

    public final Integer getIntervalID() {
        return this.realmGet$intervalID();
    }

    public final Date getModified() {
        return this.realmGet$modified();
    }

    public final Integer getTalkSpeedID() {
        return this.realmGet$talkSpeedID();
    }

    @Override
    public Date realmGet$created() {
        return this.created;
    }

    @Override
    public Boolean realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public Integer realmGet$interval() {
        return this.interval;
    }

    @Override
    public Integer realmGet$intervalID() {
        return this.intervalID;
    }

    @Override
    public Date realmGet$modified() {
        return this.modified;
    }

    @Override
    public Integer realmGet$talkSpeedID() {
        return this.talkSpeedID;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$deleted(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$interval(Integer interval) {
        this.interval = interval;
    }

    @Override
    public void realmSet$intervalID(Integer intervalID) {
        this.intervalID = intervalID;
    }

    @Override
    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    public void realmSet$talkSpeedID(Integer talkSpeedID) {
        this.talkSpeedID = talkSpeedID;
    }

    public final void setCreated(Date created) {
        this.realmSet$created(created);
    }

    public final void setDeleted(Boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    public final void setInterval(Integer interval) {
        this.realmSet$interval(interval);
    }

    public final void setIntervalID(Integer intervalID) {
        this.realmSet$intervalID(intervalID);
    }

    public final void setModified(Date modified) {
        this.realmSet$modified(modified);
    }

    public final void setTalkSpeedID(Integer talkSpeedID) {
        this.realmSet$talkSpeedID(talkSpeedID);
    }

    /**
     * Static forwarders that let callers skip the Companion reference.
     */
    public static final HelpTalkSpeed createInstance(int id) {
        return Companion.createInstance(id);
    }

    public static final int getNextMessageInterval(int intervalId) {
        return Companion.getNextMessageInterval(intervalId);
    }

    public static final void saveWithJSON(TalkSpeedSet talkSpeedSet) {
        Companion.saveWithJSON(talkSpeedSet);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final HelpTalkSpeed createInstance(int id) {
            // Builds an unmanaged object with only talkSpeedID set; for example, createInstance(5)
            // gives talkSpeedID 5 and null for the rest, ready for copyToRealm.
            return new HelpTalkSpeed(id, null, null, null, null, null, 62, null);
        }

        /**
         * Returns the interval of one randomly chosen row that is not marked deleted; any failure,
         * including the checked exception for an empty match, reaches the caller unchecked through
         * sneakyThrow.
         */
        public final int getNextMessageInterval(int intervalId) {
            try {
                // The default Realm opened here is closed in the finally block on both normal and
                // exceptional exit.
                Realm realm = Realm.getDefaultInstance();
                Throwable cause = null;

                int interval;
                try {
                    List<HelpTalkSpeed> talkSpeedList;
                    // The random marker draws from every row not marked deleted whose own
                    // intervalID is not the marker, across all groups.
                    if (intervalId == Companion.getRandomID()) {
                        talkSpeedList = realm.where(HelpTalkSpeed.class)
                                .notEqualTo("intervalID", Companion.getRandomID())
                                .equalTo("deleted", false).findAll();
                    } else {
                        // A specific intervalId narrows the draw to that group; since intervalId
                        // differs from the marker here, the extra notEqualTo excludes nothing
                        // more.
                        talkSpeedList = realm.where(HelpTalkSpeed.class).equalTo("intervalID", intervalId)
                                .notEqualTo("intervalID", Companion.getRandomID())
                                .equalTo("deleted", false).findAll();
                    }

                    // An unknown group, or one whose rows are all deleted, gives an empty result
                    // and ends in an exception rather than a default interval.
                    if (talkSpeedList.isEmpty()) {
                        throw new Exception("存在しないトークスピードID");
                    } else {
                        // nextInt(size) yields 0 to size-1; with three matching rows the index is
                        // 0, 1 or 2, each chosen with equal chance.
                        int talkNum = (new Random(System.currentTimeMillis())).nextInt(talkSpeedList.size());
                        Log.d(Companion.getTAG(), "トークスピードタイム " + talkSpeedList.get(talkNum).getInterval());
                        // getInterval returns an Integer that is unboxed here, so a matching row
                        // with a null interval raises NullPointerException.
                        interval = talkSpeedList.get(talkNum).getInterval();
                    }
                } catch (Throwable e) {
                    // The failure is recorded so closeFinally can attach any close error to it
                    // instead of replacing it.
                    cause = e;
                    throw e;
                } finally {
                    // Kotlin's closeFinally closes the Realm; if the close fails while a cause is
                    // set, that failure is added to the cause as suppressed.
                    CloseableKt.closeFinally(realm, cause);
                }

                return interval;
            } catch (Throwable thrown) {
                // Rethrows checked exceptions without this method having to declare them.
                throw sneakyThrow(thrown);
            }
        }

        public final int getRandomID() {
            return HelpTalkSpeed.randomID;
        }

        public final String getTAG() {
            return HelpTalkSpeed.TAG;
        }

        /**
         * Upserts every entry of talkSpeedSet in one transaction; Realm cancels the transaction
         * when execute throws, so a bad date in any entry leaves none of the batch saved.
         */
        public final void saveWithJSON(final TalkSpeedSet talkSpeedSet) {
            try (Realm defaultRealm = Realm.getDefaultInstance()) {
                defaultRealm.executeTransaction(new Realm.Transaction() {
                   @Override
                   public void execute(Realm realm) {
                      try {
                         for (TalkSpeed talkSpeed : talkSpeedSet.getTalk_speed()) {
                            // entries without an id are skipped
                            if (talkSpeed.getId() != null) {
                               // Existing rows are found by talkSpeedID, so repeated imports
                               // update rows in place instead of adding copies.
                               HelpTalkSpeed talkSpeedEntity = realm.where(HelpTalkSpeed.class).equalTo("talkSpeedID", talkSpeed.getId()).findFirst();
                               if (talkSpeedEntity == null) {
                                  // copyToRealm returns the managed copy, and the setters below
                                  // must act on that copy for the values to be stored.
                                  talkSpeedEntity = realm.copyToRealm(HelpTalkSpeed.Companion.createInstance(talkSpeed.getId()));
                               }

                               // Every field except talkSpeedID is overwritten each time, whether
                               // the row is new or already stored.
                               talkSpeedEntity.setIntervalID(talkSpeed.getInterval_id());
                               talkSpeedEntity.setInterval(talkSpeed.getInterval_time());
                               Integer deleted = talkSpeed.getDeleted();
                               // Only an explicit 0 means not deleted: 0 gives false, while 1, any
                               // other value, or null gives true.
                               talkSpeedEntity.setDeleted(deleted == null || deleted.intValue() != 0);
                               SimpleDateFormat sf = LevelUtils.getDateFormat();
                               // SimpleDateFormat.parse throws ParseException on text it cannot
                               // read; that exception leaves execute through sneakyThrow below.
                               talkSpeedEntity.setCreated(sf.parse(talkSpeed.getCreated()));
                               talkSpeedEntity.setModified(sf.parse(talkSpeed.getModified()));
                            }
                         }
                      } catch (Throwable thrown) {
                         throw sneakyThrow(thrown);
                      }
                   }
                });
            }
        }

        public final void setRandomID(int randomID) {
            // Changes the marker seen by every later getNextMessageInterval call.
            HelpTalkSpeed.randomID = randomID;
        }

        // Rethrows any exception, checked ones included, without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable propagates
            // unchanged; the declared return type only lets callers write throw sneakyThrow(e).
            throw (T) thrown;
        }
    }
}

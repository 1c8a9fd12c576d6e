/*
 * Stores one ending of a help character as a Realm object, keyed by the string "charID-endingID",
 * and holds the queries that read and write these records. Each static method forwards to the
 * nested Companion, which holds the logic. saveWithJSON opens the default Realm and runs a
 * transaction that updates or creates one record per incoming Ending, copying its title, message,
 * flags, message IDs and parsed timestamps. The count methods each open and close their own
 * default Realm and count records that are not flagged deleted, grouped by happyFlag and
 * optionally by character. getEndingByID instead queries a Realm the caller owns and must keep
 * open.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.HelpEndingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.zenranor.neesuku_childdream.level.LevelUtils;

/**
 * Every field is read and written through a realmGet$/realmSet$ pair from the proxy interface, so
 * a RealmObjectProxy subclass can override that pair.
 */
public class HelpEnding extends RealmObject implements HelpEndingRealmProxyInterface {

    /**
     * Single shared instance, built through the marker constructor because the no-argument one is
     * private.
     */
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "HelpEnding";
    /**
     * Copied from the character when the record is created, so queries can filter on charID
     * directly.
     */
    private Integer charID;
    private HelpCharacter character;
    private Date created;
    /**
     * True marks a record as removed; every count and getEndingByID filter it out by matching
     * false.
     */
    private Boolean deleteFlag;
    private Integer endingID;
    private String endingTitle;
    private Integer happyEndRate;
    private Boolean happyFlag;
    /**
     * Lookup key built by Companion.getKey, e.g. charID 3 and endingID 12 give "3-12"; the save
     * transaction finds existing records by it.
     */
    private String key;
    private String message;
    private Date modified;
    private Integer restartIntarval;
    private Integer restartMessageID;
    private Integer returnMessageID;

    public HelpEnding() {
        // 16383 is 2^14 - 1, so all fourteen mask bits are set and every field starts as null.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, 16383, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public HelpEnding(String key, Integer charID, Integer endingID, HelpCharacter character, Date created, Boolean deleteFlag, String endingTitle, Integer happyEndRate, Boolean happyFlag, String message, Date modified, Integer restartIntarval, Integer restartMessageID, Integer returnMessageID) {
        // Values below go through realmSet$ rather than the fields, so an overriding subclass
        // receives them.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$charID(charID);
        realmSet$endingID(endingID);
        realmSet$character(character);
        realmSet$created(created);
        realmSet$deleteFlag(deleteFlag);
        realmSet$endingTitle(endingTitle);
        realmSet$happyEndRate(happyEndRate);
        realmSet$happyFlag(happyFlag);
        realmSet$message(message);
        realmSet$modified(modified);
        realmSet$restartIntarval(restartIntarval);
        realmSet$restartMessageID(restartMessageID);
        realmSet$returnMessageID(returnMessageID);
    }

    // Each set bit in defaultsMask replaces the matching argument with null.
    public HelpEnding(String key, Integer charID, Integer endingID, HelpCharacter character, Date created, Boolean deleteFlag, String endingTitle, Integer happyEndRate, Boolean happyFlag, String message, Date modified, Integer restartIntarval, Integer restartMessageID, Integer returnMessageID, int defaultsMask, DefaultConstructorMarker marker) {
        // Worked mask: 16376 is 16383 with bits 1, 2 and 4 cleared, so key, charID and endingID
        // are passed through and the other eleven become null.
        this((defaultsMask & 1) != 0 ? null : key, (defaultsMask & 2) != 0 ? null : charID, (defaultsMask & 4) != 0 ? null : endingID, (defaultsMask & 8) != 0 ? null : character, (defaultsMask & 16) != 0 ? null : created, (defaultsMask & 32) != 0 ? null : deleteFlag, (defaultsMask & 64) != 0 ? null : endingTitle, (defaultsMask & 128) != 0 ? null : happyEndRate, (defaultsMask & 256) != 0 ? null : happyFlag, (defaultsMask & 512) != 0 ? null : message, (defaultsMask & 1024) != 0 ? null : modified, (defaultsMask & 2048) != 0 ? null : restartIntarval, (defaultsMask & 4096) != 0 ? null : restartMessageID, (defaultsMask & 8192) != 0 ? null : returnMessageID);
        // On this path the delegated constructor has already run the same injection, so a proxy
        // gets it twice.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Static entry points so callers need not reach through Companion; each one only delegates.
     */
    public static final HelpEnding createInstance(HelpCharacter character, String key, int endingID) {
        return Companion.createInstance(character, key, endingID);
    }

    public static final int getBadEndAllCount() {
        return Companion.getBadEndAllCount();
    }

    public static final int getBadEndCountByChar(int charID) {
        return Companion.getBadEndCountByChar(charID);
    }

    public static final HelpEnding getEndingByID(Realm realm, int endingID, int charID) {
        return Companion.getEndingByID(realm, endingID, charID);
    }

    public static final int getHappyEndAllCount() {
        return Companion.getHappyEndAllCount();
    }

    public static final int getHappyEndCountByChar(int charID) {
        return Companion.getHappyEndCountByChar(charID);
    }

    public static final void saveWithJSON(EndingSet endingSet) {
        Companion.saveWithJSON(endingSet);
    }

    /**
     * Public getters and setters delegate to the realmGet$/realmSet$ accessors instead of touching
     * fields, so a proxy's overrides are used.
     */
    public final Integer getCharID() {
        return realmGet$charID();
    }

    public final HelpCharacter getCharacter() {
        return realmGet$character();
    }

    public final Date getCreated() {
        return realmGet$created();
    }

    public final Boolean getDeleteFlag() {
        return realmGet$deleteFlag();
    }

    public final Integer getEndingID() {
        return realmGet$endingID();
    }

    public final String getEndingTitle() {
        return realmGet$endingTitle();
    }

    public final Integer getHappyEndRate() {
        return realmGet$happyEndRate();
    }

    public final Boolean getHappyFlag() {
        return realmGet$happyFlag();
    }

    public final String getKey() {
        return realmGet$key();
    }

    public final String getMessage() {
        return realmGet$message();
    }

    public final Date getModified() {
        return realmGet$modified();
    }

    public final Integer getRestartIntarval() {
        return realmGet$restartIntarval();
    }

    public final Integer getRestartMessageID() {
        return realmGet$restartMessageID();
    }

    public final Integer getReturnMessageID() {
        return realmGet$returnMessageID();
    }

    @Override
    public Integer realmGet$charID() {
        return this.charID;
    }

    @Override
    public HelpCharacter realmGet$character() {
        return this.character;
    }

    @Override
    public Date realmGet$created() {
        return this.created;
    }

    @Override
    public Boolean realmGet$deleteFlag() {
        return this.deleteFlag;
    }

    @Override
    public Integer realmGet$endingID() {
        return this.endingID;
    }

    @Override
    public String realmGet$endingTitle() {
        return this.endingTitle;
    }

    @Override
    public Integer realmGet$happyEndRate() {
        return this.happyEndRate;
    }

    @Override
    public Boolean realmGet$happyFlag() {
        return this.happyFlag;
    }

    @Override
    public String realmGet$key() {
        return this.key;
    }

    @Override
    public String realmGet$message() {
        return this.message;
    }

    @Override
    public Date realmGet$modified() {
        return this.modified;
    }

    @Override
    public Integer realmGet$restartIntarval() {
        return this.restartIntarval;
    }

    @Override
    public Integer realmGet$restartMessageID() {
        return this.restartMessageID;
    }

    @Override
    public Integer realmGet$returnMessageID() {
        return this.returnMessageID;
    }

    @Override
    public void realmSet$charID(Integer charID) {
        this.charID = charID;
    }

    @Override
    public void realmSet$character(HelpCharacter character) {
        this.character = character;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$deleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    @Override
    public void realmSet$endingID(Integer endingID) {
        this.endingID = endingID;
    }

    @Override
    public void realmSet$endingTitle(String endingTitle) {
        this.endingTitle = endingTitle;
    }

    @Override
    public void realmSet$happyEndRate(Integer happyEndRate) {
        this.happyEndRate = happyEndRate;
    }

    @Override
    public void realmSet$happyFlag(Boolean happyFlag) {
        this.happyFlag = happyFlag;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$restartIntarval(Integer restartIntarval) {
        this.restartIntarval = restartIntarval;
    }

    @Override
    public void realmSet$restartMessageID(Integer restartMessageID) {
        this.restartMessageID = restartMessageID;
    }

    @Override
    public void realmSet$returnMessageID(Integer returnMessageID) {
        this.returnMessageID = returnMessageID;
    }

    public final void setCharID(Integer charID) {
        realmSet$charID(charID);
    }

    public final void setCharacter(HelpCharacter character) {
        realmSet$character(character);
    }

    public final void setCreated(Date created) {
        realmSet$created(created);
    }

    public final void setDeleteFlag(Boolean deleteFlag) {
        realmSet$deleteFlag(deleteFlag);
    }

    public final void setEndingID(Integer endingID) {
        realmSet$endingID(endingID);
    }

    public final void setEndingTitle(String endingTitle) {
        realmSet$endingTitle(endingTitle);
    }

    public final void setHappyEndRate(Integer happyEndRate) {
        realmSet$happyEndRate(happyEndRate);
    }

    public final void setHappyFlag(Boolean happyFlag) {
        realmSet$happyFlag(happyFlag);
    }

    public final void setKey(String key) {
        realmSet$key(key);
    }

    public final void setMessage(String message) {
        realmSet$message(message);
    }

    public final void setModified(Date modified) {
        realmSet$modified(modified);
    }

    public final void setRestartIntarval(Integer restartIntarval) {
        realmSet$restartIntarval(restartIntarval);
    }

    public final void setRestartMessageID(Integer restartMessageID) {
        realmSet$restartMessageID(restartMessageID);
    }

    public final void setReturnMessageID(Integer returnMessageID) {
        realmSet$returnMessageID(returnMessageID);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Joins the two ids with a hyphen, e.g. (3, 12) gives "3-12"; the save transaction keys
         * its lookups on this format.
         */
        final String getKey(int charID, int endingID) {
            return String.valueOf(charID) + "-" + String.valueOf(endingID);
        }

        // Creates or updates a stored HelpEnding for every ending in the set.
        static final class SaveWithJSONTransaction implements Realm.Transaction {

            /**
             * Input taken at construction and read once when Realm calls execute.
             */
            final EndingSet endingSet;

            SaveWithJSONTransaction(EndingSet endingSet) {
                this.endingSet = endingSet;
            }

            @Override
            public final void execute(Realm realm) {
                // Wraps the whole body so the checked exception from date parsing can leave
                // execute, whose signature declares none.
                try {
                    Intrinsics.checkParameterIsNotNull(realm, "it");
                    for (Ending ending : this.endingSet.getEndings()) {
                        // Endings lacking either a character id or an id are skipped, since no key
                        // can be built for them.
                        if (ending.getCharacter_id() != null && ending.getId() != null) {
                            Integer character_id = ending.getCharacter_id();
                            // The value is read again from the getter, so it is null-checked again
                            // before unboxing.
                            if (character_id == null) {
                                Intrinsics.throwNpe();
                            }
                            int charID = character_id.intValue();
                            Integer id = ending.getId();
                            if (id == null) {
                                Intrinsics.throwNpe();
                            }
                            String key = HelpEnding.Companion.getKey(charID, id.intValue());
                            // An existing record with the same key is updated in place rather than
                            // duplicated.
                            HelpEnding helpEnding = realm.where(HelpEnding.class).equalTo("key", key).findFirst();
                            // No record yet: the character is looked up, and createInstance
                            // returns null when no HelpCharacter has that charID, so the ending is
                            // then skipped by the continue below.
                            if (helpEnding == null) {
                                HelpCharacter helpCharacter = realm.where(HelpCharacter.class).equalTo("charID", ending.getCharacter_id()).findFirst();
                                Integer endingID = ending.getId();
                                if (endingID == null) {
                                    Intrinsics.throwNpe();
                                }
                                HelpEnding newEnding = HelpEnding.Companion.createInstance(helpCharacter, key, endingID.intValue());
                                if (newEnding == null) {
                                    continue;
                                }
                                // copyToRealm returns the managed copy, so the setters below write
                                // into the database inside this transaction rather than into the
                                // detached object.
                                helpEnding = realm.copyToRealm(newEnding);
                            }
                            if (helpEnding == null) {
                                Intrinsics.throwNpe();
                            }
                            // Reached for both found and newly created records, so every save
                            // overwrites these fields with the incoming values.
                            helpEnding.setEndingTitle(ending.getTitle());
                            helpEnding.setMessage(ending.getMessage());
                            Integer happy_end_flag = ending.getHappy_end_flag();
                            boolean deleteFlag = false;
                            // Only an explicit 0 gives false; a null or any nonzero value, e.g. 2,
                            // counts as a happy ending.
                            helpEnding.setHappyFlag(Boolean.valueOf(happy_end_flag == null || happy_end_flag.intValue() != 0));
                            helpEnding.setHappyEndRate(ending.getHappy_end_rate());
                            Integer deleted = ending.getDeleted();
                            // The same rule as happyFlag: a missing deleted value marks the record
                            // as deleted, and only 0 keeps it visible.
                            if (deleted == null || deleted.intValue() != 0) {
                                deleteFlag = true;
                            }
                            helpEnding.setDeleteFlag(Boolean.valueOf(deleteFlag));
                            helpEnding.setReturnMessageID(ending.getReturn_m_id());
                            helpEnding.setRestartMessageID(ending.getRestart_m_id());
                            helpEnding.setRestartIntarval(ending.getRestart_interval_time());
                            String created = ending.getCreated();
                            // Both timestamps use the shared format from LevelUtils; a string that
                            // does not match throws, which aborts the transaction through the
                            // catch below.
                            SimpleDateFormat format = LevelUtils.getDateFormat();
                            helpEnding.setCreated(format.parse(created));
                            helpEnding.setModified(format.parse(ending.getModified()));
                        }
                    }
                } catch (Throwable e) {
                    // Rethrows the original throwable unchanged, so Realm sees the real failure.
                    throw sneakyThrow(e);
                }
            }
        }

        public final int getHappyEndCountByChar(int charID) {
            try {
                // Each count opens its own default Realm and closes it before returning, so the
                // int it returns can be used without any open Realm.
                Realm realm = Realm.getDefaultInstance();
                Throwable th = null;
                try {
                    // All three conditions must match: happy, belonging to this character, and not
                    // flagged deleted.
                    return realm.where(HelpEnding.class).equalTo("happyFlag", Boolean.valueOf(true)).equalTo("charID", Integer.valueOf(charID)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll().size();
                } catch (Throwable e) {
                    // Remembers the primary failure so closeFinally can attach any error from
                    // close to it instead of replacing it.
                    th = e;
                    throw th;
                } finally {
                    // Runs on both return and throw, closing the Realm.
                    CloseableKt.closeFinally(realm, th);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final int getBadEndCountByChar(int charID) {
            try {
                Realm realm = Realm.getDefaultInstance();
                Throwable th = null;
                try {
                    // Matches false exactly; a record whose happyFlag is null matches neither true
                    // nor false, so it is in neither count.
                    return realm.where(HelpEnding.class).equalTo("happyFlag", Boolean.valueOf(false)).equalTo("charID", Integer.valueOf(charID)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll().size();
                } catch (Throwable e) {
                    th = e;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(realm, th);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final int getHappyEndAllCount() {
            try {
                Realm realm = Realm.getDefaultInstance();
                Throwable th = null;
                try {
                    // Same as the per-character happy count but across all characters.
                    return realm.where(HelpEnding.class).equalTo("happyFlag", Boolean.valueOf(true)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll().size();
                } catch (Throwable e) {
                    th = e;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(realm, th);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        public final int getBadEndAllCount() {
            try {
                Realm realm = Realm.getDefaultInstance();
                Throwable th = null;
                try {
                    // Same as the per-character bad count but across all characters.
                    return realm.where(HelpEnding.class).equalTo("happyFlag", Boolean.valueOf(false)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll().size();
                } catch (Throwable e) {
                    th = e;
                    throw th;
                } finally {
                    CloseableKt.closeFinally(realm, th);
                }
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * Builds an unmanaged record carrying only key, charID, endingID and the character link;
         * the caller must copy it into a Realm to store it.
         */
        public final HelpEnding createInstance(HelpCharacter character, String key, int endingID) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            // Without a character there is no charID to store, so no object is built and the
            // caller must handle null.
            if (character == null) {
                return null;
            }
            // Mask 16376 passes key, charID and endingID and nulls the rest, including the
            // character slot, which is filled in by the next line.
            HelpEnding helpEnding = new HelpEnding(key, character.getCharID(), Integer.valueOf(endingID), null, null, null, null, null, null, null, null, null, null, null, 16376, null);
            helpEnding.setCharacter(character);
            return helpEnding;
        }

        public final void saveWithJSON(EndingSet endingSet) {
            Intrinsics.checkParameterIsNotNull(endingSet, "endingSet");
            // try-with-resources closes the default Realm once the transaction has finished or
            // thrown.
            try (Realm realm = Realm.getDefaultInstance()) {
                // executeTransaction runs the block on this thread and commits it, or cancels it
                // if the block throws.
                realm.executeTransaction(new SaveWithJSONTransaction(endingSet));
            }
        }

        /**
         * Uses the caller's Realm and does not close it, so the returned object stays valid only
         * while that Realm is open; null means no visible match.
         */
        public final HelpEnding getEndingByID(Realm realm, int endingID, int charID) {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            return (HelpEnding) realm.where(HelpEnding.class).equalTo("endingID", Integer.valueOf(endingID)).equalTo("charID", Integer.valueOf(charID)).equalTo("deleteFlag", Boolean.valueOf(false)).findFirst();
        }

        // Rethrows any throwable, checked or not, without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original object is thrown as is; the
            // RuntimeException return type only lets callers write "throw sneakyThrow(e)", and no
            // value is ever returned.
            throw (T) thrown;
        }
    }
}

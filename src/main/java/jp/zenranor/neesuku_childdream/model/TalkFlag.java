/*
 * Stores named true/false talk flags tied to a character ID in the default Realm, and lets callers
 * set, read and clear them through static methods. Each static method forwards to the single
 * Companion instance. The Companion opens the default Realm in try-with-resources, so the Realm is
 * closed before each method returns. flagGet and flagAddOrUpdate find a flag by name alone, while
 * flagReset selects by character ID. So a name used under two characters refers to the same stored
 * row.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.TalkFlagRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

/**
 * トーク判定用フラグモデル.
 */
public class TalkFlag extends RealmObject implements TalkFlagRealmProxyInterface {

    public static final Companion Companion = new Companion();

    /**
     * 対象キャラクターのID
     */
    private Integer dependCharID;

    /**
     * トークフラグ名.
     */
    private String talkFlag;
    /**
     * トークフラグの状態(true/false).
     */
    private Boolean talkFlagState;

    public static final TalkFlag createInstance() {
        return Companion.createInstance();
    }

    public static final void flagAddOrUpdate(int charID, String talkFlagString, boolean flagState) {
        Companion.flagAddOrUpdate(charID, talkFlagString, flagState);
    }

    public static final boolean flagGet(String flag) {
        return Companion.flagGet(flag);
    }

    public static final void flagReset(int charID) {
        Companion.flagReset(charID);
    }

    /**
     * The public accessors go through realmGet$/realmSet$. A Realm proxy subclass that overrides
     * those methods then reads and writes the stored row rather than these plain fields.
     */
    public final Integer getDependCharID() {
        return realmGet$dependCharID();
    }

    public final String getTalkFlag() {
        return realmGet$talkFlag();
    }

    public final Boolean getTalkFlagState() {
        return realmGet$talkFlagState();
    }

    public final void setDependCharID(Integer dependCharID) {
        realmSet$dependCharID(dependCharID);
    }

    public final void setTalkFlag(String talkFlag) {
        realmSet$talkFlag(talkFlag);
    }

    public final void setTalkFlagState(Boolean talkFlagState) {
        realmSet$talkFlagState(talkFlagState);
    }

    @Override
    public String realmGet$talkFlag() {
        return this.talkFlag;
    }

    @Override
    public void realmSet$talkFlag(String talkFlag) {
        this.talkFlag = talkFlag;
    }

    @Override
    public Integer realmGet$dependCharID() {
        return this.dependCharID;
    }

    @Override
    public void realmSet$dependCharID(Integer charID) {
        this.dependCharID = charID;
    }

    @Override
    public Boolean realmGet$talkFlagState() {
        return this.talkFlagState;
    }

    @Override
    public void realmSet$talkFlagState(Boolean flagState) {
        this.talkFlagState = flagState;
    }

    public TalkFlag() {
        this(null, null, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public TalkFlag(Integer dependCharID, String talkFlag, Boolean talkFlagState) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$dependCharID(dependCharID);
        realmSet$talkFlag(talkFlag);
        realmSet$talkFlagState(talkFlagState);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns an unmanaged instance with every field null; flagAddOrUpdate copies it into
         * Realm before filling it in.
         */
        public final TalkFlag createInstance() {
            return new TalkFlag(null, null, null);
        }

        /**
         * Returns the state of the first row whose name matches, in findAll order, or false when
         * no row has that name; the character ID plays no part in the lookup.
         */
        public final boolean flagGet(String flag) {
            try (Realm realm = Realm.getDefaultInstance()) {
                RealmResults talkFlags = realm.where(TalkFlag.class).equalTo("talkFlag", flag).findAll();
                if (talkFlags.isEmpty()) {
                    return false;
                }
                Boolean talkFlagState = ((TalkFlag) talkFlags.get(0)).getTalkFlagState();
                return talkFlagState;
            }
        }

        /**
         * Deletes every flag whose dependCharID equals charID, whatever its name.
         */
        public final void flagReset(int charID) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.where(TalkFlag.class).equalTo("dependCharID", Integer.valueOf(charID)).findAll().deleteAllFromRealm();
            }
        }

        /**
         * Upserts by name in one transaction, which executeTransaction commits at the end or
         * cancels if the lambda throws. An existing row only has its state changed and keeps its
         * original dependCharID. For example, calling with (2, "x", true) when "x" already exists
         * for character 1 leaves it under character 1 with state true.
         */
        public final void flagAddOrUpdate(int charID, String talkFlagString, boolean flagState) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(it -> {
                    RealmResults existFlags = it.where(TalkFlag.class).equalTo("talkFlag", talkFlagString).findAll();
                    TalkFlag flagItem;
                    if (existFlags.size() > 0) {
                        flagItem = (TalkFlag) existFlags.get(0);
                        if (flagItem == null) {
                            return;
                        }
                    } else {
                        // The setters act on the managed copy that copyToRealm returns, because
                        // changes to the unmanaged template would not be stored.
                        flagItem = it.copyToRealm(TalkFlag.Companion.createInstance());
                        flagItem.setTalkFlag(talkFlagString);
                        flagItem.setDependCharID(charID);
                    }
                    flagItem.setTalkFlagState(flagState);
                });
            }
        }
    }
}

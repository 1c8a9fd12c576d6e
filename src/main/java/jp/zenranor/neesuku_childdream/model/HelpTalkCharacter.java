/*
 * Stores one talk per appeared character in Realm and moves it through its cycle. appear creates
 * the talk with the character's first message due now. updateTalkCharacter delivers each due
 * message into the history, sets the preview and marks the talk unread. updateAnswerStatus and
 * updateEndingStatus then schedule the next message or park the talk at an ending, and restart
 * sends it back to a chosen message. Each write opens the default Realm, runs one transaction and
 * closes it. Companion holds the queries and bulk updates, and the static methods only delegate to
 * it.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.HelpTalkCharacterRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Running talk of one appeared character: the message waiting for an answer, the next message and
 * its due time, the room-list preview, the unread mark, the reached ending and the favourite point.
 */
public class HelpTalkCharacter extends RealmObject implements HelpTalkCharacterRealmProxyInterface {
    public static final Companion Companion = new Companion(null);

    /**
     * One talk per character. appear looks for an existing row before copyToRealm, so the key is
     * never inserted twice.
     */
    @PrimaryKey
    private Integer charID;
    /**
     * The nickname and talk speed are read through this link. getNickName returns null when it is
     * missing.
     */
    private HelpCharacter character;
    /**
     * Raised by answers and endings, and summed over all talks by getSumFavoritePoint.
     */
    private int favoritePoint;
    /**
     * The delivered message that waits for an answer. Answers, endings and restarts clear it.
     */
    private Integer lastMessageID;
    /**
     * Null means nothing is scheduled. A message is delivered only when this is set and
     * nextMessageTime is at or before now.
     */
    private Integer nextMessageID;
    private Date nextMessageTime;
    private String lastMessage;
    /**
     * The talk list is sorted on this, newest first.
     */
    private Date lastMessageTime;
    /**
     * Set on delivery and cleared by readMessage. It is counted by getUnreadCount and checked
     * before a notification is posted.
     */
    private boolean unreadFlag;
    /**
     * Set while the talk stands at an ending. createAppearCharacterClear counts the rows where it
     * is set.
     */
    private Integer endingID;
    private Boolean helpFlag;

    public HelpTalkCharacter() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new talk starts with helpFlag false, not null.
        realmSet$helpFlag(Boolean.valueOf(false));
    }

    /**
     * Unlike the other lookups, this one takes the caller's Realm, because the live results stay
     * valid only while that Realm is open.
     */
    public static final RealmResults<HelpTalkCharacter> getTalkList(Realm realm) {
        return Companion.getTalkList(realm);
    }

    public static final HelpTalkCharacter getTalkCharacterByID(int charID) {
        return Companion.getTalkCharacterByID(charID);
    }

    public static final void updateTalkCharacter() {
        Companion.updateTalkCharacter();
    }

    public static final void flagCheckAndUpdate() {
        Companion.flagCheckAndUpdate();
    }

    public static final void createAppearCharacterClear() {
        Companion.createAppearCharacterClear();
    }

    public static final int getUnreadCount() {
        return Companion.getUnreadCount();
    }

    public static final int favoriteGetbyCharID(int charID) {
        return Companion.favoriteGetbyCharID(charID);
    }

    public static final long getSumFavoritePoint() {
        return Companion.getSumFavoritePoint();
    }

    public static final HelpTalkCharacter getNextPendingTalk() {
        return Companion.getNextPendingTalk();
    }

    public final Integer getCharID() {
        return realmGet$charID();
    }

    public final HelpCharacter getCharacter() {
        return realmGet$character();
    }

    public final int getFavoritePoint() {
        return realmGet$favoritePoint();
    }

    public final Integer getLastMessageID() {
        return realmGet$lastMessageID();
    }

    public final Integer getNextMessageID() {
        return realmGet$nextMessageID();
    }

    public final Date getNextMessageTime() {
        return realmGet$nextMessageTime();
    }

    public final String getLastMessage() {
        return realmGet$lastMessage();
    }

    public final Date getLastMessageTime() {
        return realmGet$lastMessageTime();
    }

    public final boolean getUnreadFlag() {
        return realmGet$unreadFlag();
    }

    public final Integer getEndingID() {
        return realmGet$endingID();
    }

    public final Boolean getHelpFlag() {
        return realmGet$helpFlag();
    }

    public final String getNickName() {
        HelpCharacter character = realmGet$character();
        return character != null ? character.getNickName() : null;
    }

    /**
     * Clears the mark in its own transaction. AlarmHandler.showNotification skips talks whose mark
     * is already off.
     */
    public final void readMessage() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(it -> realmSet$unreadFlag(false));
        }
    }

    public final void updateNextMessageTime(final Date nextTime) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(it -> realmSet$nextMessageTime(nextTime));
        }
    }

    /**
     * mode 0 is an answer the user tapped and becomes the list preview; mode 1 is the automatic
     * "[##next]" answer and leaves the preview on the received message. interval is in seconds.
     */
    public final void updateAnswerStatus(final int next, final int point, final String answer, Integer interval, final int mode) {
        // Computed before the transaction. Without an interval the character's talk speed is used,
        // which needs both the linked character and its talk speed id to be non-null.
        final int seconds = interval != null ? interval.intValue() : HelpTalkSpeed.getNextMessageInterval(realmGet$character().getTalkSpeedID().intValue());
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(it -> {
                // One timestamp serves both times. For example, 90 seconds makes the next message
                // due at now + 90,000 ms.
                Date now = Companion.now();
                realmSet$favoritePoint(realmGet$favoritePoint() + point);
                // Nothing waits for an answer again until the next message is delivered.
                realmSet$lastMessageID(null);
                realmSet$nextMessageID(Integer.valueOf(next));
                realmSet$nextMessageTime(new Date(now.getTime() + 1000L * seconds));
                // Any mode other than 0 behaves like 1 and keeps the current preview.
                if (mode == 0) {
                    realmSet$lastMessage(answer);
                    realmSet$lastMessageTime(now);
                }
            });
        }
    }

    /**
     * helpFlag follows the ending's happy flag. An ending with a restart message schedules it
     * restartIntarval seconds later; its delivery leaves the ending.
     */
    public final void updateEndingStatus(final int endingID, final int point) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(it -> {
                // The points are added before the ending lookup, so they count even when no ending
                // is found.
                realmSet$favoritePoint(realmGet$favoritePoint() + point);
                realmSet$endingID(Integer.valueOf(endingID));
                realmSet$lastMessageID(null);
                // Both ids are cleared. Without a restart message the talk stays at the ending
                // with nothing scheduled.
                realmSet$nextMessageID(null);
                HelpEnding ending = HelpEnding.getEndingByID(it, endingID, realmGet$charID().intValue());
                // For an unknown ending, endingID is still recorded, but helpFlag is left as it
                // was and nothing is scheduled.
                if (ending == null) {
                    return;
                }
                realmSet$helpFlag(ending.getHappyFlag());
                if (ending.getRestartMessageID() != null) {
                    Integer wait = ending.getRestartIntarval();
                    realmSet$nextMessageID(ending.getRestartMessageID());
                    // A missing interval makes the message due at once. For example, 600 gives now
                    // + 600,000 ms.
                    realmSet$nextMessageTime(new Date(Companion.now().getTime() + 1000L * (wait != null ? wait.intValue() : 0)));
                }
            });
        }
    }

    public final void retryReturn(Integer returnMessageID) {
        // A null id leaves the talk with nothing scheduled.
        restart(returnMessageID, false);
    }

    /**
     * Restarts the talk from the character's first message; reset also deletes its flags and
     * history.
     */
    public final void retryReturnFirst(boolean reset) {
        HelpMessage first = HelpMessage.getFirstMessageCharacter(realmGet$charID().intValue());
        // If the character has no first message, the talk restarts with nothing scheduled.
        restart(first != null ? first.getMessageID() : null, reset);
        if (reset) {
            // The history is deleted after the restart transaction has committed, as a separate
            // step.
            HelpHistory.Companion.deleteByCharID(realmGet$charID().intValue());
        }
    }

    private void restart(final Integer messageID, final boolean reset) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(it -> {
                realmSet$endingID(null);
                realmSet$lastMessageID(null);
                realmSet$nextMessageID(messageID);
                // Due now, so the next updateTalkCharacter delivers it unless its appear flag is
                // off.
                realmSet$nextMessageTime(Companion.now());
                if (reset) {
                    TalkFlag.flagReset(realmGet$charID().intValue());
                }
            });
        }
    }

    // Realm
    @Override
    public Integer realmGet$charID() {
        return this.charID;
    }

    @Override
    public void realmSet$charID(Integer charID) {
        this.charID = charID;
    }

    @Override
    public HelpCharacter realmGet$character() {
        return this.character;
    }

    @Override
    public void realmSet$character(HelpCharacter character) {
        this.character = character;
    }

    @Override
    public int realmGet$favoritePoint() {
        return this.favoritePoint;
    }

    @Override
    public void realmSet$favoritePoint(int favoritePoint) {
        this.favoritePoint = favoritePoint;
    }

    @Override
    public Integer realmGet$lastMessageID() {
        return this.lastMessageID;
    }

    @Override
    public void realmSet$lastMessageID(Integer lastMessageID) {
        this.lastMessageID = lastMessageID;
    }

    @Override
    public Integer realmGet$nextMessageID() {
        return this.nextMessageID;
    }

    @Override
    public void realmSet$nextMessageID(Integer nextMessageID) {
        this.nextMessageID = nextMessageID;
    }

    @Override
    public Date realmGet$nextMessageTime() {
        return this.nextMessageTime;
    }

    @Override
    public void realmSet$nextMessageTime(Date nextMessageTime) {
        this.nextMessageTime = nextMessageTime;
    }

    @Override
    public String realmGet$lastMessage() {
        return this.lastMessage;
    }

    @Override
    public void realmSet$lastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public Date realmGet$lastMessageTime() {
        return this.lastMessageTime;
    }

    @Override
    public void realmSet$lastMessageTime(Date lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    @Override
    public boolean realmGet$unreadFlag() {
        return this.unreadFlag;
    }

    @Override
    public void realmSet$unreadFlag(boolean unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    @Override
    public Integer realmGet$endingID() {
        return this.endingID;
    }

    @Override
    public void realmSet$endingID(Integer endingID) {
        this.endingID = endingID;
    }

    @Override
    public Boolean realmGet$helpFlag() {
        return this.helpFlag;
    }

    @Override
    public void realmSet$helpFlag(Boolean helpFlag) {
        this.helpFlag = helpFlag;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        final Date now() {
            // All scheduling uses LevelUtils' clock, the same clock that sets appear times.
            return new Date(LevelUtils.Companion.getCurrentTime());
        }

        public final RealmResults<HelpTalkCharacter> getTalkList(Realm realm) {
            return realm.where(HelpTalkCharacter.class).sort("lastMessageTime", Sort.DESCENDING).findAll();
        }

        public final HelpTalkCharacter getTalkCharacterByID(int charID) {
            try (Realm realm = Realm.getDefaultInstance()) {
                return realm.where(HelpTalkCharacter.class).equalTo("charID", Integer.valueOf(charID)).findFirst();
            }
        }

        public final int getUnreadCount() {
            try (Realm realm = Realm.getDefaultInstance()) {
                // The long count is cast to int.
                return (int) realm.where(HelpTalkCharacter.class).equalTo("unreadFlag", Boolean.valueOf(true)).count();
            }
        }

        public final int favoriteGetbyCharID(int charID) {
            HelpTalkCharacter talk = getTalkCharacterByID(charID);
            // A character without a talk counts 0.
            return talk != null ? talk.getFavoritePoint() : 0;
        }

        public final long getSumFavoritePoint() {
            try (Realm realm = Realm.getDefaultInstance()) {
                return realm.where(HelpTalkCharacter.class).sum("favoritePoint").longValue();
            }
        }

        /**
         * The talk whose next message is due soonest in the future, or null; for the alarm.
         */
        public final HelpTalkCharacter getNextPendingTalk() {
            try (Realm realm = Realm.getDefaultInstance()) {
                // Only times strictly after now are chosen. Messages that are already due belong
                // to updateTalkCharacter. The sort is ascending, so findFirst gives the soonest.
                return realm.where(HelpTalkCharacter.class).isNotNull("nextMessageID").greaterThan("nextMessageTime", now()).sort("nextMessageTime").findFirst();
            }
        }

        /**
         * Makes due Elapsed characters and Depends characters appear, then delivers every next
         * message whose time has come and whose appear flag (if any) is on. A Depends character
         * appears once the talk of its completeCharID stands at an ending whose happyEndRate is at
         * least its completeCharRate.
         */
        public final void updateTalkCharacter() {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(it -> {
                    // One timestamp serves every appearance and delivery in this pass.
                    Date now = now();
                    appear(it, HelpCharacter.getAppearTargetCharactersElapsed(), now);
                    for (HelpCharacter depends : HelpCharacter.getDependsCharacter()) {
                        // A character without completeCharID, or whose base talk is missing or at
                        // no ending, never qualifies here.
                        HelpTalkCharacter base = depends.getCompleteCharID() == null ? null : it.where(HelpTalkCharacter.class).equalTo("charID", depends.getCompleteCharID()).findFirst();
                        HelpEnding ending = base == null || base.getEndingID() == null ? null : HelpEnding.getEndingByID(it, base.getEndingID().intValue(), base.getCharID().intValue());
                        // A missing rate counts as 0. For example, with rate 70, a base ending
                        // with happyEndRate 80 qualifies and one with 60 does not.
                        int rate = depends.getCompleteCharRate() != null ? depends.getCompleteCharRate().intValue() : 0;
                        // Qualifying again on later passes only sets the appear flag again,
                        // because appear keeps an existing talk.
                        if (ending != null && ending.getHappyEndRate() != null && ending.getHappyEndRate().intValue() >= rate) {
                            appear(it, Collections.singletonList(depends), now);
                        }
                    }
                    // Realm queries inside a transaction see earlier writes of the same
                    // transaction. Talks created just above, due now, are therefore delivered in
                    // this same pass.
                    for (HelpTalkCharacter talk : it.where(HelpTalkCharacter.class).isNotNull("nextMessageID").lessThanOrEqualTo("nextMessageTime", now).findAll()) {
                        int charID = talk.getCharID().intValue();
                        HelpMessage message = HelpMessage.getMessageByID(talk.getNextMessageID().intValue(), charID);
                        // A skipped message stays scheduled and is retried on every later pass.
                        // flagCheckAndUpdate only moves its time.
                        if (message == null || (message.getAppearFlag() != null && !TalkFlag.flagGet(message.getAppearFlag()))) {
                            continue;
                        }
                        // The history row is written in the same transaction as the talk's
                        // changes, so they commit together.
                        HelpHistory.addReceiveTransaction(it, charID, message);
                        talk.realmSet$lastMessageID(talk.getNextMessageID());
                        talk.realmSet$nextMessageID(null);
                        talk.realmSet$endingID(null);
                        talk.realmSet$lastMessage(message.getLastMessage());
                        talk.realmSet$lastMessageTime(now);
                        // AlarmHandler counts this mark and checks it before notifying.
                        talk.realmSet$unreadFlag(true);
                    }
                });
            }
        }

        /**
         * After a flag is set, a next message that waits on a flag now on is due at once.
         */
        public final void flagCheckAndUpdate() {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(it -> {
                    // Every scheduled talk is checked, not only the due ones.
                    for (HelpTalkCharacter talk : it.where(HelpTalkCharacter.class).isNotNull("nextMessageID").findAll()) {
                        HelpMessage message = HelpMessage.getMessageByID(talk.getNextMessageID().intValue(), talk.getCharID().intValue());
                        // Moving the time to now makes the message due at the next
                        // updateTalkCharacter. Messages without an appear flag keep their time.
                        if (message != null && message.getAppearFlag() != null && TalkFlag.flagGet(message.getAppearFlag())) {
                            talk.realmSet$nextMessageTime(now());
                        }
                    }
                });
            }
        }

        /**
         * Clear characters appear once enough talks stand at an ending (HelpCharacter.countClearAppear).
         */
        public final void createAppearCharacterClear() {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(it -> {
                    // For example, three talks standing at an ending give cleared = 3.
                    int cleared = (int) it.where(HelpTalkCharacter.class).isNotNull("endingID").count();
                    appear(it, HelpCharacter.getAppearTargetCharactersClear(cleared), now());
                });
            }
        }

        /**
         * Inside the caller's transaction: a new talk per character, with its first message due now.
         */
        private void appear(Realm realm, List<HelpCharacter> characters, Date now) {
            for (HelpCharacter character : characters) {
                // The flag is set even when the talk already exists.
                character.setAppearFlag(true);
                // An existing talk keeps its progress and is not recreated.
                if (realm.where(HelpTalkCharacter.class).equalTo("charID", character.getCharID()).findFirst() != null) {
                    continue;
                }
                // Built unmanaged and then copied in, so the fields set below become a new row.
                HelpTalkCharacter talk = new HelpTalkCharacter();
                talk.realmSet$charID(character.getCharID());
                talk.realmSet$character(character);
                HelpMessage first = HelpMessage.getFirstMessageCharacter(character.getCharID().intValue());
                // Without a first message nextMessageID stays null, so the talk is never delivered
                // anything.
                talk.realmSet$nextMessageID(first != null ? first.getMessageID() : null);
                talk.realmSet$nextMessageTime(now);
                realm.copyToRealm(talk);
            }
        }
    }
}

/*
 * Stores each character's help-chat history as Realm records and provides static helpers that
 * append answers and received messages to it. Each record's primary key is "charID-historyID", and
 * a new record takes the character's highest stored historyID plus one. addAnswer,
 * createReceiveHistory, createReceiveHistoryMessageOnly and deleteByCharID each open the default
 * Realm, run one write transaction and close it. addReceive splits a HelpMessage into image, text
 * pieces and sound, and writes each in its own transaction. addReceiveTransaction writes the same
 * pieces through a Realm the caller supplies, numbering them from a single base ID.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Log;

import io.realm.HelpHistoryRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.List;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A Realm model class whose getters and setters are routed through the
 * HelpHistoryRealmProxyInterface accessors; the nested Companion holds the query, creation and
 * deletion logic, and the static methods below forward to it.
 */
public class HelpHistory extends RealmObject implements HelpHistoryRealmProxyInterface {

    private static final String TAG = "HelpHistory";
    public static final Companion Companion = new Companion(null);

    /**
     * Built by createInstance as charID, a hyphen, then historyID (charID 7 and historyID 3 give
     * "7-3"). copyToRealmOrUpdate uses this key to decide between insert and overwrite.
     */
    @PrimaryKey
    private String key;
    private Integer charID;
    /**
     * Numbered per character starting at 1, because getLastID returns 0 when the character has no
     * records.
     */
    private Integer historyID;
    private String content;
    private Date messageTime;
    /**
     * Holds the getValue() of a Constants.MessageType such as Message, Image, Sound or Answer.
     */
    private int messageType;
    /**
     * Holds a raw sex value; the creation helpers here overwrite it with
     * User.Companion.sexRawValue().
     */
    private int sex;
    /**
     * Neither this flag nor isPlaying is a constructor parameter, and the helpers in this class
     * never set them, so records they create keep false.
     */
    private boolean isUnread;
    private boolean isPlaying;

    public HelpHistory() {
        // Mask 127 is 1+2+4+8+16+32+64, which sets all seven default bits: key, IDs, content and
        // time become null, the type becomes Message and sex becomes Male.
        this(null, null, null, null, null, 0, 0, 127, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Takes seven fields and writes each through its realmSet$ accessor rather than the field
     * itself; the two flags are left at their default false.
     */
    public HelpHistory(String key, Integer charID, Integer historyID, String content, Date messageTime, int messageType, int sex) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$charID(charID);
        realmSet$historyID(historyID);
        realmSet$content(content);
        realmSet$messageTime(messageTime);
        realmSet$messageType(messageType);
        realmSet$sex(sex);
    }

    // Each set bit of mask replaces the matching argument with its default value
    public HelpHistory(String key, Integer charID, Integer historyID, String content, Date messageTime, int messageType, int sex, int mask, DefaultConstructorMarker marker) {
        // With mask 120 (8+16+32+64), as createInstance passes, key, charID and historyID are kept
        // while content and messageTime become null, the type becomes Message and sex becomes
        // Male.
        this((mask & 1) != 0 ? null : key,
                (mask & 2) != 0 ? null : charID,
                (mask & 4) != 0 ? null : historyID,
                (mask & 8) != 0 ? null : content,
                (mask & 16) != 0 ? null : messageTime,
                (mask & 32) != 0 ? Constants.MessageType.Message.getValue() : messageType,
                (mask & 64) != 0 ? Sex.Male.getRawValue() : sex);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

    }

    /**
     * These static forwarders let Java callers write HelpHistory.addAnswer(...) instead of going
     * through the Companion field; each one only delegates.
     */
    public static final void addAnswer(int charID, String answer) {
        Companion.addAnswer(charID, answer);
    }

    public static final void addReceive(int charID, HelpMessage message) {
        Companion.addReceive(charID, message);
    }

    public static final void addReceiveTransaction(Realm realm, int charID, HelpMessage message) {
        Companion.addReceiveTransaction(realm, charID, message);
    }

    public static final HelpHistory createInstance(Integer charID, Integer historyID) {
        return Companion.createInstance(charID, historyID);
    }

    public static final void createReceiveHistory(int charID, HelpMessage message, Constants.MessageType type) {
        Companion.createReceiveHistory(charID, message, type);
    }

    public static final void createReceiveHistoryMessageOnly(int charID, int historyID, String messageText) {
        Companion.createReceiveHistoryMessageOnly(charID, historyID, messageText);
    }

    public static final int getLastID(Realm realm, int charID) {
        return Companion.getLastID(realm, charID);
    }

    public static final List<String[]> tagSeparate(String targetText) {
        return Companion.tagSeparate(targetText);
    }

    /**
     * Each getter and setter goes through a realmGet$/realmSet$ accessor instead of the field, so
     * that a Realm proxy implementing the same interface can redirect reads and writes to stored
     * data.
     */
    public final Integer getCharID() {
        return this.realmGet$charID();
    }

    public final void setCharID(Integer toCharID) {
        this.realmSet$charID(toCharID);
    }

    public final Integer getHistoryID() {
        return this.realmGet$historyID();
    }

    public final void setHistoryID(Integer toHistoryID) {
        this.realmSet$historyID(toHistoryID);
    }

    public final String getKey() {
        return this.realmGet$key();
    }

    public final void setKey(String toKey) {
        this.realmSet$key(toKey);
    }

    public final Date getMessageTime() {
        return this.realmGet$messageTime();
    }

    public final void setMessageTime(Date toMessageTime) {
        this.realmSet$messageTime(toMessageTime);
    }

    public final int getMessageType() {
        return this.realmGet$messageType();
    }

    public final void setMessageType(int toMessageType) {
        this.realmSet$messageType(toMessageType);
    }

    public final String getContent() {
        return this.realmGet$content();
    }

    public final void setContent(String toContent) {
        this.realmSet$content(toContent);
    }

    public final int getSex() {
        return this.realmGet$sex();
    }

    public final void setSex(int toSex) {
        this.realmSet$sex(toSex);
    }

    public final boolean isUnread() {
        return this.realmGet$isUnread();
    }

    public final void setUnread(boolean toIsUnread) {
        this.realmSet$isUnread(toIsUnread);
    }

    public final boolean isPlaying() {
        return this.realmGet$isPlaying();
    }

    public final void setPlaying(boolean toIsPlaying) {
        this.realmSet$isPlaying(toIsPlaying);
    }

    // Realm
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public String realmGet$key() {
        return this.key;
    }

    @Override
    public void realmSet$charID(Integer charID) {
        this.charID = charID;
    }

    @Override
    public Integer realmGet$charID() {
        return this.charID;
    }

    @Override
    public void realmSet$historyID(Integer historyID) {
        this.historyID = historyID;
    }

    @Override
    public Integer realmGet$historyID() {
        return this.historyID;
    }

    @Override
    public void realmSet$messageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    @Override
    public Date realmGet$messageTime() {
        return this.messageTime;
    }

    @Override
    public void realmSet$messageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public int realmGet$messageType() {
        return this.messageType;
    }

    @Override
    public void realmSet$content(String content) {
        this.content = content;
    }

    @Override
    public String realmGet$content() {
        return this.content;
    }

    @Override
    public void realmSet$sex(int sex) {
        this.sex = sex;
    }

    @Override
    public int realmGet$sex() {
        return this.sex;
    }

    @Override
    public void realmSet$isUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    @Override
    public boolean realmGet$isUnread() {
        return this.isUnread;
    }

    @Override
    public void realmSet$isPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    @Override
    public boolean realmGet$isPlaying() {
        return this.isPlaying;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * This constructor exists only to build the static Companion instance with a marker
         * argument; it ignores the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTAG() {
            return HelpHistory.TAG;
        }

        /**
         * Computes max("historyID") over this character's records, so gaps do not matter: stored
         * IDs 1, 2 and 5 give 5, and the next record gets 6.
         */
        public final int getLastID(final Realm realm, final int charID) {
            final Number maxHistoryID = realm.where(HelpHistory.class).equalTo("charID", Integer.valueOf(charID)).findAll().max("historyID");
            // max returns null when the character has no records; mapping that to 0 makes the
            // first record's ID 1.
            return maxHistoryID == null ? 0 : maxHistoryID.intValue();
        }

        public final HelpHistory createInstance(final Integer charID, final Integer historyID) {
            // Both IDs are needed to build the key, so a null for either gives a null result;
            // every caller in this class checks for that.
            if (charID != null && historyID != null) {
                String key = String.valueOf(charID) + '-' + historyID;

                // Returns an unmanaged object holding only the key and the two IDs; callers copy
                // it into Realm and then set the remaining fields on the managed copy.
                return new HelpHistory(key, charID, historyID, null, null, Constants.MessageType.Message.getValue(), Sex.Male.getRawValue(), 120, null);
            }
            return null;
        }

        public final void addAnswer(final int charID, final String answer) {
            // The Realm instance is opened here and closed right after the synchronous
            // executeTransaction returns, so the caller needs no Realm of its own.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm it) {
                    // The next ID is read inside the same transaction that inserts the record, so
                    // the query and the insert see the same data.
                    final HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(getLastID(it, charID) + 1));
                    if (helpHistory != null) {
                        // Unlike the other helpers, this uses copyToRealm, which rejects an
                        // existing primary key instead of overwriting it. The fields are then set
                        // on the returned managed record, because changes to the unmanaged
                        // helpHistory after the copy would not be saved.
                        final HelpHistory record = it.copyToRealm(helpHistory);
                        record.setSex(User.Companion.sexRawValue());

                        // Date(long) takes milliseconds since the epoch, so getCurrentTime() is used as
                        // such a value.
                        record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                        // Only this helper stores the Answer type; the receive helpers store
                        // Image, Message or Sound.
                        record.setMessageType(Constants.MessageType.Answer.getValue());
                        record.setContent(answer);
                    }
                }
            });
            realm.close();

        }

        /**
         * Writes up to three kinds of record in a fixed order (image, then each text piece, then
         * sound), each in a separate transaction, so the IDs follow that order. A failure partway
         * keeps the records already written.
         */
        public final void addReceive(final int charID, final HelpMessage message) {
            Log.d(Companion.getTAG(), "addReceive");
            String image = message.getImage();
            if (image != null) {
                HelpHistory.Companion.createReceiveHistory(charID, message, Constants.MessageType.Image);
            }

            String heyKunMessage = message.getMessage();
            if (heyKunMessage != null) {
                List<String[]> messageArray = HelpHistory.Companion.tagSeparate(heyKunMessage);
                Log.d(Companion.getTAG(), "messageArray " + messageArray);
                for (String[] array : messageArray) {
                    // Entries with fewer than two elements, or with a tag type other than "text",
                    // are skipped and produce no record.
                    if (array.length >= 2) {
                        String type = array[0];
                        if ("text".equals(type)) {
                            // The message ID is passed as historyID, but the stored ID is computed
                            // inside createReceiveHistoryMessageOnly from getLastID + 1.
                            HelpHistory.Companion.createReceiveHistoryMessageOnly(charID, message.getMessageID().intValue(), array[1]);
                        }
                    }
                }
            }

            String sound = message.getSound();
            if (sound != null) {
                HelpHistory.Companion.createReceiveHistory(charID, message, Constants.MessageType.Sound);
            }

        }

        /**
         * Opens no transaction and does not close the Realm; because copyToRealmOrUpdate needs an
         * active write transaction, the caller must already be inside one on the given realm.
         */
        public final void addReceiveTransaction(final Realm realm, final int charID, final HelpMessage message) {
            Log.d(Companion.getTAG(), "addReceive");

            // The base ID is read once and pre-incremented for each record, so the IDs run in
            // sequence: with last ID 3, an image, two text pieces and a sound get 4, 5, 6 and 7.
            int baseID = getLastID(realm, charID);
            String image = message.getImage();
            if (image != null) {
                HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(++baseID));
                // A null here ends the whole method and skips the text and sound parts, whereas
                // the later branches skip only their own record.
                if (helpHistory == null) {
                    return;
                }
                // Overwrites any existing record whose key matches, then sets the remaining fields
                // on the managed copy it returns.
                final HelpHistory record = realm.copyToRealmOrUpdate(helpHistory);
                record.setSex(User.Companion.sexRawValue());
                record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                record.setMessageType(Constants.MessageType.Image.getValue());
                record.setContent(message.getImage());

                Log.d(Companion.getTAG(), "[addReceive] IMAGE, ID:" + record.getKey() + ", size" + message.getImage().length() + '(' + message.getImage() + ')');
            }

            String heyKunMessage = message.getMessage();
            if (heyKunMessage != null) {
                List<String[]> messageArray = HelpHistory.Companion.tagSeparate(heyKunMessage);
                Log.d(Companion.getTAG(), "[addReceive] messageArray " + messageArray);
                for (String[] array : messageArray) {
                    if (array.length >= 2) {
                        String type = array[0];
                        if ("text".equals(type)) {
                            HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(++baseID));
                            if (helpHistory != null) {
                                final HelpHistory record = realm.copyToRealmOrUpdate(helpHistory);
                                record.setSex(User.Companion.sexRawValue());

                                record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                                record.setMessageType(Constants.MessageType.Message.getValue());
                                record.setContent(array[1]);

                                Log.d(Companion.getTAG(), "[addReceive] TEXT, ID:" + record.getKey() + ", " + array[1]);
                            }
                        }
                    }
                }
            }

            String sound = message.getSound();
            if (sound != null) {
                HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(++baseID));
                if (helpHistory != null) {
                    final HelpHistory record = realm.copyToRealmOrUpdate(helpHistory);
                    record.setSex(User.Companion.sexRawValue());
                    record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                    record.setMessageType(Constants.MessageType.Sound.getValue());
                    record.setContent(message.getSound());
                    Log.d(Companion.getTAG(), "[addReceive] SOUND, ID:" + record.getKey() + ", size" + message.getSound().length() + '(' + message.getSound() + ')');
                }
            }

        }

        /**
         * Stores one record whose type comes from the argument and whose content is read from the
         * message field that matches that type.
         */
        public final void createReceiveHistory(final int charID, final HelpMessage message, final Constants.MessageType type) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm it) {
                    HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(getLastID(it, charID) + 1));
                    if (helpHistory != null) {
                        HelpHistory record = it.copyToRealmOrUpdate(helpHistory);
                        record.setSex(User.Companion.sexRawValue());
                        record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                        record.setMessageType(type.getValue());
                        // Any type other than Message, Image or Sound, such as Answer, matches no
                        // case and leaves content null while still saving the type.
                        switch (type) {
                            case Message:
                                record.setContent(message.getMessage());
                                break;
                            case Image:
                                record.setContent(message.getImage());
                                break;
                            case Sound:
                                record.setContent(message.getSound());
                        }

                    }
                }
            });
            realm.close();

        }

        public final void createReceiveHistoryMessageOnly(final int charID, final int historyID, final String messageText) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm it) {
                    // The historyID parameter is not used here; the stored ID is the character's
                    // current maximum plus one, read inside this transaction.
                    HelpHistory helpHistory = HelpHistory.Companion.createInstance(Integer.valueOf(charID), Integer.valueOf(getLastID(it, charID) + 1));
                    if (helpHistory != null) {
                        HelpHistory record = it.copyToRealmOrUpdate(helpHistory);
                        record.setSex(User.Companion.sexRawValue());
                        record.setMessageTime(new Date(LevelUtils.Companion.getCurrentTime()));
                        record.setMessageType(Constants.MessageType.Message.getValue());
                        record.setContent(messageText);
                    }
                }
            });
            realm.close();

        }

        /**
         * Removes every record for this character in one transaction; afterwards getLastID returns
         * 0, so that character's numbering starts again at 1.
         */
        public final void deleteByCharID(final int charID) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public final void execute(Realm it) {
                    it.where(HelpHistory.class).equalTo("charID", Integer.valueOf(charID)).findAll().deleteAllFromRealm();

                }
            });
            realm.close();

        }

        /**
         * Splitting is delegated to LevelUtils.parseText; callers read element 0 of each entry as the
         * tag type and element 1 as its text.
         */
        public final List<String[]> tagSeparate(final String targetText) {
            return LevelUtils.Companion.parseText(targetText);
        }
    }
}

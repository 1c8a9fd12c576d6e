/*
 * Stores one chat message of a help character as a Realm record, with up to three answer choices,
 * and works out which message follows each answer. Each choice carries its text, a point change, a
 * flag name, a normal next message ID, an alternate next ID and an interval. The static methods
 * hand off to the single Companion instance, which builds keys of the form charID-messageID,
 * queries the default Realm instance, and imports a MessageSet in one transaction by inserting or
 * updating records by key. When a message has a flag or point condition, the answer lookups use
 * its alternate next IDs instead of the normal ones. Every field is read and written through
 * realmGet$/realmSet$ methods, and the public getters and setters call those too.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Log;

import io.realm.HelpMessageRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;

/**
 * Realm-persisted model; the realmGet$/realmSet$ pairs implement the generated proxy interface so
 * a managed proxy subclass can override them to read and write the database directly.
 */
public class HelpMessage extends RealmObject implements HelpMessageRealmProxyInterface {
    /**
     * Log tag shared by the instance methods and by Companion's queries and answer lookups.
     */
    public static final String TAG = "HelpMessage";
    /**
     * Single holder of the static logic; every public static method below only forwards to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * Returns null when character is null; otherwise returns an unmanaged message that still has
     * to be copied into a Realm to be stored.
     */
    public static final HelpMessage createInstance(HelpCharacter character, String key, int messageID) {
        return HelpMessage.Companion.createInstance(character, key, messageID);
    }

    /**
     * Builds the answer from the normal next IDs of the given message only, with no flag or point
     * check.
     */
    public static final HelpMessage.AnswerInfo getAnswerInfo(HelpMessage message, Constants.Stage number) {
        return Companion.getAnswerInfo(message, number);
    }

    /**
     * Opens and closes the default Realm for this one query; returns null when no matching message
     * exists.
     */
    public static final HelpMessage getFirstMessageCharacter(int charID) {
        return Companion.getFirstMessageCharacter(charID);
    }

    /**
     * Returns null when no message with both IDs exists or the match has deleteFlag true.
     */
    public static final HelpMessage getMessageByID(int messageID, int charID) {
        return Companion.getMessageByID(messageID, charID);
    }

    /**
     * Runs the whole import in a single Realm transaction.
     */
    public static final void saveWithJSON(MessageSet messageSet) {
        Companion.saveWithJSON(messageSet);
    }

    /**
     * Lookup key for imports; for example, character 3 with message 12 gives "3-12".
     */
    private String key;         //key(@charID-@messageID)
    private Integer charID;
    private Integer messageID;
    private HelpCharacter character;

    private String message;
    private String image;
    private String sound;      //音声

    private String answer1;     //回答選択肢1
    private String answer2;
    private String answer3;
    /**
     * A null point counts as 0 when an AnswerInfo is built.
     */
    private Integer point1;     //選択時の加算/減算ポイント
    private Integer point2;
    private Integer point3;

    private String answer1Flag; //選択時のフラグ記録
    private String answer2Flag;
    private String answer3Flag;
    /**
     * Name of a talk flag; when it is non-null and TalkFlag reports it set, the alternate next IDs
     * nextChange1..3 are used.
     */
    private String nextChangeFlag;

    /**
     * Threshold checked only when nextChangeFlag is null; the alternate IDs are used when the
     * caller's point is strictly greater than it.
     */
    private Integer nextChangePoint;

    private Integer next1;         //回答選択時の次メッセージID
    private Integer next2;
    private Integer next3;
    /**
     * Alternate next IDs; they are unboxed when the alternate branch is chosen, so the chosen slot
     * must be non-null then.
     */
    private Integer nextChange1;
    private Integer nextChange2;
    private Integer nextChange3;

    /**
     * Copied into AnswerInfo as-is, so null stays null.
     */
    private Integer interval1;     //次のメッセージを表示するタイミング
    private Integer interval2;
    private Integer interval3;

    /**
     * getFirstMessageCharacter matches on this being true.
     */
    private Boolean firstFlag;     //キャラクターの最初のメッセージか
    private Boolean endingFlag;
    /**
     * Both queries keep only records where this is false; an import sets it true unless the source
     * value is exactly 0.
     */
    private Boolean deleteFlag;     //活性非活性

    /**
     * Filled from message_appear_flag on import; nothing in this class reads it.
     */
    private String appearFlag;   //メッセージ表示フラグ名
    private Boolean clockOffFlag;
    private Date created;
    private Date modified;

    /**
     * Realm needs a public no-argument constructor; it calls the full constructor with every field
     * null.
     */
    public HelpMessage() {
        this(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null,
                null, null, null, null);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * After the first four, the parameters come in alphabetical order rather than in field order,
     * so callers passing them by position must follow this exact order.
     */
    public HelpMessage(String key, Integer charID, Integer messageID, HelpCharacter character, String answer1, String answer1Flag,
                       String answer2, String answer2Flag, String answer3, String answer3Flag, String appearFlag, Boolean clockOffFlag, Date created, Boolean deleteFlag, Boolean endingFlag,
                       Boolean firstFlag, String image, Integer interval1, Integer interval2, Integer interval3, String message, Date modified,
                       Integer next1, Integer next2, Integer next3, Integer nextChange1, Integer nextChange2, Integer nextChange3,
                       String nextChangeFlag, Integer nextChangePoint, Integer point1, Integer point2, Integer point3, String sound) {
        // Runs before the realmSet$ calls below, which dispatch to the proxy's overrides when this
        // object is a Realm proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Fields are set through realmSet$ rather than by direct assignment so that a proxy
        // subclass receives the values through its overrides.
        realmSet$key(key);
        realmSet$charID(charID);
        realmSet$messageID(messageID);
        realmSet$character(character);
        realmSet$answer1(answer1);
        realmSet$answer1Flag(answer1Flag);
        realmSet$answer2(answer2);
        realmSet$answer2Flag(answer2Flag);
        realmSet$answer3(answer3);
        realmSet$answer3Flag(answer3Flag);
        realmSet$appearFlag(appearFlag);
        realmSet$clockOffFlag(clockOffFlag);
        realmSet$created(created);
        realmSet$deleteFlag(deleteFlag);
        realmSet$endingFlag(endingFlag);
        realmSet$firstFlag(firstFlag);
        realmSet$image(image);
        realmSet$interval1(interval1);
        realmSet$interval2(interval2);
        realmSet$interval3(interval3);
        realmSet$message(message);
        realmSet$modified(modified);
        realmSet$next1(next1);
        realmSet$next2(next2);
        realmSet$next3(next3);
        realmSet$nextChange1(nextChange1);
        realmSet$nextChange2(nextChange2);
        realmSet$nextChange3(nextChange3);
        realmSet$nextChangeFlag(nextChangeFlag);
        realmSet$nextChangePoint(nextChangePoint);
        realmSet$point1(point1);
        realmSet$point2(point2);
        realmSet$point3(point3);
        realmSet$sound(sound);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e) so the compiler
        // sees that branch end.
        throw (T) thrown;
    }

    /**
     * Holds one resolved answer choice: the next message ID, the point change, the answer text and
     * an optional interval.
     */
    public static class AnswerInfo {

        /**
         * Primitive, so the Integer it came from was unboxed while this was built.
         */
        private int next;

        private int point;
        private String answer;
        /**
         * Null when the message had no interval for that choice.
         */
        private Integer interval;

        public AnswerInfo(int next, int point, String answer, Integer interval) {
            this.next = next;

            this.point = point;
            this.answer = answer;
            this.interval = interval;
        }

        public final String getAnswer() {
            return this.answer;
        }

        public final Integer getInterval() {
            return this.interval;
        }

        public final int getNext() {
            return this.next;
        }

        public final int getPoint() {
            return this.point;
        }

        public final void setAnswer(String answer) {
            this.answer = answer;
        }

        public final void setInterval(Integer interval) {
            this.interval = interval;
        }

        public final void setNext(int next) {
            this.next = next;
        }

        public final void setPoint(int point) {
            this.point = point;
        }
    }

    /**
     * Every public getter reads through realmGet$, so a managed proxy returns the stored value and
     * not the plain Java field.
     */
    public final String getAnswer1() {
        return realmGet$answer1();
    }

    public final String getAnswer1Flag() {
        return realmGet$answer1Flag();
    }

    public final String getAnswer2() {
        return realmGet$answer2();
    }

    public final String getAnswer2Flag() {
        return realmGet$answer2Flag();
    }

    public final String getAnswer3() {
        return realmGet$answer3();
    }

    public final String getAnswer3Flag() {
        return realmGet$answer3Flag();
    }

    /**
     * Builds the answer from this message's alternate next ID for the chosen slot; the point
     * defaults to 0, and the answer text and interval come from the same slot. Example: Stage Two
     * with point2 null and nextChange2 15 gives AnswerInfo(15, 0, answer2, interval2).
     */
    public final HelpMessage.AnswerInfo getAnswerChangeInfo(Constants.Stage number) {
        int point;
        switch(number) {
            case One:
                point = this.realmGet$point1() != null?(this.realmGet$point1()).intValue():0;
                return new HelpMessage.AnswerInfo((this.realmGet$nextChange1()).intValue(), point, this.realmGet$answer1(), this.realmGet$interval1());
            case Two:
                point = this.realmGet$point2() != null?(this.realmGet$point2()).intValue():0;
                return new HelpMessage.AnswerInfo((this.realmGet$nextChange2()).intValue(), point, this.realmGet$answer2(), this.realmGet$interval2());
            case Three:
                point = this.realmGet$point3() != null?(this.realmGet$point3()).intValue():0;
                return new HelpMessage.AnswerInfo((this.realmGet$nextChange3()).intValue(), point, this.realmGet$answer3(), this.realmGet$interval3());
            default:
                // Any Stage value other than the three handled ends in
                // NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Uses this message's alternate IDs only when nextChangeFlag is non-null and set; otherwise it
     * takes the normal next IDs of the message argument, which need not be this one.
     */
    public final HelpMessage.AnswerInfo getAnswerInfoWithChange(HelpMessage message, Constants.Stage number) {
        boolean changeThis = this.realmGet$nextChangeFlag() != null && TalkFlag.Companion.flagGet(this.realmGet$nextChangeFlag());
        return changeThis?this.getAnswerChangeInfo(number):Companion.getAnswerInfo(message, number);
    }

    /**
     * The flag takes precedence over the point: if nextChangeFlag is non-null its state alone
     * decides and the point is ignored. Only when the flag is null is the point compared,
     * strictly. Example: with nextChangePoint 10, a point of 10 keeps the normal route and 11
     * switches to the alternate one; if both are null, the normal route is used.
     */
    public final HelpMessage.AnswerInfo getAnswerInfoWithChangeFlagAndPoint(HelpMessage message, Constants.Stage number, int point) {
        // Logs the two inputs that decide which route is used.
        Log.d(TAG, "flag: " + this.realmGet$nextChangeFlag() + " ; point " + this.realmGet$nextChangePoint());

        boolean changeThis = this.realmGet$nextChangeFlag() != null?TalkFlag.Companion.flagGet(this.realmGet$nextChangeFlag()):(this.realmGet$nextChangePoint() != null?point > (this.realmGet$nextChangePoint()).intValue():false);

        return changeThis?this.getAnswerChangeInfo(number):Companion.getAnswerInfo(message, number);
    }

    public final String getAppearFlag() {
        return realmGet$appearFlag();
    }

    public final Integer getCharID() {
        return realmGet$charID();
    }

    public final HelpCharacter getCharacter() {
        return realmGet$character();
    }

    public final Boolean getClockOffFlag() {
        return realmGet$clockOffFlag();
    }

    public final Date getCreated() {
        return realmGet$created();
    }

    public final Boolean getDeleteFlag() {
        return realmGet$deleteFlag();
    }

    public final Boolean getEndingFlag() {
        return realmGet$endingFlag();
    }

    public final Boolean getFirstFlag() {
        return realmGet$firstFlag();
    }

    public final String getImage() {
        return realmGet$image();
    }

    public final Integer getInterval1() {
        return realmGet$interval1();
    }

    public final Integer getInterval2() {
        return realmGet$interval2();
    }

    public final Integer getInterval3() {
        return realmGet$interval3();
    }

    public final String getKey() {
        return realmGet$key();
    }

    /**
     * Produces a short preview of the message. Text messages are parsed by LevelUtils.parseText
     * into String[] tags, and the last tag of the form ["text", value] wins; the result is "" if
     * there is none. A message without text returns a fixed notice for an image ("sent an image"),
     * or else for a sound ("sent a voice"). A message with none of the three throws a checked
     * Exception ("invalid message data") that is not declared.
     */
    public final String getLastMessage() {
        if(this.realmGet$message() != null) {
            String lastText = "";
            Iterator<String[]> iterator = LevelUtils.Companion.parseText(this.realmGet$message()).iterator();

            while(iterator.hasNext()) {
                String[] tag = iterator.next();
                // The length check keeps short tags from causing an index error; later matches
                // overwrite earlier ones, so only the final text segment is returned.
                if(tag.length >= 2 && "text".equals(tag[0]) && tag[1] != null) {
                    lastText = tag[1];
                }
            }

            // Text takes precedence: a message with text returns here even if it also has an image
            // or sound.
            return lastText;
        } else if(this.realmGet$image() != null) {
            return "画像を送信しました";
        } else if(this.realmGet$sound() != null) {
            return "音声を送信しました";
        } else {
            throw rethrow(new Exception("不正なメッセージデータです"));
        }
    }

    public final String getMessage() {
        return realmGet$message();
    }

    public final Integer getMessageID() {
        return realmGet$messageID();
    }

    public final Date getModified() {
        return realmGet$modified();
    }

    public final Integer getNext1() {
        return realmGet$next1();
    }

    public final Integer getNext2() {
        return realmGet$next2();
    }

    public final Integer getNext3() {
        return realmGet$next3();
    }

    public final Integer getNextChange1() {
        return realmGet$nextChange1();
    }

    public final Integer getNextChange2() {
        return realmGet$nextChange2();
    }

    public final Integer getNextChange3() {
        return realmGet$nextChange3();
    }

    public final String getNextChangeFlag() {
        return realmGet$nextChangeFlag();
    }

    public final Integer getNextChangePoint() {
        return realmGet$nextChangePoint();
    }

    public final Integer getPoint1() {
        return realmGet$point1();
    }

    public final Integer getPoint2() {
        return realmGet$point2();
    }

    public final Integer getPoint3() {
        return realmGet$point3();
    }

    public final String getSound() {
        return realmGet$sound();
    }

    @Override
    public String realmGet$answer1() {
        return this.answer1;
    }

    @Override
    public String realmGet$answer1Flag() {
        return this.answer1Flag;
    }

    @Override
    public String realmGet$answer2() {
        return this.answer2;
    }

    @Override
    public String realmGet$answer2Flag() {
        return this.answer2Flag;
    }

    @Override
    public String realmGet$answer3() {
        return this.answer3;
    }

    @Override
    public String realmGet$answer3Flag() {
        return this.answer3Flag;
    }

    @Override
    public String realmGet$appearFlag() {
        return this.appearFlag;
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
    public Boolean realmGet$clockOffFlag() {
        return this.clockOffFlag;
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
    public Boolean realmGet$endingFlag() {
        return this.endingFlag;
    }

    @Override
    public Boolean realmGet$firstFlag() {
        return this.firstFlag;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public Integer realmGet$interval1() {
        return this.interval1;
    }

    @Override
    public Integer realmGet$interval2() {
        return this.interval2;
    }

    @Override
    public Integer realmGet$interval3() {
        return this.interval3;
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
    public Integer realmGet$messageID() {
        return this.messageID;
    }

    @Override
    public Date realmGet$modified() {
        return this.modified;
    }

    @Override
    public Integer realmGet$next1() {
        return this.next1;
    }

    @Override
    public Integer realmGet$next2() {
        return this.next2;
    }

    @Override
    public Integer realmGet$next3() {
        return this.next3;
    }

    @Override
    public Integer realmGet$nextChange1() {
        return this.nextChange1;
    }

    @Override
    public Integer realmGet$nextChange2() {
        return this.nextChange2;
    }

    @Override
    public Integer realmGet$nextChange3() {
        return this.nextChange3;
    }

    @Override
    public String realmGet$nextChangeFlag() {
        return this.nextChangeFlag;
    }

    @Override
    public Integer realmGet$nextChangePoint() {
        return this.nextChangePoint;
    }

    @Override
    public Integer realmGet$point1() {
        return this.point1;
    }

    @Override
    public Integer realmGet$point2() {
        return this.point2;
    }

    @Override
    public Integer realmGet$point3() {
        return this.point3;
    }

    @Override
    public String realmGet$sound() {
        return this.sound;
    }

    @Override
    public void realmSet$answer1(String answer1) {
        this.answer1 = answer1;
    }

    @Override
    public void realmSet$answer1Flag(String answer1Flag) {
        this.answer1Flag = answer1Flag;
    }

    @Override
    public void realmSet$answer2(String answer2) {
        this.answer2 = answer2;
    }

    @Override
    public void realmSet$answer2Flag(String answer2Flag) {
        this.answer2Flag = answer2Flag;
    }

    @Override
    public void realmSet$answer3(String answer3) {
        this.answer3 = answer3;
    }

    @Override
    public void realmSet$answer3Flag(String answer3Flag) {
        this.answer3Flag = answer3Flag;
    }

    @Override
    public void realmSet$appearFlag(String appearFlag) {
        this.appearFlag = appearFlag;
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
    public void realmSet$clockOffFlag(Boolean clockOffFlag) {
        this.clockOffFlag = clockOffFlag;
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
    public void realmSet$endingFlag(Boolean endingFlag) {
        this.endingFlag = endingFlag;
    }

    @Override
    public void realmSet$firstFlag(Boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$interval1(Integer interval1) {
        this.interval1 = interval1;
    }

    @Override
    public void realmSet$interval2(Integer interval2) {
        this.interval2 = interval2;
    }

    @Override
    public void realmSet$interval3(Integer interval3) {
        this.interval3 = interval3;
    }

    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$messageID(Integer messageID) {
        this.messageID = messageID;
    }

    @Override
    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$next1(Integer next1) {
        this.next1 = next1;
    }

    @Override
    public void realmSet$next2(Integer next2) {
        this.next2 = next2;
    }

    @Override
    public void realmSet$next3(Integer next3) {
        this.next3 = next3;
    }

    @Override
    public void realmSet$nextChange1(Integer nextChange1) {
        this.nextChange1 = nextChange1;
    }

    @Override
    public void realmSet$nextChange2(Integer nextChange2) {
        this.nextChange2 = nextChange2;
    }

    @Override
    public void realmSet$nextChange3(Integer nextChange3) {
        this.nextChange3 = nextChange3;
    }

    @Override
    public void realmSet$nextChangeFlag(String nextChangeFlag) {
        this.nextChangeFlag = nextChangeFlag;
    }

    @Override
    public void realmSet$nextChangePoint(Integer nextChangePoint) {
        this.nextChangePoint = nextChangePoint;
    }

    @Override
    public void realmSet$point1(Integer point1) {
        this.point1 = point1;
    }

    @Override
    public void realmSet$point2(Integer point2) {
        this.point2 = point2;
    }

    @Override
    public void realmSet$point3(Integer point3) {
        this.point3 = point3;
    }

    @Override
    public void realmSet$sound(String sound) {
        this.sound = sound;
    }

    public final void setAnswer1(String answer1) {
        this.realmSet$answer1(answer1);
    }

    public final void setAnswer1Flag(String answer1Flag) {
        this.realmSet$answer1Flag(answer1Flag);
    }

    public final void setAnswer2(String answer2) {
        this.realmSet$answer2(answer2);
    }

    public final void setAnswer2Flag(String answer2Flag) {
        this.realmSet$answer2Flag(answer2Flag);
    }

    public final void setAnswer3(String answer3) {
        this.realmSet$answer3(answer3);
    }

    public final void setAnswer3Flag(String answer3Flag) {
        this.realmSet$answer3Flag(answer3Flag);
    }

    public final void setAppearFlag(String appearFlag) {
        this.realmSet$appearFlag(appearFlag);
    }

    public final void setCharID(Integer charID) {
        this.realmSet$charID(charID);
    }

    public final void setCharacter(HelpCharacter character) {
        this.realmSet$character(character);
    }

    public final void setClockOffFlag(Boolean clockOffFlag) {
        this.realmSet$clockOffFlag(clockOffFlag);
    }

    public final void setCreated(Date created) {
        this.realmSet$created(created);
    }

    public final void setDeleteFlag(Boolean deleteFlag) {
        this.realmSet$deleteFlag(deleteFlag);
    }

    public final void setEndingFlag(Boolean endingFlag) {
        this.realmSet$endingFlag(endingFlag);
    }

    public final void setFirstFlag(Boolean firstFlag) {
        this.realmSet$firstFlag(firstFlag);
    }

    public final void setImage(String image) {
        this.realmSet$image(image);
    }

    public final void setInterval1(Integer interval1) {
        this.realmSet$interval1(interval1);
    }

    public final void setInterval2(Integer interval2) {
        this.realmSet$interval2(interval2);
    }

    public final void setInterval3(Integer interval3) {
        this.realmSet$interval3(interval3);
    }

    public final void setKey(String key) {
        this.realmSet$key(key);
    }

    public final void setMessage(String message) {
        this.realmSet$message(message);
    }

    public final void setMessageID(Integer messageID) {
        this.realmSet$messageID(messageID);
    }

    public final void setModified(Date modified) {
        this.realmSet$modified(modified);
    }

    public final void setNext1(Integer next1) {
        this.realmSet$next1(next1);
    }

    public final void setNext2(Integer next2) {
        this.realmSet$next2(next2);
    }

    public final void setNext3(Integer next3) {
        this.realmSet$next3(next3);
    }

    public final void setNextChange1(Integer nextChange1) {
        this.realmSet$nextChange1(nextChange1);
    }

    public final void setNextChange2(Integer nextChange2) {
        this.realmSet$nextChange2(nextChange2);
    }

    public final void setNextChange3(Integer nextChange3) {
        this.realmSet$nextChange3(nextChange3);
    }

    public final void setNextChangeFlag(String nextChangeFlag) {
        this.realmSet$nextChangeFlag(nextChangeFlag);
    }

    public final void setNextChangePoint(Integer nextChangePoint) {
        this.realmSet$nextChangePoint(nextChangePoint);
    }

    public final void setPoint1(Integer point1) {
        this.realmSet$point1(point1);
    }

    public final void setPoint2(Integer point2) {
        this.realmSet$point2(point2);
    }

    public final void setPoint3(Integer point3) {
        this.realmSet$point3(point3);
    }

    public final void setSound(String sound) {
        this.realmSet$sound(sound);
    }

    /**
     * Private constructor, so the instance in HelpMessage.Companion is the only one.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Joins the two IDs with a hyphen; for example, (3, 12) gives "3-12". This must stay in
         * step with the keys already stored, because imports find existing records by this string.
         */
        final String getKey(int charID, int messageID) {
            return String.valueOf(charID) + "-" + String.valueOf(messageID);
        }

        /**
         * charID is taken from the character rather than from a parameter, and the key is stored
         * as given without being checked against getKey.
         */
        public final HelpMessage createInstance(HelpCharacter character, String key, int messageID) {
            if(character == null) {
                return null;
            } else {
                // The constructor receives null for character; the setter on the next line
                // attaches it.
                HelpMessage message = new HelpMessage(key, character.getCharID(), Integer.valueOf(messageID), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                message.setCharacter(character);
                return message;
            }
        }

        /**
         * Uses the given message's normal next IDs, which are unboxed, so the chosen nextN must be
         * non-null. The point defaults to 0 and the interval stays null when absent. Example:
         * Stage One with point1 -2, next1 7 and interval1 null gives AnswerInfo(7, -2, answer1,
         * null).
         */
        public final HelpMessage.AnswerInfo getAnswerInfo(HelpMessage message, Constants.Stage number) {
            Log.d(HelpMessage.TAG, "getAnswerInfo");
            Integer interval = null;
            int next;
            int point = 0;
            String answer;
            switch(number) {
                case One:
                    if(message.getPoint1() != null) {
                        point = message.getPoint1().intValue();
                    }

                    next = message.getNext1().intValue();
                    answer = message.getAnswer1();

                    if(message.getInterval1() != null) {
                        interval = message.getInterval1();
                    }
                    break;
                case Two:
                    if(message.getPoint2() != null) {
                        point = message.getPoint2().intValue();
                    }

                    next = message.getNext2().intValue();
                    answer = message.getAnswer2();

                    if(message.getInterval2() != null) {
                        interval = message.getInterval2();
                    }
                    break;
                case Three:
                    if(message.getPoint3() != null) {
                        point = message.getPoint3().intValue();
                    }

                    next = message.getNext3().intValue();
                    answer = message.getAnswer3();

                    if(message.getInterval3() != null) {
                        interval = message.getInterval3();
                    }
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return new HelpMessage.AnswerInfo(next, point, answer, interval);
        }

        /**
         * Finds a character's starting message: the first record with that charID, firstFlag true
         * and deleteFlag false, or null if there is none. The Realm it opens is closed before the
         * result is returned.
         */
        public final HelpMessage getFirstMessageCharacter(int charID) {
            Realm realm = Realm.getDefaultInstance();
            Throwable error = null;

            HelpMessage result;
            try {
                HelpMessage message = realm.where(HelpMessage.class).equalTo("charID", Integer.valueOf(charID)).and().equalTo("firstFlag", Boolean.valueOf(true)).and().equalTo("deleteFlag", Boolean.valueOf(false)).findFirst();
                Log.d(HelpMessage.TAG, new StringBuilder().append("message ").append(message != null?message.getCharID():null).toString());
                result = message;
            } catch (Throwable e) {
                // The error is recorded so closeFinally can attach a failure during close to it as
                // a suppressed exception instead of hiding it.
                error = e;
                throw e;
            } finally {
                // Closes the Realm on both the normal and the failing path.
                CloseableKt.closeFinally(realm, error);
            }

            return result;
        }

        /**
         * Same pattern as getFirstMessageCharacter, but matches on messageID and charID together
         * with deleteFlag false.
         */
        public final HelpMessage getMessageByID(int messageID, int charID) {
            Realm realm = Realm.getDefaultInstance();
            Throwable error = null;

            HelpMessage result;
            try {
                HelpMessage message = realm.where(HelpMessage.class).equalTo("messageID", Integer.valueOf(messageID)).and().equalTo("charID", Integer.valueOf(charID)).and().equalTo("deleteFlag", Boolean.valueOf(false)).findFirst();
                // Both values are null when nothing matched; the %d format then prints "null"
                // rather than failing.
                Object[] args = new Object[]{message != null ? message.getMessageID() : null, message != null ? message.getCharID() : null};
                Log.d(HelpMessage.TAG, String.format("message %d %d", Arrays.copyOf(args, args.length)));
                result = message;
            } catch (Throwable e) {
                error = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(realm, error);
            }

            return result;
        }

        /**
         * Imports every Message in the set inside one transaction. A record is found by its key,
         * or created when the key is missing and the character is already stored, and then every
         * field is overwritten from the source, nulls included. Messages with no character_id or
         * id are skipped, as are new ones whose character is not stored.
         */
        public final void saveWithJSON(final MessageSet messageSet) {
            Realm realm = Realm.getDefaultInstance();
            Realm.Transaction transaction = new Realm.Transaction() {
                @Override
                public final void execute(Realm it) {
                    Iterator<Message> iterator = messageSet.getMessages().iterator();

                    while(iterator.hasNext()) {
                        Message message = iterator.next();
                        // Both IDs are needed to build the key, so a message missing either one is
                        // ignored without notice.
                        if(message.getCharacter_id() != null && message.getId() != null) {
                            int id = message.getId().intValue();

                            String value = HelpMessage.Companion.getKey(message.getCharacter_id().intValue(), id);
                            // Looks up an existing record, for example key "3-12" for character 3
                            // and message 12.
                            HelpMessage helpMessage = it.where(HelpMessage.class).equalTo("key", value).findFirst();
                            if (helpMessage == null) {
                                HelpCharacter character = it.where(HelpCharacter.class).equalTo("charID", message.getCharacter_id()).findFirst();
                                HelpMessage newMessage = HelpMessage.Companion.createInstance(character, value, message.getId().intValue());
                                // createInstance returns null when no HelpCharacter with that
                                // charID exists, so such messages are skipped rather than stored
                                // without a character.
                                if (newMessage == null) {
                                    continue;
                                }
                                // copyToRealm returns the managed copy; the setters below must act
                                // on it, not on newMessage, for the values to be stored.
                                helpMessage = it.copyToRealm(newMessage);
                            }

                            helpMessage.setMessage(message.getMessage());
                            // The variable that held the key is reused here; a numeric image ID is
                            // stored as its decimal string, and a missing one stores null.
                            if (message.getImage_id() != null) {
                                value = String.valueOf(message.getImage_id());
                            } else {
                                value = null;
                            }

                            helpMessage.setImage(value);
                            // The sound ID is converted in the same way as the image ID.
                            if (message.getSound_id() != null) {
                                value = String.valueOf(message.getSound_id());
                            } else {
                                value = null;
                            }

                            helpMessage.setSound(value);
                            helpMessage.setAnswer1(message.getAnswer1());
                            helpMessage.setAnswer2(message.getAnswer2());
                            helpMessage.setAnswer3(message.getAnswer3());
                            helpMessage.setPoint1(message.getAnswer1_point());
                            helpMessage.setPoint2(message.getAnswer2_point());
                            helpMessage.setPoint3(message.getAnswer3_point());
                            helpMessage.setAnswer1Flag(message.getAnswer1_flag());
                            helpMessage.setAnswer2Flag(message.getAnswer2_flag());
                            helpMessage.setAnswer3Flag(message.getAnswer3_flag());
                            // flag_condition and point_condition feed the alternate-route check in
                            // getAnswerInfoWithChangeFlagAndPoint.
                            helpMessage.setNextChangeFlag(message.getFlag_condition());
                            helpMessage.setNextChangePoint(message.getPoint_condition());
                            helpMessage.setNext1(message.getNext1_message_id());
                            helpMessage.setNext2(message.getNext2_message_id());
                            helpMessage.setNext3(message.getNext3_message_id());
                            helpMessage.setNextChange1(message.getNext1_change_message_id());
                            helpMessage.setNextChange2(message.getNext2_change_message_id());
                            helpMessage.setNextChange3(message.getNext3_change_message_id());
                            helpMessage.setInterval1(message.getInterval_time1());
                            helpMessage.setInterval2(message.getInterval_time2());
                            helpMessage.setInterval3(message.getInterval_time3());
                            // Only an exact 0 maps to false; null or any other number maps to
                            // true. Example: init_flag null makes this a first message, and
                            // init_flag 2 does too.
                            Integer flagValue = message.getInit_flag();
                            boolean flag;
                            if (flagValue != null && flagValue.intValue() == 0) {
                                flag = false;
                            } else {
                                flag = true;
                            }

                            helpMessage.setFirstFlag(Boolean.valueOf(flag));
                            flagValue = message.getEnding_flag();
                            if (flagValue != null && flagValue.intValue() == 0) {
                                flag = false;
                            } else {
                                flag = true;
                            }

                            helpMessage.setEndingFlag(Boolean.valueOf(flag));
                            // The same rule applies here, so a message sent without deleted is
                            // stored as deleted and hidden from both queries.
                            flagValue = message.getDeleted();
                            if (flagValue != null && flagValue.intValue() == 0) {
                                flag = false;
                            } else {
                                flag = true;
                            }

                            helpMessage.setDeleteFlag(Boolean.valueOf(flag));
                            helpMessage.setAppearFlag(message.getMessage_appear_flag());
                            // A null clock_off_flag is stored as true, by the same rule.
                            flagValue = message.getClock_off_flag();
                            if (flagValue != null && flagValue.intValue() == 0) {
                                flag = false;
                            } else {
                                flag = true;
                            }

                            helpMessage.setClockOffFlag(Boolean.valueOf(flag));
                            // Dates are parsed with the shared LevelUtils format; a ParseException
                            // is rethrown without being declared, and executeTransaction then
                            // cancels the whole batch.
                            SimpleDateFormat formatter = LevelUtils.getDateFormat();
                            try {
                                helpMessage.setCreated(formatter.parse(message.getCreated()));
                                helpMessage.setModified(formatter.parse(message.getModified()));
                            } catch (ParseException e) {
                                throw rethrow(e);
                            }
                        }
                    }

                }
            };

            // The finally block closes the Realm even when the transaction throws and is rolled
            // back.
            try {
                realm.executeTransaction(transaction);
            } finally {
                realm.close();
            }
        }
    }
}

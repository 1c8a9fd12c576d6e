/*
 * Stores one message row in Realm and looks up the opening message for a character. Each getter
 * and setter goes through a matching realmGet$ or realmSet$ accessor, which on an unmanaged
 * instance reads or writes the backing field directly. The static getFirstMessageCharacter hands
 * off to the single Companion instance. That method opens the default Realm and runs a
 * three-condition query on character_id, init_flag and deleted. It returns the first matching row,
 * or null when none matches, and closes the Realm in a finally block whether the query succeeds or
 * throws.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import io.realm.RealmObject;
import io.realm.MessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

import java.io.Closeable;

/**
 * Realm persists the fields below. Apart from the answer and flag text columns, every field is a
 * boxed type, so a missing value is null rather than 0, and a caller that unboxes a getter result
 * must handle null.
 */
public class Message extends RealmObject implements MessageRealmProxyInterface {

  /**
   * The one shared Companion, made through the marker constructor with null. Static callers reach
   * the query through it.
   */
  public static final Companion Companion = new Companion(null);

  private Integer ending_flag;
  private Integer clock_off_flag;
  /**
   * The flag and condition columns are mixed. ending_flag, clock_off_flag and init_flag are
   * Integer, while message_appear_flag and flag_condition are String, so a query on them needs the
   * matching value type.
   */
  private String message_appear_flag;
  private String flag_condition;
  private Integer point_condition;
  /**
   * The opening-message query matches only rows where this equals Integer 1. A null here never
   * matches.
   */
  private Integer init_flag;
  /**
   * The query names this column by the literal "character_id", so renaming the field also means
   * changing that string.
   */
  private Integer character_id;
  /**
   * Each numbered answer slot has its own String flag. Slots 1 to 3 share one layout of flag,
   * text, point, next message id, change message id and interval time.
   */
  private String answer1_flag;
  private String answer2_flag;
  private String answer3_flag;
  private String message;
  private Integer image_id;
  private Integer sound_id;
  /**
   * Score, follow-up ids and interval time for answer slot 1. Slots 2 and 3 repeat this block of
   * four.
   */
  private Integer answer1_point;
  private Integer next1_message_id;
  private Integer next1_change_message_id;
  private Integer interval_time1;
  private Integer answer2_point;
  private Integer next2_message_id;
  private Integer next2_change_message_id;
  private Integer interval_time2;
  private Integer answer3_point;
  private Integer next3_message_id;
  private Integer next3_change_message_id;
  private Integer interval_time3;
  private String answer1;
  private String answer2;
  private String answer3;
  /**
   * The query requires Integer 0 here. A row with deleted set to 1 or left null is not returned as
   * an opening message.
   */
  private Integer deleted;
  /**
   * Both timestamps are kept as raw strings. Nothing in this class parses them.
   */
  private String modified;
  private String created;
  /**
   * id is a nullable Integer with no primary-key annotation in this class, so nothing shown here
   * makes it unique.
   */
  private Integer id;

  /**
   * The no-argument constructor sets no fields. When a Realm proxy subclass is built, it first
   * receives its object context, and only then do the accessors reach stored data.
   */
  public Message() {

    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Static shortcut for callers that do not use the Companion. It returns null when no opening
   * message exists for the given id.
   */
  public static final Message getFirstMessageCharacter(int character_id) {
    return Companion.getFirstMessageCharacter(character_id);
  }

  /**
   * Every public getter and setter calls the realmGet$ or realmSet$ accessor instead of the field.
   * A proxy subclass can then override that single accessor, and all the public methods pick up
   * the change.
   */
  public final String getAnswer1() {
    return this.realmGet$answer1();
  }

  public final void setAnswer1(String answer1) {
    this.realmSet$answer1(answer1);
  }

  public final String getAnswer1_flag() {
    return this.realmGet$answer1_flag();
  }

  public final void setAnswer1_flag(String answer1_flag) {
    this.realmSet$answer1_flag(answer1_flag);
  }

  public final Integer getAnswer1_point() {
    return this.realmGet$answer1_point();
  }

  public final void setAnswer1_point(Integer answer1_point) {
    this.realmSet$answer1_point(answer1_point);
  }

  public final String getAnswer2() {
    return this.realmGet$answer2();
  }

  public final void setAnswer2(String answer2) {
    this.realmSet$answer2(answer2);
  }

  public final String getAnswer2_flag() {
    return this.realmGet$answer2_flag();
  }

  public final void setAnswer2_flag(String answer2_flag) {
    this.realmSet$answer2_flag(answer2_flag);
  }

  public final Integer getAnswer2_point() {
    return this.realmGet$answer2_point();
  }

  public final void setAnswer2_point(Integer answer2_point) {
    this.realmSet$answer2_point(answer2_point);
  }

  public final String getAnswer3() {
    return this.realmGet$answer3();
  }

  public final void setAnswer3(String answer3) {
    this.realmSet$answer3(answer3);
  }

  public final String getAnswer3_flag() {
    return this.realmGet$answer3_flag();
  }

  public final void setAnswer3_flag(String answer3_flag) {
    this.realmSet$answer3_flag(answer3_flag);
  }

  public final Integer getAnswer3_point() {
    return this.realmGet$answer3_point();
  }

  public final void setAnswer3_point(Integer answer3_point) {
    this.realmSet$answer3_point(answer3_point);
  }

  public final Integer getCharacter_id() {
    return this.realmGet$character_id();
  }

  public final void setCharacter_id(Integer character_id) {
    this.realmSet$character_id(character_id);
  }

  public final Integer getClock_off_flag() {
    return this.realmGet$clock_off_flag();
  }

  public final void setClock_off_flag(Integer clock_off_flag) {
    this.realmSet$clock_off_flag(clock_off_flag);
  }

  public final String getCreated() {
    return this.realmGet$created();
  }

  public final void setCreated(String created) {
    this.realmSet$created(created);
  }

  public final Integer getDeleted() {
    return this.realmGet$deleted();
  }

  public final void setDeleted(Integer deleted) {
    this.realmSet$deleted(deleted);
  }

  public final Integer getEnding_flag() {
    return this.realmGet$ending_flag();
  }

  public final void setEnding_flag(Integer ending_flag) {
    this.realmSet$ending_flag(ending_flag);
  }

  public final String getFlag_condition() {
    return this.realmGet$flag_condition();
  }

  public final void setFlag_condition(String flag_condition) {
    this.realmSet$flag_condition(flag_condition);
  }

  /**
   * Returns null when no id has been set, so comparing it with == against an int unboxes it and
   * can throw.
   */
  public final Integer getId() {
    return this.realmGet$id();
  }

  public final void setId(Integer id) {
    this.realmSet$id(id);
  }

  public final Integer getImage_id() {
    return this.realmGet$image_id();
  }

  public final void setImage_id(Integer image_id) {
    this.realmSet$image_id(image_id);
  }

  /**
   * Callers comparing this with 1 should use equals or unbox after a null check, as the query does
   * with Integer.valueOf(1).
   */
  public final Integer getInit_flag() {
    return this.realmGet$init_flag();
  }

  public final void setInit_flag(Integer init_flag) {
    this.realmSet$init_flag(init_flag);
  }

  public final Integer getInterval_time1() {
    return this.realmGet$interval_time1();
  }

  public final void setInterval_time1(Integer interval_time1) {
    this.realmSet$interval_time1(interval_time1);
  }

  public final Integer getInterval_time2() {
    return this.realmGet$interval_time2();
  }

  public final void setInterval_time2(Integer interval_time2) {
    this.realmSet$interval_time2(interval_time2);
  }

  public final Integer getInterval_time3() {
    return this.realmGet$interval_time3();
  }

  public final void setInterval_time3(Integer interval_time3) {
    this.realmSet$interval_time3(interval_time3);
  }

  public final String getMessage() {
    return this.realmGet$message();
  }

  public final void setMessage(String message) {
    this.realmSet$message(message);
  }

  public final String getMessage_appear_flag() {
    return this.realmGet$message_appear_flag();
  }

  public final void setMessage_appear_flag(String message_appear_flag) {
    this.realmSet$message_appear_flag(message_appear_flag);
  }

  /**
   * Returns the stored text unchanged, with no format check.
   */
  public final String getModified() {
    return this.realmGet$modified();
  }

  public final void setModified(String modified) {
    this.realmSet$modified(modified);
  }

  public final Integer getNext1_change_message_id() {
    return this.realmGet$next1_change_message_id();
  }

  public final void setNext1_change_message_id(Integer next1_change_message_id) {
    this.realmSet$next1_change_message_id(next1_change_message_id);
  }

  public final Integer getNext1_message_id() {
    return this.realmGet$next1_message_id();
  }

  public final void setNext1_message_id(Integer next1_message_id) {
    this.realmSet$next1_message_id(next1_message_id);
  }

  public final Integer getNext2_change_message_id() {
    return this.realmGet$next2_change_message_id();
  }

  public final void setNext2_change_message_id(Integer next2_change_message_id) {
    this.realmSet$next2_change_message_id(next2_change_message_id);
  }

  public final Integer getNext2_message_id() {
    return this.realmGet$next2_message_id();
  }

  public final void setNext2_message_id(Integer next2_message_id) {
    this.realmSet$next2_message_id(next2_message_id);
  }

  public final Integer getNext3_change_message_id() {
    return this.realmGet$next3_change_message_id();
  }

  public final void setNext3_change_message_id(Integer next3_change_message_id) {
    this.realmSet$next3_change_message_id(next3_change_message_id);
  }

  public final Integer getNext3_message_id() {
    return this.realmGet$next3_message_id();
  }

  public final void setNext3_message_id(Integer next3_message_id) {
    this.realmSet$next3_message_id(next3_message_id);
  }

  public final Integer getPoint_condition() {
    return this.realmGet$point_condition();
  }

  public final void setPoint_condition(Integer point_condition) {
    this.realmSet$point_condition(point_condition);
  }

  public final Integer getSound_id() {
    return this.realmGet$sound_id();
  }

  public final void setSound_id(Integer sound_id) {
    this.realmSet$sound_id(sound_id);
  }

  /**
   * On an unmanaged instance these accessors are plain field reads and writes. The public getters
   * above rely on them being the only path to each field.
   */
  public String realmGet$answer1() {
    return this.answer1;
  }

  public void realmSet$answer1(String answer1) {
    this.answer1 = answer1;
  }

  public String realmGet$answer1_flag() {
    return this.answer1_flag;
  }

  public void realmSet$answer1_flag(String answer1_flag) {
    this.answer1_flag = answer1_flag;
  }

  public Integer realmGet$answer1_point() {
    return this.answer1_point;
  }

  public void realmSet$answer1_point(Integer answer1_point) {
    this.answer1_point = answer1_point;
  }

  public String realmGet$answer2() {
    return this.answer2;
  }

  public void realmSet$answer2(String answer2) {
    this.answer2 = answer2;
  }

  public String realmGet$answer2_flag() {
    return this.answer2_flag;
  }

  public void realmSet$answer2_flag(String answer2_flag) {
    this.answer2_flag = answer2_flag;
  }

  public Integer realmGet$answer2_point() {
    return this.answer2_point;
  }

  public void realmSet$answer2_point(Integer answer2_point) {
    this.answer2_point = answer2_point;
  }

  public String realmGet$answer3() {
    return this.answer3;
  }

  public void realmSet$answer3(String answer3) {
    this.answer3 = answer3;
  }

  public String realmGet$answer3_flag() {
    return this.answer3_flag;
  }

  public void realmSet$answer3_flag(String answer3_flag) {
    this.answer3_flag = answer3_flag;
  }

  public Integer realmGet$answer3_point() {
    return this.answer3_point;
  }

  public void realmSet$answer3_point(Integer answer3_point) {
    this.answer3_point = answer3_point;
  }

  public Integer realmGet$character_id() {
    return this.character_id;
  }

  public void realmSet$character_id(Integer character_id) {
    this.character_id = character_id;
  }

  public Integer realmGet$clock_off_flag() {
    return this.clock_off_flag;
  }

  public void realmSet$clock_off_flag(Integer clock_off_flag) {
    this.clock_off_flag = clock_off_flag;
  }

  public String realmGet$created() {
    return this.created;
  }

  public void realmSet$created(String created) {
    this.created = created;
  }

  public Integer realmGet$deleted() {
    return this.deleted;
  }

  public void realmSet$deleted(Integer deleted) {
    this.deleted = deleted;
  }

  public Integer realmGet$ending_flag() {
    return this.ending_flag;
  }

  public void realmSet$ending_flag(Integer ending_flag) {
    this.ending_flag = ending_flag;
  }

  public String realmGet$flag_condition() {
    return this.flag_condition;
  }

  public void realmSet$flag_condition(String flag_condition) {
    this.flag_condition = flag_condition;
  }

  public Integer realmGet$id() {
    return this.id;
  }

  public void realmSet$id(Integer id) {
    this.id = id;
  }

  public Integer realmGet$image_id() {
    return this.image_id;
  }

  public void realmSet$image_id(Integer image_id) {
    this.image_id = image_id;
  }

  public Integer realmGet$init_flag() {
    return this.init_flag;
  }

  public void realmSet$init_flag(Integer init_flag) {
    this.init_flag = init_flag;
  }

  public Integer realmGet$interval_time1() {
    return this.interval_time1;
  }

  public void realmSet$interval_time1(Integer interval_time1) {
    this.interval_time1 = interval_time1;
  }

  public Integer realmGet$interval_time2() {
    return this.interval_time2;
  }

  public void realmSet$interval_time2(Integer interval_time2) {
    this.interval_time2 = interval_time2;
  }

  public Integer realmGet$interval_time3() {
    return this.interval_time3;
  }

  public void realmSet$interval_time3(Integer interval_time3) {
    this.interval_time3 = interval_time3;
  }

  public String realmGet$message() {
    return this.message;
  }

  public void realmSet$message(String message) {
    this.message = message;
  }

  public String realmGet$message_appear_flag() {
    return this.message_appear_flag;
  }

  public void realmSet$message_appear_flag(String message_appear_flag) {
    this.message_appear_flag = message_appear_flag;
  }

  /**
   * Backs getModified and setModified. Values are stored exactly as given.
   */
  public String realmGet$modified() {
    return this.modified;
  }

  public void realmSet$modified(String modified) {
    this.modified = modified;
  }

  public Integer realmGet$next1_change_message_id() {
    return this.next1_change_message_id;
  }

  public void realmSet$next1_change_message_id(Integer next1_change_message_id) {
    this.next1_change_message_id = next1_change_message_id;
  }

  public Integer realmGet$next1_message_id() {
    return this.next1_message_id;
  }

  public void realmSet$next1_message_id(Integer next1_message_id) {
    this.next1_message_id = next1_message_id;
  }

  public Integer realmGet$next2_change_message_id() {
    return this.next2_change_message_id;
  }

  public void realmSet$next2_change_message_id(Integer next2_change_message_id) {
    this.next2_change_message_id = next2_change_message_id;
  }

  public Integer realmGet$next2_message_id() {
    return this.next2_message_id;
  }

  public void realmSet$next2_message_id(Integer next2_message_id) {
    this.next2_message_id = next2_message_id;
  }

  public Integer realmGet$next3_change_message_id() {
    return this.next3_change_message_id;
  }

  public void realmSet$next3_change_message_id(Integer next3_change_message_id) {
    this.next3_change_message_id = next3_change_message_id;
  }

  public Integer realmGet$next3_message_id() {
    return this.next3_message_id;
  }

  public void realmSet$next3_message_id(Integer next3_message_id) {
    this.next3_message_id = next3_message_id;
  }

  public Integer realmGet$point_condition() {
    return this.point_condition;
  }

  public void realmSet$point_condition(Integer point_condition) {
    this.point_condition = point_condition;
  }

  public Integer realmGet$sound_id() {
    return this.sound_id;
  }

  public void realmSet$sound_id(Integer sound_id) {
    this.sound_id = sound_id;
  }

  /**
   * Holds the static query logic. Its single instance is the static Companion field above.
   */
  public static final class Companion {

    /**
     * Get First message for Specific Character
     *
     * @param character_id character_id
     * @return First Message
     */
     @SuppressWarnings({ "unused", "WeakerAccess" })
    public final Message getFirstMessageCharacter(int character_id) {
      // The Realm instance is held as a Closeable so the finally block can close it on success
      // and on failure alike.
      Closeable realm = Realm.getDefaultInstance();
      // Records any failure from the query so that closing the Realm does not hide it.
      Throwable error = null;
      try {
        // The three equalTo conditions are joined by and(), so a row must match all of them. For
        // character_id 3, a row with character_id 3, init_flag 1 and deleted 0 can be returned,
        // but the same row with deleted 1 is skipped. findFirst returns the first match in Realm's
        // order, or null.
        return ((Realm) realm)
            .where(Message.class)
            .equalTo("character_id", Integer.valueOf(character_id))
            .and()
            .equalTo("init_flag", Integer.valueOf(1))
            .and()
            .equalTo("deleted", Integer.valueOf(0))
            .findFirst();
      } catch (Throwable e) {
        // The error is saved before it is rethrown, so closeFinally can attach any exception
        // raised by close to it instead of replacing it.
        error = e;
        throw e;
      } finally {
        // closes the realm, keeping a pending error as the primary one
        CloseableKt.closeFinally(realm, error);
      }
    }

    /**
     * Private, so the marker constructor is the only way to create a Companion.
     */
    private Companion() {
    }

    /**
     * The marker argument is ignored, and this simply calls the private constructor.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}

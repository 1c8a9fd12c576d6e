/*
 * Realm record of 25 attributes: names and profile text, image names each paired with an image
 * type, appearance and interval settings, a like-point maximum, a deleted flag, and created and
 * modified text. There is no declared constructor, so the implicit one leaves every reference
 * field null and gender at 0. Each public getter and setter forwards to the matching
 * realmGet$/realmSet$ method, which on an unmanaged instance touches the field itself. Code should
 * go through those methods rather than the fields, so that a Realm-managed instance, whose proxy
 * overrides them, reads and writes stored data.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.RealmObject;
import io.realm.CharacterRealmProxyInterface;

/**
 * Extending RealmObject lets Realm manage instances; the realmGet$/realmSet$ methods below
 * implement the proxy interface.
 */
public class Character extends RealmObject implements CharacterRealmProxyInterface {
    /**
     * Numeric fields are boxed Integer, so an unset value stays null rather than 0; callers that
     * unbox them must check for null first.
     */
    private Integer age;
    private Integer appear_elapsed_time;
    private Integer appear_type;
    private Integer complete_character_id;
    private Integer complete_character_rate;
    /**
     * Timestamps are kept as text, and nothing in this class parses or checks them.
     */
    private String created;
    /**
     * deleted is an Integer rather than a boolean, so callers compare its value; null means it was
     * never set.
     */
    private Integer deleted;
    /**
     * The only primitive field: it cannot be null and reads 0 until set.
     */
    private int gender;
    /**
     * Each image name field has a matching *_type field; nothing here ties the two together, so
     * changing one leaves the other as it was.
     */
    private String icon_image;
    private String icon_image_type;
    private Integer id;
    private Integer interval_id;
    private String job;
    private Integer like_point_max;
    private String modified;
    private String name;
    private String nickname;
    private String profile_detail;
    private String profile_detail_image;
    private String profile_detail_image_type;
    private String profile_simple;
    private String profile_simple_image;
    private String profile_simple_image_type;
    private String talk_background_image;
    private String talk_background_image_type;

    /**
     * Realm accessors: on an unmanaged object each one reads or writes its field directly and does
     * nothing else, with no validation or null checks.
     */
    public Integer realmGet$deleted() {
        return this.deleted;
    }

    /**
     * Returns int to match the primitive field, so this getter has no null case.
     */
    public int realmGet$gender() {
        return this.gender;
    }

    public Integer realmGet$id() {
        return this.id;
    }

    public String realmGet$name() {
        return this.name;
    }

    public String realmGet$nickname() {
        return this.nickname;
    }

    public Integer realmGet$age() {
        return this.age;
    }

    public String realmGet$job() {
        return this.job;
    }

    public String realmGet$profile_simple() {
        return this.profile_simple;
    }

    public String realmGet$profile_simple_image() {
        return this.profile_simple_image;
    }

    public String realmGet$profile_simple_image_type() {
        return this.profile_simple_image_type;
    }

    public String realmGet$profile_detail() {
        return this.profile_detail;
    }

    public String realmGet$profile_detail_image() {
        return this.profile_detail_image;
    }

    public String realmGet$profile_detail_image_type() {
        return this.profile_detail_image_type;
    }

    public String realmGet$icon_image() {
        return this.icon_image;
    }

    public String realmGet$icon_image_type() {
        return this.icon_image_type;
    }

    public String realmGet$talk_background_image() {
        return this.talk_background_image;
    }

    public String realmGet$talk_background_image_type() {
        return this.talk_background_image_type;
    }

    public Integer realmGet$complete_character_id() {
        return this.complete_character_id;
    }

    public Integer realmGet$complete_character_rate() {
        return this.complete_character_rate;
    }

    public String realmGet$created() {
        return this.created;
    }

    public String realmGet$modified() {
        return this.modified;
    }

    public Integer realmGet$appear_type() {
        return this.appear_type;
    }

    public Integer realmGet$appear_elapsed_time() {
        return this.appear_elapsed_time;
    }

    public Integer realmGet$interval_id() {
        return this.interval_id;
    }

    public Integer realmGet$like_point_max() {
        return this.like_point_max;
    }

    /**
     * Setters accept null for every Integer and String field and replace any earlier value without
     * checks.
     */
    public void realmSet$deleted(Integer num) {
        this.deleted = num;
    }

    /**
     * Takes a primitive int, so a null Integer passed by a caller fails at unboxing before this
     * method runs.
     */
    public void realmSet$gender(int i) {
        this.gender = i;
    }

    public void realmSet$id(Integer num) {
        this.id = num;
    }

    public void realmSet$name(String str) {
        this.name = str;
    }

    public void realmSet$nickname(String str) {
        this.nickname = str;
    }

    public void realmSet$age(Integer num) {
        this.age = num;
    }

    public void realmSet$job(String str) {
        this.job = str;
    }

    public void realmSet$profile_simple(String str) {
        this.profile_simple = str;
    }

    public void realmSet$profile_simple_image(String str) {
        this.profile_simple_image = str;
    }

    public void realmSet$profile_simple_image_type(String str) {
        this.profile_simple_image_type = str;
    }

    public void realmSet$profile_detail(String str) {
        this.profile_detail = str;
    }

    public void realmSet$profile_detail_image(String str) {
        this.profile_detail_image = str;
    }

    public void realmSet$profile_detail_image_type(String str) {
        this.profile_detail_image_type = str;
    }

    public void realmSet$icon_image(String str) {
        this.icon_image = str;
    }

    public void realmSet$icon_image_type(String str) {
        this.icon_image_type = str;
    }

    public void realmSet$talk_background_image(String str) {
        this.talk_background_image = str;
    }

    public void realmSet$talk_background_image_type(String str) {
        this.talk_background_image_type = str;
    }

    public void realmSet$complete_character_id(Integer num) {
        this.complete_character_id = num;
    }

    public void realmSet$complete_character_rate(Integer num) {
        this.complete_character_rate = num;
    }

    public void realmSet$created(String str) {
        this.created = str;
    }

    public void realmSet$modified(String str) {
        this.modified = str;
    }

    public void realmSet$appear_type(Integer num) {
        this.appear_type = num;
    }

    public void realmSet$appear_elapsed_time(Integer num) {
        this.appear_elapsed_time = num;
    }

    public void realmSet$interval_id(Integer num) {
        this.interval_id = num;
    }

    public void realmSet$like_point_max(Integer num) {
        this.like_point_max = num;
    }

    /**
     * Public accessors: each is final and forwards to the realm method of the same field, keeping
     * a single path for managed and unmanaged instances.
     */
    public final Integer getDeleted() {
        return realmGet$deleted();
    }

    public final void setDeleted(Integer num) {
        realmSet$deleted(num);
    }

    /**
     * Primitive getter: returns 0 on a fresh instance.
     */
    public final int getGender() {
        return realmGet$gender();
    }

    public final void setGender(int i) {
        realmSet$gender(i);
    }

    /**
     * id is nullable, and an instance built by the implicit constructor keeps id null until it is
     * set.
     */
    public final Integer getId() {
        return realmGet$id();
    }

    public final void setId(Integer num) {
        realmSet$id(num);
    }

    public final String getName() {
        return realmGet$name();
    }

    public final void setName(String str) {
        realmSet$name(str);
    }

    public final String getNickname() {
        return realmGet$nickname();
    }

    public final void setNickname(String str) {
        realmSet$nickname(str);
    }

    public final Integer getAge() {
        return realmGet$age();
    }

    public final void setAge(Integer num) {
        realmSet$age(num);
    }

    public final String getJob() {
        return realmGet$job();
    }

    public final void setJob(String str) {
        realmSet$job(str);
    }

    /**
     * Property names keep the field's underscores exactly, so renaming a field means renaming its
     * realm pair and its getter and setter together.
     */
    public final String getProfile_simple() {
        return realmGet$profile_simple();
    }

    public final void setProfile_simple(String str) {
        realmSet$profile_simple(str);
    }

    public final String getProfile_simple_image() {
        return realmGet$profile_simple_image();
    }

    public final void setProfile_simple_image(String str) {
        realmSet$profile_simple_image(str);
    }

    public final String getProfile_simple_image_type() {
        return realmGet$profile_simple_image_type();
    }

    public final void setProfile_simple_image_type(String str) {
        realmSet$profile_simple_image_type(str);
    }

    public final String getProfile_detail() {
        return realmGet$profile_detail();
    }

    public final void setProfile_detail(String str) {
        realmSet$profile_detail(str);
    }

    public final String getProfile_detail_image() {
        return realmGet$profile_detail_image();
    }

    public final void setProfile_detail_image(String str) {
        realmSet$profile_detail_image(str);
    }

    public final String getProfile_detail_image_type() {
        return realmGet$profile_detail_image_type();
    }

    public final void setProfile_detail_image_type(String str) {
        realmSet$profile_detail_image_type(str);
    }

    public final String getIcon_image() {
        return realmGet$icon_image();
    }

    public final void setIcon_image(String str) {
        realmSet$icon_image(str);
    }

    public final String getIcon_image_type() {
        return realmGet$icon_image_type();
    }

    public final void setIcon_image_type(String str) {
        realmSet$icon_image_type(str);
    }

    public final String getTalk_background_image() {
        return realmGet$talk_background_image();
    }

    public final void setTalk_background_image(String str) {
        realmSet$talk_background_image(str);
    }

    public final String getTalk_background_image_type() {
        return realmGet$talk_background_image_type();
    }

    public final void setTalk_background_image_type(String str) {
        realmSet$talk_background_image_type(str);
    }

    public final Integer getComplete_character_id() {
        return realmGet$complete_character_id();
    }

    public final void setComplete_character_id(Integer num) {
        realmSet$complete_character_id(num);
    }

    public final Integer getComplete_character_rate() {
        return realmGet$complete_character_rate();
    }

    public final void setComplete_character_rate(Integer num) {
        realmSet$complete_character_rate(num);
    }

    public final String getCreated() {
        return realmGet$created();
    }

    public final void setCreated(String str) {
        realmSet$created(str);
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final void setModified(String str) {
        realmSet$modified(str);
    }

    /**
     * appear_type, appear_elapsed_time and interval_id are independent Integers; no method here
     * derives one from another.
     */
    public final Integer getAppear_type() {
        return realmGet$appear_type();
    }

    public final void setAppear_type(Integer num) {
        realmSet$appear_type(num);
    }

    public final Integer getAppear_elapsed_time() {
        return realmGet$appear_elapsed_time();
    }

    public final void setAppear_elapsed_time(Integer num) {
        realmSet$appear_elapsed_time(num);
    }

    public final Integer getInterval_id() {
        return realmGet$interval_id();
    }

    public final void setInterval_id(Integer num) {
        realmSet$interval_id(num);
    }

    /**
     * Like the other accessors, this pair passes null straight through.
     */
    public final Integer getLike_point_max() {
        return realmGet$like_point_max();
    }

    public final void setLike_point_max(Integer num) {
        realmSet$like_point_max(num);
    }
}

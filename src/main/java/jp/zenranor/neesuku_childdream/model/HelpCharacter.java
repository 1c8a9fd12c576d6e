/*
 * Stores one help character as a Realm entity and gathers the static queries that decide which
 * characters are shown to the current user. Rows are created and overwritten from server data by
 * HelpCharacterSaveWithJSONTransaction, and the image fields keep Base64 text that the data*
 * methods decode on demand. Each Companion query opens the default Realm, runs one query and
 * closes the instance again. The list queries filter on the user's sex and on the appear and
 * delete flags. setAppearTime fills in appearTime for pending elapsed-type rows. The time-based
 * queries then compare that value with LevelUtils' current time, splitting characters into those
 * due now and those still waiting.
 */
package jp.zenranor.neesuku_childdream.model;

import android.util.Base64;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.HelpCharacterRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.level.LevelUtils;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class HelpCharacter extends RealmObject implements HelpCharacterRealmProxyInterface {
    public static final String TAG = "HelpCharacter";
    /**
     * Minimum appearCount at which getAppearTargetCharactersClear returns the clear-type
     * characters instead of an empty list.
     */
    public static final int countClearAppear = 3;
    /**
     * Singleton that holds the query and save logic; the static methods below forward to it.
     */
    public static final Companion Companion = new Companion(null);
    private Integer age;
    /**
     * Delay in seconds that the appear-time transaction adds to the current time to produce
     * appearTime. It defaults to Constants.AppearType.Elapsed.getValue() when no value is
     * supplied.
     */
    private int appearElapsed;
    /**
     * The list queries in Companion pick only rows where this is false;
     * getAppearNotificationCharacters and getCharacterCount do not check it.
     */
    private boolean appearFlag;
    /**
     * Null until HelpCharacterSetAppearTimeTransaction fills it; the elapsed-type queries compare
     * it with LevelUtils' current time.
     */
    private Date appearTime;
    /**
     * Compared with Constants.AppearType values to decide which Companion query returns the
     * character.
     */
    private Integer appearType;
    private Integer charID;
    private Integer completeCharID;
    private Integer completeCharRate;
    private Date created;
    /**
     * Taken from the server's deleted field; the list queries skip rows where it is true, but
     * getCharacterCount does not.
     */
    private boolean deleteFlag;
    /**
     * Stored as 0 when the server sends no like_point_max.
     */
    private int favoritePointMax;
    /**
     * Base64 text decoded by dataIcon; profileDetailImage, profileSimpleImage and
     * talkBackgroundImage follow the same scheme with their own data* methods.
     */
    private String iconImage;
    private String iconImageType;
    private String job;
    private Date modified;
    private String name;
    private String nickName;
    private String profileDetail;
    private String profileDetailImage;
    private String profileDetailImageType;
    private String profileSimple;
    private String profileSimpleImage;
    private String profileSimpleImageType;
    private String talkBackgroundImage;
    private String talkBackgroundImageType;
    private Integer talkSpeedID;
    /**
     * Matched against User.Companion.sexRawValue() in the list and count queries, so each user
     * only gets characters for their own sex. Defaults to Sex.Male.getRawValue().
     */
    private int targetSex;

    /**
     * Static forwarders to Companion, so callers can write HelpCharacter.createInstance(...) and
     * the like without naming Companion.
     */
    public static final HelpCharacter createInstance(int charID) {
        return Companion.createInstance(charID);
    }

    public static final HelpCharacter getCharacterByID(Realm realm, int charID) {
        return Companion.getCharacterByID(realm, charID);
    }

    public static final void setAppearTime() {
        Companion.setAppearTime();
    }

    private static final List<HelpCharacter> getCharacter(int appearType) {
        return Companion.getCharacter(appearType);
    }

    private static final List<HelpCharacter> getAppearTimeCharacters() {
        return Companion.getAppearTimeCharacters();
    }

    public static final HelpCharacter getCharacterByIDFindFirstAsync(int charID) {
        return Companion.getCharacterByIDFindFirstAsync(charID);
    }

    public static final HelpCharacter getCharacterByIDCustom(int charID) {
        return Companion.getCharacterByIDCustom(charID);
    }

    public static final int getCharacterCount() {
        return Companion.getCharacterCount();
    }

    public static final void saveWithJSON(CharacterSet characterSet) {
        Companion.saveWithJSON(characterSet);
    }

    public static final List<HelpCharacter> getDependsCharacter() {
        return Companion.getDependsCharacter();
    }

    public static final List<HelpCharacter> getClearCharacter() {
        return Companion.getClearCharacter();
    }

    public static final List<HelpCharacter> getReviewCharacter() {
        return Companion.getReviewCharacter();
    }

    public static final List<HelpCharacter> getSNSCharacter() {
        return Companion.getSNSCharacter();
    }

    public static final List<HelpCharacter> getAppearNotificationCharacters() {
        return Companion.getAppearNotificationCharacters();
    }

    public static final List<HelpCharacter> getAppearTargetCharactersElapsed() {
        return Companion.getAppearTargetCharactersElapsed();
    }

    public static final List<HelpCharacter> getAppearTargetCharacterReview() {
        return Companion.getAppearTargetCharacterReview();
    }

    public static final List<HelpCharacter> getAppearTargetCharactersClear(int appearCount) {
        return Companion.getAppearTargetCharactersClear(appearCount);
    }

    public static final List<HelpCharacter> getAppearTargetCharactersSNS() {
        return Companion.getAppearTargetCharactersSNS();
    }

    /**
     * Realm needs a public no-argument constructor. The mask 134217727 is 2^27 − 1, so all 27
     * default bits are set and every explicit argument is replaced. appearElapsed becomes
     * Constants.AppearType.Elapsed.getValue(), targetSex becomes Sex.Male.getRawValue(), and every
     * other field becomes null, false or 0.
     */
    public HelpCharacter() {
        this(null, null, null, 0, false, null, null, null, null, false, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, 134217727, null);
        // Only a Realm-generated proxy subclass passes this check; it lets the proxy set up its
        // object context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Full constructor. It assigns through the realmSet$ accessors so that a proxy subclass's
     * overrides receive the values instead of the plain Java fields.
     */
    public HelpCharacter(Integer charID, Integer completeCharID, Integer age, int appearElapsed, boolean appearFlag, Date appearTime, Integer appearType, Integer completeCharRate, Date created, boolean deleteFlag, int favoritePointMax, String iconImage, String iconImageType, String job, Date modified, String name, String nickName, String profileDetail, String profileDetailImage, String profileDetailImageType, String profileSimple, String profileSimpleImage, String profileSimpleImageType, String talkBackgroundImage, String talkBackgroundImageType, Integer talkSpeedID, int targetSex) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$charID(charID);
        realmSet$completeCharID(completeCharID);
        realmSet$age(age);
        realmSet$appearElapsed(appearElapsed);
        realmSet$appearFlag(appearFlag);
        realmSet$appearTime(appearTime);
        realmSet$appearType(appearType);
        realmSet$completeCharRate(completeCharRate);
        realmSet$created(created);
        realmSet$deleteFlag(deleteFlag);
        realmSet$favoritePointMax(favoritePointMax);
        realmSet$iconImage(iconImage);
        realmSet$iconImageType(iconImageType);
        realmSet$job(job);
        realmSet$modified(modified);
        realmSet$name(name);
        realmSet$nickName(nickName);
        realmSet$profileDetail(profileDetail);
        realmSet$profileDetailImage(profileDetailImage);
        realmSet$profileDetailImageType(profileDetailImageType);
        realmSet$profileSimple(profileSimple);
        realmSet$profileSimpleImage(profileSimpleImage);
        realmSet$profileSimpleImageType(profileSimpleImageType);
        realmSet$talkBackgroundImage(talkBackgroundImage);
        realmSet$talkBackgroundImageType(talkBackgroundImageType);
        realmSet$talkSpeedID(talkSpeedID);
        realmSet$targetSex(targetSex);
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public /* synthetic */ HelpCharacter(Integer charID, Integer completeCharID, Integer age, int appearElapsed, boolean appearFlag, Date appearTime, Integer appearType, Integer completeCharRate, Date created, boolean deleteFlag, int favoritePointMax, String iconImage, String iconImageType, String job, Date modified, String name, String nickName, String profileDetail, String profileDetailImage, String profileDetailImageType, String profileSimple, String profileSimpleImage, String profileSimpleImageType, String talkBackgroundImage, String talkBackgroundImageType, Integer talkSpeedID, int targetSex, int mask, DefaultConstructorMarker marker) {
        // Example: mask 1 | 8 = 9 sets charID to null and appearElapsed to
        // Constants.AppearType.Elapsed.getValue(). The other 25 arguments are kept as passed.
        this((mask & 1) != 0 ? null : charID, (mask & 2) != 0 ? null : completeCharID, (mask & 4) != 0 ? null : age, (mask & 8) != 0 ? Constants.AppearType.Elapsed.getValue() : appearElapsed, (mask & 16) != 0 ? false : appearFlag, (mask & 32) != 0 ? null : appearTime, (mask & 64) != 0 ? null : appearType, (mask & 128) != 0 ? null : completeCharRate, (mask & 256) != 0 ? null : created, (mask & 512) != 0 ? false : deleteFlag, (mask & 1024) != 0 ? 0 : favoritePointMax, (mask & 2048) != 0 ? null : iconImage, (mask & 4096) != 0 ? null : iconImageType, (mask & 8192) != 0 ? null : job, (mask & 16384) != 0 ? null : modified, (mask & 32768) != 0 ? null : name, (mask & 65536) != 0 ? null : nickName, (mask & 131072) != 0 ? null : profileDetail, (mask & 262144) != 0 ? null : profileDetailImage, (mask & 524288) != 0 ? null : profileDetailImageType, (mask & 1048576) != 0 ? null : profileSimple, (mask & 2097152) != 0 ? null : profileSimpleImage, (mask & 4194304) != 0 ? null : profileSimpleImageType, (mask & 8388608) != 0 ? null : talkBackgroundImage, (mask & 16777216) != 0 ? null : talkBackgroundImageType, (mask & 33554432) != 0 ? null : talkSpeedID, (mask & 67108864) != 0 ? Sex.Male.getRawValue() : targetSex);
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Returns the same fixed name for every character; none of the character's fields are read.
     */
    public final String fileNameProfileSimple() {
        return "TestProf";
    }

    public final String fileNameIcon() {
        Object[] args = new Object[]{realmGet$charID()};
        // charID is zero-padded to at least four digits: charID 7 gives Icon_0007.jpg, and 12345
        // gives Icon_12345.jpg because 4 is only a minimum width.
        String format = String.format("Icon_%04d.jpg", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    public final String fileNameProfileDetail() {
        return "profileDetailSample.jpg";
    }

    public final String fileNameTalkBackground() {
        return "talkBackgroundSample.jpg";
    }

    /**
     * Joins the zero-padded charID and the given name with no extension. For example, charID 12
     * and name "hello" give "0012_hello".
     */
    public final String fileNameTalkSound(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Object[] args = new Object[]{realmGet$charID(), name};
        String format = String.format("%04d_%s", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * Same pattern as fileNameTalkSound with ".jpg" appended, so charID 12 and "hello" give
     * "0012_hello.jpg".
     */
    public final String fileNameTalkImage(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Object[] args = new Object[]{realmGet$charID(), name};
        String format = String.format("%04d_%s.jpg", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return format;
    }

    /**
     * Returns null when no icon text is stored. Otherwise it decodes the Base64 text with
     * Base64.DEFAULT, which throws IllegalArgumentException on malformed input.
     */
    public final byte[] dataIcon() {
        if (realmGet$iconImage() == null) {
            return null;
        }
        return Base64.decode(realmGet$iconImage(), Base64.DEFAULT);
    }

    /**
     * Same null check and decoding as dataIcon, applied to profileDetailImage.
     */
    public final byte[] dataProfileDetail() {
        if (realmGet$profileDetailImage() == null) {
            return null;
        }
        return Base64.decode(realmGet$profileDetailImage(), Base64.DEFAULT);
    }

    /**
     * Same null check and decoding as dataIcon, applied to profileSimpleImage.
     */
    public final byte[] dataProfileSimple() {
        if (realmGet$profileSimpleImage() == null) {
            return null;
        }
        return Base64.decode(realmGet$profileSimpleImage(), Base64.DEFAULT);
    }

    /**
     * Same null check and decoding as dataIcon, applied to talkBackgroundImage.
     */
    public final byte[] dataTalkBackground() {
        if (realmGet$talkBackgroundImage() == null) {
            return null;
        }
        return Base64.decode(realmGet$talkBackgroundImage(), Base64.DEFAULT);
    }

    /**
     * The public getters go through realmGet$, so on a managed proxy they read the stored row
     * rather than these Java fields.
     */
    public final Integer getAge() {
        return realmGet$age();
    }

    public final int getAppearElapsed() {
        return realmGet$appearElapsed();
    }

    public final boolean getAppearFlag() {
        return realmGet$appearFlag();
    }

    public final Date getAppearTime() {
        return realmGet$appearTime();
    }

    public final Integer getAppearType() {
        return realmGet$appearType();
    }

    public final Integer getCharID() {
        return realmGet$charID();
    }

    public final Integer getCompleteCharID() {
        return realmGet$completeCharID();
    }

    public final Integer getCompleteCharRate() {
        return realmGet$completeCharRate();
    }

    public final Date getCreated() {
        return realmGet$created();
    }

    public final boolean getDeleteFlag() {
        return realmGet$deleteFlag();
    }

    public final int getFavoritePointMax() {
        return realmGet$favoritePointMax();
    }

    public final String getIconImage() {
        return realmGet$iconImage();
    }

    public final String getIconImageType() {
        return realmGet$iconImageType();
    }

    public final String getJob() {
        return realmGet$job();
    }

    public final Date getModified() {
        return realmGet$modified();
    }

    public final String getName() {
        return realmGet$name();
    }

    public final String getNickName() {
        return realmGet$nickName();
    }

    public final String getProfileDetail() {
        return realmGet$profileDetail();
    }

    public final String getProfileDetailImage() {
        return realmGet$profileDetailImage();
    }

    public final String getProfileDetailImageType() {
        return realmGet$profileDetailImageType();
    }

    public final String getProfileSimple() {
        return realmGet$profileSimple();
    }

    public final String getProfileSimpleImage() {
        return realmGet$profileSimpleImage();
    }

    public final String getProfileSimpleImageType() {
        return realmGet$profileSimpleImageType();
    }

    public final String getTalkBackgroundImage() {
        return realmGet$talkBackgroundImage();
    }

    public final String getTalkBackgroundImageType() {
        return realmGet$talkBackgroundImageType();
    }

    public final Integer getTalkSpeedID() {
        return realmGet$talkSpeedID();
    }

    public final int getTargetSex() {
        return realmGet$targetSex();
    }

    /**
     * Plain field access used by an unmanaged instance; Realm's generated proxy overrides these
     * accessors to read and write the database instead.
     */
    @Override
    public Integer realmGet$age() {
        return this.age;
    }

    @Override
    public int realmGet$appearElapsed() {
        return this.appearElapsed;
    }

    @Override
    public boolean realmGet$appearFlag() {
        return this.appearFlag;
    }

    @Override
    public Date realmGet$appearTime() {
        return this.appearTime;
    }

    @Override
    public Integer realmGet$appearType() {
        return this.appearType;
    }

    @Override
    public Integer realmGet$charID() {
        return this.charID;
    }

    @Override
    public Integer realmGet$completeCharID() {
        return this.completeCharID;
    }

    @Override
    public Integer realmGet$completeCharRate() {
        return this.completeCharRate;
    }

    @Override
    public Date realmGet$created() {
        return this.created;
    }

    @Override
    public boolean realmGet$deleteFlag() {
        return this.deleteFlag;
    }

    @Override
    public int realmGet$favoritePointMax() {
        return this.favoritePointMax;
    }

    @Override
    public String realmGet$iconImage() {
        return this.iconImage;
    }

    @Override
    public String realmGet$iconImageType() {
        return this.iconImageType;
    }

    @Override
    public String realmGet$job() {
        return this.job;
    }

    @Override
    public Date realmGet$modified() {
        return this.modified;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$nickName() {
        return this.nickName;
    }

    @Override
    public String realmGet$profileDetail() {
        return this.profileDetail;
    }

    @Override
    public String realmGet$profileDetailImage() {
        return this.profileDetailImage;
    }

    @Override
    public String realmGet$profileDetailImageType() {
        return this.profileDetailImageType;
    }

    @Override
    public String realmGet$profileSimple() {
        return this.profileSimple;
    }

    @Override
    public String realmGet$profileSimpleImage() {
        return this.profileSimpleImage;
    }

    @Override
    public String realmGet$profileSimpleImageType() {
        return this.profileSimpleImageType;
    }

    @Override
    public String realmGet$talkBackgroundImage() {
        return this.talkBackgroundImage;
    }

    @Override
    public String realmGet$talkBackgroundImageType() {
        return this.talkBackgroundImageType;
    }

    @Override
    public Integer realmGet$talkSpeedID() {
        return this.talkSpeedID;
    }

    @Override
    public int realmGet$targetSex() {
        return this.targetSex;
    }

    @Override
    public void realmSet$age(Integer age) {
        this.age = age;
    }

    @Override
    public void realmSet$appearElapsed(int appearElapsed) {
        this.appearElapsed = appearElapsed;
    }

    @Override
    public void realmSet$appearFlag(boolean appearFlag) {
        this.appearFlag = appearFlag;
    }

    @Override
    public void realmSet$appearTime(Date appearTime) {
        this.appearTime = appearTime;
    }

    @Override
    public void realmSet$appearType(Integer appearType) {
        this.appearType = appearType;
    }

    public void realmSet$charID(Integer charID) {
        this.charID = charID;
    }

    @Override
    public void realmSet$completeCharID(Integer completeCharID) {
        this.completeCharID = completeCharID;
    }

    @Override
    public void realmSet$completeCharRate(Integer completeCharRate) {
        this.completeCharRate = completeCharRate;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$deleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    @Override
    public void realmSet$favoritePointMax(int favoritePointMax) {
        this.favoritePointMax = favoritePointMax;
    }

    @Override
    public void realmSet$iconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    @Override
    public void realmSet$iconImageType(String iconImageType) {
        this.iconImageType = iconImageType;
    }

    @Override
    public void realmSet$job(String job) {
        this.job = job;
    }

    @Override
    public void realmSet$modified(Date modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$profileDetail(String profileDetail) {
        this.profileDetail = profileDetail;
    }

    @Override
    public void realmSet$profileDetailImage(String profileDetailImage) {
        this.profileDetailImage = profileDetailImage;
    }

    @Override
    public void realmSet$profileDetailImageType(String profileDetailImageType) {
        this.profileDetailImageType = profileDetailImageType;
    }

    @Override
    public void realmSet$profileSimple(String profileSimple) {
        this.profileSimple = profileSimple;
    }

    @Override
    public void realmSet$profileSimpleImage(String profileSimpleImage) {
        this.profileSimpleImage = profileSimpleImage;
    }

    @Override
    public void realmSet$profileSimpleImageType(String profileSimpleImageType) {
        this.profileSimpleImageType = profileSimpleImageType;
    }

    @Override
    public void realmSet$talkBackgroundImage(String talkBackgroundImage) {
        this.talkBackgroundImage = talkBackgroundImage;
    }

    @Override
    public void realmSet$talkBackgroundImageType(String talkBackgroundImageType) {
        this.talkBackgroundImageType = talkBackgroundImageType;
    }

    @Override
    public void realmSet$talkSpeedID(Integer talkSpeedID) {
        this.talkSpeedID = talkSpeedID;
    }

    @Override
    public void realmSet$targetSex(int targetSex) {
        this.targetSex = targetSex;
    }

    /**
     * The setters route through realmSet$ for the same reason. On a managed object Realm only
     * accepts them inside a write transaction, as in the save and appear-time transactions.
     */
    public final void setAge(Integer age) {
        realmSet$age(age);
    }

    public final void setAppearElapsed(int appearElapsed) {
        realmSet$appearElapsed(appearElapsed);
    }

    public final void setAppearFlag(boolean appearFlag) {
        realmSet$appearFlag(appearFlag);
    }

    public final void setAppearTime(Date appearTime) {
        realmSet$appearTime(appearTime);
    }

    public final void setAppearType(Integer appearType) {
        realmSet$appearType(appearType);
    }

    public final void setCharID(Integer charID) {
        realmSet$charID(charID);
    }

    public final void setCompleteCharID(Integer completeCharID) {
        realmSet$completeCharID(completeCharID);
    }

    public final void setCompleteCharRate(Integer completeCharRate) {
        realmSet$completeCharRate(completeCharRate);
    }

    public final void setCreated(Date created) {
        realmSet$created(created);
    }

    public final void setDeleteFlag(boolean deleteFlag) {
        realmSet$deleteFlag(deleteFlag);
    }

    public final void setFavoritePointMax(int favoritePointMax) {
        realmSet$favoritePointMax(favoritePointMax);
    }

    public final void setIconImage(String iconImage) {
        realmSet$iconImage(iconImage);
    }

    public final void setIconImageType(String iconImageType) {
        realmSet$iconImageType(iconImageType);
    }

    public final void setJob(String job) {
        realmSet$job(job);
    }

    public final void setModified(Date modified) {
        realmSet$modified(modified);
    }

    public final void setName(String name) {
        realmSet$name(name);
    }

    public final void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public final void setProfileDetail(String profileDetail) {
        realmSet$profileDetail(profileDetail);
    }

    public final void setProfileDetailImage(String profileDetailImage) {
        realmSet$profileDetailImage(profileDetailImage);
    }

    public final void setProfileDetailImageType(String profileDetailImageType) {
        realmSet$profileDetailImageType(profileDetailImageType);
    }

    public final void setProfileSimple(String profileSimple) {
        realmSet$profileSimple(profileSimple);
    }

    public final void setProfileSimpleImage(String profileSimpleImage) {
        realmSet$profileSimpleImage(profileSimpleImage);
    }

    public final void setProfileSimpleImageType(String profileSimpleImageType) {
        realmSet$profileSimpleImageType(profileSimpleImageType);
    }

    public final void setTalkBackgroundImage(String talkBackgroundImage) {
        realmSet$talkBackgroundImage(talkBackgroundImage);
    }

    public final void setTalkBackgroundImageType(String talkBackgroundImageType) {
        realmSet$talkBackgroundImageType(talkBackgroundImageType);
    }

    public final void setTalkSpeedID(Integer talkSpeedID) {
        realmSet$talkSpeedID(talkSpeedID);
    }

    public final void setTargetSex(int targetSex) {
        realmSet$targetSex(targetSex);
    }

    /**
     * Each query method opens the default Realm and closes it in finally through
     * CloseableKt.closeFinally. When an error is already in flight, closeFinally attaches a
     * failure from close to that error as suppressed. Any Throwable, checked or not, is then
     * rethrown unchanged by sneakyThrow.
     */
    public static final class Companion {
        private Companion() {}

        /**
         * Chains to the private constructor; the static Companion field is built through this one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final HelpCharacter createInstance(int charID) {
            // The mask 134217726 is every one of the 27 bits except bit 0, so only charID keeps
            // the given value. Every other field takes the same default as in the no-argument
            // constructor. The returned object is unmanaged until it is copied into a Realm.
            return new HelpCharacter(Integer.valueOf(charID), null, null, 0, false, null, null, null, null, false, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, 134217726, null);
        }

        /**
         * The realm argument is only null-checked; the lookup runs on a separately opened default
         * instance. findFirstAsync returns at once with an object that Realm loads later, so the
         * result is never null even when no row matches.
         */
        public final HelpCharacter getCharacterByID(Realm realm, int charID) {
            try {
                Intrinsics.checkParameterIsNotNull(realm, "realm");
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    HelpCharacter found = defaultRealm.where(HelpCharacter.class).equalTo("charID", Integer.valueOf(charID)).findFirstAsync();
                    Intrinsics.checkExpressionValueIsNotNull(found, "it.where(HelpCharacter::\u2026        .findFirstAsync()");
                    return found;
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Runs HelpCharacterSetAppearTimeTransaction synchronously on the default Realm.
         * executeTransaction commits on success and cancels the write if the transaction throws.
         */
        public final void setAppearTime() {
            try {
                Log.d(TAG, "setAppearTime");
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    defaultRealm.executeTransaction(HelpCharacterSetAppearTimeTransaction.INSTANCE);
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Shared by the per-type getters. It returns rows of the given appearType for the current
         * user's sex that are neither flagged as appeared nor deleted. The RealmResults from
         * findAll is returned as the List, so no match gives an empty list, not null.
         */
        private final List<HelpCharacter> getCharacter(int appearType) {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    RealmResults<HelpCharacter> results = defaultRealm.where(HelpCharacter.class).equalTo("appearType", Integer.valueOf(appearType)).equalTo("targetSex", Integer.valueOf(User.Companion.sexRawValue())).equalTo("appearFlag", Boolean.valueOf(false)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll();
                    Intrinsics.checkExpressionValueIsNotNull(results, "it.where(HelpCharacter::\u2026               .findAll()");
                    return results;
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Elapsed-type characters whose appearTime is at or before the current time, meaning their
         * wait is over and they have not appeared yet. Example: at 10:00 a row with appearTime
         * 09:59 matches. A row with appearTime 10:05 does not, and getAppearNotificationCharacters
         * returns it instead.
         */
        private final List<HelpCharacter> getAppearTimeCharacters() {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    RealmResults<HelpCharacter> results = defaultRealm.where(HelpCharacter.class).equalTo("appearType", Integer.valueOf(Constants.AppearType.Elapsed.getValue())).lessThanOrEqualTo("appearTime", new Date(LevelUtils.Companion.getCurrentTime())).equalTo("targetSex", Integer.valueOf(User.Companion.sexRawValue())).equalTo("appearFlag", Boolean.valueOf(false)).equalTo("deleteFlag", Boolean.valueOf(false)).findAll();
                    Intrinsics.checkExpressionValueIsNotNull(results, "it.where(HelpCharacter::\u2026               .findAll()");
                    return results;
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Same asynchronous lookup as getCharacterByID, without the realm parameter.
         */
        public final HelpCharacter getCharacterByIDFindFirstAsync(int charID) {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    return defaultRealm.where(HelpCharacter.class).equalTo("charID", Integer.valueOf(charID)).findFirstAsync();
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Synchronous lookup: findFirst returns null when no row has this charID, unlike the two
         * async variants.
         */
        public final HelpCharacter getCharacterByIDCustom(int charID) {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    return defaultRealm.where(HelpCharacter.class).equalTo("charID", Integer.valueOf(charID)).findFirst();
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Counts every row for the current user's sex, including deleted rows and ones already
         * flagged as appeared, because targetSex is the only filter.
         */
        public final int getCharacterCount() {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    return defaultRealm.where(HelpCharacter.class).equalTo("targetSex", Integer.valueOf(User.Companion.sexRawValue())).findAll().size();
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Logs the incoming count, then writes all characters in one transaction, so a failure on
         * any character cancels the whole set. try-with-resources closes the Realm afterwards,
         * including when the transaction throws.
         */
        public final void saveWithJSON(CharacterSet characterSet) {
            Intrinsics.checkParameterIsNotNull(characterSet, "characterSet");
            Log.i("character.saveWithJSON", "count" + characterSet.getCharacters().size());
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new HelpCharacterSaveWithJSONTransaction(characterSet));
            }
        }

        /**
         * The four per-type getters differ only in the AppearType value they pass to getCharacter.
         */
        public final List<HelpCharacter> getDependsCharacter() {
            return getCharacter(Constants.AppearType.Depends.getValue());
        }

        public final List<HelpCharacter> getClearCharacter() {
            return getCharacter(Constants.AppearType.Clear.getValue());
        }

        public final List<HelpCharacter> getReviewCharacter() {
            return getCharacter(Constants.AppearType.Review.getValue());
        }

        public final List<HelpCharacter> getSNSCharacter() {
            return getCharacter(Constants.AppearType.SNS.getValue());
        }

        public final List<HelpCharacter> getAppearNotificationCharacters() {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    // Elapsed-type characters whose appearTime is still after the current time, so
                    // their appearance is pending. Unlike getAppearTimeCharacters this query has
                    // no appearFlag filter.
                    RealmResults<HelpCharacter> results = defaultRealm.where(HelpCharacter.class).equalTo("appearType", Integer.valueOf(Constants.AppearType.Elapsed.getValue())).greaterThan("appearTime", new Date(LevelUtils.Companion.getCurrentTime())).equalTo("targetSex", Integer.valueOf(User.Companion.sexRawValue())).equalTo("deleteFlag", Boolean.valueOf(false)).findAll();
                    Intrinsics.checkExpressionValueIsNotNull(results, "it.where(HelpCharacter::\u2026               .findAll()");
                    return results;
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Delegates to getAppearTimeCharacters, the query for elapsed characters that are due now.
         */
        public final List<HelpCharacter> getAppearTargetCharactersElapsed() {
            return getAppearTimeCharacters();
        }

        /**
         * Same query as getReviewCharacter.
         */
        public final List<HelpCharacter> getAppearTargetCharacterReview() {
            return getCharacter(Constants.AppearType.Review.getValue());
        }

        public final List<HelpCharacter> getAppearTargetCharactersClear(int appearCount) {
            try {
                Realm defaultRealm = Realm.getDefaultInstance();
                Throwable cause = null;
                try {
                    // Example: appearCount 2 gives an empty list, while 3 or more gives the
                    // clear-type characters from getCharacter. getCharacter opens and closes its
                    // own Realm, so the instance opened here is only closed again.
                    return appearCount >= countClearAppear ? HelpCharacter.Companion.getCharacter(Constants.AppearType.Clear.getValue()) : CollectionsKt.emptyList();
                } catch (Throwable thrown) {
                    cause = thrown;
                    throw cause;
                } finally {
                    CloseableKt.closeFinally(defaultRealm, cause);
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Same query as getSNSCharacter.
         */
        public final List<HelpCharacter> getAppearTargetCharactersSNS() {
            return getCharacter(Constants.AppearType.SNS.getValue());
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The declared RuntimeException return type only lets callers write "throw
            // sneakyThrow(...)" so the compiler sees the path end. The cast always throws, so
            // nothing is ever returned.
            throw (T) thrown;
        }
    }
}

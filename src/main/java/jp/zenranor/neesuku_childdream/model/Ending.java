/*
 * Ending is one Realm-persisted record with nullable Integer and String columns. Each public
 * getter and setter goes through the matching realmGet$ or realmSet$ accessor rather than touching
 * the field directly. On a plain, unmanaged instance those accessors just read and write the
 * private fields. When Realm manages the object, its generated proxy subclass overrides the
 * accessors, so calls through the public API reach the database instead. EndingSet holds a list of
 * these records, and Gson fills them in while EndingSet imports JSON.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.RealmObject;
import io.realm.EndingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Ending extends RealmObject implements EndingRealmProxyInterface {
    /**
     * Every column is a boxed Integer or a String, so any field can be null, for example when the
     * JSON it came from omitted that key; callers that unbox a getter result must check for null
     * first.
     */
    private Integer character_id;
    private String created;
    private Integer deleted;
    private Integer happy_end_flag;
    private Integer happy_end_rate;
    private Integer id;
    private String message;
    private String modified;
    private Integer restart_interval_time;
    private Integer restart_m_id;
    private Integer return_m_id;
    private String title;

    /**
     * Getters are final and call realmGet$ instead of reading the field, so a proxy override of
     * the accessor always takes effect and a subclass cannot bypass it.
     */
    public final Integer getCharacter_id() {
        return realmGet$character_id();
    }

    public final String getCreated() {
        return realmGet$created();
    }

    public final Integer getDeleted() {
        return realmGet$deleted();
    }

    public final Integer getHappy_end_flag() {
        return realmGet$happy_end_flag();
    }

    public final Integer getHappy_end_rate() {
        return realmGet$happy_end_rate();
    }

    public final Integer getId() {
        return realmGet$id();
    }

    public final String getMessage() {
        return realmGet$message();
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final Integer getRestart_interval_time() {
        return realmGet$restart_interval_time();
    }

    public final Integer getRestart_m_id() {
        return realmGet$restart_m_id();
    }

    public final Integer getReturn_m_id() {
        return realmGet$return_m_id();
    }

    public final String getTitle() {
        return realmGet$title();
    }

    /**
     * No-argument constructor, used by Realm and by Gson; it leaves all twelve fields null.
     */
    public Ending() {
        // Runs only when this instance is a RealmObjectProxy; a plain Ending skips the call.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Raw field readers: on an unmanaged Ending these return the stored value as is, and a managed
     * proxy replaces them to read from the database row.
     */
    public Integer realmGet$character_id() {
        return this.character_id;
    }

    public String realmGet$created() {
        return this.created;
    }

    public Integer realmGet$deleted() {
        return this.deleted;
    }

    public Integer realmGet$happy_end_flag() {
        return this.happy_end_flag;
    }

    public Integer realmGet$happy_end_rate() {
        return this.happy_end_rate;
    }

    public Integer realmGet$id() {
        return this.id;
    }

    public String realmGet$message() {
        return this.message;
    }

    public String realmGet$modified() {
        return this.modified;
    }

    public Integer realmGet$restart_interval_time() {
        return this.restart_interval_time;
    }

    public Integer realmGet$restart_m_id() {
        return this.restart_m_id;
    }

    public Integer realmGet$return_m_id() {
        return this.return_m_id;
    }

    public String realmGet$title() {
        return this.title;
    }

    /**
     * Raw field writers: they store the argument unchanged, accept null, and do no range or
     * duplicate checks, including for id.
     */
    public void realmSet$character_id(Integer num) {
        this.character_id = num;
    }

    public void realmSet$created(String str) {
        this.created = str;
    }

    public void realmSet$deleted(Integer num) {
        this.deleted = num;
    }

    public void realmSet$happy_end_flag(Integer num) {
        this.happy_end_flag = num;
    }

    public void realmSet$happy_end_rate(Integer num) {
        this.happy_end_rate = num;
    }

    public void realmSet$id(Integer num) {
        this.id = num;
    }

    public void realmSet$message(String str) {
        this.message = str;
    }

    public void realmSet$modified(String str) {
        this.modified = str;
    }

    public void realmSet$restart_interval_time(Integer num) {
        this.restart_interval_time = num;
    }

    public void realmSet$restart_m_id(Integer num) {
        this.restart_m_id = num;
    }

    public void realmSet$return_m_id(Integer num) {
        this.return_m_id = num;
    }

    public void realmSet$title(String str) {
        this.title = str;
    }

    /**
     * Setters are final wrappers over realmSet$, so writes through them follow the same managed or
     * unmanaged path as the getters.
     */
    public final void setCharacter_id(Integer num) {
        realmSet$character_id(num);
    }

    public final void setCreated(String str) {
        realmSet$created(str);
    }

    public final void setDeleted(Integer num) {
        realmSet$deleted(num);
    }

    public final void setHappy_end_flag(Integer num) {
        realmSet$happy_end_flag(num);
    }

    public final void setHappy_end_rate(Integer num) {
        realmSet$happy_end_rate(num);
    }

    public final void setId(Integer num) {
        realmSet$id(num);
    }

    public final void setMessage(String str) {
        realmSet$message(str);
    }

    public final void setModified(String str) {
        realmSet$modified(str);
    }

    public final void setRestart_interval_time(Integer num) {
        realmSet$restart_interval_time(num);
    }

    public final void setRestart_m_id(Integer num) {
        realmSet$restart_m_id(num);
    }

    public final void setReturn_m_id(Integer num) {
        realmSet$return_m_id(num);
    }

    public final void setTitle(String str) {
        realmSet$title(str);
    }
}

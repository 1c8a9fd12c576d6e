/*
 * Holds one talk speed interval entry as a Realm object, filled from JSON as an element of
 * TalkSpeedSet's talk_speed list. It has only fields, their accessors and a constructor. Each
 * public getter and setter goes through its realmGet$ or realmSet$ counterpart.
 */
package jp.zenranor.neesuku_childdream.model;

import io.realm.RealmObject;
import io.realm.TalkSpeedRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * トーク速度設定項目モデル.
 */
public class TalkSpeed extends RealmObject implements TalkSpeedRealmProxyInterface {
    /**
     * The snake_case names are kept because the Gson instance in TalkSpeedSet has no naming
     * policy, so it maps JSON keys to fields by exact name. Renaming a field stops it being filled
     * without any error. created and modified stay raw strings and are not parsed here.
     */
    private String created;
    /**
     * deleted is an Integer here, not a Boolean as in TalkMessageSound.
     */
    private Integer deleted;
    private Integer id;
    private Integer interval_id;
    private Integer interval_time;
    private String modified;

    public final Integer getId() {
        return realmGet$id();
    }

    public final Integer getInterval_id() {
        return realmGet$interval_id();
    }

    public final Integer getInterval_time() {
        return realmGet$interval_time();
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final Integer getDeleted() {
        return realmGet$deleted();
    }

    public final String getCreated() {
        return realmGet$created();
    }

    public final void setId(Integer id) {
        realmSet$id(id);
    }

    public final void setInterval_id(Integer interval_id) {
        realmSet$interval_id(interval_id);
    }

    public final void setInterval_time(Integer interval_time) {
        realmSet$interval_time(interval_time);
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public final void setDeleted(Integer deleted) {
        realmSet$deleted(deleted);
    }

    public final void setCreated(String created) {
        realmSet$created(created);
    }

    /**
     * Routing through realmGet$/realmSet$ lets a Realm proxy subclass that overrides them reach
     * the stored row instead of these fields.
     */
    @Override
    public Integer realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public Integer realmGet$interval_id() {
        return this.interval_id;
    }

    @Override
    public void realmSet$interval_id(Integer interval_id) {
        this.interval_id = interval_id;
    }

    @Override
    public Integer realmGet$interval_time() {
        return this.interval_time;
    }

    @Override
    public void realmSet$interval_time(Integer interval_time) {
        this.interval_time = interval_time;
    }

    @Override
    public String realmGet$modified() {
        return this.modified;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public Integer realmGet$deleted() {
        return this.deleted;
    }

    @Override
    public void realmSet$deleted(Integer deleted) {
        this.deleted = deleted;
    }

    @Override
    public String realmGet$created() {
        return this.created;
    }

    @Override
    public void realmSet$created(String created) {
        this.created = created;
    }

    /**
     * Only injects the Realm context; every field starts null.
     */
    public TalkSpeed() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}

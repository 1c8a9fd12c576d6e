/*
 * Holds a record of id, name, message, and created and modified text as a Realm object, and builds
 * one from the JSON-mapped BbsDataSetEntity. The public getters and setters go through the
 * realmGet$/realmSet$ pair, which on an unmanaged instance read and write the plain fields.
 * convertToModel makes a fresh, unmanaged instance and copies each field across, so nothing is
 * stored until a caller adds the result to a Realm.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import io.realm.RealmObject;
import io.realm.BbsDataSetRealmProxyInterface;

public class BbsDataSet extends RealmObject implements BbsDataSetRealmProxyInterface {
    /**
     * Single shared instance that the static convertToModel delegates to.
     */
    public static final Companion Companion = new Companion(null);
    private String created;
    private Integer id;
    private String message;
    private String modified;
    private String name;

    public BbsDataSet() {
        // Mask 31 is binary 11111, so all five arguments fall back to their default, null; Realm
        // needs this public no-arg form to create instances itself.
        this(null, null, null, null, null, 31, null);
    }

    /**
     * Assigns through the realmSet$ methods rather than the fields; every argument may be null.
     */
    public BbsDataSet(Integer id, String name, String message, String created, String modified) {
        realmSet$id(id);
        realmSet$name(name);
        realmSet$message(message);
        realmSet$created(created);
        realmSet$modified(modified);
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public BbsDataSet(Integer id, String name, String message, String created, String modified, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : id, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? null : message, (mask & 8) != 0 ? null : created, (mask & 16) != 0 ? null : modified);
    }

    /**
     * The public getters and setters below call these methods and never the fields directly, so
     * one path serves both managed and unmanaged instances.
     */
    public Integer realmGet$id() {
        return this.id;
    }

    public String realmGet$name() {
        return this.name;
    }

    public String realmGet$message() {
        return this.message;
    }

    public String realmGet$created() {
        return this.created;
    }

    public String realmGet$modified() {
        return this.modified;
    }

    public void realmSet$id(Integer id) {
        this.id = id;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$message(String message) {
        this.message = message;
    }

    public void realmSet$created(String created) {
        this.created = created;
    }

    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    public final Integer getId() {
        return realmGet$id();
    }

    public final void setId(Integer id) {
        realmSet$id(id);
    }

    public final String getName() {
        return realmGet$name();
    }

    public final void setName(String name) {
        realmSet$name(name);
    }

    public final String getMessage() {
        return realmGet$message();
    }

    public final void setMessage(String message) {
        realmSet$message(message);
    }

    public final String getCreated() {
        return realmGet$created();
    }

    public final void setCreated(String created) {
        realmSet$created(created);
    }

    public final String getModified() {
        return realmGet$modified();
    }

    public final void setModified(String modified) {
        realmSet$modified(modified);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final BbsDataSet convertToModel(BbsDataSetEntity bbsDataSetEntity) {
            // Throws before any copying when the entity itself is null; a null field inside the
            // entity is copied as null.
            Intrinsics.checkParameterIsNotNull(bbsDataSetEntity, "entity");
            // Starts from the all-default instance (mask 31) and then overwrites all five fields,
            // so no value from the default constructor survives.
            BbsDataSet bbsDataSet = new BbsDataSet(null, null, null, null, null, 31, null);
            bbsDataSet.setId(bbsDataSetEntity.getId());
            bbsDataSet.setName(bbsDataSetEntity.getName());
            bbsDataSet.setMessage(bbsDataSetEntity.getMessage());
            bbsDataSet.setModified(bbsDataSetEntity.getModified());
            bbsDataSet.setCreated(bbsDataSetEntity.getCreated());
            return bbsDataSet;
        }
    }

    /**
     * Static bridge so Java callers can write BbsDataSet.convertToModel(entity) without going
     * through Companion.
     */
    public static final BbsDataSet convertToModel(BbsDataSetEntity bbsDataSetEntity) {
        return Companion.convertToModel(bbsDataSetEntity);
    }
}

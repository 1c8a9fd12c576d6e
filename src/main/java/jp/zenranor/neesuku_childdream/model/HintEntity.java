/*
 * Holds one hint row's values as a plain object with no Realm link, filled field by field by
 * Hint.Companion.getHint so callers can keep the data after that Realm is closed. Fields and
 * accessors mirror Hint's columns one to one.
 */
package jp.zenranor.neesuku_childdream.model;

// Hintテーブル
public class HintEntity {

    /**
     * Initial values match Hint's default-argument constructor: the id, deleted and point fields
     * start at 0, while the strings and priority start null.
     */
    private Integer id = 0;
    private String created;
    private Integer deleted = 0;
    private String flag_condition;
    private String modified;
    private Integer point_character_id = 0;
    private Integer point_value = 0;
    private Integer priority;

    /**
     * Leaves all fields at their initializers; getHint then sets every one of them.
     */
    public HintEntity() {

    }

    public final String getCreated() {
        return this.created;
    }

    public final Integer getDeleted() {
        return this.deleted;
    }

    public final String getFlag_condition() {
        return this.flag_condition;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getModified() {
        return this.modified;
    }

    public final Integer getPoint_character_id() {
        return this.point_character_id;
    }

    public final Integer getPoint_value() {
        return this.point_value;
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public final void setCreated(String created) {
        this.created = created;
    }

    public final void setDeleted(Integer deleted) {
        // Stores whatever it is given, so a null deleted value copied from Hint replaces the
        // initial 0 with null.
        this.deleted = deleted;
    }

    public final void setFlag_condition(String flag_condition) {
        this.flag_condition = flag_condition;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setModified(String modified) {
        this.modified = modified;
    }

    public final void setPoint_character_id(Integer point_character_id) {
        this.point_character_id = point_character_id;
    }

    public final void setPoint_value(Integer point_value) {
        this.point_value = point_value;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }
}

/*
 * Plain holder that Gson fills from JSON, where each annotation names the JSON key for its field;
 * BbsDataSet.convertToModel copies its five values into a Realm object.
 */
package jp.zenranor.neesuku_childdream.model;

import com.google.gson.annotations.SerializedName;

public class BbsDataSetEntity {
    /**
     * Log tag carrying BbsDataSet's simple name, not this class's.
     */
    private static final String TAG = BbsDataSet.class.getSimpleName();
    /**
     * The keys equal the field names today, and the annotations keep the JSON keys fixed if a
     * field is renamed.
     */
    @SerializedName("created")
    private String created;
    @SerializedName("id")
    private Integer id;
    @SerializedName("message")
    private String message;
    @SerializedName("modified")
    private String modified;
    @SerializedName("name")
    private String name;

    /**
     * Package-private, so code outside this package gets instances only through deserialization or
     * code in this package.
     */
    BbsDataSetEntity(Integer id, String name, String message, String created, String modified) {
        this.id = id;
        this.name = name;
        this.message = message;
        this.created = created;
        this.modified = modified;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated() {
        return this.created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return this.modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}

package jp.zenranor.neesuku_childdream.model;

import com.google.gson.annotations.SerializedName;

/**
 * Each field carries its key in SerializedName. imageType is the only one whose key, "image_type", differs
 * from the field name.
 */
public class ResponseHint {

    public ResponseHint() {
    }
    @SerializedName("image")
    private String image;
    @SerializedName("image_type")
    private String imageType;
    @SerializedName("message")
    private String message;

    public String getImage() {
        return this.image;
    }
    public String getImageType() {
        return this.imageType;
    }
    public String getMessage() {
        return this.message;
    }

    public void setImage(String image) {
        this.image = image;
    }
    public void setImageType(String imageType) {
        this.imageType = imageType;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}

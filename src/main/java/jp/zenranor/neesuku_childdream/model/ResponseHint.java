package jp.zenranor.neesuku_childdream.model;

import com.google.a.a.c_2;

/**
 * Each field carries its key in c_2. imageType is the only one whose key, "image_type", differs
 * from the field name.
 */
public class ResponseHint {

    public ResponseHint() {
    }
    @c_2(a = "image")
    private String image;
    @c_2(a = "image_type")
    private String imageType;
    @c_2(a = "message")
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

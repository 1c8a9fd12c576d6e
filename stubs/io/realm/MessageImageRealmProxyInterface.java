// Stand-in for the interface Realm generates for model MessageImage.
package io.realm;

public interface MessageImageRealmProxyInterface {
    String realmGet$created();
    Integer realmGet$deleted();
    Integer realmGet$id();
    String realmGet$image();
    String realmGet$image_type();
    String realmGet$modified();
    void realmSet$created(String created);
    void realmSet$deleted(Integer deleted);
    void realmSet$id(Integer id);
    void realmSet$image(String image);
    void realmSet$image_type(String image_type);
    void realmSet$modified(String modified);
}

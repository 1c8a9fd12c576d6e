// Stand-in for the interface Realm generates for model MessageImageSet.
package io.realm;

public interface MessageImageSetRealmProxyInterface {
    int realmGet$current_count();
    String realmGet$key();
    int realmGet$limit();
    RealmList realmGet$message_images();
    String realmGet$modified();
    String realmGet$status();
    int realmGet$total_count();
    void realmSet$current_count(int current_count);
    void realmSet$key(String key);
    void realmSet$limit(int limit);
    void realmSet$message_images(RealmList message_images);
    void realmSet$modified(String modified);
    void realmSet$status(String status);
    void realmSet$total_count(int total_count);
}

// Stand-in for the interface Realm generates for model MessageSet.
package io.realm;

public interface MessageSetRealmProxyInterface {
    int realmGet$current_count();
    String realmGet$key();
    int realmGet$limit();
    RealmList realmGet$messages();
    String realmGet$modified();
    String realmGet$status();
    int realmGet$total_count();
    void realmSet$current_count(int current_count);
    void realmSet$key(String key);
    void realmSet$limit(int limit);
    void realmSet$messages(RealmList messages);
    void realmSet$modified(String modified);
    void realmSet$status(String status);
    void realmSet$total_count(int total_count);
}

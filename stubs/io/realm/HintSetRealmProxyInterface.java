// Stand-in for the interface Realm generates for model HintSet.
package io.realm;

public interface HintSetRealmProxyInterface {
    String realmGet$key();
    void realmSet$key(String key);
    String realmGet$status();
    void realmSet$status(String status);
    RealmList realmGet$hints();
    void realmSet$hints(RealmList hints);
    String realmGet$modified();
    void realmSet$modified(String modified);
    int realmGet$current_count();
    void realmSet$current_count(int current_count);
    int realmGet$total_count();
    void realmSet$total_count(int total_count);
    int realmGet$limit();
    void realmSet$limit(int limit);
}

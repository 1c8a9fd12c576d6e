// Stand-in for the interface Realm generates for model TalkSpeedSet.
package io.realm;

public interface TalkSpeedSetRealmProxyInterface {
    String realmGet$key();
    void realmSet$key(String key);
    String realmGet$status();
    void realmSet$status(String status);
    String realmGet$modified();
    void realmSet$modified(String modified);
    RealmList realmGet$talk_speed();
    void realmSet$talk_speed(RealmList talk_speed);
    int realmGet$current_count();
    void realmSet$current_count(int current_count);
    int realmGet$total_count();
    void realmSet$total_count(int total_count);
    int realmGet$limit();
    void realmSet$limit(int limit);
}

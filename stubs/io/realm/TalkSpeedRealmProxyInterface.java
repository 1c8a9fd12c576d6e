// Stand-in for the interface Realm generates for model TalkSpeed.
package io.realm;

public interface TalkSpeedRealmProxyInterface {
    Integer realmGet$id();
    void realmSet$id(Integer id);
    Integer realmGet$interval_id();
    void realmSet$interval_id(Integer interval_id);
    Integer realmGet$interval_time();
    void realmSet$interval_time(Integer interval_time);
    String realmGet$modified();
    void realmSet$modified(String modified);
    Integer realmGet$deleted();
    void realmSet$deleted(Integer deleted);
    String realmGet$created();
    void realmSet$created(String created);
}

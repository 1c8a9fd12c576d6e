// Stand-in for the interface Realm generates for model Ending.
package io.realm;

public interface EndingRealmProxyInterface {
    Integer realmGet$character_id();
    String realmGet$created();
    Integer realmGet$deleted();
    Integer realmGet$happy_end_flag();
    Integer realmGet$happy_end_rate();
    Integer realmGet$id();
    String realmGet$message();
    String realmGet$modified();
    Integer realmGet$restart_interval_time();
    Integer realmGet$restart_m_id();
    Integer realmGet$return_m_id();
    String realmGet$title();
    void realmSet$character_id(Integer character_id);
    void realmSet$created(String created);
    void realmSet$deleted(Integer deleted);
    void realmSet$happy_end_flag(Integer happy_end_flag);
    void realmSet$happy_end_rate(Integer happy_end_rate);
    void realmSet$id(Integer id);
    void realmSet$message(String message);
    void realmSet$modified(String modified);
    void realmSet$restart_interval_time(Integer restart_interval_time);
    void realmSet$restart_m_id(Integer restart_m_id);
    void realmSet$return_m_id(Integer return_m_id);
    void realmSet$title(String title);
}

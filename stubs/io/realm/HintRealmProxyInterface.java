// Stand-in for the interface Realm generates for model Hint.
package io.realm;

public interface HintRealmProxyInterface {
    String realmGet$created();
    Integer realmGet$deleted();
    String realmGet$flag_condition();
    Integer realmGet$id();
    String realmGet$modified();
    Integer realmGet$point_character_id();
    Integer realmGet$point_value();
    Integer realmGet$priority();
    void realmSet$created(String created);
    void realmSet$deleted(Integer deleted);
    void realmSet$flag_condition(String flag_condition);
    void realmSet$id(Integer id);
    void realmSet$modified(String modified);
    void realmSet$point_character_id(Integer point_character_id);
    void realmSet$point_value(Integer point_value);
    void realmSet$priority(Integer priority);
}

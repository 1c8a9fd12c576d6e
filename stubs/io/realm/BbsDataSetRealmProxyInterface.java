// Stand-in for the interface Realm generates for model BbsDataSet.
package io.realm;

public interface BbsDataSetRealmProxyInterface {
    Integer realmGet$id();
    String realmGet$name();
    String realmGet$message();
    String realmGet$created();
    String realmGet$modified();
    void realmSet$id(Integer id);
    void realmSet$name(String name);
    void realmSet$message(String message);
    void realmSet$created(String created);
    void realmSet$modified(String modified);
}

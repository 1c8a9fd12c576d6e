// Stand-in for the interface Realm generates for model EndingSet.
package io.realm;

public interface EndingSetRealmProxyInterface {
    String realmGet$key();
    String realmGet$status();
    String realmGet$modified();
    /**
     * Raw RealmList; Realm's generated interface names the element type.
     */
    RealmList realmGet$endings();
    int realmGet$current_count();
    int realmGet$total_count();
    int realmGet$limit();
    void realmSet$key(String key);
    void realmSet$status(String status);
    void realmSet$modified(String modified);
    void realmSet$endings(RealmList endings);
    void realmSet$current_count(int current_count);
    void realmSet$total_count(int total_count);
    void realmSet$limit(int limit);
}

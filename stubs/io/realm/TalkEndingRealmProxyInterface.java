// Stand-in for the interface Realm generates for model TalkEnding.
package io.realm;

public interface TalkEndingRealmProxyInterface {
    Integer realmGet$charID();
    Integer realmGet$endingID();
    String realmGet$key();
    void realmSet$charID(Integer charID);
    void realmSet$endingID(Integer endingID);
    void realmSet$key(String key);
}

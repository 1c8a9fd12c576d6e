// Stand-in for the interface Realm generates for model TalkFlag.
package io.realm;

public interface TalkFlagRealmProxyInterface {
    String realmGet$talkFlag();
    void realmSet$talkFlag(String talkFlag);
    Integer realmGet$dependCharID();
    void realmSet$dependCharID(Integer dependCharID);
    Boolean realmGet$talkFlagState();
    void realmSet$talkFlagState(Boolean talkFlagState);
}

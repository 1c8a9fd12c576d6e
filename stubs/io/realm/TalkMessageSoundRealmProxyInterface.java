// Stand-in for the interface Realm generates for model TalkMessageSound.
package io.realm;

import java.util.Date;

public interface TalkMessageSoundRealmProxyInterface {
    Integer realmGet$soundID();
    void realmSet$soundID(Integer soundID);
    String realmGet$soundType();
    void realmSet$soundType(String soundType);
    Boolean realmGet$deleted();
    void realmSet$deleted(Boolean deleted);
    Date realmGet$created();
    void realmSet$created(Date created);
    byte[] realmGet$sound();
    void realmSet$sound(byte[] sound);
    Date realmGet$modified();
    void realmSet$modified(Date modified);
}

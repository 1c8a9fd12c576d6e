// Stand-in for the interface Realm generates for model HelpTalkSpeed.
package io.realm;

import java.util.Date;

public interface HelpTalkSpeedRealmProxyInterface {
    Date realmGet$created();
    Boolean realmGet$deleted();
    Integer realmGet$interval();
    Integer realmGet$intervalID();
    Date realmGet$modified();
    Integer realmGet$talkSpeedID();
    void realmSet$created(Date created);
    void realmSet$deleted(Boolean deleted);
    void realmSet$interval(Integer interval);
    void realmSet$intervalID(Integer intervalID);
    void realmSet$modified(Date modified);
    void realmSet$talkSpeedID(Integer talkSpeedID);
}

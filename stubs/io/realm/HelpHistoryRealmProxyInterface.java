// Stand-in for the interface Realm generates for model HelpHistory.
package io.realm;

import java.util.Date;

public interface HelpHistoryRealmProxyInterface {
    void realmSet$key(String key);
    String realmGet$key();
    void realmSet$charID(Integer charID);
    Integer realmGet$charID();
    void realmSet$historyID(Integer historyID);
    Integer realmGet$historyID();
    void realmSet$messageTime(Date messageTime);
    Date realmGet$messageTime();
    void realmSet$messageType(int messageType);
    int realmGet$messageType();
    void realmSet$content(String content);
    String realmGet$content();
    void realmSet$sex(int sex);
    int realmGet$sex();
    void realmSet$isUnread(boolean isUnread);
    boolean realmGet$isUnread();
    void realmSet$isPlaying(boolean isPlaying);
    boolean realmGet$isPlaying();
}

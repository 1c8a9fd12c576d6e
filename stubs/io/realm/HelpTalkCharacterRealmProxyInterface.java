// Stand-in for the interface Realm generates for model HelpTalkCharacter.
package io.realm;

import java.util.Date;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;

public interface HelpTalkCharacterRealmProxyInterface {
    Integer realmGet$charID();
    HelpCharacter realmGet$character();
    int realmGet$favoritePoint();
    Integer realmGet$lastMessageID();
    Integer realmGet$nextMessageID();
    Date realmGet$nextMessageTime();
    String realmGet$lastMessage();
    Date realmGet$lastMessageTime();
    boolean realmGet$unreadFlag();
    Integer realmGet$endingID();
    Boolean realmGet$helpFlag();
    void realmSet$charID(Integer charID);
    void realmSet$character(HelpCharacter character);
    void realmSet$favoritePoint(int favoritePoint);
    void realmSet$lastMessageID(Integer lastMessageID);
    void realmSet$nextMessageID(Integer nextMessageID);
    void realmSet$nextMessageTime(Date nextMessageTime);
    void realmSet$lastMessage(String lastMessage);
    void realmSet$lastMessageTime(Date lastMessageTime);
    void realmSet$unreadFlag(boolean unreadFlag);
    void realmSet$endingID(Integer endingID);
    void realmSet$helpFlag(Boolean helpFlag);
}

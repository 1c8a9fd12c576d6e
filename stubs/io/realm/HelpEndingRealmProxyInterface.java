// Stand-in for the interface Realm generates for model HelpEnding.
package io.realm;

import java.util.Date;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;

public interface HelpEndingRealmProxyInterface {
    Integer realmGet$charID();
    HelpCharacter realmGet$character();
    Date realmGet$created();
    Boolean realmGet$deleteFlag();
    Integer realmGet$endingID();
    String realmGet$endingTitle();
    Integer realmGet$happyEndRate();
    Boolean realmGet$happyFlag();
    String realmGet$key();
    String realmGet$message();
    Date realmGet$modified();
    Integer realmGet$restartIntarval();
    Integer realmGet$restartMessageID();
    Integer realmGet$returnMessageID();
    void realmSet$charID(Integer charID);
    void realmSet$character(HelpCharacter character);
    void realmSet$created(Date created);
    void realmSet$deleteFlag(Boolean deleteFlag);
    void realmSet$endingID(Integer endingID);
    void realmSet$endingTitle(String endingTitle);
    void realmSet$happyEndRate(Integer happyEndRate);
    void realmSet$happyFlag(Boolean happyFlag);
    void realmSet$key(String key);
    void realmSet$message(String message);
    void realmSet$modified(Date modified);
    void realmSet$restartIntarval(Integer restartIntarval);
    void realmSet$restartMessageID(Integer restartMessageID);
    void realmSet$returnMessageID(Integer returnMessageID);
}

/*
 * Lists every stored preference, pairing the string saved in SharedPreferences with the value used
 * before anything is saved. Changing a default's type changes the key's storage type, so a value
 * stored under the old type no longer matches.
 */
package jp.zenranor.neesuku_childdream.level

/**
 * SharedPreferences keys with their storage key and default. The default's type is the key's
 * storage type in UserPrefs (dates are epoch milliseconds).
 */
enum class PrefKey(val preferenceKey: String, val defaultValue: Any?) {
    /**
     * Each storage string equals its constant's name, but only the string is saved. Renaming the
     * string orphans the stored value.
     */
    UserName("UserName", ""),
    UserSex("UserSex", 0),
    Notification("Notification", true),
    Sound("Sound", true),
    SE("SE", true),
    TalkListDescription("TalkListDescription", false),
    HelpedListDescription("HelpedListDescription", false),
    MessageListDescription("MessageListDescription", false),
    CountClear("CountClear", 0),
    InitialProfileIDs("InitialProfileIDs", "[]"),
    InitialApp("InitialApp", false),
    LastUpdateDate("LastUpdateDate", 0L),
    MovieAdCount("MovieAdCount", 0),
    InitialHelpCharProfileViews("InitialHelpCharProfileViews", "[]"),
    UUID("UUID", ""),
    HintNextDate("HintNextDate", 0L),
    HintId("HintId", -1),
    IntentId("IntentId", 0),
    IntentIds("IntentIds", "[]"),
    PastNumberOne("PastNumberOne", false),
    LastCharacter("LastCharacter", 0L),
    LastMessage("LastMessage", 0L),
    LastEnding("LastEnding", 0L),
    LastSound("LastSound", 0L),
    LastImage("LastImage", 0L),
    LastHints("LastHints", 0L),
    LastTalkSpeed("LastTalkSpeed", 0L)
}

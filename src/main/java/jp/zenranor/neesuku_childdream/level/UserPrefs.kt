/*
 * Stores and reads user settings, timestamps and integer lists in SharedPreferences. Typed access
 * is driven by PrefKey. Every read ends in getValue and every write in setValue, which pick the
 * Android getter or putter for a key by the group it belongs to. The typed get helpers then cast
 * the Any? result, and the named wrappers fix the key. Dates are kept as epoch-millisecond longs
 * and integer lists as Gson JSON strings. resetPreferences writes a full set of defaults through
 * the same setValue path and keeps that set in cache.
 */
package jp.zenranor.neesuku_childdream.level

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class UserPrefs {

    companion object {

        /**
         * Replaced only by resetPreferences, with the map of values it has just written; nothing
         * shown here reads it.
         */
        var cache: Map<PrefKey, Any?> = mutableMapOf()

        /**
         * Reads a key with the getter that matches its group, passing the key's defaultValue as
         * the fallback. That default must therefore have the matching Kotlin type, or the cast
         * throws ClassCastException. The groups here must match those in setValue, so a new key
         * has to be added to both.
         */
        fun getValue(pref: SharedPreferences, key: PrefKey): Any? {
            return when (key) {
                // Only this group accepts a null default and can return null, which getUserName
                // and getUuid turn into an empty string.
                PrefKey.UserName, PrefKey.UUID ->
                    pref.getString(key.preferenceKey, key.defaultValue as String?)
                PrefKey.Notification, PrefKey.Sound, PrefKey.SE, PrefKey.TalkListDescription,
                PrefKey.HelpedListDescription, PrefKey.MessageListDescription, PrefKey.InitialApp,
                PrefKey.PastNumberOne ->
                    pref.getBoolean(key.preferenceKey, key.defaultValue as Boolean)
                PrefKey.UserSex, PrefKey.CountClear, PrefKey.IntentId,
                PrefKey.MovieAdCount, PrefKey.HintId ->
                    pref.getInt(key.preferenceKey, key.defaultValue as Int)
                // Date keys always come back as a non-null Date built from the stored millis. When
                // nothing is stored, the long default is used, so a default of 0L yields the epoch
                // date.
                PrefKey.LastUpdateDate, PrefKey.HintNextDate ->
                    Date(pref.getLong(key.preferenceKey, key.defaultValue as Long))
                PrefKey.LastCharacter, PrefKey.LastMessage, PrefKey.LastEnding,
                PrefKey.LastSound, PrefKey.LastImage, PrefKey.LastHints,
                PrefKey.LastTalkSpeed ->
                    Date(pref.getLong(key.preferenceKey, key.defaultValue as Long))
                // These keys hold JSON text that getIntList, getIntentIds and getInitialProfileIds
                // decode into integer lists.
                PrefKey.InitialProfileIDs, PrefKey.IntentIds,
                PrefKey.InitialHelpCharProfileViews ->
                    pref.getString(key.preferenceKey, key.defaultValue as String)
            }
        }

        /**
         * Returns a non-null Date in practice, because getValue always wraps the stored long.
         */
        @JvmStatic
        fun getLastCharacter(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastCharacter)
        }

        fun setIntentId(pref: SharedPreferences, intentId: Int) {
            setInt(pref, intentId, PrefKey.IntentId)
        }

        fun setInt(pref: SharedPreferences, intValue: Int, key: PrefKey) {
            setValue(pref, key, intValue)
        }

        /**
         * Covers each of the 27 keys that getValue reads. The only value taken from outside is the
         * UUID, which comes from the caller instead of its default. Each key is written with its
         * own commit, so a failure partway leaves the earlier keys already reset.
         */
        fun resetPreferences(pref: SharedPreferences, uuid: String) {

            this.cache = mapOf(
                PrefKey.UserName to PrefKey.UserName.defaultValue,
                PrefKey.UserSex to PrefKey.UserSex.defaultValue,
                PrefKey.Notification to PrefKey.Notification.defaultValue,
                PrefKey.Sound to PrefKey.Sound.defaultValue,
                PrefKey.SE to PrefKey.SE.defaultValue,
                PrefKey.TalkListDescription to PrefKey.TalkListDescription.defaultValue,
                PrefKey.HelpedListDescription to PrefKey.HelpedListDescription.defaultValue,
                PrefKey.MessageListDescription to PrefKey.MessageListDescription.defaultValue,
                PrefKey.CountClear to PrefKey.CountClear.defaultValue,
                PrefKey.InitialProfileIDs to PrefKey.InitialProfileIDs.defaultValue,
                PrefKey.InitialApp to PrefKey.InitialApp.defaultValue,
                PrefKey.LastUpdateDate to PrefKey.LastUpdateDate.defaultValue,
                PrefKey.MovieAdCount to PrefKey.MovieAdCount.defaultValue,
                PrefKey.InitialHelpCharProfileViews to PrefKey.InitialHelpCharProfileViews.defaultValue,
                PrefKey.UUID to uuid,
                PrefKey.HintNextDate to PrefKey.HintNextDate.defaultValue,
                PrefKey.HintId to PrefKey.HintId.defaultValue,
                PrefKey.IntentId to PrefKey.IntentId.defaultValue,
                PrefKey.IntentIds to PrefKey.IntentIds.defaultValue,
                PrefKey.PastNumberOne to PrefKey.PastNumberOne.defaultValue,
                PrefKey.LastCharacter to PrefKey.LastCharacter.defaultValue,
                PrefKey.LastMessage to PrefKey.LastMessage.defaultValue,
                PrefKey.LastEnding to PrefKey.LastEnding.defaultValue,
                PrefKey.LastSound to PrefKey.LastSound.defaultValue,
                PrefKey.LastImage to PrefKey.LastImage.defaultValue,
                PrefKey.LastHints to PrefKey.LastHints.defaultValue,
                PrefKey.LastTalkSpeed to PrefKey.LastTalkSpeed.defaultValue
            )

            // SharedPrefereceに実際にデフォルト値を設定する。
            for ((key, value) in this.cache) {
                // Date keys arrive here with their long defaults rather than Date objects, which
                // is why setValue's date branch accepts either type.
                setValue(pref, key, value)
            }
        }

        /**
         * Performs three separate commits: name, sex, and then InitialApp set to true, which
         * isInitialApp later reports.
         */
        fun initUser(preferences: SharedPreferences, username: String, sex: Int) {
            setString(preferences, username, PrefKey.UserName)
            setInt(preferences, sex, PrefKey.UserSex)
            setBoolean(preferences, true, PrefKey.InitialApp)
        }

        fun setString(pref: SharedPreferences, stringValue: String?, key: PrefKey) {
            setValue(pref, key, stringValue)
        }

        /**
         * Gson turns a list such as [3, 7] into the string "[3,7]", and getIntentIds decodes it
         * back.
         */
        fun setIntentIds(pref: SharedPreferences, ids: java.util.ArrayList<Int>) {
            val finalIntentIds = Gson().toJson(ids)
            setString(pref, finalIntentIds, PrefKey.IntentIds)
        }

        /**
         * Generic form of the list setters. The key must be in setValue's String group, or the
         * cast to String fails.
         */
        fun setIntList(pref: SharedPreferences, list: java.util.ArrayList<Int>, key: PrefKey) {
            val json = Gson().toJson(list)
            setValue(pref, key, json)
        }

        @JvmStatic
        fun setLastCharacter(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastCharacter)
        }

        fun setDate(pref: SharedPreferences, date: Date, key: PrefKey) {
            setValue(pref, key, date)
        }

        /**
         * Opens a fresh editor for each call and uses commit(), which writes to disk
         * synchronously; the Boolean it returns is ignored. The value must match the key's group:
         * Boolean, Int, non-null String, or a Date or Long for the timestamp keys. Otherwise the
         * cast throws.
         */
        fun setValue(pref: SharedPreferences, key: PrefKey, value: Any?) {
            when (key) {
                PrefKey.Notification, PrefKey.Sound, PrefKey.SE, PrefKey.TalkListDescription,
                PrefKey.HelpedListDescription, PrefKey.MessageListDescription, PrefKey.InitialApp,
                PrefKey.PastNumberOne ->
                    pref.edit().putBoolean(key.preferenceKey, value as Boolean).commit()
                PrefKey.UserSex, PrefKey.CountClear, PrefKey.IntentId,
                PrefKey.MovieAdCount, PrefKey.HintId ->
                    pref.edit().putInt(key.preferenceKey, value as Int).commit()
                PrefKey.UUID, PrefKey.UserName, PrefKey.InitialProfileIDs, PrefKey.IntentIds,
                PrefKey.InitialHelpCharProfileViews ->
                    pref.edit().putString(key.preferenceKey, value as String).commit()
                // Accepts both types: a Date is stored as its millis, for example one second after
                // the epoch is stored as 1000L, and a Long is stored unchanged.
                PrefKey.LastUpdateDate, PrefKey.HintNextDate, PrefKey.LastCharacter,
                PrefKey.LastMessage, PrefKey.LastEnding, PrefKey.LastSound,
                PrefKey.LastImage, PrefKey.LastHints, PrefKey.LastTalkSpeed ->
                    pref.edit().putLong(key.preferenceKey, if (value is Date) value.time else value as Long).commit()
            }
        }

        @JvmStatic
        fun setPastNumberOne(preferences: SharedPreferences, isPast: Boolean) {
            setBoolean(preferences, isPast, PrefKey.PastNumberOne)
        }

        fun setBoolean(pref: SharedPreferences, booleanValue: Boolean, key: PrefKey) {
            setValue(pref, key, booleanValue)
        }

        @JvmStatic
        fun getLastMessage(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastMessage)
        }

        @JvmStatic
        fun setHintId(preferences: SharedPreferences, hintId: Int) {
            setInt(preferences, hintId, PrefKey.HintId)
        }

        @JvmStatic
        fun setUUID(preferences: SharedPreferences, uuid: String) {
            setString(preferences, uuid, PrefKey.UUID)
        }

        @JvmStatic
        fun setInitialProfileIds(
            preferences: SharedPreferences,
            initialProfileIdsList: java.util.ArrayList<Int>
        ) {
            setString(preferences, Gson().toJson(initialProfileIdsList), PrefKey.InitialProfileIDs)
        }

        @JvmStatic
        fun setLastMessage(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastMessage)
        }

        @JvmStatic
        fun setSound(preferences: SharedPreferences, isSound: Boolean) {
            setBoolean(preferences, isSound, PrefKey.Sound)
        }

        /**
         * Works for keys in the Boolean group; a key from any other group makes the cast fail.
         */
        fun getBoolean(pref: SharedPreferences, key: PrefKey): Boolean {
            return getValue(pref, key) as Boolean
        }

        fun getInt(pref: SharedPreferences, key: PrefKey): Int {
            return getValue(pref, key) as Int
        }

        @JvmStatic
        fun getLastEnding(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastEnding)
        }

        @JvmStatic
        fun setUserName(preferences: SharedPreferences, userName: String) {
            setString(preferences, userName, PrefKey.UserName)
        }

        @JvmStatic
        fun setLastEnding(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastEnding)
        }

        fun getString(pref: SharedPreferences, key: PrefKey): String? {
            return getValue(pref, key) as String?
        }

        @JvmStatic
        fun getLastSound(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastSound)
        }

        @JvmStatic
        fun setLastSound(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastSound)
        }

        /**
         * Returns null only when the stored string is null. Otherwise Gson parses the JSON array
         * into an ArrayList of Int, so "[3,7]" becomes [3, 7].
         */
        fun getIntList(pref: SharedPreferences, key: PrefKey): java.util.ArrayList<Int>? {
            val json = getValue(pref, key) as String?
            return if (json != null) {
                Gson().fromJson(json, object : TypeToken<java.util.ArrayList<Int>>() {}.type)
            } else {
                null
            }
        }

        @JvmStatic
        fun getLastImage(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastImage)
        }

        @JvmStatic
        fun setLastImage(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastImage)
        }

        @JvmStatic
        fun getLastHints(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastHints)
        }

        /**
         * For the timestamp keys this never yields null, since getValue builds a Date from the
         * stored or default long.
         */
        fun getDate(pref: SharedPreferences, key: PrefKey): Date? {
            return getValue(pref, key) as Date?
        }

        @JvmStatic
        fun setLastHints(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastHints)
        }

        @JvmStatic
        fun getLastTalkSpeed(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastTalkSpeed)
        }

        @JvmStatic
        fun setLastTalkSpeed(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastTalkSpeed)
        }

        @JvmStatic
        fun getLastUpdateDate(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.LastUpdateDate)
        }

        @JvmStatic
        fun setLastUpdateDate(preferences: SharedPreferences, date: Date) {
            setDate(preferences, date, PrefKey.LastUpdateDate)
        }

        /**
         * uuidを取得
         */
        @JvmStatic
        fun getUuid(preferences: SharedPreferences): String {
            // A missing or null UUID becomes an empty string here, not null.
            return getString(preferences, PrefKey.UUID).orEmpty()
        }

        @JvmStatic
        fun setHintNextDate(preferences: SharedPreferences, hintNextDate: Date) {
            setDate(preferences, hintNextDate, PrefKey.HintNextDate)
        }

        /**
         * Because getUserName maps null to an empty string, this is false both when no name is
         * stored and when an empty name is stored.
         */
        fun hasUserName(preferences: SharedPreferences): Boolean {
            return getUserName(preferences).isNotEmpty()
        }

        @JvmStatic
        fun getUserName(preferences: SharedPreferences): String {
            return getString(preferences, PrefKey.UserName).orEmpty()
        }

        @JvmStatic
        fun isPastNumberOne(preferences: SharedPreferences): Boolean {
            return getBoolean(preferences, PrefKey.PastNumberOne)
        }

        @JvmStatic
        fun isSound(preferences: SharedPreferences): Boolean {
            return getBoolean(preferences, PrefKey.Sound)
        }

        fun getCountClear(preferences: SharedPreferences): Int {
            return getInt(preferences, PrefKey.CountClear)
        }

        // 負の値が保存されている場合は更新しない
        @JvmStatic
        fun incrementCountClear(preferences: SharedPreferences) {
            // For example, a stored 4 becomes 5. At Int.MAX_VALUE the addition wraps to
            // Int.MIN_VALUE, and the check below then stops any further increments.
            val count = getCountClear(preferences)
            if (count < 0) {
                return
            }
            setInt(preferences, count + 1, PrefKey.CountClear)
        }

        /**
         * 動画を見た回数取得
         */
        @JvmStatic
        fun getMovieAdCount(preferences: SharedPreferences): Int {
            return getInt(preferences, PrefKey.MovieAdCount)
        }

        @JvmStatic
        fun incrementMovieAdCount(preferences: SharedPreferences) {
            // Unlike incrementCountClear, this has no sign check, so a stored -1 becomes 0. Each
            // call is a separate read followed by a commit.
            setInt(preferences, getMovieAdCount(preferences) + 1, PrefKey.MovieAdCount)
        }

        /**
         * インテントを取得
         */
        fun getIntentId(preferences: SharedPreferences): Int {
            return getInt(preferences, PrefKey.IntentId)
        }

        fun getIntentIds(preferences: SharedPreferences): java.util.ArrayList<Int> {
            // Decodes the JSON written by setIntentIds. The TypeToken asks for List<Int>, and Gson
            // builds an ArrayList for a List type, which satisfies the declared return type.
            return Gson().fromJson(getString(preferences, PrefKey.IntentIds), object : TypeToken<List<Int>>() {}.type)
        }

        @JvmStatic
        fun getHintId(preferences: SharedPreferences): Int {
            return getInt(preferences, PrefKey.HintId)
        }

        @JvmStatic
        fun getHintNextDate(preferences: SharedPreferences): Date? {
            return getDate(preferences, PrefKey.HintNextDate)
        }

        @JvmStatic
        fun getInitialProfileIds(preferences: SharedPreferences): java.util.ArrayList<Int> {
            // Reads back the JSON array written by setInitialProfileIds, decoded the same way as
            // getIntentIds.
            return Gson().fromJson(getString(preferences, PrefKey.InitialProfileIDs), object : TypeToken<List<Int>>() {}.type)
        }

        @JvmStatic
        fun isInitialApp(preferences: SharedPreferences): Boolean {
            return getBoolean(preferences, PrefKey.InitialApp)
        }

        @JvmStatic
        fun isMessageListDescription(preferences: SharedPreferences): Boolean {
            return getBoolean(preferences, PrefKey.MessageListDescription)
        }

        @JvmStatic
        fun setMessageListDescription(preferences: SharedPreferences) {
            // Can only set the flag to true; resetPreferences is the only path shown that puts it
            // back to its default.
            setBoolean(preferences, true, PrefKey.MessageListDescription)
        }
    }
}

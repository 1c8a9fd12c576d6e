package jp.zenranor.neesuku_childdream.level

import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

object AppUtils {

    /** The raw resource id of a sound by its name. */
    @JvmStatic
    @Throws(IOException::class)
    fun loadSoundResourceId(name: String, context: Context): Int {
        val id = context.resources.getIdentifier(name, "raw", context.packageName)
        if (id == 0) throw IOException("no sound named $name")
        return id
    }

    /** The user's id (the stored UUID), created and stored on first use. */
    @JvmStatic
    fun loadOrCreateDeviceId(context: Context, preferences: SharedPreferences): String {
        var id = UserPrefs.getUuid(preferences)
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            UserPrefs.setUUID(preferences, id)
        }
        return id
    }

    /** Time of a message bubble. */
    @JvmStatic
    fun formatTime(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat("HH:mm", Locale.JAPAN).format(date)
    }

    /** Talk list label: the time for today, otherwise the date. */
    @JvmStatic
    fun formatDateLabel(date: Date?): String {
        if (date == null) return ""
        val day = Calendar.getInstance().apply { time = date }
        val today = Calendar.getInstance()
        val sameDay = day.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
        return SimpleDateFormat(if (sameDay) "HH:mm" else "M/d", Locale.JAPAN).format(date)
    }
}

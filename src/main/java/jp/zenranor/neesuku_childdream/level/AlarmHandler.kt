/*
 * Keeps one wake-up alarm armed for the earliest upcoming message or appearance, and turns each
 * firing into a notification. An alarm reaches handleAlarm, which schedules appear times, delivers
 * whatever is due, broadcasts ACTION_NOTIFICATION with the alarm's charID, and re-arms the alarm
 * through updateUnreadCount. When that broadcast comes back to handleAlarm, showNotification posts
 * it only if that talk is still unread.
 */
package jp.zenranor.neesuku_childdream.level

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import jp.zenranor.neesuku_childdream.AppConstants
import jp.zenranor.neesuku_childdream.MainActivity
import jp.zenranor.neesuku_childdream.R
import jp.zenranor.neesuku_childdream.model.HelpCharacter
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter
import jp.zenranor.neesuku_childdream.receiver.AlarmBroadcastReceiver

/**
 * Alarms for the next message or appearance, and the notification they lead to. The alarm's
 * receiver refreshes the talks and sends an ordered ACTION_NOTIFICATION broadcast: MainActivity
 * takes it when in front, otherwise the manifest receiver shows the notification.
 */
object AlarmHandler {
    const val ACTION_NOTIFICATION = "jp.zenranor.neesuku_childdream.ACTION_NOTIFICATION"
    /**
     * The same id is used to create the channel and to build every notification.
     */
    private const val CHANNEL_ID = "talk"

    @JvmStatic
    fun handleAlarm(context: Context, intent: Intent) {
        if (ACTION_NOTIFICATION == intent.action) {
            showNotification(context, intent)
            return
        }
        // Pending Elapsed characters get their appear time first, so that updateUnreadCount below
        // can include them when it picks the next alarm.
        HelpCharacter.setAppearTime()
        HelpTalkCharacter.updateTalkCharacter()
        val notification = Intent(ACTION_NOTIFICATION).setPackage(context.packageName)
                .putExtra("charID", intent.getIntExtra("charID", -1))
        context.sendOrderedBroadcast(notification, null)
        updateUnreadCount(context, HelpTalkCharacter.getUnreadCount())
    }

    /** Schedules the alarm for the next pending message or character appearance. */
    @JvmStatic
    fun updateUnreadCount(context: Context, unreadCount: Int) {
        val talk = HelpTalkCharacter.getNextPendingTalk()
        // Long.MAX_VALUE means nothing is pending, and any real time beats it.
        var time = talk?.nextMessageTime?.time ?: Long.MAX_VALUE
        var charID = talk?.charID ?: -1
        for (character in HelpCharacter.getAppearNotificationCharacters()) {
            val appear = character.appearTime?.time ?: continue
            // Only a strictly earlier time wins, so on a tie the pending talk keeps the alarm. For
            // example, a message due at 5,000 ms and an appearance at 3,000 ms give an alarm at
            // 3,000 ms with that character's charID.
            if (appear < time) {
                time = appear
                charID = character.charID ?: -1
            }
        }
        val alarm = Intent(context, AlarmBroadcastReceiver::class.java).putExtra("charID", charID)
        // The request code and target are the same each time, so this matches the earlier
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes its charID, and set replaces the earlier
        // alarm, so at most one is armed.
        val pending = PendingIntent.getBroadcast(context, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (time == Long.MAX_VALUE) manager.cancel(pending) else manager.set(AlarmManager.RTC_WAKEUP, time, pending)
    }

    /** Posts the notification of a character's unread message; tapping it opens that talk. */
    @JvmStatic
    fun showNotification(context: Context, intent: Intent) {
        val charID = intent.getIntExtra("charID", -1)
        val talk = HelpTalkCharacter.getTalkCharacterByID(charID) ?: return
        // A talk that has been read since the alarm fired gets no notification.
        if (!talk.unreadFlag) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(context, MainActivity::class.java).putExtra("charID", charID)
        // The charID is both the request code and the notification id. Each character therefore
        // has its own tap intent and a single notification, which a newer message replaces.
        val content = PendingIntent.getActivity(context, charID, open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(talk.nickName)
                .setContentText(talk.lastMessage?.replace(AppConstants.NAME_PLACEHOLDER,
                        UserPrefs.getUserName(PreferenceManager.getDefaultSharedPreferences(context))))
                .setContentIntent(content)
                .setAutoCancel(true)
                .build()
        manager.notify(charID, notification)
    }
}

/*
 * Handles the word-reminder alarm: it picks a word, posts a notification with its definition, then
 * arms the next alarm. Settings are read from the "tl_app" preferences when an instance is
 * constructed, so each receiver works from that snapshot; getReminderWord alone writes back to
 * them. onReceive calls getReminderWord before showWordNotification because the first fills
 * cachedDefinition, which the second reuses for the dictionary source. The next alarm targets this
 * receiver with the same action, so each delivery schedules the following one.
 */
package com.telritra.dict.lingoes.services

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.util.Log
import androidx.core.app.NotificationCompat
import com.telritra.dict.lingoes.LingoesApplication
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.database.LingoesDatabase
import com.telritra.dict.lingoes.database.UserWordDatabase
import com.telritra.dict.lingoes.utils.Analytics
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity
import com.telritra.dict.lingoes.models.Constants
import com.telritra.dict.lingoes.models.WordDefinition
import com.telritra.dict.lingoes.ui.activity.SettingActivity
import java.util.ArrayList
import java.util.Calendar

class WordReminderReceiver : BroadcastReceiver() {

    /**
     * Definition picked from the selected dictionary for the current reminder word.
     */
    private var cachedDefinition: WordDefinition? = null

    private val TAG = WordReminderReceiver::class.java.simpleName
    private val preferences = LingoesApplication.getInstance().getSharedPreferences("tl_app", Context.MODE_PRIVATE)
    private var notificationEnabled = preferences.getBoolean("word_notification_enable", true)
    /**
     * A var because getReminderWord falls back to the recent source when the chosen dictionary
     * yields no word.
     */
    private var notificationSource = preferences.getInt("notification_source", Constants.NOTIFICATION_SOURCE_RECENT)
    private var notificationDictId = preferences.getString("notification_dict_id", "")
    private var notificationStartTime = preferences.getString("notification_start_time", "08:00")
    private var notificationEndTime = preferences.getString("notification_end_time", "20:00")
    private var numOfNotification = preferences.getInt("num_of_notification", Constants.D_NUM_NOTIFY)

    private var soundEnabled = preferences.getBoolean("notification_sound_enable", false)
    private var vibrateEnabled = preferences.getBoolean("notification_vibrate_enable", false)

    /**
     * Converts a time setting into minutes since midnight, hour * 60 + minute, the unit the slot
     * loop in getNextReminderTime uses.
     */
    private fun parseTimeToMinutes(time: String): Int {
        return SettingActivity.parseHour(time) * 60 + SettingActivity.parseMinute(time)
    }

    /**
     * Returns null when no weekday is enabled.
     */
    private fun getNextReminderTime(): Calendar? {
        // Picks the day first, then the hour and minute on that day, then turns the day into an
        // offset from today.
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        var nextDay: Int? = null

        //same day and time can be used
        if (isRepeatDayEnabled(day) && isBeforeEndTime(hour, minute)) {
            nextDay = day
        } else {
            //find the next enabled day, wrapping around the week
            val dayOrders = ArrayList<Int>()
            // The search starts the day after today and wraps, with today last. On Tuesday (3) the
            // order is 4..7 then 1..3; on Saturday (7) it is just 1..7. So if today is the only
            // enabled day, it is picked again here and gets the one-week offset below.
            if (day < Calendar.SATURDAY) {
                dayOrders.addAll(day + 1..Calendar.SATURDAY)
            }
            dayOrders.addAll(Calendar.SUNDAY..day)
            for (t in dayOrders) {
                if (isRepeatDayEnabled(t)) {
                    nextDay = t
                    break
                }
            }
        }
        if (nextDay == null) {
            return null
        }

        //inside the time range take the next slot after now, otherwise the start time
        var nextHour:Int? = null
        var nextMinute = 0
        // The slot search only applies when today was chosen and now lies in [start, end). Being
        // exactly at the start time counts as inside.
        if (nextDay == day && isBeforeEndTime(hour, minute) && !isBeforeStartTime(hour, minute)) {
            //in today's range, take the first slot after the current minute
            val currentMinute = hour * 60 + minute
            val startMinute = parseTimeToMinutes(notificationStartTime!!)
            val endMinute = parseTimeToMinutes(notificationEndTime!!)
            // Example: 08:00 to 20:00 with 2 reminders gives (1200 - 480) / 2 = 360, so the slots
            // are 480, 840 and 1200. At 10:00 the next one is 14:00. The end time is always the last
            // slot, also when the step does not divide the range. The step must be positive, so
            // numOfNotification has to be non-zero and no larger than the range in minutes.
            val stepProgress = (endMinute - startMinute) / numOfNotification
            // Takes the first slot strictly later than the current minute. If the last stepped
            // value already equals endMinute, the appended end only repeats it, which does not
            // change the result.
            for (x in (startMinute..endMinute step stepProgress) + endMinute) {
                if (x > currentMinute) {
                    nextHour = x / 60
                    nextMinute = x % 60
                    break
                }
            }
        } else {
            //out of range or another day, use the start time
            nextHour = SettingActivity.parseHour(notificationStartTime)
            nextMinute = SettingActivity.parseMinute(notificationStartTime)
        }
        if(nextHour == null) {
            return null
        }
        //same day after the end time: one week later
        var dayOffset = 7
        // Example: on Friday (6) after the end time, with Monday (2) the next enabled day, the
        // offset is 7 - 6 + 2 = 3. If nextDay equals today and now is before the end, the offset
        // is 0.
        if (nextDay != day || isBeforeEndTime(hour, minute)) {
            //diff < 0: 7 - current day + next day
            dayOffset = if (nextDay >= day) nextDay - day else 7 - day + nextDay
        }
        val newTime = Calendar.getInstance()
        // Calendar is lenient by default, so going past the year's last day rolls into the next
        // year. Seconds and milliseconds keep their current values.
        newTime.set(Calendar.DAY_OF_YEAR, newTime.get(Calendar.DAY_OF_YEAR) + dayOffset)
        newTime.set(Calendar.HOUR_OF_DAY, nextHour)
        newTime.set(Calendar.MINUTE, nextMinute)
        return newTime
    }

    /**
     * Sound and vibration are OR'd into the defaults only when enabled. The LED blinks in the
     * primary colour, 500 ms on and 1500 ms off.
     */
    private fun applyNotificationSettings(notification: Notification, context: Context) {
        //Vibrate, sound, light after user setting
        if (soundEnabled) {
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }

        if (vibrateEnabled) {
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        }

        notification.ledARGB = context.resources.getColor(R.color.colorPrimary)
        notification.ledOnMS = 500
        notification.ledOffMS = 1500
        notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
    }

    private fun scheduleNextReminder(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val callTime = getNextReminderTime()
        if (callTime != null) {
            Log.d(TAG, "Next time: Day " + callTime.get(Calendar.DAY_OF_WEEK) + " - " + callTime.get(Calendar.HOUR_OF_DAY) + ":" + callTime.get(Calendar.MINUTE) + " ")
            Log.d(TAG, "Diff time " + (callTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()))
            val alarmIntent = Intent(context, WordReminderReceiver::class.java)
            alarmIntent.action = "com.telritra.lingoes.ACTION_WORD_REMINDER"
            // The fixed request code and action give every call a matching PendingIntent, so
            // AlarmManager replaces an earlier alarm set with it instead of adding a second one.
            val alarmPendingIntent = PendingIntent.getBroadcast(context, 123, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
            val ms = callTime.getTimeInMillis()
            // From Android M, setExactAndAllowWhileIdle is used so the alarm also fires in Doze.
            // From KitKat, setExact keeps the exact time. Older versions use set. When callTime is
            // null no alarm is set, and this cycle ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ms, alarmPendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, ms, alarmPendingIntent)
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, ms, alarmPendingIntent)
            }
        }
    }

    private fun showWordNotification(word: String, context: Context) {
        Log.d(TAG, "buildNotification " + word)
        LingoesApplication.getInstance().sendAction("WordReminder")
        // The same string serves as the channel id and name, and the builder below must use that
        // id.
        Analytics.createNotificationChannel(context,
                "Lingoes Word Reminder", "Show Word Reminder Notification", vibrateEnabled, soundEnabled)
        val builder = NotificationCompat.Builder(context, "Lingoes Word Reminder");
        //Lookup in dictionary
        var definition: String? = ""
        // For the dictionary source the definition cached by getReminderWord is shown. Otherwise
        // the first result of looking up the word in LingoesDatabase is used, and definition stays
        // "" when there is none.
        if (notificationSource == Constants.NOTIFICATION_SOURCE_DICTIONARY && cachedDefinition != null) {
            definition = cachedDefinition?.getDefinition()
        } else {
            val result = LingoesDatabase.getInstance(context).lookupDefinitions(word)
            if (!result.isEmpty()) {
                definition = result[0].getDefinition()
            }
        }
        builder.setSmallIcon(R.drawable.ic_notify)
        builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
        builder.setContentTitle(context.getString(R.string.reminder_title))
        builder.setContentText(word)

        val notificationIntent = Intent(context, MainDictionaryActivity::class.java)
        notificationIntent.putExtra("extra_word_reminder", word)

        // Only display expanded notifications if there is a definition for the word.
        if (definition != null && definition.length > 0) {
            val style = NotificationCompat.BigTextStyle()
            style.setBigContentTitle(word)
            // HtmlListTagHandler is passed as the tag handler for tags Html does not render
            // itself.
            style.bigText(Html.fromHtml(definition, null, HtmlListTagHandler()))
            builder.setStyle(style)
            notificationIntent.putExtra("extra_word_reminder_has_meaning", true)
        }
        // FLAG_CANCEL_CURRENT makes the activity receive this word's extras, instead of those of a
        // pending intent already built with the same request code.
        val pendingIntent = PendingIntent.getActivity(context, 123, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        builder.setContentIntent(pendingIntent)

        //settings action
        val settingIntent = Intent(context, SettingActivity::class.java)
        val settingPendingIntent = PendingIntent.getActivity(context, 123, settingIntent, 0)

        builder.addAction(R.drawable.ic_setting, context.getString(R.string.setting), settingPendingIntent)
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        applyNotificationSettings(notification, context)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed notification id means each new reminder replaces the previous one rather than
        // stacking.
        notificationManager.notify(1234, notification)
    }

    private fun isRepeatDayEnabled(day: Int): Boolean {
        // Keys follow Calendar's numbering, SUNDAY = 1 to SATURDAY = 7. A missing preference
        // counts as enabled, so every day is on by default. Any other number is never enabled.
        val dayKey = mapOf(1 to "repeat_su", 2 to "repeat_mo",
                3 to "repeat_tu", 4 to "repeat_we",
                5 to "repeat_th", 6 to "repeat_fr",
                7 to "repeat_sa")[day]
        return if (dayKey != null) {
            preferences.getBoolean(dayKey, true)
        } else {
            false
        }
    }

    /**
     * Strict comparison: with an end time of 20:00, 19:59 is before it and 20:00 is not.
     */
    private fun isBeforeEndTime(hour: Int, minute: Int): Boolean {
        return (hour < SettingActivity.parseHour(notificationEndTime))
                || ( (hour == SettingActivity.parseHour(notificationEndTime)) && (minute < SettingActivity.parseMinute(notificationEndTime)) );
    }

    private fun isBeforeStartTime(hour: Int, minute: Int): Boolean {
        return (hour < SettingActivity.parseHour(notificationStartTime))
                || ( (hour == SettingActivity.parseHour(notificationStartTime)) && (minute < SettingActivity.parseMinute(notificationStartTime)) );
    }

    private fun getReminderWord(context: Context): String? {
        // Any source other than recent or favorite is treated as a dictionary source and looked up
        // by notificationDictId.
        if(notificationSource != Constants.NOTIFICATION_SOURCE_RECENT && notificationSource != Constants.NOTIFICATION_SOURCE_FAVORITE) {
            val database = LingoesDatabase.getInstance(context)
            val dicts = database.loadItems()
            val selectedDict = dicts
                .firstOrNull { it.getDictionaryID() == notificationDictId }
            if (selectedDict != null) {
                cachedDefinition = LingoesDatabase.getInstance(context).getRandomDefinition(selectedDict)
                if(cachedDefinition != null) {
                    return cachedDefinition!!.getWord()
                }
            }
            //Can't find word, back to default value
            notificationSource = Constants.NOTIFICATION_SOURCE_RECENT
            // The fallback is saved to preferences, so later receiver instances read the recent
            // source and an empty dictionary id. The user word database may then still return
            // null, and then no notification is shown.
            preferences.edit().putInt("notification_source", notificationSource).putString("notification_dict_id", "").apply()
        }
        return UserWordDatabase.getInstance(context).getRandomWord(notificationSource)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive")
        // When reminders are disabled or the action is null, this returns before rescheduling, so
        // no further alarm is armed by this call.
        if (!notificationEnabled || intent?.action == null) {
            return;
        }
        var currentContext = context
        if(context == null) {
            currentContext = LingoesApplication.getInstance()
        }
        // Any other non-null action skips the notification but still falls through to scheduling,
        // so such a broadcast can restart the alarm cycle.
        if (intent.action?.equals("com.telritra.lingoes.ACTION_WORD_REMINDER")!!) {
            val word = getReminderWord(
                currentContext!!
            )
            if (word != null) {
                showWordNotification(
                    word,
                    currentContext
                )
            }
        }

        scheduleNextReminder(currentContext!!)
    }
}

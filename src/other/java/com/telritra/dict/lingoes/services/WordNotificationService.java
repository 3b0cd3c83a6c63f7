/*
 * Shows word-reminder notifications at evenly spaced times inside a daily window on chosen
 * weekdays. onCreate reads all settings from the "tl_app" preferences. Then each onStartCommand
 * either re-arms a repeating alarm that starts this service again or, when reminders are off,
 * cancels that alarm, and in both cases stops itself. A notification goes out only if today is
 * enabled, the current time lies within two minutes of the window, and it is within two minutes of
 * a slot. A slot is the start time plus k intervals, where the interval is the window length
 * divided by (count - 1). The word comes from recent or favorite user words, or from a random
 * definition in a chosen dictionary; if that dictionary is not found, the source falls back to
 * recent words and the fallback is saved.
 */
package com.telritra.dict.lingoes.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.utils.Analytics;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.ui.activity.SettingActivity;

import java.util.Calendar;
import java.util.List;

import org.xml.sax.XMLReader;

@Deprecated
public class WordNotificationService extends Service {

    /**
     * Preferences store opened in onCreate; read by loadSettings and written only by the fallback
     * step in getNotificationWord.
     */
    private SharedPreferences sharePrefs;

    /**
     * Settings mirrored from preferences by loadSettings; the defaults live there.
     */
    private boolean notificationEnabled;
    /**
     * Selects recent words, favorite words, or any other value, which means a dictionary named by
     * dictionaryId.
     */
    private int notificationSource;
    /**
     * Time strings for the window, parsed with SettingActivity.parseHour and parseMinute; the
     * defaults are 08:00 and 20:00.
     */
    private String startTime;
    private String endTime;
    /**
     * Reminders per day; a value of 1 or less gives one reminder a day at the start time.
     */
    private int notificationCount;
    private boolean soundEnabled;
    private boolean vibrateEnabled;

    /**
     * Per-weekday switches checked by isActiveToday; all default to true.
     */
    private boolean repeatMonday;
    private boolean repeatTuesday;
    private boolean repeatWednesday;
    private boolean repeatThursday;
    private boolean repeatFriday;
    private boolean repeatSaturday;
    private boolean repeatSunday;

    private String dictionaryId;

    /**
     * Set by getNotificationWord in dictionary mode and reused by showNotification, so the
     * definition is not looked up again.
     */
    private WordDefinition pendingDefinition;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        sharePrefs = getSharedPreferences("tl_app", MODE_PRIVATE);
        loadSettings();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(notificationEnabled) {
            scheduleAlarm();
            // A start carrying extra_only_schedule set to true only re-arms the alarm without
            // showing anything.
            if (!intent.getBooleanExtra("extra_only_schedule", false)) {
                if(isActiveToday() && isNotificationDue()) {
                    String word = getNotificationWord();
                    if(word != null && !word.isEmpty()) {
                        showNotification(word);
                    }
                }
            }
        }
        else {
            // Built the same way as in scheduleAlarm (same component, request code and flags), so
            // cancel matches the alarm that was armed there.
            Intent i = new Intent(getApplicationContext(), WordNotificationService.class);
            PendingIntent pi = PendingIntent.getService(getApplicationContext(),1989,i,0);
            AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pi);
        }
        // All work runs synchronously inside this call, so the service stops once per start; the
        // alarm starts it again.
        stopSelf();

        // If the service is killed it is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Cancels any existing alarm, then arms a repeating RTC_WAKEUP alarm at the next slot start +
     * k·interval. The alarm keeps repeating past the end time, and isActiveToday filters those
     * late runs.
     */
    private void scheduleAlarm() {
        Intent i = new Intent(getApplicationContext(), WordNotificationService.class);
        PendingIntent pi = PendingIntent.getService(getApplicationContext(),1989,i,0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, SettingActivity.parseHour(startTime));
        startCal.set(Calendar.MINUTE, SettingActivity.parseMinute(startTime));
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        long intervalMillis = 60*1000*getIntervalMinutes();
        long now = Calendar.getInstance().getTimeInMillis();
        long triggerTime = startCal.getTimeInMillis();
        long diff = now-triggerTime;
        if(diff>0) {
            // Integer division rounds up to the next slot. Example: start 08:00, interval 60 min,
            // now 10:25 gives diff 145 min, 145/60 = 2, and (2+1)·60 = 180 min, so the trigger is
            // 11:00. If now is before the start, the trigger is today's start time.
            triggerTime = (diff/intervalMillis+1)*intervalMillis+startCal.getTimeInMillis();
        }
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,triggerTime,intervalMillis,pi);

    }

    /**
     * Missing keys take the defaults shown: reminders on, recent-word source, 08:00–20:00, every
     * weekday, and no sound or vibration.
     */
    private void loadSettings() {
        notificationEnabled = sharePrefs.getBoolean("word_notification_enable", true);
        notificationSource = sharePrefs.getInt("notification_source", Constants.NOTIFICATION_SOURCE_RECENT);
        dictionaryId = sharePrefs.getString("notification_dict_id", "");
        startTime = sharePrefs.getString("notification_start_time", "08:00");
        endTime = sharePrefs.getString("notification_end_time", "20:00");
        notificationCount = sharePrefs.getInt("num_of_notification", Constants.D_NUM_NOTIFY);
        soundEnabled = sharePrefs.getBoolean("notification_sound_enable", false);
        vibrateEnabled = sharePrefs.getBoolean("notification_vibrate_enable", false);
        repeatMonday = sharePrefs.getBoolean("repeat_mo", true);
        repeatTuesday = sharePrefs.getBoolean("repeat_tu", true);
        repeatWednesday = sharePrefs.getBoolean("repeat_we", true);
        repeatThursday = sharePrefs.getBoolean("repeat_th", true);
        repeatFriday = sharePrefs.getBoolean("repeat_fr", true);
        repeatSaturday = sharePrefs.getBoolean("repeat_sa", true);
        repeatSunday = sharePrefs.getBoolean("repeat_su", true);
    }

    /**
     * Returns a random word, or whatever the database returns (possibly null or empty, which
     * onStartCommand skips). In dictionary mode it also sets pendingDefinition.
     */
    private String getNotificationWord() {
        if(notificationSource == Constants.NOTIFICATION_SOURCE_RECENT || notificationSource == Constants.NOTIFICATION_SOURCE_FAVORITE) {
            return UserWordDatabase.getInstance(this).getRandomWord(notificationSource);
        }
        else {
            // find dictionary item
            List<DictionaryItem> items = LingoesDatabase.getInstance(this).loadItems();
            // Linear scan for the item whose dictionary id equals the saved id.
            for(DictionaryItem item : items) {
                if(item.getDictionaryID().equals(dictionaryId)) {
                    pendingDefinition = LingoesDatabase.getInstance(this).getRandomDefinition(item);
                    if(pendingDefinition != null) {
                        return pendingDefinition.getWord();
                    }
                    // A matching dictionary with no random definition also leads to the
                    // recent-word fallback below.
                    break;
                }
            }

            // dictionary was not found or was not set, set back to the default source
            notificationSource = Constants.NOTIFICATION_SOURCE_RECENT;
            // Saves the fallback with apply, so later starts use recent words until the setting is
            // changed.
            sharePrefs.edit()
                    .putInt("notification_source", notificationSource)
                    .putString("notification_dict_id", "")
                    .apply();
            return UserWordDatabase.getInstance(this).getRandomWord(notificationSource);
        }

    }

    /**
     * Posts the reminder and logs an analytics event first. The meaning is the pending definition
     * in dictionary mode, and otherwise the first definition found for the word, or empty if none
     * is found.
     */
    private void showNotification(String word) {
        LingoesApplication.getInstance().sendAction("WordReminder");
        Analytics.logEvent(this, "Lingoes Word Reminder", "Show Word Reminder Notification", true);

        String meaning = "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Lingoes Word Reminder");
        WordDefinition definition = null;
        if(notificationSource == Constants.NOTIFICATION_SOURCE_DICTIONARY && pendingDefinition != null) {
            definition = pendingDefinition;
            meaning = definition.getDefinition();
        }
        else {
            List<WordDefinition> existing = LingoesDatabase.getInstance(this).lookupDefinitions(word);
            if(!existing.isEmpty()) {
                definition = existing.get(0);
                meaning = definition.getDefinition();
            }
        }

        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentTitle(getString(R.string.reminder_title));
        builder.setContentText(word);
        Intent notifyIntent = new Intent(this, MainDictionaryActivity.class);
        notifyIntent.putExtra("extra_word_reminder", word);
        // Only a non-empty meaning adds the expanded HTML text and the has_meaning flag on the tap
        // intent.
        if(meaning != null && !meaning.isEmpty()) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(word);
            bigTextStyle.bigText(Html.fromHtml(meaning, null, new ListTagHandler()));
            builder.setStyle(bigTextStyle);
            notifyIntent.putExtra("extra_word_reminder_has_meaning", true);
        }
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so a tap
        // opens the current word rather than a stale one.
        PendingIntent pIntent = PendingIntent.getActivity(this, 123, notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pIntent);
        Intent settingIntent = new Intent(this, SettingActivity.class);
        // Uses the same request code but a different target activity, so it does not collide with
        // the tap intent.
        PendingIntent sIntent = PendingIntent.getActivity(this, 123, settingIntent,0);
        builder.addAction(R.drawable.ic_setting, getString(R.string.setting), sIntent);
        Notification notification = builder.build();
        // The notification is dismissed when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (soundEnabled) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrateEnabled) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Setup LED colors
        notification.ledARGB = getResources().getColor(R.color.colorPrimary);
        // The LED blinks 500 ms on and 1500 ms off in the primary color.
        notification.ledOnMS = 500;
        notification.ledOffMS = 1500;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed notification id, so each new reminder replaces the one before it.
        notificationManager.notify(1234, notification);
    }

    /**
     * Html tag handler that renders ol/ul list items as numbered or bulleted lines.
     */
    public class ListTagHandler implements Html.TagHandler {
        /**
         * Flips on every li tag, opening or closing, because handleTag ignores the opening flag.
         * Example: "<ol><li>a</li><li>b</li></ol>" renders "\n\t1. a\n\t2. b".
         */
        boolean first = true;
        /**
         * The last list tag seen, opening or closing; when it is null or ol, list items are
         * numbered.
         */
        String parent=null;
        /**
         * Never reset, so numbering continues across separate ordered lists within one meaning.
         */
        int index=1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            if (tag == null)
                return;
            if (tag.equals("ul")) parent="ul";
            else if (tag.equals("ol")) parent="ol";
            if (tag.equals("li")) {
                if(parent!=null && parent.equals("ul") ) {
                    // first toggles on each li tag, opening and closing, so a marker is written
                    // on every opening one.
                    if(first){
                        output.append("\n\t\u2022");
                        first= false;
                    }else{
                        first = true;
                    }
                }else{
                    // Covers ol and also li tags seen before any list tag.
                    if(first){
                        output.append("\n\t"+index+". ");
                        index++;
                        first= false;
                    }else{
                        first = true;
                    }
                }
            }
        }
    }

    /**
     * Example: 08:00–20:00 with a count of 5 gives 720/4 = 180 min, so slots fall at 08, 11, 14,
     * 17 and 20. Integer division truncates, so a count of 8 gives 720/7 = 102.
     */
    private int getIntervalMinutes() {
        int timeLapse = SettingActivity.parseHour(endTime)*60+SettingActivity.parseMinute(endTime)
                -SettingActivity.parseHour(startTime)*60-SettingActivity.parseMinute(startTime);
        if(notificationCount <= 1) {
            return 24*60;
        }
        else {
            return timeLapse/(notificationCount -1);
        }
    }

    /**
     * True when the current time lies between start − 2 min and end + 2 min today and today's
     * weekday switch is on. For a start of 08:00, 07:58 already passes.
     */
    private boolean isActiveToday() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, SettingActivity.parseHour(startTime));
        startCal.set(Calendar.MINUTE, SettingActivity.parseMinute(startTime));
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, SettingActivity.parseHour(endTime));
        endCal.set(Calendar.MINUTE, SettingActivity.parseMinute(endTime));
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        Calendar nowCal = Calendar.getInstance();
        if (nowCal.getTimeInMillis()<startCal.getTimeInMillis() - 2*60*1000
                || nowCal.getTimeInMillis()>endCal.getTimeInMillis() + 2*60*1000) {
            return false;
        }
        switch (nowCal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY : return repeatMonday;
            case Calendar.TUESDAY : return repeatTuesday;
            case Calendar.WEDNESDAY : return repeatWednesday;
            case Calendar.THURSDAY : return repeatThursday;
            case Calendar.FRIDAY : return repeatFriday;
            case Calendar.SATURDAY : return repeatSaturday;
            case Calendar.SUNDAY : return repeatSunday;
            default: return false;
        }
    }

    /**
     * True when the current time is within two minutes of start + k·interval, on either side.
     */
    private boolean isNotificationDue() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, SettingActivity.parseHour(startTime));
        startCal.set(Calendar.MINUTE, SettingActivity.parseMinute(startTime));
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Calendar nowCal = Calendar.getInstance();
        long timeFromStart = nowCal.getTimeInMillis()-startCal.getTimeInMillis();
        int intervalMinutes = getIntervalMinutes();
        // The L suffix keeps the multiplication in long arithmetic.
        long intervalMillis = intervalMinutes*60*1000L;
        // abs handles negative remainders before the start time. Example: start 08:00, interval
        // 180 min. At 11:01, 181 % 180 = 1 min, which is due. At 10:59, the remainder is 179, and
        // 180 − 179 = 1 min, which is also due.
        long diff = Math.abs(timeFromStart%intervalMillis);
        return diff < 2*60*1000 || (intervalMillis - diff) < 2*60*1000;
    }

}

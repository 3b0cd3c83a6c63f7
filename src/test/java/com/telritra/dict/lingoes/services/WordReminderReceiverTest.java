/*
 * Calls the reminder BroadcastReceiver's onReceive directly and checks its effects on the shadow
 * notification and alarm managers and on the "tl_app" preferences. A notification is posted only
 * when there is a word to show, and the next alarm is always rescheduled, except when no weekday
 * is enabled, in which case none remains. Weekday flags and the start and end times decide when
 * the next alarm fires, and one test pins the default time zone so that the current time falls at
 * 12:00.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.models.UserWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WordReminderReceiverTest {
    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK where SUNDAY is 1, so a day number d maps
     * to DAYS[d - 1].
     */
    private static final String[] DAYS = {"repeat_su", "repeat_mo", "repeat_tu", "repeat_we", "repeat_th", "repeat_fr", "repeat_sa"};
    private LingoesApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
        prefs = app.getSharedPreferences("tl_app", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void remind() {
        // The intent carries the reminder action that the receiver handles.
        new WordReminderReceiver().onReceive(app, new Intent("com.telritra.lingoes.ACTION_WORD_REMINDER"));
    }

    @Test
    public void remindsOfRecentWordAndSchedulesNextReminder() {
        UserWordDatabase.getInstance(app).saveRecentWord(new UserWord("apple", "2024-01-01"));

        remind();

        // The recent word becomes the notification text, and the next alarm has to lie in the
        // future.
        assertEquals("apple", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        long next = alarms().getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next > System.currentTimeMillis());
    }

    @Test
    public void emptySourceOnlySchedules() {
        // Source 2 with a dictionary id that does not exist gives no word: nothing is posted, an
        // alarm is still scheduled, and the source preference is reset to 0.
        prefs.edit().putInt("notification_source", 2).putString("notification_dict_id", "gone").commit();

        remind();

        assertTrue(notifications().isEmpty());
        assertNotNull(alarms().getNextScheduledAlarm());
        assertEquals(0, prefs.getInt("notification_source", -1));
    }

    @Test
    public void reminderBroadcastOnlySchedules() {
        UserWordDatabase.getInstance(app).saveRecentWord(new UserWord("apple", "2024-01-01"));

        // The application's broadcast goes through the main looper, hence the idle; it is expected
        // only to reschedule and never to notify, even when a recent word exists.
        app.sendReminderBroadcast();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(notifications().isEmpty());
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void nextReminderFollowsWeekdaysAndTimeWindow() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The window is 00:00 to 00:01 and only today is enabled; today's slot has already passed,
        // so the next alarm should be at 00:00 on the same weekday a week later.
        SharedPreferences.Editor editor = prefs.edit()
                .putString("notification_start_time", "00:00").putString("notification_end_time", "00:01");
        for (int day = 1; day <= 7; day++) editor.putBoolean(DAYS[day - 1], day == today);
        editor.commit();

        remind();

        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        Calendar weekLater = Calendar.getInstance();
        weekLater.add(Calendar.DAY_OF_YEAR, 7);
        assertEquals(weekLater.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));

        // With every weekday switched off, the receiver leaves no alarm scheduled.
        prefs.edit().putBoolean(DAYS[today - 1], false).commit();
        remind();
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void afterTheLastSlotOfAnUnevenRangeTheEndTimeIsNext() {
        // A zone where it is now 12:00: 11:51 to 12:02 in 3 steps of 3 has slots up to 12:00 only.
        TimeZone zone = TimeZone.getDefault();
        // Minutes since UTC midnight; an offset of 12 * 60 - utcMinute minutes makes local time
        // 12:00, e.g. at 10:00 UTC, with utcMinute 600, the offset is +120 minutes.
        long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 - utcMinute) * 60000, "noon"));
        try {
            // It is now 12:00 and the last slot at 12:00 is already due, so the next alarm is
            // expected at the 12:02 end time on the same day.
            prefs.edit().putString("notification_start_time", "11:51").putString("notification_end_time", "12:02")
                    .putInt("num_of_notification", 3).commit();

            remind();

            Calendar next = Calendar.getInstance();
            next.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
            assertEquals(12 * 60 + 2, next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE));
        } finally {
            // The default time zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}

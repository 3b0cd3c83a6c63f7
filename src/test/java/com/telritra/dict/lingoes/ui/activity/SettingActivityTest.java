/*
 * Drives the settings screen and checks what it stores in the tl_app preferences. The tests cover
 * the pro-limit mask layout, the switches and font size saved when the screen stops, the download
 * folder chosen on a wheel sheet, and a refused reminder start time. Each test builds its own
 * activity after TestSupport.reset.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activity writes, read here to check the stored values.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("tl_app", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void freeVersionMaskSettlesAtTheLimitAreasHeight() {
        ShadowChoreographer.setPaused(true); // frames wait for the clock: a layout loop fails here instead of hanging
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Ten frame delays let any pending layout passes run. The assertions then require that no
        // layout is still requested and that the mask has the limit area's non-zero height.
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        View limit = activity.findViewById(R.id.layout_pro_limit);
        assertFalse(limit.getRootView().isLayoutRequested());
        assertTrue(limit.getHeight() > 0);
        assertEquals(limit.getHeight(), activity.findViewById(R.id.layout_pro_mask).getHeight());
    }

    @Test
    public void choicesAreSavedOnStopAndReadBack() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // One click each turns auto speak on and tap to translate off, as the second activity
        // shows. Seekbar progress 5 is stored as definition_font_size 120.
        activity.findViewById(R.id.sw_auto_speak).performClick();
        activity.findViewById(R.id.sw_tap_to_translate).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_font_size)).setProgress(5);
        // Pausing and stopping triggers the save. The test waits until the reminder scheduler
        // broadcast has gone out before it reads the preferences.
        controller.pause().stop();
        ScreenTests.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Constants.ACTION_SCHEDULER_REMINDER.equals(i.getAction())));
        assertEquals(120, prefs.getInt("definition_font_size", 0));

        // A fresh activity must show the saved switch states and the font size as "120%".
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.sw_auto_speak)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.sw_tap_to_translate)).isChecked());
        assertEquals("120%", ((TextView) again.findViewById(R.id.tv_font_size)).getText().toString());
    }

    @Test
    public void downloadFolderPickedThroughWheel() {
        // Storage permissions are granted first, so the tap on the download folder row opens the
        // picker sheet tagged SelectItemDialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_download_folder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectItemDialog")).getView();
        WheelView wheel = sheet.findViewById(R.id.wheel_picker);
        // The wheel starts on item 0. Choosing item 1 must store pref_download_folder 2 and show
        // the sdcard label; the default of 1 in the read keeps a missing write from passing.
        assertEquals(0, wheel.getCurrentItem());
        wheel.performItemClick(null, 1, 1);
        sheet.findViewById(R.id.btn_done).performClick();
        assertEquals(2, prefs.getInt("pref_download_folder", 1));
        assertEquals(activity.getString(R.string.sdcard), ((TextView) activity.findViewById(R.id.tv_download_folder)).getText().toString());
    }

    @Test
    public void reminderWindowOfHalfHourOrLessIsRefused() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Opens the start-time picker, then calls onTimeSet directly with 19:45 as if that time
        // were chosen. The screen must show set_time_error and keep the start time at 08:00.
        activity.findViewById(R.id.notify_start_time).performClick();
        activity.onTimeSet(null, 19, 45);
        assertEquals(activity.getString(R.string.set_time_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
    }
}

/*
 * Tests the voice settings screen against a Text2SpeechService that the test creates and registers
 * its binder for, so that the activity's bindService reaches it. With a bound service, the speech
 * rate and the chosen locale are saved. Without one, save writes nothing. A voice offered while
 * one language is shown must not be saved under another language.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.features.maindict.LookupTest;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.services.Text2SpeechService;
import com.telritra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("tl_app", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void speechRateAndLocaleAreSaved() {
        // Registering the service's binder for its component name is what lets the activity's
        // bindService connect; the no-service test skips this step.
        Text2SpeechService service = Robolectric.setupService(Text2SpeechService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Text2SpeechService.class),
                service.onBind(null));
        VoiceSettingActivity activity = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", ((TextView) activity.findViewById(R.id.tv_selected_language)).getText().toString());

        activity.findViewById(R.id.setting_speech_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectItemDialog")).getView();
        WheelView wheel = sheet.findViewById(R.id.wheel_picker);
        // The rate wheel opens on item 2. Choosing item 4 and saving must store speech_rate 1.5
        // and a non-empty locale string for "en".
        assertEquals(2, wheel.getCurrentItem());
        wheel.performItemClick(null, 4, 4);
        sheet.findViewById(R.id.btn_done).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(1.5f, prefs.getFloat("speech_rate", 0), 0);
        assertFalse(prefs.getString(Constants.makePrefLocal("en"), "").isEmpty());
    }

    @Test
    public void nothingIsSavedWithoutSpeechService() {
        // Without a registered binder the activity has no service, so save must not write
        // speech_rate at all.
        VoiceSettingActivity activity = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        assertFalse(prefs.contains("speech_rate"));
    }

    @Test
    public void voiceOfOneLanguageIsNotSavedForAnother() {
        // Installing a Vietnamese dictionary makes a second language selectable at wheel position
        // 1. The two US voices give English a voice choice.
        LookupTest.installDictionary("vi_en", "Vietnamese-English", "Vietnamese", "tao", "apple");
        ShadowTextToSpeech.addVoice(new Voice("en-us-a", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-b", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        Text2SpeechService service = Robolectric.setupService(Text2SpeechService.class);
        // The shadow's init listener is fired by hand with SUCCESS so the service has a ready
        // engine. The voice row must then be visible.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Text2SpeechService.class),
                service.onBind(null));
        VoiceSettingActivity activity = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_voice).getVisibility());

        activity.findViewById(R.id.setting_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectItemDialog")).getView();
        ((WheelView) sheet.findViewById(R.id.wheel_picker)).performItemClick(null, 1, 1);
        sheet.findViewById(R.id.btn_done).performClick();
        assertEquals("Vietnamese", ((TextView) activity.findViewById(R.id.tv_selected_language)).getText().toString());
        // After switching to Vietnamese and saving, no voice preference may exist for "vi", since
        // the only voices added were US English ones.
        activity.findViewById(R.id.btn_save).performClick();

        assertFalse(prefs.contains(Constants.makePrefVoice("vi")));
    }
}

/*
 * Robolectric tests call the speech services directly and then check the shadowed Android media
 * player, text-to-speech, speech recognizer and toast state. setUp resets shared test state and
 * registers a create listener, so the MediaPlayer a service builds internally can be inspected
 * through player[0]. idle() drains the main looper so posted work has run before each assertion.
 * The cases cover playing an installed package's recording, releasing the player on destroy,
 * falling back to text-to-speech, warning when a language is unsupported, and the pronunciation
 * dialog's recognition round trip.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.ui.activity.UserWordActivity;
import com.telritra.dict.lingoes.ui.dialog.PronunciationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechServicesTest {
    private LingoesApplication app;
    /**
     * A one-element array lets the lambda in setUp store the player; it keeps only the most
     * recently created MediaPlayer, so a test that creates several sees the last one.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];
    /**
     * Shared word used by every test; the recognizer test expects its English dictionary to
     * produce the language extra "en".
     */
    private final WordDefinition apple = new WordDefinition("apple", "a fruit",
            new DictionaryItem("D1", "Fruits", "English", "", 0, 0));

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
        // Robolectric invokes this listener on each MediaPlayer construction, including those made
        // inside the services under test.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsRecordingOfInstalledVoicePackage() throws Exception {
        // The recording goes in VoiceData/<package folder>/<first letter>/<word>.mp3, here
        // enus/a/apple.mp3, which is where the test expects the service to look.
        File mp3 = new File(app.getFilesDir(), "VoiceData/enus/a/apple.mp3");
        mp3.getParentFile().mkdirs();
        // An empty file is enough because the shadow player never reads the content; the file only
        // has to exist.
        new FileOutputStream(mp3).close();
        // The shadow player fails on a data source with no registered media info; MediaInfo(300,
        // 0) declares a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        VoicePackageEntity enus = new VoicePackageEntity();
        enus.setFolder("enus");
        Text2SpeechService service = Robolectric.buildService(Text2SpeechService.class).create().get();

        service.speakWordFromPackage("apple", enus);
        idle();

        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // Text-to-speech must have spoken nothing, which proves the recording was played instead
        // of synthesized.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void destroyReleasesPlayer() {
        // No speak call happens before destroy, so the player checked here is the one created
        // during onCreate, and END means it was released.
        Robolectric.buildService(Text2SpeechService.class).create().destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void speaksWithTextToSpeechWithoutRecording() {
        // Marking Locale.US as available lets the text-to-speech language check pass; the next
        // test leaves it out to reach the warning path.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Text2SpeechService service = Robolectric.buildService(Text2SpeechService.class).create().get();

        service.speak(apple);

        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void warnsWhenLanguageCannotBeSpoken() {
        // No language availability is registered, so the service is expected to refuse to speak
        // and show a toast instead.
        Text2SpeechService service = Robolectric.buildService(Text2SpeechService.class).create().get();

        service.speak(apple);

        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(app.getString(R.string.warn_speech_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pronunciationDialogShowsRecognizedSpeech() {
        Speech2TextService speech = Robolectric.buildService(Speech2TextService.class).create().get();
        // Binding to Speech2TextService in the test application now returns this instance's
        // binder, so the activity talks to the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Speech2TextService.class), speech.onBind(null));
        // setup() drives the activity through create, start and resume; the idle that follows
        // delivers the bind callback.
        UserWordActivity activity = Robolectric.buildActivity(UserWordActivity.class).setup().get();
        idle();
        PronunciationDialog dialog = new PronunciationDialog();
        dialog.setWord(apple);
        dialog.show(activity.getSupportFragmentManager(), "test");
        idle();

        // The click is expected to start listening, which makes Robolectric create the recognizer
        // fetched below.
        dialog.getView().findViewById(R.id.btn_voice_input).performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        // A single-candidate result list; the dialog is expected to show this text in its user
        // input view.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("apple")));
        recognizer.triggerOnResults(results);

        assertEquals("apple", ((TextView) dialog.getView().findViewById(R.id.tv_user_input)).getText().toString());

        // An error arriving after the results must still be reported, and ERROR_NETWORK maps to
        // the error_network string.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
    }
}

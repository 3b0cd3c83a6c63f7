/*
 * Robolectric test of speech on the dictionary screens. It installs two voice packages and picks
 * the second in voice settings, then checks that opening a word plays that package's recording
 * only while auto-speak is on. A long press on the speak button offers the engine chooser, whose
 * last entry speaks through TextToSpeech. setUp records each created MediaPlayer and routes
 * binding to Text2SpeechService to a real instance, and installDictionary is shared with
 * ReminderNotificationTest.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.ui.activity.VoiceSettingActivity;
import com.telritra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Speech from the screens: voice package chosen in voice settings, auto-speak, the engine chooser. */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {
    private LingoesApplication app;
    /**
     * Holds the most recently created MediaPlayer, filled in by the create listener from setUp.
     */
    private final MediaPlayer[] player = new MediaPlayer[1];

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Binding to Text2SpeechService from any screen returns this instance's binder, so speech
        // requests reach a real service.
        Text2SpeechService service = Robolectric.setupService(Text2SpeechService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Text2SpeechService.class), service.onBind(null));
    }

    /** Stores a dictionary the way DownloadDictionaryService stores an unpacked one. */
    static void installDictionary(Context context, String id, String word, String definition) {
        DictionaryItem item = new DictionaryItem(id, "English " + id, "English", "", 0, 0);
        item.setDbState(1);
        DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        database.resetTable();
        database.beginTransaction();
        database.addEntry(word, definition);
        database.endTransaction();
        // The capacity is set from the stored word count before registering, so the item lists 1
        // word here.
        item.setCapacity(database.countWords());
        LingoesDatabase.getInstance(context).addItem(item);
    }

    /**
     * The id doubles as the selection order, so id 0 is the package selected first. An empty mp3
     * is created where the package keeps "apple", and its media info is registered so the shadow
     * player can play it, with a 300 ms duration and no preparation delay.
     */
    private VoicePackageEntity voice(int id, String name, String folder) throws Exception {
        VoicePackageEntity voice = new VoicePackageEntity();
        voice.setId(id);
        voice.setName(name);
        voice.setLanguage("English");
        voice.setFolder(folder);
        voice.setState(VoicePackageEntity.STATE_INSTALLED);
        voice.setSelectedOrder(id);
        File mp3 = new File(voice.getVoicePathLowCase("apple"));
        mp3.getParentFile().mkdirs();
        new FileOutputStream(mp3).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        return voice;
    }

    /**
     * True only when the last created player has started and its source is the "apple" file inside
     * the given package's folder.
     */
    private boolean playing(String folder) {
        return player[0] != null && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(player[0]).getDataSource().equals(DataSource.toDataSource(
                app.getFilesDir() + "/VoiceData/" + folder + "/a/apple.mp3"));
    }

    @Test
    public void chosenVoicePackageSpeaksOnOpenAndLongPressOffersEngines() throws Exception {
        VoicePackageRepository repository = new VoicePackageRepository(app);
        repository.forceUpdateVoice(Arrays.asList(voice(0, "US English", "enus"), voice(1, "UK English", "engb")));
        // Blocks until both packages are reported installed, failing after 10 seconds.
        repository.fetchInstalledVoicePackage().filter(list -> list.size() == 2).timeout(10, TimeUnit.SECONDS).blockingFirst();

        VoiceSettingActivity settings = Robolectric.buildActivity(VoiceSettingActivity.class).setup().get();
        TextView voiceName = settings.findViewById(R.id.tv_nature_voice_name);
        // The first-ordered package, US English, is shown before any choice is made.
        Jobs.waitFor(() -> "US English".contentEquals(voiceName.getText()));
        settings.findViewById(R.id.ll_select_nature_voice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SelectItemDialog")).getView();
        WheelView wheel = sheet.findViewById(R.id.wheel_picker);
        // Picking wheel item 1 and pressing done selects the second package, which becomes the
        // app's selected package.
        wheel.performItemClick(null, 1, 1);
        sheet.findViewById(R.id.btn_done).performClick();
        assertEquals("UK English", voiceName.getText().toString());
        assertEquals("engb", app.getSelectedVoicePackage().getFolder());

        installDictionary(app, "en", "apple", "a fruit");
        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.onWordClick("apple");
        Jobs.waitFor(() -> main.findViewById(R.id.pager_word_definition) != null
                && ((ViewPager) main.findViewById(R.id.pager_word_definition)).getAdapter() != null);
        // With auto-speak off, a player may exist but no audio source has been set on it.
        assertNull(shadowOf(player[0]).getDataSource());

        // commit writes synchronously, so the next word click already sees auto-speak on.
        app.getSharedPreferences("tl_app", Context.MODE_PRIVATE).edit().putBoolean("key_auto_speak", true).commit();
        main.onWordClick("apple");
        Jobs.waitFor(() -> playing("engb"));

        main.findViewById(R.id.btn_speak).performLongClick();
        ListView engines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The TextToSpeech engine option is expected as the last entry of the chooser list.
        int last = engines.getAdapter().getCount() - 1;
        assertEquals("Google TTS engine", engines.getAdapter().getItem(last));
        engines.performItemClick(null, last, last);
        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}

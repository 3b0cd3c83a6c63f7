/*
 * Robolectric tests of the home fragment of the main screen: reordering dictionaries through the
 * wheel sheet, and the word-of-day card. The card needs an English-source dictionary and the
 * AppSettings switch, steps between days, plays UK and US audio, comes back with a recreated view
 * and loads under another default locale. Word-of-day data comes from a firebase.json file that
 * writeWordsOfDay fills with entries for today and yesterday, keyed through day(). Dictionaries
 * and activity startup come from the static LookupTest helpers.
 */
package com.telritra.dict.lingoes.features.maindict.home;

import static com.telritra.dict.lingoes.features.maindict.LookupTest.installDictionary;
import static com.telritra.dict.lingoes.features.maindict.LookupTest.startMain;
import static com.telritra.dict.lingoes.features.maindict.LookupTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {
    /**
     * Pronunciation URLs used in every entry; ShadowMediaPlayer is given media info for both, so
     * the player can prepare them in the test.
     */
    private static final String UK = "http://127.0.0.1:1/uk.mp3";
    private static final String US = "http://127.0.0.1:1/us.mp3";
    private LingoesApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
    }

    /**
     * Date key for daysAgo days before now in the yyyy_MM_dd pattern; daysAgo is a long, so the
     * millisecond product is computed in long arithmetic. day(0) is today and day(1) yesterday.
     */
    private static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000));
    }

    /**
     * One word-of-day JSON entry whose meaning is "meaning of " plus the word and whose
     * pronunciation URLs are US and UK.
     */
    private static String entry(String word) {
        return "{\"id\":1,\"word\":\"" + word + "\",\"first_meaning\":\"meaning of " + word + "\","
                + "\"us_pronunciation\":\"us\",\"us_pronunciation_url\":\"" + US + "\","
                + "\"uk_pronunciation\":\"uk\",\"uk_pronunciation_url\":\"" + UK + "\"}";
    }

    /** The Firebase stand-in's JSON with today's and yesterday's word. */
    private void writeWordsOfDay() throws Exception {
        // Writes firebase.json in the app files directory with two entries: serendipity under
        // today's key and ephemeral under yesterday's.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "firebase.json"))) {
            out.write("{\"word_of_day\":{\"" + day(0) + "\":" + entry("serendipity") + ",\""
                    + day(1) + "\":" + entry("ephemeral") + "}}");
        }
    }

    /**
     * Finds the home row whose tv_action label equals the given string, failing the test if no row
     * matches.
     */
    private static View row(MainDictionaryActivity main, int labelId) {
        LinearLayout rows = main.findViewById(R.id.ll_main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.tv_action);
            if (label != null && main.getString(labelId).contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + main.getString(labelId));
    }

    private static String text(MainDictionaryActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void changeDictionaryOrderPutsChosenDictionaryFirst() throws Exception {
        // Three dictionaries installed in the order Alpha, Beta, Gamma, all holding apple.
        installDictionary("d_a", "Alpha", "English", "apple", "a");
        installDictionary("d_b", "Beta", "English", "apple", "b");
        installDictionary("d_c", "Gamma", "English", "apple", "c");
        MainDictionaryActivity main = startMain();

        row(main, R.string.change_dictionary_order).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SelectItemDialog")).getView();
        ((WheelView) sheet.findViewById(R.id.wheel_picker)).performItemClick(null, 2, 2);
        sheet.findViewById(R.id.btn_done).performClick();

        // The order is read back from LingoesDatabase after another reset: Gamma moves to the
        // front and the other two keep their relative order.
        TestSupport.reset();
        List<DictionaryItem> saved = LingoesDatabase.getInstance(app).loadItems();
        assertEquals("Gamma", saved.get(0).getName());
        assertEquals("Alpha", saved.get(1).getName());
        assertEquals("Beta", saved.get(2).getName());
    }

    @Test
    public void wordOfDayCardNeedsAnEnglishDictionaryAndTheSetting() throws Exception {
        writeWordsOfDay();
        installDictionary("vi_en", "Vietnamese-English", "Vietnamese", "tao", "apple");
        // With only a Vietnamese-source dictionary the card view is absent altogether, not just
        // hidden.
        assertNull(startMain().findViewById(R.id.tv_word_of_day));

        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        AppSettings.getInstance().setWordOfDayEnabled(false);
        // An English dictionary alone is not enough: with the setting off the card view is again
        // absent.
        assertNull(startMain().findViewById(R.id.tv_word_of_day));

        AppSettings.getInstance().setWordOfDayEnabled(true);
        // The controller is kept so that this same activity can be paused and resumed later.
        ActivityController<MainDictionaryActivity> controller = Robolectric.buildActivity(MainDictionaryActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainDictionaryActivity main = controller.get();
        assertEquals("serendipity", text(main, R.id.tv_word_of_day));
        // The card is the parent of the progress frame, so its visibility stands for the whole
        // card.
        View card = (View) main.findViewById(R.id.fl_word_of_day_progress).getParent();
        assertEquals(View.VISIBLE, card.getVisibility());

        AppSettings.getInstance().setWordOfDayEnabled(false);
        // Resuming checks the setting again and hides the card that was already shown.
        controller.pause().resume();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void wordOfDayMovesBetweenDaysAndPlaysUkAndUsAudio() throws Exception {
        writeWordsOfDay();
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the most recently created MediaPlayer so its shadow can be inspected.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        // Duration 300 ms and no preparation delay for each URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UK), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(US), new ShadowMediaPlayer.MediaInfo(300, 0));
        MainDictionaryActivity main = startMain();
        View back = main.findViewById(R.id.btn_back_day);
        View next = main.findViewById(R.id.btn_next_day);
        View progress = main.findViewById(R.id.fl_word_of_day_progress);
        assertEquals("serendipity", text(main, R.id.tv_word_of_day));
        // Today's word carries the today label and no next-day button.
        assertEquals(main.getString(R.string.all_today), text(main, R.id.tv_current_day));
        assertEquals(View.GONE, next.getVisibility());

        // Going back one day loads yesterday's word and meaning, and the next-day button appears.
        back.performClick();
        waitUntil(() -> "ephemeral".equals(text(main, R.id.tv_word_of_day)));
        assertEquals("meaning of ephemeral", text(main, R.id.tv_word_definition));
        assertEquals(View.VISIBLE, next.getVisibility());

        // The JSON has no entry for two days ago: the progress frame shows, then hides, and
        // yesterday's word stays.
        back.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("ephemeral", text(main, R.id.tv_word_of_day));

        // Moving forward again returns to today and hides the next-day button.
        next.performClick();
        waitUntil(() -> "serendipity".equals(text(main, R.id.tv_word_of_day)));
        assertEquals(View.GONE, next.getVisibility());

        main.findViewById(R.id.btn_uk_pronunciation).performClick();
        assertEquals(DataSource.toDataSource(UK), shadowOf(player[0]).getDataSource());
        // After idling, the player prepared with the UK source has started.
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        main.findViewById(R.id.btn_us_pronunciation).performClick();
        // The latest created player then holds the US source.
        assertEquals(DataSource.toDataSource(US), shadowOf(player[0]).getDataSource());
    }

    @Test
    public void wordOfDayCardComesBackWithARecreatedView() throws Exception {
        writeWordsOfDay();
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        MainDictionaryActivity main = startMain();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        // Detaching and attaching the home fragment destroys and recreates its view, and the card
        // must be rebuilt with today's word.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        ShadowLooper.idleMainLooper();

        assertNotNull(main.findViewById(R.id.tv_word_of_day));
        assertEquals("serendipity", text(main, R.id.tv_word_of_day));
    }

    @Test
    public void wordOfDayLoadsUnderALocaleWithOtherDigits() throws Exception {
        writeWordsOfDay();
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        Locale locale = Locale.getDefault();
        // The JSON keys were written before the switch; the word must still load while the default
        // locale is ar-EG, whose digits may differ.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            MainDictionaryActivity main = startMain();
            assertNotNull(main.findViewById(R.id.tv_word_of_day));
            assertEquals("serendipity", text(main, R.id.tv_word_of_day));
        } finally {
            // The original default locale is restored even when an assertion fails, so later tests
            // are not affected.
            Locale.setDefault(locale);
        }
    }
}

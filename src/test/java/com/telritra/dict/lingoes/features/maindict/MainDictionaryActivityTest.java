package com.telritra.dict.lingoes.features.maindict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.ui.adapter.WordListAdapter;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainDictionaryActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Installs a dictionary the way DownloadDictionaryService stores an unpacked one. */
    private void installDictionary(String id, String name, String... wordsAndDefinitions) {
        DictionaryItem item = new DictionaryItem(id, name, "English", "", 0, 0);
        item.setDbState(1);
        DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        database.resetTable();
        database.beginTransaction();
        for (int i = 0; i < wordsAndDefinitions.length; i += 2) {
            database.addEntry(wordsAndDefinitions[i], wordsAndDefinitions[i + 1]);
        }
        database.endTransaction();
        item.setCapacity(database.countWords());
        LingoesDatabase.getInstance(app).addItem(item);
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What a tap on the search box does before typing. */
    private static EditText focusSearchBox(MainDictionaryActivity main) {
        EditText box = main.findViewById(R.id.edt_input_word);
        box.setFocusable(true);
        box.setFocusableInTouchMode(true);
        box.requestFocus();
        return box;
    }

    private MainDictionaryActivity startMain() throws InterruptedException {
        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void typeAheadListsSuggestionsThenPickedWordShowsOnePagePerDictionary() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "apple", "<b>apple</b> qua tao", "apricot", "qua mo", "banana", "chuoi");
        installDictionary("en_en", "English-English", "apple", "<b>apple</b> a round fruit");
        MainDictionaryActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rcv_list_words);
        WordListAdapter adapter = (WordListAdapter) list.getAdapter();

        EditText box = focusSearchBox(main);
        box.setText("ap");
        waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("apple", adapter.getWord(0));
        assertEquals("apricot", adapter.getWord(1));

        waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        WordDefinitionFragment fragment = (WordDefinitionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertNotNull(fragment);
        ViewPager pager = fragment.getView().findViewById(R.id.pager_word_definition);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("English-Vietnamese", pager.getAdapter().getPageTitle(0));
        assertEquals("apple", box.getText().toString());

        focusSearchBox(main).setText("");
        waitUntil(() -> adapter.getItemCount() == 1 && "apple".equals(adapter.getWord(0)));
    }

    @Test
    public void starTogglesFavourite() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "apple", "qua tao");
        MainDictionaryActivity main = startMain();
        focusSearchBox(main);
        main.onWordClick("apple");
        ImageButton star = main.findViewById(R.id.btn_add_favorite);
        assertEquals(View.VISIBLE, star.getVisibility());
        UserWordDatabase userWords = UserWordDatabase.getInstance(app);

        star.performClick();
        assertTrue(userWords.isFavoriteWord("apple"));
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertFalse(userWords.isFavoriteWord("apple"));
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private View upgradeRow(MainDictionaryActivity main) {
        LinearLayout rows = main.findViewById(R.id.ll_main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.tv_action);
            if (label != null && main.getString(R.string.upgrade).contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no upgrade row");
    }

    @Test
    public void purchaseEndsUnpaidUnlessTheStoreAnswersPaid() throws Exception {
        MainDictionaryActivity main = startMain();
        View upgrade = upgradeRow(main);

        upgrade.performClick();
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertFalse(LingoesApplication.getInstance().isPremium());

        TestSupport.setPaid(true);
        upgrade.performClick();
        assertEquals(View.GONE, upgrade.getVisibility());
        assertTrue(LingoesApplication.getInstance().isPremium());
    }

    @Test
    public void homeShowsWordOfDayFromFirebase() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "apple", "qua tao");
        String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        try (FileWriter out = new FileWriter(new java.io.File(app.getFilesDir(), "firebase.json"))) {
            out.write("{\"word_of_day\":{\"" + today + "\":{\"id\":7,\"word\":\"serendipity\","
                    + "\"first_meaning\":\"luck: finding good things\",\"us_pronunciation\":\"us\","
                    + "\"us_pronunciation_url\":\"http://127.0.0.1:1/us.mp3\",\"uk_pronunciation\":\"uk\","
                    + "\"uk_pronunciation_url\":\"http://127.0.0.1:1/uk.mp3\"}}}");
        }
        MainDictionaryActivity main = startMain();

        TextView word = main.findViewById(R.id.tv_word_of_day);
        assertNotNull(word);
        assertEquals("serendipity", word.getText().toString());
        assertEquals("luck finding good things", ((TextView) main.findViewById(R.id.tv_word_definition)).getText().toString());
        assertTrue(app.getSharedPreferences("WordOfTheDays", 0).contains("word_at_" + today));
    }
}

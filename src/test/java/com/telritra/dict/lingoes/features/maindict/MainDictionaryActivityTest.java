/*
 * Robolectric tests that drive MainDictionaryActivity end to end: type-ahead suggestions leading
 * to one definition page per dictionary, the favourite star, the upgrade row against the store's
 * paid answer, and the home word-of-day card read from a firebase.json file. Each test starts from
 * TestSupport.reset(), installs dictionaries through LookupTest and starts the activity through
 * LookupTest.startMain. It then clicks views, polling with LookupTest.waitUntil for results that
 * do not appear at once and idling the main looper where posted work must run first.
 */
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
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.ui.adapter.WordListAdapter;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainDictionaryActivityTest {
    /**
     * The Robolectric application, taken in setUp after TestSupport.reset() so each test begins
     * from the state that reset leaves.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void typeAheadListsSuggestionsThenPickedWordShowsOnePagePerDictionary() throws Exception {
        // Three English-Vietnamese entries and one English-English entry; only apple is in both
        // dictionaries, which is what later gives two definition pages.
        LookupTest.installDictionary("en_vi", "English-Vietnamese", "English", "apple", "<b>apple</b> qua tao", "apricot", "qua mo", "banana", "chuoi");
        LookupTest.installDictionary("en_en", "English-English", "English", "apple", "<b>apple</b> a round fruit");
        MainDictionaryActivity main = LookupTest.startMain();
        RecyclerView list = main.findViewById(R.id.rcv_list_words);
        WordListAdapter adapter = (WordListAdapter) list.getAdapter();

        EditText box = LookupTest.focusSearchBox(main);
        box.setText("ap");
        // The prefix "ap" matches apple and apricot but not banana, so the list settles at two
        // items, in that order.
        LookupTest.waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("apple", adapter.getWord(0));
        assertEquals("apricot", adapter.getWord(1));

        // The click needs a bound child view, so the test also waits for the RecyclerView to have
        // one, not just for the adapter count.
        LookupTest.waitUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Idling the main looper lets the work started by the click run before the fragment is
        // looked up in fl_main.
        ShadowLooper.idleMainLooper();
        WordDefinitionFragment fragment = (WordDefinitionFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertNotNull(fragment);
        ViewPager pager = fragment.getView().findViewById(R.id.pager_word_definition);
        LookupTest.waitUntil(() -> pager.getAdapter() != null);
        // One page per dictionary holding the word: apple is in both, so there are two pages, and
        // page 0 carries the title of English-Vietnamese, the dictionary installed first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("English-Vietnamese", pager.getAdapter().getPageTitle(0));
        // Picking a suggestion also writes the chosen word into the search box.
        assertEquals("apple", box.getText().toString());

        LookupTest.focusSearchBox(main).setText("");
        // Emptying the box does not leave the list empty: the test expects exactly one entry,
        // apple, the word just opened.
        LookupTest.waitUntil(() -> adapter.getItemCount() == 1 && "apple".equals(adapter.getWord(0)));
    }

    @Test
    public void starTogglesFavourite() throws Exception {
        LookupTest.installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        MainDictionaryActivity main = LookupTest.startMain();
        LookupTest.focusSearchBox(main);
        // onWordClick opens the word directly, without going through the suggestion list.
        main.onWordClick("apple");
        ImageButton star = main.findViewById(R.id.btn_add_favorite);
        assertEquals(View.VISIBLE, star.getVisibility());
        // Favourite state is checked in the user-word database as well as on the star icon.
        UserWordDatabase userWords = UserWordDatabase.getInstance(app);

        // The first click marks apple favourite and swaps in the filled star; the second click
        // undoes both.
        star.performClick();
        assertTrue(userWords.isFavoriteWord("apple"));
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertFalse(userWords.isFavoriteWord("apple"));
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * Finds the home row whose tv_action label equals the upgrade string; rows without that label
     * view are skipped, and a missing row fails the test with an AssertionError.
     */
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
        MainDictionaryActivity main = LookupTest.startMain();
        View upgrade = upgradeRow(main);

        // With the store not yet answering paid, the purchase ends without premium and the upgrade
        // row stays visible.
        upgrade.performClick();
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        assertFalse(LingoesApplication.getInstance().isPremium());

        // Once the store answers paid, the same click makes the app premium and hides the row.
        TestSupport.setPaid(true);
        upgrade.performClick();
        assertEquals(View.GONE, upgrade.getVisibility());
        assertTrue(LingoesApplication.getInstance().isPremium());
    }

    @Test
    public void homeShowsWordOfDayFromFirebase() throws Exception {
        LookupTest.installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        // Today's key in the yyyy_MM_dd pattern, formatted under the default locale, the same form
        // the word_of_day JSON uses for its keys.
        String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        // Written before the activity starts, so the home card can show today's word on its first
        // load.
        try (FileWriter out = new FileWriter(new java.io.File(app.getFilesDir(), "firebase.json"))) {
            out.write("{\"word_of_day\":{\"" + today + "\":{\"id\":7,\"word\":\"serendipity\","
                    + "\"first_meaning\":\"luck: finding good things\",\"us_pronunciation\":\"us\","
                    + "\"us_pronunciation_url\":\"http://127.0.0.1:1/us.mp3\",\"uk_pronunciation\":\"uk\","
                    + "\"uk_pronunciation_url\":\"http://127.0.0.1:1/uk.mp3\"}}}");
        }
        MainDictionaryActivity main = LookupTest.startMain();

        TextView word = main.findViewById(R.id.tv_word_of_day);
        assertNotNull(word);
        assertEquals("serendipity", word.getText().toString());
        // The stored meaning has a colon after "luck"; the displayed definition is expected
        // without it.
        assertEquals("luck finding good things", ((TextView) main.findViewById(R.id.tv_word_definition)).getText().toString());
        // The shown word is also recorded in the WordOfTheDays preferences under "word_at_" plus
        // today's key.
        assertTrue(app.getSharedPreferences("WordOfTheDays", 0).contains("word_at_" + today));
    }
}

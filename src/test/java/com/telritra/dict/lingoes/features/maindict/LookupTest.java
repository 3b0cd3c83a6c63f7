/*
 * Drives MainDictionaryActivity under Robolectric to check dictionary lookup. Dictionaries are
 * written straight into their databases and registered with LingoesDatabase, the search box gets
 * text or editor actions, and results are read from the word list adapter, the fragment in fl_main
 * and view states. Background work is awaited with waitUntil, which steps the main looper and
 * sleeps briefly between checks of a condition.
 */
package com.telritra.dict.lingoes.features.maindict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.features.maindict.home.MainHomeFragment;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.UserWord;
import com.telritra.dict.lingoes.ui.adapter.WordListAdapter;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    @Before
    public void setUp() {
        // Singletons are cleared first, so dictionaries installed by an earlier test are not
        // visible.
        TestSupport.reset();
    }

    /** Installs a dictionary the way DownloadDictionaryService stores an unpacked one. */
    public static void installDictionary(String id, String name, String language, String... wordsAndDefinitions) {
        DictionaryItem item = new DictionaryItem(id, name, language, "", 0, 0);
        item.setDbState(1);
        // The helper is looked up by item, and the reinstall test shows that a second item with
        // the same id gets the same helper.
        DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        database.resetTable();
        database.beginTransaction();
        // Arguments come in word, definition pairs; an odd count makes the last word's definition
        // index run past the array.
        for (int i = 0; i < wordsAndDefinitions.length; i += 2) {
            database.addEntry(wordsAndDefinitions[i], wordsAndDefinitions[i + 1]);
        }
        database.endTransaction();
        // Capacity comes from the stored count after the transaction ends, before the item is
        // registered for lookups.
        item.setCapacity(database.countWords());
        LingoesDatabase.getInstance(LingoesApplication.getInstance()).addItem(item);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 5 ms real sleep, about 10 seconds of looper
        // time, let background threads deliver results; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static MainDictionaryActivity startMain() {
        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class).setup().get();
        // Runs tasks posted during create, start and resume.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** What a tap on the search box does before typing. */
    static EditText focusSearchBox(MainDictionaryActivity main) {
        EditText box = main.findViewById(R.id.edt_input_word);
        // requestFocus does nothing on a view that is not focusable, so both flags are set first.
        box.setFocusable(true);
        box.setFocusableInTouchMode(true);
        box.requestFocus();
        return box;
    }

    private static WordListAdapter words(MainDictionaryActivity main) {
        return (WordListAdapter) ((RecyclerView) main.findViewById(R.id.rcv_list_words)).getAdapter();
    }

    private static Fragment shown(MainDictionaryActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    private static boolean touchUp(View view, float rawX) {
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP, with no DOWN before it, at x equal to rawX and the vertical
        // middle; returns whether the view consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rawX, view.getHeight() / 2f, 0));
    }

    @Test
    public void lookupDuringReinstallSharesTheHelperAndLeavesTheImportOpen() {
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "old");
        LingoesDatabase lingoes = LingoesDatabase.getInstance(LingoesApplication.getInstance());
        DictionaryDatabase database = DictionaryDatabase.getInstance(new DictionaryItem("en_vi", "English-Vietnamese", "English", "", 0, 0));
        // A fresh item with the same id must get the very helper object of the registered item.
        assertSame(DictionaryDatabase.getInstance(lingoes.findItem("en_vi")), database);
        database.resetTable();
        database.beginTransaction();
        database.addEntry("apple", "a fruit");
        // The lookup sees the new definition while the import transaction is still open.
        assertEquals("a fruit", lingoes.lookupDefinitions("apple").get(0).getDefinition());
        database.addEntry("apricot", "a fruit too");
        database.endTransaction();
        // Adding after the lookup and ending the transaction still work, so the lookup neither
        // ended nor closed it, and both words are stored.
        assertEquals(2, database.countWords());
    }

    @Test
    public void moreWordsLoadAsTheListScrolls() throws Exception {
        String[] entries = new String[50];
        for (int i = 0; i < 25; i++) {
            // Two-digit numbering keeps word00 to word24 in the same order as text.
            entries[2 * i] = String.format("word%02d", i);
            entries[2 * i + 1] = "definition " + i;
        }
        installDictionary("en_vi", "English-Vietnamese", "English", entries);
        MainDictionaryActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rcv_list_words);
        WordListAdapter adapter = words(main);

        focusSearchBox(main).setText("word");
        waitUntil(() -> "word00".equals(adapter.getWord(0)));
        // Index 10 is still empty, so the first load stops short of the 11th word and later ones
        // must come from scrolling.
        assertEquals("", adapter.getWord(10));
        // Scrolls far down at most 20 times, with 400 ms of looper time each, until the last word
        // has loaded.
        for (int i = 0; i < 20 && adapter.getWord(24).isEmpty(); i++) {
            list.scrollBy(0, 100000);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            assertEquals(String.format("word%02d", i), adapter.getWord(i));
        }
        // Past the loaded words the adapter returns an empty string.
        assertEquals("", adapter.getWord(25));
    }

    @Test
    public void searchKeyOpensFirstWordWithEveryDictionarysDefinitionAndClearIconEmptiesBox() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao", "banana", "chuoi");
        installDictionary("en_en", "English-English", "English", "apple", "a round fruit", "cherry", "a small red fruit");
        MainDictionaryActivity main = startMain();
        WordListAdapter adapter = words(main);
        EditText box = focusSearchBox(main);

        box.setText("cherry");
        // cherry exists only in the second dictionary, so matches come from every installed one.
        waitUntil(() -> "cherry".equals(adapter.getWord(0)));
        box.setText("zzz");
        waitUntil(() -> adapter.getWord(0).isEmpty());
        // With no matching word, the search key leaves the home fragment in place.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof MainHomeFragment);

        // A touch near the left edge leaves the text, while one near the right edge, where the
        // clear icon sits, is consumed and empties the box.
        touchUp(box, box.getLeft() + 5);
        assertEquals("zzz", box.getText().toString());
        assertTrue(touchUp(box, box.getRight() - 5));
        assertEquals("", box.getText().toString());

        box.setText("apple");
        waitUntil(() -> "apple".equals(adapter.getWord(0)));
        // Both dictionaries hold apple, yet the list shows it once.
        assertEquals("", adapter.getWord(1));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        WordDefinitionFragment fragment = (WordDefinitionFragment) shown(main);
        ViewPager pager = fragment.getView().findViewById(R.id.pager_word_definition);
        waitUntil(() -> pager.getAdapter() != null);
        // One page per dictionary holding the word, titled by dictionary name in install order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("English-Vietnamese", pager.getAdapter().getPageTitle(0));
        assertEquals("English-English", pager.getAdapter().getPageTitle(1));
        assertEquals("apple", box.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());
    }

    @Test
    public void linkInDefinitionLooksUpLinkedWordAndBackReturnsToList() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "English",
                "apple", "<a href=\"dict://key.[$DictID]/banana\">banana</a> <a href=\"/luc/lingoes/ice%20cream\">ice cream</a>",
                "banana", "chuoi", "ice cream", "kem");
        UserWordDatabase.getInstance(LingoesApplication.getInstance()).saveFavoriteWord(new UserWord("apple", "2024-01-01 10:00:00"));
        MainDictionaryActivity main = startMain();
        EditText box = focusSearchBox(main);
        main.onWordClick("apple");
        // apple was saved as a favorite before start, so the star shows filled.
        ImageButton star = main.findViewById(R.id.btn_add_favorite);
        assertEquals(R.drawable.ic_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper();
        WordDefinitionFragment fragment = (WordDefinitionFragment) shown(main);
        ViewPager pager = fragment.getView().findViewById(R.id.pager_word_definition);
        waitUntil(() -> pager.getChildCount() > 0);
        WebView page = pager.getChildAt(0).findViewById(R.id.wv_word_definition);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Returning true means the WebView does not load the link itself; the link's last segment,
        // banana, becomes the next lookup and the search text.
        assertTrue(client.shouldOverrideUrlLoading(page, "dict://key.[$DictID]/banana"));
        waitUntil(() -> fragment.getCurrentDefinition() != null && "banana".equals(fragment.getCurrentDefinition().getWord()));
        assertEquals("banana", box.getText().toString());
        // banana is not a favorite, so the star changes to the outline.
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());

        // An http link is handled the same way, and its percent-encoded last segment is decoded to
        // ice cream.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://www.dictlink.example/ice%20cream"));
        waitUntil(() -> fragment.getCurrentDefinition() != null && "ice cream".equals(fragment.getCurrentDefinition().getWord()));
        assertEquals("ice cream", box.getText().toString());

        assertTrue(client.shouldOverrideUrlLoading(page, "dict://key.[$DictID]/zzz"));
        // An unknown word empties the pager and clears the current definition, yet still shows in
        // the box.
        waitUntil(() -> pager.getAdapter().getCount() == 0);
        assertNull(fragment.getCurrentDefinition());
        assertEquals("zzz", box.getText().toString());

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back returns to the home fragment, empties the box and hides the back and favorite
        // buttons.
        assertTrue(shown(main) instanceof MainHomeFragment);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_favorite).getVisibility());
    }

    private static MaterialShowcaseView showcase(MainDictionaryActivity main) {
        // 600 ms of looper time lets a delayed showcase appear; only direct children of the decor
        // view are searched, and null means none is shown.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstRunShowcasesAndWhatsNewAfterUpdateShowOnce() throws Exception {
        installDictionary("en_vi", "English-Vietnamese", "English", "apple", "qua tao");
        SharedPreferences prefs = LingoesApplication.getInstance().getSharedPreferences("tl_app", 0);
        prefs.edit().putBoolean("is_install_new", true).apply(); // as SplashActivity marks a new install

        MainDictionaryActivity main = startMain();
        MaterialShowcaseView lookup = showcase(main);
        assertNotNull(lookup);
        // A first run shows the showcase and no dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        lookup.performClick();
        assertNull(showcase(main));
        main.onWordClick("apple");
        int steps = 0;
        // Each click dismisses one step and the next is looked up; the word screen has exactly
        // three.
        for (MaterialShowcaseView step = showcase(main); step != null; step = showcase(main)) {
            step.performClick();
            steps++;
        }
        assertEquals(3, steps);

        main = startMain();
        // A second start shows neither the lookup showcase nor the word screen ones again.
        assertNull(showcase(main));
        main.onWordClick("apple");
        assertNull(showcase(main));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // With the new-install flag cleared and a stored version_number set, the next start shows
        // one dialog titled with the what_new string.
        prefs.edit().putBoolean("is_install_new", false).putInt("version_number", 160802).apply();
        startMain();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(LingoesApplication.getInstance().getString(R.string.what_new), title.getText().toString());
        startMain();
        // Shown dialogs accumulate across starts, so a count still at 1 means the following start
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

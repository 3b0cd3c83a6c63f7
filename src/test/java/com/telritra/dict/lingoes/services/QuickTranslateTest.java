/*
 * Robolectric tests for the quick-translate flow. They cover opening the lookup panel from the
 * floating icon and closing it with Back, looking up copied text, and the text-selection action.
 * That action opens the panel when overlays are allowed and the main screen otherwise. setUp
 * registers one dictionary, Fruits, holding only "apple", so a successful lookup shows exactly one
 * definition page. Overlay windows are found through the shadow window manager, and started
 * services are read from the application's queue and started by hand.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.ui.activity.ProcessTextActionActivity;
import com.telritra.dict.lingoes.ui.custom.QuickTranslateLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class QuickTranslateTest {
    private LingoesApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = LingoesApplication.getInstance();
        // Only "apple" is added, so any lookup of it yields one page from this dictionary.
        DictionaryItem item = new DictionaryItem("D1", "Fruits", "English", "", 0, 0);
        item.setDbState(DictionaryItem.EXTERNAL_TABLE);
        DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        // The table is reset before inserting, so the dictionary starts with exactly the one
        // entry.
        database.resetTable();
        database.beginTransaction();
        database.addEntry("apple", "a fruit");
        database.endTransaction();
        LingoesDatabase.getInstance(app).addItem(item);
    }

    /**
     * Searches every view added to the window manager and returns the root whose tree contains the
     * id, or null when no such window is showing.
     */
    private View windowWith(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    /**
     * Fails on a null panel if no lookup window is showing. The word must appear in the input box,
     * and the pager must settle on one page titled with the dictionary name.
     */
    private void assertPanelShowsDefinitionOf(String word) throws Exception {
        View panel = windowWith(R.id.pager_quick_definition);
        assertEquals(word, ((EditText) panel.findViewById(R.id.edt_quick_lookup)).getText().toString());
        ViewPager pager = panel.findViewById(R.id.pager_quick_definition);
        Jobs.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals("Fruits", pager.getAdapter().getPageTitle(0));
    }

    /**
     * Each call takes the next recorded start, so successive calls see successive intents, and
     * null once none remain.
     */
    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void floatingIconTapOpensPanelAndBackBringsIconBack() throws Exception {
        Robolectric.buildService(QuickTranslateService.class).create().startCommand(0, 1);
        View icon = windowWith(R.id.img_floating_icon).findViewById(R.id.img_floating_icon);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap rather than a drag of the
        // icon.
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent open = startedService();
        // The tap is expected to ask the content service to show its layout and to mark that it
        // came from the icon.
        assertEquals("show_layout", open.getAction());
        assertTrue(open.getBooleanExtra("from_floating_icon", false));
        Robolectric.buildService(QuickTranslateContentService.class, open).create().startCommand(0, 1);
        QuickTranslateLayout panel = (QuickTranslateLayout) windowWith(R.id.pager_quick_definition);

        // Back on the panel must close it and start QuickTranslateService again, bringing the icon
        // back.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertNull(windowWith(R.id.pager_quick_definition));
        assertEquals(QuickTranslateService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void tapToTranslateLooksUpCopiedText() throws Exception {
        // Started without an action, so no panel should appear until something is copied.
        Robolectric.buildService(QuickTranslateContentService.class,
                new Intent(app, QuickTranslateContentService.class)).create().startCommand(0, 1);
        assertNull(windowWith(R.id.pager_quick_definition));

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", " apple "));

        assertPanelShowsDefinitionOf("apple");
    }

    @Test
    public void selectedTextOpensPanelWithOverlayPermission() throws Exception {
        // With overlay permission the selection action starts the content service instead of an
        // activity.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(ProcessTextActionActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "apple")).create();

        Robolectric.buildService(QuickTranslateContentService.class, startedService()).create().startCommand(0, 1);

        assertPanelShowsDefinitionOf("apple");
    }

    @Test
    public void selectedTextOpensAppWithoutOverlayPermission() {
        // Without overlay permission the word goes to MainDictionaryActivity as an extra and no
        // service is started.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(ProcessTextActionActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "apple")).create();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainDictionaryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("apple", started.getStringExtra("extra_word_reminder"));
        assertNull(startedService());
    }

    @Test
    public void selectedStyledTextOpensAppWithTheWord() {
        ShadowSettings.setCanDrawOverlays(false);
        // A styled CharSequence must still reach the main screen as the plain word.
        Robolectric.buildActivity(ProcessTextActionActivity.class, new Intent(Intent.ACTION_PROCESS_TEXT)
                .putExtra(Intent.EXTRA_PROCESS_TEXT, new SpannableString("apple"))).create();

        assertEquals("apple", shadowOf(app).getNextStartedActivity().getStringExtra("extra_word_reminder"));
    }
}

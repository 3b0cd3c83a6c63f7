/*
 * Checks the online catalogue screen and the detail screen opened from it, using three catalogue
 * rows added in setUp: OX and LO from English, CO from French. The first test searches, filters by
 * source language through a wheel sheet and opens the detail for the one match. The second opens
 * the detail directly with an id that has no catalogue row.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import org.robolectric.RuntimeEnvironment;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadDictActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        ScreenTests.catalogue(RuntimeEnvironment.getApplication(),
                new Object[]{"OX", "Oxford English-Vietnamese", "English", "Vietnamese", 5},
                new Object[]{"CO", "Collins French-English", "French", "English", 3},
                new Object[]{"LO", "Longman English-English", "English", "English", 4});
    }

    @Test
    public void browsesSearchesFiltersAndOpensDetail() {
        DownloadDictActivity activity = Robolectric.buildActivity(DownloadDictActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_lingoes_dict);
        // The adapter may still be null right after setup, so the condition checks for it before
        // counting. OX is expected first of the three rows.
        ScreenTests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("OX", ((LingoesObj) list.getAdapter().getItem(0)).getDictId());

        ((EditText) activity.findViewById(R.id.edt_search)).setText("collins");
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("");
        ScreenTests.await(() -> list.getAdapter().getCount() == 3);

        activity.findViewById(R.id.btn_select_from_language).performClick();
        // The from-language picker is a dialog fragment tagged "Select Item". The test finds the
        // French row by its text, not its position, and tapping Done must leave only CO.
        ScreenTests.await(() -> activity.getSupportFragmentManager().findFragmentByTag("Select Item") != null);
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Select Item")).getView();
        WheelView wheel = sheet.findViewById(R.id.wheel_picker);
        int french = indexOf(wheel, "French");
        wheel.performItemClick(null, french, french);
        sheet.findViewById(R.id.btn_done).performClick();
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("CO", ((LingoesObj) list.getAdapter().getItem(0)).getDictId());

        // Tapping the row starts the detail activity with the id in the lingoes_dict_id extra.
        // Building that activity from the same intent must show the name and the two languages
        // joined as "French => English".
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("CO", intent.getStringExtra("lingoes_dict_id"));
        LingoesDictDetailActivity detail = Robolectric.buildActivity(LingoesDictDetailActivity.class, intent).setup().get();
        assertEquals("Collins French-English", ((TextView) detail.findViewById(R.id.tv_dictionary_name)).getText().toString());
        assertEquals("French => English", ((TextView) detail.findViewById(R.id.tv_dict_language)).getText().toString());
    }

    @Test
    public void unknownDictionaryStartsNoDownload() {
        // NOPE has no catalogue row, so the download button must start no service.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LingoesDictDetailActivity.class)
                .putExtra("lingoes_dict_id", "NOPE");
        LingoesDictDetailActivity detail = Robolectric.buildActivity(LingoesDictDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_download_dict).performClick();
        assertNull(shadowOf(detail).getNextStartedService());
    }

    /**
     * Builds each wheel row through its adapter and compares its item_text label; returns -1 when
     * no row matches.
     */
    private static int indexOf(WheelView wheel, String text) {
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            View row = wheel.getAdapter().getView(i, null, wheel);
            if (text.equals(((TextView) row.findViewById(R.id.item_text)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}

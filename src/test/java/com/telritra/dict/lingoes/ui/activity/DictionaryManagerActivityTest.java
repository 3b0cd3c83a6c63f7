/*
 * Exercises the dictionary manager screen. setUp copies in the catalogue, installs three
 * dictionaries (D1, D2, D3), builds the activity and keeps its sortable list. The tests drive that
 * list, its edit and delete dialogs, and the import flow, then read the stored rows back in order
 * to check the results. Import tests go through pickFile, which writes a file to the cache
 * directory and returns it to the activity as the file picker's result. pickFile then lets the
 * main looper settle, so the import dialog fragment, tagged with the file's path, can be found
 * afterwards.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mobeta.android.dslv.DragSortListView;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.services.DownloadDictionaryService;
import com.telritra.dict.lingoes.utils.extract.DictionaryUnpackerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerActivityTest {

    /**
     * The application context used for the database singleton, the file paths and the queue of
     * started services that the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<DictionaryManagerActivity> controller;
    private DictionaryManagerActivity activity;
    private DragSortListView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The catalogue gets no extra rows here. The three addItem calls put D1, D2 and D3 at list
        // positions 0, 1 and 2, which the tests rely on.
        ScreenTests.catalogue(app);
        LingoesDatabase db = LingoesDatabase.getInstance(app);
        db.addItem(new DictionaryItem("D1", "Alpha", "English", "", 0, 10));
        db.addItem(new DictionaryItem("D2", "Beta", "French", "", 0, 10));
        db.addItem(new DictionaryItem("D3", "Gamma", "German", "", 0, 10));
        // setup() runs create, start and resume, so the list adapter is filled before the tests
        // read it.
        controller = Robolectric.buildActivity(DictionaryManagerActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lv_sort_dictionary);
    }

    @Test
    public void reorderSavesOrder() throws Exception {
        assertEquals(3, list.getAdapter().getCount());
        // The drop listener is private in DragSortListView, so the test reaches it by reflection
        // and calls drop(0, 2) instead of simulating a drag. Moving position 0 to 2 turns D1, D2,
        // D3 into D2, D3, D1, which must be the order now stored.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(0, 2);
        assertEquals(List.of("D2", "D3", "D1"), storedIdsInOrder());
    }

    @Test
    public void editNameIsStoredAndEmptyNameRefused() {
        // Clicking row 0 opens an edit dialog whose fragment tag is the dictionary id, here D1.
        // Idling the looper lets the fragment transaction commit before the lookup.
        list.performItemClick(null, 0, 0);
        shadowOf(activity.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("D1");
        EditText name = dialog.getView().findViewById(R.id.edt_dict_name);
        // An empty name must keep the dialog open and show error_name_empty on the name field. A
        // non-empty name is then written to the database.
        name.setText("");
        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(activity.getString(R.string.error_name_empty),
                ((TextInputLayout) dialog.getView().findViewById(R.id.layout_dictionary_name)).getError().toString());
        name.setText("Alpha Pro");
        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("Alpha Pro", LingoesDatabase.getInstance(app).findItem("D1").getName());
    }

    @Test
    public void deleteRemovesDictionary() {
        // Row 1 (D2) is built straight from the adapter to reach its clear icon, and the alert is
        // then confirmed. The count is polled with await, and the stored order must keep D1 before
        // D3 with D2 gone.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.iv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTests.await(() -> list.getAdapter().getCount() == 2);
        assertNull(LingoesDatabase.getInstance(app).findItem("D2"));
        assertEquals(List.of("D1", "D3"), storedIdsInOrder());
    }

    @Test
    public void importUnknownDictionaryStartsService() throws Exception {
        // For an id that is not yet installed, the name field defaults to the file name without
        // its .ld2 extension and the exists warning stays hidden. Confirming starts the download
        // service with the id, name and language as extras.
        DialogFragment dialog = importFile("mydict.ld2");
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.tv_err_dict_exist).getVisibility());
        assertEquals("mydict", ((TextView) dialog.getView().findViewById(R.id.edt_dict_name)).getText().toString());
        dialog.getView().findViewById(R.id.btn_dialog_positive).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // The expected id is the upper-case hex form of the bytes 1 to 16 that importFile writes
        // at offset 0x1C.
        assertEquals("0102030405060708090A0B0C0D0E0F10", service.getStringExtra("dict_id"));
        assertEquals("mydict", service.getStringExtra("dict_name"));
        assertEquals("English", service.getStringExtra("dictionary_language"));
    }

    @Test
    public void importOfInstalledIdOffersToContinue() throws Exception {
        // Installing a dictionary under the same id first makes the dialog show the warning,
        // prefill the stored name Mine instead of the file name, and relabel the positive button
        // to continue_import.
        LingoesDatabase.getInstance(app).addItem(new DictionaryItem("0102030405060708090A0B0C0D0E0F10", "Mine", "English", "", 0, 10));
        DialogFragment dialog = importFile("again.ld2");
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.tv_err_dict_exist).getVisibility());
        assertEquals("Mine", ((TextView) dialog.getView().findViewById(R.id.edt_dict_name)).getText().toString());
        assertEquals(activity.getString(R.string.continue_import),
                ((TextView) dialog.getView().findViewById(R.id.btn_dialog_positive)).getText().toString());
    }

    @Test
    public void importIntoManagerThatOpenedEmptyShowsAtOnce() throws Exception {
        // Deleting the database file and resetting again gives a manager that opens with zero
        // dictionaries, not the three seeded in setUp.
        app.deleteDatabase("lingoes_data.db");
        TestSupport.reset(); // a fresh install
        controller = Robolectric.buildActivity(DictionaryManagerActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lv_sort_dictionary);
        assertEquals(0, list.getAdapter().getCount());

        // DictionaryUnpackerTest builds a real LD2 file holding one entry; its dialog is found by
        // the file's path tag.
        File file = pickFile("fruits.ld2", DictionaryUnpackerTest.ld2(new String[]{"apple"}, new String[]{"a fruit"}, new int[1][0]));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(file.getPath())).getView()
                .findViewById(R.id.btn_dialog_positive).performClick();
        // Robolectric records started services without running them, so the intent is fed by hand
        // into a built DownloadDictionaryService. The list must then show the new dictionary,
        // named after the file, without reopening the screen.
        Robolectric.buildService(DownloadDictionaryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ScreenTests.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("fruits", ((DictionaryItem) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void importOfWrongFileShowsError() throws Exception {
        // A header of 0x60 zero bytes must bring up a plain alert with error_wrong_file_format,
        // and no import dialog fragment may exist for that path.
        pickFile("bad.ld2", new byte[0x60]);
        assertEquals(activity.getString(R.string.error_wrong_file_format),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(new File(app.getCacheDir(), "bad.ld2").getPath()));
    }

    private DialogFragment importFile(String fileName) throws Exception {
        // Builds a minimal 0x60-byte header: the four marker bytes ?LD2 at the start, and the
        // bytes 1 through 16 at offsets 0x1C to 0x2B. The import dialog shows these 16 bytes as
        // the dictionary id.
        byte[] header = new byte[0x60];
        header[0] = '?';
        header[1] = 'L';
        header[2] = 'D';
        header[3] = '2';
        for (int i = 0; i < 16; i++) {
            header[0x1C + i] = (byte) (i + 1);
        }
        File file = pickFile(fileName, header);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(file.getPath());
        assertNotNull(dialog);
        return dialog;
    }

    private File pickFile(String fileName, byte[] content) throws Exception {
        // Writes the content to the cache directory, taps import, and answers the picker activity
        // it launched with RESULT_OK and the file's URI. It then pauses, resumes and idles the
        // main looper, so any dialog the result brings up is attached before the caller looks it
        // up by path.
        File file = new File(app.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        activity.findViewById(R.id.btn_import_dict).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.pause().resume();
        shadowOf(activity.getMainLooper()).idle();
        return file;
    }

    private List<String> storedIdsInOrder() {
        List<String> ids = new ArrayList<>();
        // Reads the table directly over a read-only connection, not through LingoesDatabase,
        // ordered by dictionary_order, so the list reflects what was written to disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lingoes_data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select dictionary_ID from dictionary_information order by dictionary_order", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        db.close();
        return ids;
    }
}

/*
 * Robolectric tests for DownloadDictionaryService, covering both ways a dictionary can arrive. It
 * can be downloaded from a catalogue row whose link points at a local HTTP server, or imported
 * from a local file whose path is given in the start intent. Each test copies the catalogue
 * database, may insert a row with addCatalogueRow, starts the service, and waits for the
 * ADD_DICT_COMPLETED broadcast. It then checks the broadcast's success flag and error message and
 * what LingoesDatabase now lists. Jobs supplies the server, its URL and the polling wait.
 */
package com.telritra.dict.lingoes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;
import com.telritra.dict.lingoes.utils.extract.DictionaryUnpackerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDictionaryServiceTest {
    private Application app;
    /**
     * Only set by tests that serve a download; import tests leave it null, which is why tearDown
     * checks before stopping.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // get() blocks until the copy finishes, so the catalogue file exists before
        // addCatalogueRow opens it read-write without a create flag.
        new DatabaseCopyTask(app, "lingoes.db", false).execute().get();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /**
     * Static so LingoesDictDetailActivityTest can reuse it; both languages are fixed to English.
     * The declared size is what the service sees as the expected file length, so passing a value
     * other than the served length sets up a mismatch.
     */
    static void addCatalogueRow(Context app, String dictId, String name, int size, String link) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lingoes.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("dictId", dictId);
        values.put("name", name);
        values.put("fromLanguage", "English");
        values.put("toLanguage", "English");
        values.put("size", size);
        values.put("dropboxId", "none");
        values.put("downloadLink1", link);
        db.insert("lingoes_data", null, values);
        // Closing here lets the service open the same file on its own connection afterwards.
        db.close();
    }

    private Intent runService(Intent intent) throws Exception {
        // Flags 0 and start id 1 mimic a single start; the service's result only becomes visible
        // through the broadcast, so the test polls for it rather than reading a return value.
        Robolectric.buildService(DownloadDictionaryService.class, intent).create().startCommand(0, 1);
        Jobs.waitFor(() -> completed() != null);
        return completed();
    }

    /**
     * Returns the first completion broadcast recorded so far, or null while none has been sent,
     * which is what the wait condition relies on.
     */
    private Intent completed() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.telritra.dict.lingoes.ADD_DICT_COMPLETED".equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void downloadsAndInstallsDictionary() throws Exception {
        // One empty int array per word, matching the two words and two definitions.
        byte[] data = DictionaryUnpackerTest.ld2(new String[]{"apple", "banana"}, new String[]{"a fruit", "yellow"}, new int[2][0]);
        server = Jobs.serve(data);
        addCatalogueRow(app, "D1", "Fruits", data.length, Jobs.url(server, "/fruits.ld2"));

        Intent done = runService(new Intent(app, DownloadDictionaryService.class).putExtra("dict_id", "D1"));

        // Defaulting to false means a missing extra also fails this check.
        assertTrue(done.getBooleanExtra("is_add_success", false));
        assertEquals("D1", LingoesDatabase.getInstance(app).loadItems().get(0).getDictionaryID());
        List<WordDefinition> found = LingoesDatabase.getInstance(app).lookupDefinitions("banana");
        assertEquals("yellow", found.get(0).getDefinition());
    }

    @Test
    public void fileOfWrongSizeIsNotInstalled() throws Exception {
        byte[] data = DictionaryUnpackerTest.ld2(new String[]{"apple"}, new String[]{"a fruit"}, new int[1][0]);
        server = Jobs.serve(data);
        // The catalogue claims twice the served length, so the downloaded file cannot match the
        // expected size.
        addCatalogueRow(app, "D2", "Sized", data.length * 2, Jobs.url(server, "/sized.ld2"));

        Intent done = runService(new Intent(app, DownloadDictionaryService.class).putExtra("dict_id", "D2"));

        // Default true here, so a broadcast lacking the flag would fail rather than pass by
        // accident.
        assertFalse(done.getBooleanExtra("is_add_success", true));
        assertEquals(app.getString(R.string.error_wrong_file), done.getStringExtra("error_message"));
        // The rejected download must leave no dictionary registered.
        assertTrue(LingoesDatabase.getInstance(app).loadItems().isEmpty());
    }

    @Test
    public void importUnknownToCatalogueKeepsChosenLanguageAndWordCount() throws Exception {
        File file = new File(app.getCacheDir(), "words.ld2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(DictionaryUnpackerTest.ld2(new String[]{"bil", "hus"}, new String[]{"car", "house"}, new int[2][0]));
        }

        // No catalogue row exists for N1; the name, language and file path extras alone describe
        // the dictionary to import.
        runService(new Intent(app, DownloadDictionaryService.class).putExtra("dict_id", "N1")
                .putExtra("dict_name", "Words").putExtra("dictionary_language", "Norwegian")
                .putExtra("dictionary_file_path", file.getPath()));

        DictionaryItem item = LingoesDatabase.getInstance(app).loadItems().get(0);
        // The capacity of 2 is the number of words in the imported file, joined after the chosen
        // language.
        assertEquals("Norwegian 2", item.getDictionaryLanguage() + " " + item.getCapacity());
        // Reloading after the reset shows that language and word count were stored, not just held
        // in memory.
        TestSupport.reset(); // as after a restart
        item = LingoesDatabase.getInstance(app).loadItems().get(0);
        assertEquals("Norwegian 2", item.getDictionaryLanguage() + " " + item.getCapacity());
    }

    @Test
    public void importOfWrongFormatReportsError() throws Exception {
        File file = new File(app.getCacheDir(), "notes.ld2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 300 bytes that are all zero, written so the file exists but is not a dictionary in
            // the ld2 layout.
            out.write(new byte[300]);
        }

        Intent done = runService(new Intent(app, DownloadDictionaryService.class).putExtra("dict_id", "X9")
                .putExtra("dict_name", "Notes").putExtra("dictionary_language", "English")
                .putExtra("dictionary_file_path", file.getPath()));

        assertFalse(done.getBooleanExtra("is_add_success", true));
        assertEquals(app.getString(R.string.error_wrong_file), done.getStringExtra("error_message"));
        assertTrue(LingoesDatabase.getInstance(app).loadItems().isEmpty());
    }

    @Test
    public void importOfMissingFileReportsError() throws Exception {
        // The path points at a file that is never created; only failure and an empty dictionary
        // list are checked, not the message.
        Intent done = runService(new Intent(app, DownloadDictionaryService.class).putExtra("dict_id", "X8")
                .putExtra("dict_name", "Gone").putExtra("dictionary_language", "English")
                .putExtra("dictionary_file_path", new File(app.getCacheDir(), "gone.ld2").getPath()));

        assertFalse(done.getBooleanExtra("is_add_success", true));
        assertTrue(LingoesDatabase.getInstance(app).loadItems().isEmpty());
    }
}

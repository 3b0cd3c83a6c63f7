/*
 * Checks the catalogue queries of LingoesDatabase2 against three rows written into a fresh copy of
 * lingoes.db: filtering by source and target language, ordering by a given clause, paging, a
 * search term holding a quote, and lookup by id.
 */
package com.telritra.dict.lingoes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.models.LingoesObj;
import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LingoesDatabase2Test {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // get() waits for the copy to finish, so the file exists before it is opened below.
        new DatabaseCopyTask(app, "lingoes.db", false).execute().get();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lingoes.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        insert(db, "A1", "Small English-French", "English", "French", 100, 1);
        insert(db, "B2", "Big English-German", "English", "German", 900, 0);
        insert(db, "C3", "French-English", "French", "English", 500, 1);
        // Closed before LingoesDatabase2 opens the same file with its own connection.
        db.close();
    }

    private void insert(SQLiteDatabase db, String id, String name, String from, String to, int size, int online) {
        ContentValues values = new ContentValues();
        values.put("dictId", id);
        values.put("name", name);
        values.put("fromLanguage", from);
        values.put("toLanguage", to);
        values.put("size", size);
        values.put("isOnline", online);
        // totalWord is ten times size, so B2 with size 900 must report 9000.
        values.put("totalWord", size * 10);
        db.insert("lingoes_data", null, values);
    }

    @Test
    public void searchDictsFiltersSortsAndPages() {
        LingoesDatabase2 catalogue = LingoesDatabase2.getInstance(app);

        // The first argument matches fromLanguage: C3 goes from French, so only A1 and B2 come
        // back, largest size first.
        List<LingoesObj> english = catalogue.searchDicts("English", "", "", "order by size desc", 0, 20);
        assertEquals(2, english.size());
        assertEquals("B2", english.get(0).getDictId());
        assertEquals(9000, english.get(0).getTotalWord());
        assertFalse(english.get(0).isOnline());
        assertEquals("A1", english.get(1).getDictId());
        assertTrue(english.get(1).isOnline());

        // Page 1 of size 1 skips B2 and returns the second row, A1.
        List<LingoesObj> secondPage = catalogue.searchDicts("English", "", "", "order by size desc", 1, 1);
        assertEquals(1, secondPage.size());
        assertEquals("A1", secondPage.get(0).getDictId());

        // A term with a trailing single quote must give an empty list rather than fail; with the
        // second argument matching toLanguage only C3 qualifies, as the next line confirms.
        List<LingoesObj> byName = catalogue.searchDicts("", "English", "french'", "order by name", 0, 20);
        assertEquals(0, byName.size());
        assertEquals("French-English", catalogue.searchDicts("", "English", "", "order by name", 0, 20).get(0).getName());

        assertEquals("Big English-German", catalogue.getDictById("B2").getName());
    }
}

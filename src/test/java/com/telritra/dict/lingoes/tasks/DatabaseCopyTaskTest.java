/*
 * Tests DatabaseCopyTask, which runs in the background and then calls a listener. copy() runs one
 * task to completion, idles the main looper and returns how many times the listener fired. One
 * test checks that the copied database has an empty lingoes_data table whose columns are exactly
 * LingoesObj's instance fields. The other checks that an existing file is kept unless force is
 * set, and is replaced by a real SQLite file when it is.
 */
package com.telritra.dict.lingoes.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.models.LingoesObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCopyTaskTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private int copy(boolean force) throws Exception {
        AtomicInteger ready = new AtomicInteger();
        DatabaseCopyTask task = new DatabaseCopyTask(app, "lingoes.db", force);
        task.setListener(ready::incrementAndGet);
        // execute().get() waits for the background work, and the idle lets any callback posted to
        // the main thread run before the count is read.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ready.get();
    }

    @Test
    public void copiesCatalogueWithLingoesObjColumns() throws Exception {
        assertEquals(1, copy(false));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lingoes.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select * from lingoes_data", null);
        TreeSet<String> columns = new TreeSet<>(Arrays.asList(cursor.getColumnNames()));
        // The catalogue table is copied with its columns but no rows.
        assertEquals(0, cursor.getCount());
        cursor.close();
        db.close();
        TreeSet<String> fields = new TreeSet<>();
        // Only non-static fields count, because static constants are not expected as table
        // columns.
        for (Field field : LingoesObj.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) fields.add(field.getName());
        }
        assertEquals(fields, columns);
    }

    @Test
    public void keepsExistingFileUnlessForced() throws Exception {
        File dbFile = app.getDatabasePath("lingoes.db");
        dbFile.getParentFile().mkdirs();
        // Three junk bytes stand in for an existing database file.
        try (FileOutputStream out = new FileOutputStream(dbFile)) {
            out.write(new byte[]{1, 2, 3});
        }

        assertEquals(1, copy(false));
        // The length is still 3, so the file was not overwritten, yet the listener still fired
        // exactly once.
        assertEquals(3, dbFile.length());

        assertEquals(1, copy(true));
        byte[] head = new byte[16];
        try (java.io.FileInputStream in = new java.io.FileInputStream(dbFile)) {
            in.read(head);
        }
        // A real SQLite database begins with the 16-byte header "SQLite format 3" followed by a
        // NUL byte, so a match shows the junk file was replaced.
        assertArrayEquals("SQLite format 3\0".getBytes("US-ASCII"), head);
    }
}

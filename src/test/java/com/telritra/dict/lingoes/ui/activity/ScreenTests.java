/*
 * Shared helpers for the screen tests in this package. await polls a condition while draining the
 * main looper. catalogue builds the catalogue database with the app's own copy task, waits for it
 * through await, then inserts the given test rows.
 */
package com.telritra.dict.lingoes.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;

import java.util.function.BooleanSupplier;

final class ScreenTests {

    private ScreenTests() {
    }

    /**
     * Each round idles the main looper, checks the condition and sleeps 10 ms so worker threads
     * can progress. After about 5 seconds it fails with an AssertionError, and an interrupt is
     * also turned into one.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Copies assets/lingoes.db with the app's task and adds catalogue rows {dictId, name, from, to, grade}. */
    static void catalogue(Context context, Object[]... rows) {
        // A one-element array lets the listener lambda set the flag, since a captured local must
        // be effectively final.
        boolean[] ready = {false};
        DatabaseCopyTask task = new DatabaseCopyTask(context, "lingoes.db", true);
        task.setListener(() -> ready[0] = true);
        task.execute();
        await(() -> ready[0]);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("lingoes.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Each row must hold String, String, String, String and Integer in that order, or the
        // casts throw. The remaining columns get fixed values.
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("dictId", (String) row[0]);
            values.put("name", (String) row[1]);
            values.put("fromLanguage", (String) row[2]);
            values.put("toLanguage", (String) row[3]);
            values.put("grade", (Integer) row[4]);
            values.put("version", "1.0");
            values.put("author", "Lingoes");
            values.put("totalWord", 1000);
            values.put("sizeString", "1 MB");
            values.put("isOnline", 0);
            db.insert("lingoes_data", null, values);
        }
        db.close();
    }
}

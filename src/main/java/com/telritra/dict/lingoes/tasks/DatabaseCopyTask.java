/*
 * Copies a bundled asset database into the app's database directory on a background thread, then
 * notifies an optional listener on the main thread. The copy is skipped when the target file
 * already exists, unless force is set. The listener is called in every case, including after a
 * failed copy.
 */
package com.telritra.dict.lingoes.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseCopyTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String dbName;
    private final boolean force;
    private DatabaseCopyListener listener;

    public DatabaseCopyTask(Context context, String dbName, boolean force) {
        // Keeps the application context, so the task does not hold on to the caller's context.
        this.context = context.getApplicationContext();
        this.dbName = dbName;
        this.force = force;
    }

    public void setListener(DatabaseCopyListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File dbFile = context.getDatabasePath(dbName);
        if (dbFile.exists() && !force) {
            return null;
        }
        // Creates the databases directory, which may not exist before the first database is
        // written.
        dbFile.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(dbName);
             OutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // An IOException is only printed, so a missing asset still leads to onDictionaryReady.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (listener != null) {
            listener.onDictionaryReady();
        }
    }

    public interface DatabaseCopyListener {
        void onDictionaryReady();
    }
}

/*
 * Removes one dictionary through the LingoesDatabase singleton on an AsyncTask background thread;
 * callers start it with execute and get no result back.
 */
package com.telritra.dict.lingoes.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;

public class DeleteDictTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final DictionaryItem item;

    public DeleteDictTask(Context context, DictionaryItem item) {
        // Keeps the application context, so a pending task holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.item = item;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        LingoesDatabase.getInstance(context).removeItem(context, item);
        return null;
    }
}

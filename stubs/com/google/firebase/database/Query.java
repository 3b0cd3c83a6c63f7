// Stand-in for Firebase Realtime Database: reads the value at a path once and calls back on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

public class Query {
    protected final String path;

    Query(String path) {
        this.path = path;
    }

    /**
     * The file is read on the calling thread; only the callback is posted to the main looper.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Object node;
        try {
            node = FirebaseApp.getInstance().readTree();
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                }
            }
        } catch (Exception e) {
            final DatabaseError error = new DatabaseError(e.toString());
            handler.post(() -> listener.onCancelled(error));
            return;
        }
        final DataSnapshot snapshot = new DataSnapshot(DataSnapshot.toValue(node));
        handler.post(() -> listener.onDataChange(snapshot));
    }
}

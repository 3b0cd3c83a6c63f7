// Stand-in for Firebase: keeps the app context and reads the JSON tree that the Realtime Database and Remote Config stand-ins serve, from the file named by system property "lingoes.firebase.json" (default <filesDir>/firebase.json).
package com.google.firebase;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FirebaseApp {
    public static final String PATH_PROPERTY = "lingoes.firebase.json";
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * Firebase has no such method. It reads the whole file named by the property or the files-dir
     * default, and a missing file gives an empty object.
     */
    public JSONObject readTree() throws IOException, JSONException {
        File file = new File(System.getProperty(PATH_PROPERTY,
                new File(context.getFilesDir(), "firebase.json").getPath()));
        if (!file.exists()) {
            return new JSONObject();
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }
}

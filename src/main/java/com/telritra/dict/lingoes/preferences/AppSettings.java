/*
 * Process-wide settings singleton backed by the private "tl_app" preferences of the application
 * instance. The tap-to-translate and word-of-day flags are read once when the instance is built
 * and then served from fields. Their setters update the field and persist in the background. The
 * installed voice package list is parsed from a stored JSON array on first access and cached until
 * clearVoicePackages drops both the key and the cache. Auto-speak is read from preferences on each
 * call.
 */
package com.telritra.dict.lingoes.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.models.VoicePackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    private static AppSettings instance;

    private Context context;
    private SharedPreferences preferences;

    /**
     * These initial values are replaced in the constructor, where both flags default to true if
     * the key is missing.
     */
    private boolean tapToTranslate = false;
    private boolean wordOfDayEnabled = true;

    private List<VoicePackage> voicePackages;


    private AppSettings() {
        context = LingoesApplication.getInstance();
        preferences = context.getSharedPreferences("tl_app", Context.MODE_PRIVATE);
        tapToTranslate = preferences.getBoolean("tap_to_translate_setting", true);
        wordOfDayEnabled = preferences.getBoolean("word_of_day_enable", true);
    }

    public static AppSettings getInstance() {
        synchronized (AppSettings.class) {
            if (instance == null) {
                instance = new AppSettings();
            }
            return instance;
        }
    }

    public void setTapToTranslate(boolean tapToTranslate) {
        this.tapToTranslate = tapToTranslate;
        preferences.edit().putBoolean("tap_to_translate_setting", tapToTranslate).apply();
    }

    public List<VoicePackage> getVoicePackages() {
        // Parsed once from the stored JSON array and cached afterwards
        if (voicePackages != null) {
            return voicePackages;
        }
        // The cache is assigned before parsing, so a failure partway through keeps what was
        // parsed. For example, if the third element fails, the first two stay cached.
        voicePackages = new ArrayList<>();
        Gson gson = new Gson();
        String data = preferences.getString("installed_voice_package", "");

        if (!data.isEmpty()) {
            try {
                // Stored JSON that is not an array causes a ClassCastException, which the catch
                // below absorbs, leaving an empty list.
                JsonArray rawArray = (JsonArray) new JsonParser().parse(data);
                for (int i = 0; i < rawArray.size(); i++) {
                    voicePackages.add(gson.fromJson(rawArray.get(i).toString(), VoicePackage.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return voicePackages;
    }

    public void setWordOfDayEnabled(boolean wordOfDayEnabled) {
        this.wordOfDayEnabled = wordOfDayEnabled;
        preferences.edit().putBoolean("word_of_day_enable", this.wordOfDayEnabled).apply();
    }

    public void clearVoicePackages() {
        preferences.edit().remove("installed_voice_package").apply();
        // Resetting to null makes the next getVoicePackages reparse; with the key removed, the
        // stored string reads as empty and the result is an empty list.
        voicePackages = null;
    }

    public String getVoiceDataPath() {
        // Builds the path under the app's internal files directory; nothing here creates the
        // folder.
        return context.getFilesDir() + File.separator + "VoiceData";
    }

    public boolean isTapToTranslate() {
        return tapToTranslate;
    }

    public boolean isWordOfDayEnabled() {
        return wordOfDayEnabled;
    }

    public boolean isAutoSpeak() {
        return preferences.getBoolean("key_auto_speak", false);
    }
}

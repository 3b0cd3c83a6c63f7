/*
 * Application singleton that holds process-wide state and static helpers. The instance is stored
 * in attachBaseContext, before onCreate, and every static helper that reads it relies on that.
 * onCreate starts Firebase, hands the shared preferences to AppConfig, and loads the installed
 * voice packages once on an IO thread into an in-memory list. selectVoicePackage reorders that
 * list and writes it back through the repository. Language lookup uses a fixed name-to-code table,
 * and the free and ad checks come from an in-memory premium flag.
 */
package com.telritra.dict.lingoes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.telritra.dict.lingoes.data.AppConfig;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.database.UserWordDatabase;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.services.WordReminderReceiver;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

public class LingoesApplication extends Application {
    private static final String TAG = "LingoesApplication";
    /**
     * Request codes come back to the activity's permission result callback and tell storage (201)
     * and audio (202) requests apart.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 201;
    private static final int REQUEST_AUDIO_PERMISSION = 202;

    /**
     * Pairs of display name and language code, in the order getLanguageNames returns them; both
     * Chinese entries share the code zh.
     */
    private static final String[][] LANGUAGES = {
            {"Arabic", "ar"}, {"Armenian", "hy"}, {"Chinese (S)", "zh"}, {"Chinese (T)", "zh"},
            {"Croatian", "hr"}, {"Czech", "cs"}, {"Dutch", "nl"}, {"English", "en"},
            {"Esperanto", "eo"}, {"French", "fr"}, {"German", "de"}, {"Greek", "el"},
            {"Hebrew", "he"}, {"Hungarian", "hu"}, {"Indonesian", "id"}, {"Italian", "it"},
            {"Japanese", "ja"}, {"Kazakh", "kk"}, {"Korean", "ko"}, {"Latin", "la"},
            {"Mongolian", "mn"}, {"Norwegian", "no"}, {"Persian", "fa"}, {"Polish", "pl"},
            {"Portuguese", "pt"}, {"Russian", "ru"}, {"Serbian", "sr"}, {"Spanish", "es"},
            {"Swedish", "sv"}, {"Tajik", "tg"}, {"Thai", "th"}, {"Turkish", "tr"},
            {"Ukrainian", "uk"}, {"Urdu", "ur"}, {"Vietnamese", "vi"}
    };

    /**
     * Null until the framework attaches the application.
     */
    private static LingoesApplication instance;

    /**
     * Filled asynchronously by onCreate; index 0 is treated as the selected voice.
     */
    private final List<VoicePackageEntity> installedVoices = new ArrayList<>();
    private VoicePackageRepository voicePackageRepository;
    /**
     * Held only in memory, so it is false at each process start until setPremium is called.
     */
    private boolean premium = false;

    public static LingoesApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigning the instance here rather than in onCreate makes it available as soon as the
        // base context is.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Hands the private preferences file named by Constants to the AppConfig singleton.
        AppConfig.INSTANCE.injectSharedPreference(getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE));
        voicePackageRepository = new VoicePackageRepository(this);
        // Only the first emission of the installed-voice query is used, so later database changes
        // do not refresh the list. The callback replaces the list contents on an IO thread, and
        // errors are only printed.
        voicePackageRepository.fetchInstalledVoicePackage()
                .firstElement()
                .subscribeOn(Schedulers.io())
                .subscribe(voices -> {
                    installedVoices.clear();
                    installedVoices.addAll(voices);
                }, Throwable::printStackTrace);
    }

    /**
     * Case-insensitive linear search that returns the first matching code. For example "german"
     * gives "de", and an unknown or null name falls back to "en".
     */
    public static String getLanguageCode(String languageName) {
        for (String[] language : LANGUAGES) {
            if (language[0].equalsIgnoreCase(languageName)) {
                return language[1];
            }
        }
        return "en";
    }

    public List<String> getLanguageNames() {
        List<String> names = new ArrayList<>();
        for (String[] language : LANGUAGES) {
            names.add(language[0]);
        }
        return names;
    }

    /**
     * Reads the instance, so the application must already be attached; free means the premium flag
     * is false.
     */
    public static boolean isFreeVersion() {
        return !instance.isProApp();
    }

    /**
     * Gives the same answer as isFreeVersion, as does shouldShowAds.
     */
    public static boolean isAdEnabled() {
        return isFreeVersion();
    }

    public static boolean shouldShowAds() {
        return isFreeVersion();
    }

    public static boolean isNetworkAvailable() {
        // Only the active network is checked; a null network info, as when there is no connection,
        // reports false.
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true only when both storage permissions are granted. At the first missing one it
     * requests both together and returns false, and the outcome reaches the activity's result
     * callback with code 201.
     */
    public static boolean checkStoragePermission(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_STORAGE_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for recording permission only when it is missing; nothing is returned, so callers learn
     * the outcome from the result callback with code 202.
     */
    public static void checkAudioPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION);
        }
    }

    /**
     * Both getters return the live list itself, so callers see later reorderings.
     */
    public List<VoicePackageEntity> getInstalledVoices() {
        return installedVoices;
    }

    public List<VoicePackageEntity> getVoicePackages() {
        return installedVoices;
    }

    /**
     * The head of the list is the selected voice; null when nothing is installed.
     */
    public VoicePackageEntity getSelectedVoicePackage() {
        return installedVoices.isEmpty() ? null : installedVoices.get(0);
    }

    /**
     * Moves the package to the front: any entry with the same id is removed, the given one is
     * inserted at index 0, and selectedOrder is renumbered from 0. For example, selecting C in [A,
     * B, C] gives [C, A, B] with orders 0, 1, 2.
     */
    public void selectVoicePackage(VoicePackageEntity voicePackage) {
        for (int i = 0; i < installedVoices.size(); i++) {
            if (installedVoices.get(i).getId() == voicePackage.getId()) {
                installedVoices.remove(i);
                break;
            }
        }
        installedVoices.add(0, voicePackage);
        for (int i = 0; i < installedVoices.size(); i++) {
            installedVoices.get(i).setSelectedOrder(i);
        }
        // Passes a new list so the repository gets a snapshot of the order; queryInstalledVoices
        // sorts by this selectedOrder.
        voicePackageRepository.forceUpdateVoice(new ArrayList<>(installedVoices));
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Returns the same flag as isPremium.
     */
    public boolean isProApp() {
        return premium;
    }

    /**
     * Closes both databases, each while holding that database instance's own monitor, so the close
     * cannot run during other code synchronized on the same instance.
     */
    public void releaseResources() {
        LingoesDatabase lingoesDatabase = LingoesDatabase.getInstance(this);
        synchronized (lingoesDatabase) {
            lingoesDatabase.close();
        }
        UserWordDatabase userWordDatabase = UserWordDatabase.getInstance(this);
        synchronized (userWordDatabase) {
            userWordDatabase.close();
        }
    }

    /**
     * Events and actions are only written to the log.
     */
    public void sendEvent(String category, String label) {
        Log.i(TAG, "event " + category + ": " + label);
    }

    public void sendAction(String action) {
        Log.i(TAG, "action " + action);
    }

    /**
     * Explicit broadcast with the reminder action, aimed at WordReminderReceiver.
     */
    public void sendReminderBroadcast() {
        Intent intent = new Intent(Constants.ACTION_SCHEDULER_REMINDER);
        intent.setClass(this, WordReminderReceiver.class);
        sendBroadcast(intent);
    }
}

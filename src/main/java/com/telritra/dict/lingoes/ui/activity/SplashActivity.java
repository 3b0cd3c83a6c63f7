/*
 * Shows the splash layout while a background task copies the "lingoes.db" database, and moves any
 * voice packages held in app settings into the voice package repository. When the copy task
 * reports through onDictionaryReady, initDictionary either runs an empty-string suggestion search
 * and waits for onSuggestionsLoaded, or goes straight to scheduling the launch. Both paths post
 * launchMainRunnable on the shared handler, timed from startTime so the splash stays up for at
 * least DISPLAY_DELAY_TIME. The runnable opens MainDictionaryActivity and finishes this activity.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.VoicePackage;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.tasks.DatabaseCopyTask;

import java.util.ArrayList;
import java.util.List;

public final class SplashActivity extends AppCompatActivity implements SearchResultListener, DatabaseCopyTask.DatabaseCopyListener {

    /**
     * Set in onCreate and used by both scheduling paths to measure how long the splash has been
     * shown.
     */
    private long startTime;
    private Handler handler;

    /**
     * Minimum time in milliseconds the splash screen stays visible
     */
    private final long DISPLAY_DELAY_TIME = 500;

    /**
     * Builds the intent for the main screen, passes on two boolean launch extras (default false),
     * then finishes the splash so back does not return to it.
     */
    private final Runnable launchMainRunnable = new Runnable() {
        public final void run() {
            Intent mainIntent = new Intent(SplashActivity.this, MainDictionaryActivity.class);
            Intent intent = SplashActivity.this.getIntent();
            // only forward the launch extras when not launched from history
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                mainIntent.putExtra("launch_download_dict", intent.getBooleanExtra("launch_download_dict", false));
                mainIntent.putExtra("launch_upgrade_pro", intent.getBooleanExtra("launch_upgrade_pro", false));
            }
            SplashActivity.this.startActivity(mainIntent);
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // A missing "version_number" reads as -1, and the copy task's flag is true only when the
        // stored value equals 160802.
        SharedPreferences prefs = getSharedPreferences("tl_app", MODE_PRIVATE);
        int oldVer = prefs.getInt("version_number", -1);
        DatabaseCopyTask copyDbAsyncTask = new DatabaseCopyTask(this, "lingoes.db", oldVer == 160802);
        copyDbAsyncTask.setListener(this);
        copyDbAsyncTask.execute();

        startTime = System.currentTimeMillis();
        handler = new Handler();

        // A missing key (-1) marks a new install, and the result is saved as "is_install_new".
        boolean isNewInstall = prefs.getInt("version_number", -1) == -1;
        prefs.edit().putBoolean("is_install_new", isNewInstall).apply();

        // Runs on the main thread right after the copy task is started, without waiting for it.
        syncVoicePackages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // disable back press
    }

    /**
     * Called once the copy task reports the database ready, and picks how the launch is triggered.
     */
    private void initDictionary(){
        // When dictionaries are installed, search an empty string to load them
        // before starting the main screen
        List<DictionaryItem> dictionaryItems =
                LingoesDatabase.getInstance(SplashActivity.this).loadItems();
        // With dictionaries present, the launch is left to onSuggestionsLoaded, which runs after
        // this activity is registered as a listener on the shared database instance.
        if (!dictionaryItems.isEmpty()) {
            LingoesDatabase.getInstance(this).addListener(this);
            LingoesDatabase.getInstance(this).searchSuggestions("", false);
        }
        else{
            // keep the splash screen visible for at least DISPLAY_DELAY_TIME
            long elapsedTime = System.currentTimeMillis() - startTime;
            // The delay fills the remaining time, so 200 ms elapsed gives a 300 ms delay.
            if (elapsedTime < DISPLAY_DELAY_TIME) {
                handler.postDelayed(launchMainRunnable, DISPLAY_DELAY_TIME - elapsedTime);
            } else {
                handler.post(launchMainRunnable);
            }
        }
    }

    private void syncVoicePackages() {
        // Each stored voice package becomes an entity, with index holding its list position
        // starting at 0.
        List<VoicePackage> voicePackages = AppSettings.getInstance().getVoicePackages();
        if (!voicePackages.isEmpty()) {
            List<VoicePackageEntity> voicePackageEntities = new ArrayList<>();
            int index = 0;
            for (VoicePackage voice : voicePackages) {
                voicePackageEntities.add(new VoicePackageEntity(
                        voice.getId(),
                        voice.getLanguage(),
                        voice.getName(),
                        voice.getRegion(),
                        voice.getNumOfWord(),
                        voice.getSize(),
                        voice.getDownloadUrl(),
                        voice.getFolder(),
                        voice.getDownloadId(),
                        voice.getDownloadProgress(),
                        4,
                        index++
                ));
            }
            new VoicePackageRepository(LingoesApplication.getInstance())
                    .forceUpdateVoice(voicePackageEntities);
            // Cleared only after the entities are handed to the repository, so a later launch
            // finds the list empty and skips this step.
            AppSettings.getInstance().clearVoicePackages();
        }
    }

    @Override
    public void onDictionaryReady() {
        initDictionary();
    }

    @Override
    public void onWordsFound(List<WordDefinition> results) {
        // don't implement
    }

    @Override
    public void onSuggestionsLoaded(List<String> results, boolean isMatchedRegex) {
        // Unregisters first so that later suggestion results from the shared database do not post
        // the launch again.
        LingoesDatabase.getInstance(this).removeListener(this);
        long elapsedTime = System.currentTimeMillis() - startTime;
        // For example, 700 ms elapsed is over the 500 ms minimum, so the launch is posted with no
        // delay.
        if (elapsedTime < DISPLAY_DELAY_TIME) {
            handler.postDelayed(launchMainRunnable, DISPLAY_DELAY_TIME - elapsedTime);
        } else {
            handler.post(launchMainRunnable);
        }
    }

    @Override
    public void onNoResults() {
    }

}

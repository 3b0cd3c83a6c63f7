/*
 * Reads app settings from Firebase Remote Config and compares the voice package version with a
 * locally stored one. The static initializer sets defaults: version 1, ad flag false and 7 for the
 * full-ad count. It then applies the config settings, and when that task completes it starts a
 * fetch, whose result is activated if the fetch succeeds. The static getters read whichever values
 * are active at the time. The version methods need a SharedPreferences passed to
 * injectSharedPreference first. Without it, isNeedFetchVoicePackages always returns true and
 * storeCurrentVoicePackageVersion does nothing.
 */
package com.telritra.dict.lingoes.data;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class AppConfig {
    private static SharedPreferences sharedPreferences;
    public static final AppConfig INSTANCE = new AppConfig();
    @SuppressLint("StaticFieldLeak")
    static final FirebaseRemoteConfig remoteConfig;

    static {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // These defaults answer every getter until a fetched value is activated, so
        // numOfTranslateShowFullAd returns 7 and isFbAdEnable returns false before the first
        // successful fetch.
        remoteConfig.setDefaultsAsync(MapsKt.mapOf(TuplesKt.to(AppConfig.KEY_VOICE_PACKAGE_VERSION, Integer.valueOf(AppConfig.VOICE_PACKAGE_VERSION_DEFAULT)),
                TuplesKt.to(AppConfig.KEY_FB_AD_ENABLE, Boolean.valueOf(false)),
                TuplesKt.to(AppConfig.KEY_NUM_OF_TRANSLATE_SHOW_FULL_AD, Integer.valueOf(AppConfig.NUM_OF_TRANSLATE_SHOW_FULL_AD_DEFAULT))));

        // onComplete runs whether or not the settings task succeeded, so the first fetch starts in
        // either case.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> it) {
                Intrinsics.checkNotNullParameter(it, "it");

                INSTANCE.fetchConfig();
            }
        });
    }

    private static final String KEY_VOICE_PACKAGE_VERSION = "voice_package_version";
    private static final String KEY_FB_AD_ENABLE = "fb_ad_enable";
    private static final String KEY_NUM_OF_TRANSLATE_SHOW_FULL_AD = "num_of_translate_show_full_ad";

    private static final int VOICE_PACKAGE_VERSION_DEFAULT = 1;
    private static final int NUM_OF_TRANSLATE_SHOW_FULL_AD_DEFAULT = 7;

    private static final String TAG = "AppConfig";

    private AppConfig() {
    }

    final void fetchConfig() {
        // The 3600-second argument is the minimum cache age, so values fetched less than an hour
        // earlier are reused instead of being requested again.
        remoteConfig.fetch(3600L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> it) {
                Intrinsics.checkNotNullParameter(it, "it");
                if (it.isSuccessful()) {
                    // Fetched values stay invisible to the getters until activate runs; after a
                    // failure the defaults or earlier activated values remain in effect.
                    remoteConfig.activate();
                } else {
                    Log.e(TAG, "Fetch remote config fail");
                }
            }
        });
    }

    public static final boolean isFbAdEnable() {
        return remoteConfig.getBoolean(AppConfig.KEY_FB_AD_ENABLE);
    }

    public static final int numOfTranslateShowFullAd() {
        // The remote value is stored as a long and narrowed to int here, so values outside the int
        // range wrap around.
        return (int) remoteConfig.getLong(KEY_NUM_OF_TRANSLATE_SHOW_FULL_AD);
    }

    /**
     * Sets the shared static field used by both version methods; call it before them or they fall
     * back to their no-preferences behaviour.
     */
    public final void injectSharedPreference(SharedPreferences sharedPreferences) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        AppConfig.sharedPreferences = sharedPreferences;
    }

    public final boolean isNeedFetchVoicePackages() {
        // Fetch when the stored version is older than the remote one
        if (sharedPreferences != null) {
            if (sharedPreferences == null) {
                Intrinsics.throwNpe();
            }
            SharedPreferences preferences = sharedPreferences;
            // A version that was never stored reads as -1, so with the remote default of 1 the
            // check is -1 >= 1, which is false, and the method returns true. Once 1 is stored it
            // returns false until the remote value rises to 2.
            if (preferences.getLong(KEY_VOICE_PACKAGE_VERSION, -1L) >= remoteConfig.getLong(KEY_VOICE_PACKAGE_VERSION)) {
                return false;
            }
        }
        return true;
    }

    public final void storeCurrentVoicePackageVersion() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updatedEditor;
                // Records the remote version that is active now, which is the value the next
                // isNeedFetchVoicePackages call compares against; apply writes in the background.
                long version = remoteConfig.getLong(KEY_VOICE_PACKAGE_VERSION);
                if ((updatedEditor = editor.putLong(KEY_VOICE_PACKAGE_VERSION, version)) != null) {
                    updatedEditor.apply();
                }
            }
        }
    }
}

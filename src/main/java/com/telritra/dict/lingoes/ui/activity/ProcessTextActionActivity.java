/*
 * Handles the system's process-text action. On Android 6.0 and later it reads the selected text
 * and, if the app may draw overlays, starts QuickTranslateContentService with it; otherwise it
 * opens MainDictionaryActivity with the text under extra_word_reminder. On older versions, or for
 * any other action, it does nothing but return RESULT_OK and finish.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity;
import com.telritra.dict.lingoes.services.QuickTranslateContentService;

public final class ProcessTextActionActivity extends AppCompatActivity {
    /**
     * Overlay permission exists as a runtime grant only from API 23; below that it is treated as
     * granted.
     */
    private final boolean hasOverlayPermission() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Settings.canDrawOverlays(this);
        } else {
            hasPermission = true;
        }

        return hasPermission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String action;
            Intent intent;
            // The action is null when the activity has no intent.
            readAction: {
                Intent currentIntent = this.getIntent();
                if (currentIntent != null) {
                    action = currentIntent.getAction();
                    if (currentIntent != null) {
                        break readAction;
                    }
                }

                action = null;
            }

            if (Intrinsics.areEqual("android.intent.action.PROCESS_TEXT", action)) {
                String text;
                // A missing intent or extra leaves text null, which is passed on unchanged to
                // whichever target is chosen.
                readText: {
                    intent = this.getIntent();
                    if (intent != null) {
                        CharSequence processText = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
                        text = processText != null ? processText.toString() : null;
                        if (intent != null) {
                            break readText;
                        }
                    }

                    text = null;
                }

                if (this.hasOverlayPermission()) {
                    this.startService(QuickTranslateContentService.newIntent(this, text));
                } else {
                    Intent mainIntent = new Intent(this, MainDictionaryActivity.class);
                    mainIntent.putExtra("extra_word_reminder", text);
                    this.startActivity(mainIntent);
                }
            }
        }

        // The activity always finishes, so it never stays on screen.
        this.setResult(RESULT_OK);
        this.finish();
    }
}

/*
 * Handles the system's process-text action for selected text and forwards the selected word to
 * either a floating quick-translate service or the main dictionary screen. It shows no UI of its
 * own and finishes at once with RESULT_OK.
 */
package com.telritra.dict.lingoes.features.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.telritra.dict.lingoes.features.maindict.MainDictionaryActivity
import com.telritra.dict.lingoes.features.quick.QuickTranslateContentService

class ProcessTextActionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Intent.ACTION_PROCESS_TEXT == intent?.action) {
                val word = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
                // Without overlay permission, the word goes to the main dictionary screen under
                // the "extra_word_reminder" extra instead.
                if (canDrawOverApps()) {
                    startService(QuickTranslateContentService.newIntent(this, word))
                } else {
                    val intent = Intent(this, MainDictionaryActivity::class.java)
                    intent.putExtra("extra_word_reminder", word)
                    startActivity(intent)
                }
            }
        }

        // Reached on every path, including other actions and pre-M devices, where nothing is
        // started.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun canDrawOverApps(): Boolean {
        // Overlay permission is checked at runtime only from API 23; earlier versions report true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this)
        } else {
            true
        }
    }
}

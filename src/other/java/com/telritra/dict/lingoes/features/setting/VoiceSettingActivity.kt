/*
 * Settings screen for text-to-speech that binds to TextToSpeechService in onCreate and fills the
 * language, country and voice rows only once the binder arrives. It also handles the speech rate
 * and the installed voice package. Until the connection lands, speechService is null, so the
 * language, country, voice and example actions do nothing. Choices are saved as side effects: the
 * setters of currentLocal and currentVoice write through settingRepo, the rate dialog sets
 * settingRepo.speechRate, and package picks go to voiceRepo.selectVoice. Each dialog is a
 * SelectItemDialog that maps the picked item back to a value by index or by label.
 */
package com.telritra.dict.lingoes.features.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.speech.tts.Voice
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.telritra.core.dialog.DialogHelper
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository
import com.telritra.dict.lingoes.features.base.BaseActivity
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity
import com.telritra.dict.lingoes.services.TextToSpeechService
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog
import org.koin.android.ext.android.inject
import java.util.Locale

class VoiceSettingActivity : BaseActivity() {

    /**
     * Stays null until onServiceConnected, so every use goes through a safe call.
     */
    private var speechService: TextToSpeechService? = null
    private val voiceRepo: VoicePackageRepository by inject()
    /**
     * Keys are the rates passed to playExample and stored in settingRepo.speechRate, and values
     * are their labels. The linked map keeps the ascending order for the dialog. A stored rate
     * that is not one of these seven keys finds no label.
     */
    private val supportedSpeechRates: LinkedHashMap<Float, String> by lazy {
        linkedMapOf(
            0.5f to getString(R.string.speech_rate_1),
            0.75f to getString(R.string.speech_rate_2),
            1f to getString(R.string.speech_rate_3),
            1.25f to getString(R.string.speech_rate_4),
            1.5f to getString(R.string.speech_rate_5),
            1.75f to getString(R.string.speech_rate_6),
            2f to getString(R.string.speech_rate_7)
        )
    }

    /**
     * Assigning a non-null locale saves its language and country through settingRepo. Assigning
     * null only clears the field.
     */
    private var currentLocal: Locale? = null
        set(value) {
            field = value
            if (value != null) {
                settingRepo.saveLocal(value.language, value.country)
            }
        }

    /**
     * Voice.locale and Voice.name need API 21, so the voice is saved only on Lollipop and later.
     */
    private var currentVoice: Voice? = null
        set(value) {
            field = value
            if (value != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingRepo.saveVoice(value.locale.language, value.name)
            }
        }

    /**
     * Accepts only a TextToSpeechService.LocalBinder and then opens on English. The country comes
     * from the one saved for English, not from the last language chosen.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service is TextToSpeechService.LocalBinder) {
                this@VoiceSettingActivity.speechService = service.service
                this@VoiceSettingActivity.showSettings(Locale.ENGLISH.language)
            }
        }

        // The speechService reference is kept as it is after a disconnect.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_setting)
        initComponents()
        // Binding comes after initComponents, so the click listeners exist before showSettings
        // fills the rows asynchronously.
        bindService(Intent(this, TextToSpeechService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the bindService call in onCreate.
        unbindService(mConnection)
    }

    private fun initComponents() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_select_nature_voice).setOnClickListener { showChooseNatureVoice() }
        // Reads the selected voice package straight from voiceRepo, so this row does not wait for
        // the service.
        showNatureVoice(voiceRepo.getSelectedVoice())
        findViewById<LinearLayout>(R.id.ll_install_nature_voice).setOnClickListener {
            startActivity(Intent(this, VoicePackageManagementActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.setting_language).setOnClickListener {
            showChooseLanguage()
        }
        findViewById<LinearLayout>(R.id.setting_local).setOnClickListener {
            // currentLocal is set only after the service connects, so before that this tap does
            // nothing.
            currentLocal?.language?.let { lang -> showChooseLocal(lang) }
        }
        findViewById<LinearLayout>(R.id.setting_voice).setOnClickListener {
            currentLocal?.let { showChooseVoice(it) }
        }
        findViewById<LinearLayout>(R.id.setting_speech_rate).setOnClickListener {
            showSpeechRateChooser()
        }
        findViewById<TextView>(R.id.tv_speech_rate).apply {
            // Shows the saved rate's label without touching the service.
            text = supportedSpeechRates[settingRepo.speechRate]
        }
        findViewById<LinearLayout>(R.id.setting_listen_example).setOnClickListener {
            // currentVoice may be null here, for example when the locale offers at most one voice
            // and showVoiceSetting never sets it.
            speechService?.playExample(currentLocal, currentVoice, settingRepo.speechRate)
        }
    }

    /**
     * Builds the locale from the language code plus the country saved for that language, and
     * assigning it saves it again. The country row appears only when the language has more than
     * one available locale.
     */
    private fun showSettings(languageCode: String) {
        speechService?.also { ts ->
            currentLocal = ts.getLocal(languageCode, settingRepo.getCountry(languageCode))
            currentLocal?.also { l ->
                showLocalSettings(l)
                findViewById<LinearLayout>(R.id.setting_local).also { ll ->
                    ll.visibility = if (ts.getAvailableLocal(l.language).size > 1) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

    }

    /**
     * Fills the language and country labels, then the voice row, which needs API 21.
     */
    private fun showLocalSettings(locale: Locale?) {
        locale?.also { l ->
            findViewById<TextView>(R.id.tv_selected_language).also { tv -> tv.text = l.displayLanguage }
            findViewById<TextView>(R.id.tv_selected_local).also { tv -> tv.text = l.displayCountry }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showVoiceSetting(l)
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showVoiceSetting(locale: Locale) {
        speechService?.also { tts ->
            val supportedVoice = tts.getSupportedVoice(locale)
            // With zero or one voice the row is hidden and currentVoice keeps its previous value.
            if (supportedVoice.size > 1) {
                findViewById<LinearLayout>(R.id.setting_voice).also { ll -> ll.visibility = View.VISIBLE }
                // Assigning currentVoice also saves it through the setter.
                currentVoice = tts.getSettingVoice(locale)
                if (currentVoice != null) {
                    findViewById<TextView>(R.id.tv_selected_voice).apply { text = getVoiceName(currentVoice) }
                }
            } else {
                findViewById<LinearLayout>(R.id.setting_voice).also { ll -> ll.visibility = View.GONE }
            }
        }
    }

    private fun showChooseNatureVoice() {
        // With no installed packages, the dialog offers to open the package management screen
        // instead of a list.
        if (voiceRepo.getInstalledVoices().isEmpty()) {
            DialogHelper.showAlert(this) {
                setTitle(R.string.app_name)
                setMessage(R.string.msg_confirm_goto_install_nature_voice)
                setNegativeButton(R.string.cancel, null)
                setPositiveButton(R.string.ok) { _, _ ->
                    startActivity(Intent(this@VoiceSettingActivity, VoicePackageManagementActivity::class.java))
                }
            }
        } else {
            val dialog = SelectItemDialog()

            dialog.setItems(voiceRepo.getInstalledVoices().map { it.name })
            // A null name is passed on unchanged to setSelectedItem.
            voiceRepo.getSelectedVoice()?.name.also { dialog.setSelectedItem(it) }
            // The index is resolved against a fresh getInstalledVoices() call. getOrNull drops an
            // index that no longer fits.
            dialog.setOnItemSelected { index, _ ->
                voiceRepo.getInstalledVoices().getOrNull(index)?.also { vp ->
                    voiceRepo.selectVoice(vp)
                    showNatureVoice(vp)
                }
            }
            dialog.show(supportFragmentManager, "SelectItemDialog")
        }

    }

    private fun showChooseLanguage() {
        speechService?.also { service ->
            val dialog = SelectItemDialog()
            dialog.setItems(service.installedLanguages.map { it.displayName })
            dialog.setSelectedItem(currentLocal?.displayLanguage)
            // Re-running showSettings reloads the saved country and the voice row for the chosen
            // language.
            dialog.setOnItemSelected { index, _ ->
                service.installedLanguages.getOrNull(index)?.also { showSettings(it.language) }
            }
            dialog.show(supportFragmentManager, "SelectItemDialog")
        }
    }

    private fun showChooseLocal(languageCode: String) {
        speechService?.also { service ->
            val localList = service.getAvailableLocal(languageCode)
            val dialog = SelectItemDialog()
            dialog.setItems(localList.map { it.displayCountry })
            dialog.setSelectedItem(currentLocal?.displayCountry)
            // Matches by display text, not by index, so when two locales share a displayCountry
            // the first one wins.
            dialog.setOnItemSelected { _, text ->
                localList.firstOrNull { it.displayCountry == text }?.also { local ->
                    currentLocal = local
                    showLocalSettings(local)
                }
            }
            dialog.show(supportFragmentManager, "SelectItemDialog")
        }
    }

    /**
     * Builds the list from the locale's supported voices and labels each entry with getVoiceName.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showChooseVoice(locale: Locale) {
        speechService?.also { service ->
            service.getSupportedVoice(locale).also { voiceList ->
                val dialog = SelectItemDialog()
                dialog.setItems(voiceList.map { getVoiceName(it) })
                dialog.setSelectedItem(currentVoice?.let { getVoiceName(it) })
                // Indices outside the list are ignored, so currentVoice stays as it was.
                dialog.setOnItemSelected { index, _ ->
                    if (index in voiceList.indices) {
                        currentVoice = voiceList[index]
                        findViewById<TextView>(R.id.tv_selected_voice).apply { text = getVoiceName(currentVoice) }
                    }
                }
                dialog.show(supportFragmentManager, "SelectItemDialog")
            }
        }
    }

    /**
     * The dialog lists the labels in the map's ascending rate order.
     */
    private fun showSpeechRateChooser() {
        val dialog = SelectItemDialog()
        dialog.setItems(supportedSpeechRates.values.toList())
        dialog.setSelectedItem(supportedSpeechRates[settingRepo.speechRate])
        // Finds the key whose label equals the picked text and stores it. The visible label is
        // updated whether or not a key matched.
        dialog.setOnItemSelected { _, text ->
            supportedSpeechRates.forEach { (k, v) ->
                if (text == v) {
                    settingRepo.speechRate = k
                }
            }
            findViewById<TextView>(R.id.tv_speech_rate).also { tv -> tv.text = text }
        }
        dialog.show(supportFragmentManager, "SelectItemDialog")
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getVoiceName(voice: Voice?): String {
        // Callers pass a voice they have just null-checked, taken from the list, or wrapped in
        // let. Null throws here.
        voice!!
        val name = voice.name.toLowerCase(Locale.ROOT)
        // "female" is tested first because it also contains "male". For example, a name containing
        // "female" gets the female label and never reaches the male branch.
        val gender = when {
            name.contains("female") -> getString(R.string.speech_female)
            name.contains("male") -> getString(R.string.speech_male)
            else -> ""
        }
        val quality = when {
            // Quality is bucketed by strict comparison: above QUALITY_HIGH is very high, above
            // QUALITY_NORMAL is high, and anything else is normal. A voice exactly at QUALITY_HIGH
            // therefore gets the high label.
            voice.quality > Voice.QUALITY_HIGH -> R.string.speech_quality_very_high
            voice.quality > Voice.QUALITY_NORMAL -> R.string.speech_quality_high
            else -> R.string.speech_quality_normal
        }
        val onLine = if (voice.isNetworkConnectionRequired) {
            R.string.speech_online
        } else {
            R.string.speech_offline
        }
        // When no gender is found, the comma is left out, giving quality plus ", " plus the online
        // or offline label.
        return gender + (if (gender.isEmpty()) "" else ", ") + getString(quality) + ", " + getString(onLine)
    }

    private fun showNatureVoice(voicePackage: VoicePackageEntity?) {
        // With null, the name shows the not-installed message and the description is emptied.
        if (voicePackage == null) {
            findViewById<TextView>(R.id.tv_nature_voice_name).also { tv -> tv.setText(R.string.voice_setting_no_nature_voice_installed) }
            findViewById<TextView>(R.id.tv_nature_voice_description).also { tv -> tv.text = "" }
        } else {
            findViewById<TextView>(R.id.tv_nature_voice_name).also { tv -> tv.text = voicePackage.name }
            findViewById<TextView>(R.id.tv_nature_voice_description).also { tv -> tv.text = voicePackage.getDescription(this) }
        }
    }
}

/*
 * Runs a bound Android service that pronounces words by playing recorded MP3 files from voice
 * packages, by streaming a URL, or through the platform TextToSpeech engine. Clients bind, take
 * the service from LocalBinder and call speakOut, speakByUrl or playExample. speakOut tries
 * voice-package files first for English words and otherwise falls through to speakOutByTts. The
 * engine starts asynchronously: onInit sets US English and copies the engine's locales and voices,
 * which later feed the locale and voice lookups, while installed dictionary languages, loaded in
 * the background, limit which locales are offered. One MediaPlayer is shared by all file and URL
 * playback, so each new playback resets the previous one.
 */
package com.telritra.dict.lingoes.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.webkit.URLUtil
import android.widget.Toast
import com.telritra.dict.lingoes.R
import com.telritra.dict.lingoes.data.dao.LingoesDictDao
import com.telritra.dict.lingoes.data.entities.DictState
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository
import com.telritra.dict.lingoes.models.AppConstants
import com.telritra.dict.lingoes.models.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * Acts as its own OnInitListener, so onInit runs once the engine created in onCreate is ready;
 * until then availableLanguages and availableVoices are empty.
 */
class TextToSpeechService : Service(), TextToSpeech.OnInitListener {

    /**
     * Binder given to clients
     */
    inner class LocalBinder : Binder() {
        /**
         * Returns the enclosing service instance, so a bound client in the same process calls its
         * public methods directly.
         */
        val service: TextToSpeechService
            get() = this@TextToSpeechService
    }

    private lateinit var text2SpeechEngine: TextToSpeech
    private val binder = LocalBinder()
    /**
     * Written by every setLanguage call and read right after it by pronounceByTTs and playExample;
     * starts true before any language has been tried.
     */
    private var isEngineEnable: Boolean = true

    private var currentLanguageCode: String = "en"
    /**
     * Synchronized because the coroutine started in onCreate adds codes on a background thread
     * while the locale getters read the list; "en" is present from the start, so English locales
     * are offered even with no dictionaries installed.
     */
    private var installedLanguageCodes = Collections.synchronizedList(mutableListOf("en"))
    /**
     * Filled once in onInit on API 21 and above; it stays empty if initialisation fails, which
     * makes installedLanguages use the fixed fallback list.
     */
    private val availableLanguages: MutableList<Locale> = ArrayList()
    private val availableVoices: MutableList<Voice> = ArrayList()
    private lateinit var preferences: SharedPreferences
    private lateinit var mediaPlayer: MediaPlayer
    private val voiceRepo: VoicePackageRepository by inject()
    private val lingoesDictDao: LingoesDictDao by inject()

    override fun onCreate() {
        super.onCreate()
        text2SpeechEngine = TextToSpeech(this, this)
        // Holds the per-language locale and voice choices and the speech rate read by
        // getSettingLocal, getSettingVoice and pronounceByTTs.
        preferences = getSharedPreferences("tl_app", Context.MODE_PRIVATE)
        mediaPlayer = MediaPlayer()
        setUpInstalledLanguage()
    }

    private fun setUpInstalledLanguage() {
        GlobalScope.launch {
            // Adds the source-language code of each installed dictionary; a code shared by several
            // dictionaries is added only once.
            lingoesDictDao.queryDictionaries(DictState.INSTALLED).forEach {
                val code = AppConstants.getLanguageCode(it.fromLanguage)
                if (!installedLanguageCodes.contains(code)) installedLanguageCodes.add(code)
            }
        }
    }

    override fun onDestroy() {
        // Stops any utterance before shutting the engine down, then releases the shared player;
        // neither can be used afterwards.
        text2SpeechEngine.stop()
        text2SpeechEngine.shutdown()
        mediaPlayer.release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onInit(status: Int) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to US english.
            // Note that a language may not be available, and the result will indicate this.
            val result: Boolean = setLanguage(Locale.US)
            if (!result) {
                Timber.d("Language is not supported")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Engine calls are wrapped so an engine that throws here still leaves the
                    // service usable with the fallback locale list and no voices.
                    text2SpeechEngine.availableLanguages?.apply { availableLanguages.addAll(this) }
                } catch (e:Exception){}
                try {
                    text2SpeechEngine.voices?.apply { availableVoices.addAll(this) }
                } catch (e:Exception){}
            }
        } else {
            Timber.d("Initial fail !!!!")
        }
    }

    /**
     *
     * @param locale
     * @return true if the language is available for this TTS engine and country.
     */
    private fun setLanguage(locale: Locale): Boolean {
        currentLanguageCode = locale.language

        var result: Int = TextToSpeech.LANG_NOT_SUPPORTED
        try {
            // If the engine throws, result stays LANG_NOT_SUPPORTED, so the engine is then treated
            // as disabled.
            result = text2SpeechEngine.setLanguage(locale)
        } catch (e: Exception) {
        }
        // Check our result code.
        result.let {
            // Any other code, such as LANG_AVAILABLE or LANG_COUNTRY_AVAILABLE, counts as success
            // and re-enables the engine.
            if (it == TextToSpeech.LANG_MISSING_DATA
                || it == TextToSpeech.LANG_NOT_SUPPORTED
            ) {
                // Language data is missing or the language is not supported.
                isEngineEnable = false
                return false
            }
        }
        isEngineEnable = true
        return true
    }

    fun speakOut(word: String, language: String?) {
        // Only English words try the recorded packages, in the order getAll returns them; a
        // package counts as having spoken as soon as its file exists and preparation starts, and
        // the TTS engine is skipped.
        if (language.equals("English", true)) {
            voiceRepo.getAll().forEach {
                if (speakOutByNatureVoices(word, it)) {
                    return@speakOut
                }
            }
        }
        speakOutByTts(word, language)
    }

    fun speakOutByNatureVoices(word: String, voicePackage: VoicePackageEntity): Boolean {
        // Tries the lower-case path first and the upper-case path only if that file is not found.
        val hasSpeak = playMp3File(voicePackage.getVoicePathLowCase(word))
        if (hasSpeak) return true
        return playMp3File(voicePackage.getVoicePathUpCase(word))
    }

    fun speakOutByTts(word: String, language: String?) {
        // A locale is resolved from the country saved for this code, then getDefaultLocal through
        // getLocal, then Locale.US for codes containing "en"; example: code "fr" with saved
        // country "CA" not installed gives Locale.FRANCE, and a null locale makes pronounceByTTs
        // show the not-supported toast.
        val code = AppConstants.getLanguageCode(language)
        val locale = getSettingLocal(code) ?: if (code.lowercase(Locale.ROOT)
                .contains("en")
        ) Locale.US else null
        pronounceByTTs(word, locale)
    }

    fun speakByUrl(url: String?) {
        // Only http and https URLs are accepted; anything else, including null, is ignored without
        // feedback.
        if (!URLUtil.isNetworkUrl(url)) return
        try {
            // Resetting the shared player stops whatever file or URL was playing; preparation runs
            // asynchronously and the listener starts playback.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener(UrlPreparedListener)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
        }
    }

    private object UrlPreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer?) {
            player?.start()
        }
    }

    /**
     * The language must be set first because setLanguage decides isEngineEnable; only then are the
     * saved rate and voice applied, and QUEUE_FLUSH drops anything still queued.
     */
    private fun pronounceByTTs(word: String, locale: Locale?) {
        val tempLocale = locale

        if (tempLocale == null) {
            Toast.makeText(
                this,
                getString(R.string.warn_speech_not_support),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        setLanguage(tempLocale)
        if (!isEngineEnable) {
            Toast.makeText(
                this,
                getString(R.string.warn_speech_not_support),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val speedRate = preferences.getFloat("speech_rate", 1f)
        text2SpeechEngine.setSpeechRate(speedRate)


        val voice: Voice? = getSettingVoice(tempLocale)
        if (voice != null) {
            text2SpeechEngine.setVoice(voice)
        }
        text2SpeechEngine.speak(word, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    /**
     * Returns true once an existing regular file has been handed to the player and asynchronous
     * preparation has started, not when playback succeeds; missing files, directories and null
     * paths return false without touching the player.
     */
    private fun playMp3File(path: String?): Boolean {
        if (path == null) return false
        try {
            val file = File(path)
            if (!file.exists() || !file.isFile) return false
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            mediaPlayer.setOnPreparedListener(Mp3PreparedListener)
            mediaPlayer.prepareAsync()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private object Mp3PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(player: MediaPlayer?) {
            // Sets full volume on both channels before starting, which the URL listener does not
            // do.
            player?.setVolume(1f, 1f)
            player?.start()
        }
    }


    private val installedLanguages: List<Locale>
        get() {
            val languages = mutableListOf<Locale>()
            // Keeps only locales whose language code is in installedLanguageCodes. Engine locales are
            // used when known, otherwise the built-in fallback list. Example: with installed codes
            // ["en", "vi"], the fallback list gives en-AU, vi-VN, en-US, en-IN and en-GB.
            val availables = if (availableLanguages.isEmpty()) AVAILABLE_LANGUAGES else availableLanguages
            availables.forEach { locale ->
                if (installedLanguageCodes.contains(locale.language)) {
                    languages.add(locale)
                }
            }
            return languages
        }

    /**
     * Returns every installed locale with exactly this language code, in list order; example: "en"
     * with the fallback list gives en-AU, en-US, en-IN and en-GB.
     */
    fun getAvailableLocal(languageCode: String): List<Locale> {
        val availables = installedLanguages
        val locales: MutableList<Locale> = ArrayList()
        for (locale in availables) {
            if (languageCode == locale.language) {
                locales.add(locale)
            }
        }
        return locales
    }

    /**
     * Keeps the first locale seen for each language code; with the fallback list and codes ["en",
     * "vi"] it returns en-AU and vi-VN.
     */
    val supportedLanguages: List<Locale>
        get() {
            val languages = mutableListOf<Locale>()
            val availables = installedLanguages
            val codes = mutableListOf<String>()
            availables.forEach { locale ->
                val code = locale.language
                if (!codes.contains(code)) {
                    codes.add(locale.language)
                    languages.add(locale)
                }
            }
            return languages
        }

    private fun getSettingLocal(languageCode: String?): Locale? {
        // The saved value is a country code; with nothing saved, the empty country matches only
        // locales that have no country, such as Locale("ta").
        val countryCode = preferences.getString(Constants.makePrefLocal(languageCode), "") ?: ""
        return getLocal(languageCode, countryCode)
    }

    /**
     * Needs an exact language and country match among installed locales; otherwise getDefaultLocal
     * decides, ignoring the country.
     */
    fun getLocal(languageCode: String?, localName: String): Locale? {
        val availables = installedLanguages
        for (locale in availables) {
            if (locale.language == languageCode && locale.country == localName) {
                return locale
            }
        }
        return getDefaultLocal(languageCode)
    }

    private fun getDefaultLocal(languageCode: String?): Locale? {
        // en, zh, fr and pt get fixed locales even when that language is not installed; other
        // codes take the first installed locale of that language, or null. Example: "de" installed
        // with the fallback list gives de-DE.
        when {
            "en".equals(languageCode, true) -> {
                return Locale.US
            }
            "zh".equals(languageCode, true) -> {
                return Locale.TAIWAN
            }
            "fr".equals(languageCode, true) -> {
                return Locale.FRANCE
            }
            "pt".equals(languageCode, true) -> {
                return Locale("pt", "PT")
            }
            else -> {
                val availables = installedLanguages
                for (locale in availables) {
                    if (locale.language == languageCode) {
                        return locale
                    }
                }
            }
        }
        return null
    }

    /**
     * Matches language and country exactly, so a locale without a country finds only voices whose
     * locale also has none.
     */
    fun getSupportedVoice(locale: Locale): List<Voice> {
        val voices = ArrayList<Voice>()
        availableVoices.forEach {
            val item = it
            if (item.locale.language == locale.language && item.locale.country == locale.country) voices.add(item)
        }
        return voices
    }

    fun getSettingVoice(locale: Locale): Voice? {
        // A saved name is used only if a voice with that name exists for this exact locale;
        // otherwise getBestVoice picks one.
        val voiceName = preferences.getString(Constants.makePrefVoice(locale.language), "")
        if (!voiceName.isNullOrEmpty()) {
            getSupportedVoice(locale).forEach {
                if (it.name == voiceName) return@getSettingVoice it
            }
        }
        return getBestVoice(locale)
    }

    private fun getBestVoice(locale: Locale): Voice? {
        var voice: Voice? = null
        val voices = getSupportedVoice(locale)
        if (voices.isEmpty()) {
            return null
        } else {
            voice = voices[0]
            for (i in 1 until voices.size) {
                // Replaces the current pick only with a strictly higher-quality voice that needs
                // no network; example: A(300), B(400, network), C(400) gives C, while a lone first
                // voice is kept even if it needs the network.
                if (voices[i].quality > voice.quality
                    && !voices[i].isNetworkConnectionRequired
                ) {
                    voice = voices[i]
                }
            }
            return voice
        }
    }

    /**
     * Previews a locale, voice and rate without reading or saving preferences; a null voice keeps
     * whatever voice the engine already has.
     */
    fun playExample(locale: Locale?, voice: Voice?, speechRate: Float) {
        if (locale == null) {
            return
        }
        setLanguage(locale)
        if (!isEngineEnable) {
            Toast.makeText(
                    this,
                    getString(R.string.warn_speech_not_support),
                    Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Lookup is by language only, so pt-BR and pt-PT share one sentence; codes such as "in",
        // "yue" and "nb" have none and play nothing, though the engine language has already been
        // switched.
        val sample = EXAMPLE_SENTENCES[locale.language] ?: return
        text2SpeechEngine.setSpeechRate(speechRate)
        if (voice != null) text2SpeechEngine.setVoice(voice)
        text2SpeechEngine.speak(sample, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    companion object {

        /**
         * Used only when the engine reported no locales; order matters because supportedLanguages
         * keeps the first locale per language and getDefaultLocal returns the first match.
         */
        private val AVAILABLE_LANGUAGES = listOf(
            Locale("en", "AU"),
            Locale("vi", "VN"),
            Locale("ku"),
            Locale("pl", "PL"),
            Locale("pt", "BR"),
            Locale("da", "DK"),
            Locale("ta"),
            Locale("sq"),
            Locale("cy"),
            Locale("ja", "JP"),
            Locale("tr", "TR"),
            Locale("en", "US"),
            Locale("ru", "RU"),
            Locale("in", "ID"),
            Locale("hi", "IN"),
            Locale("yue", "HK"),
            Locale("ko", "KR"),
            Locale("bn", "BD"),
            Locale("sr"),
            Locale("fi", "FI"),
            Locale("en", "IN"),
            Locale("it", "IT"),
            Locale("es", "MX"),
            Locale("cs"),
            Locale("ca"),
            Locale("hr"),
            Locale("de", "DE"),
            Locale("es", "US"),
            Locale("zh", "CN"),
            Locale("sk"),
            Locale("es", "ES"),
            Locale("th", "TH"),
            Locale("zh", "TW"),
            Locale("sv", "SE"),
            Locale("sw"),
            Locale("nb", "NO"),
            Locale("fr", "BE"),
            Locale("en", "GB"),
            Locale("nl", "NL"),
            Locale("la"),
            Locale("bs"),
            Locale("pt", "PT"),
            Locale("hu", "HU"),
            Locale("fr", "FR")
        )
        private val EXAMPLE_SENTENCES = mapOf(
            "en" to "this is example of speech synthesis",
            "vi" to "đây là ví dụ về tổng hợp giọng nói",
            "ku" to "ev nimûne ji senteza axaftina e",
            "pl" to "jest przykładem syntezy mowy",
            "pt" to "este é o exemplo de síntese de voz",
            "da" to "dette er eksempel på talesyntese",
            "ta" to "\u0b87\u0ba8\u0bcd\u0ba4 \u0baa\u0bc7\u0b9a\u0bcd\u0b9a\u0bc1 \u0ba4\u0bc6\u0bbe\u0b95\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0b89\u0ba4\u0bbe\u0bb0\u0ba3\u0bae\u0bcd",
            "sq" to "ky është shembull i sintezës së të folurit",
            "cy" to "mae hyn yn enghraifft o synthesis lleferydd",
            "ja" to "これは、音声合成の例であります",
            "tr" to "Bu konuşma sentezi örneğidir",
            "ru" to "это пример синтеза речи",
            "hi" to "इस भाषण संश्लेषण का उदाहरण है",
            "ko" to "이 음성 합성의 예입니다",
            "bn" to "এই বক্তৃতা সংশ্লেষণ উদাহরণ",
            "sr" to "Ово је пример синтезе говора",
            "fi" to "tämä on esimerkki puhesynteesin",
            "it" to "questo è esempio di sintesi vocale",
            "es" to "esto es ejemplo de la síntesis de voz",
            "cs" to "To je příklad syntézy řeči",
            "ca" to "això és exemple de la síntesi de veu",
            "hr" to "ovo je primjer sinteze govora",
            "de" to "Dies ist beispielsweise der Sprachsynthese",
            "zh" to "这是例如语音合成",
            "sk" to "To je príklad syntézy reči",
            "th" to "นี่คือตัวอย่างของการสังเคราะห์เสียงพูด",
            "sv" to "Detta är exempel på talsyntes",
            "sw" to "hii ni mfano wa awali hotuba",
            "fr" to "ceci est par exemple de synthèse de la parole",
            "nl" to "dit is voorbeeld van spraaksynthese",
            "la" to "hoc est, ut compositio sermonis,",
            "bs" to "ovo je primjer sinteze govora",
            "hu" to "ez például a beszéd szintézis"
        )
    }
}

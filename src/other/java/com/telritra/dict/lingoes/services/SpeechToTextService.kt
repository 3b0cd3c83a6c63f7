/*
 * Wraps the platform SpeechRecognizer in a bound service so a client can start and stop listening
 * and receive recognition events. onCreate builds the recognizer, attaches a listener that
 * forwards speech start and end, level changes, results and errors to the one registered
 * OnRecognitionListener, and prepares a free-form recognizer intent. A client binds, gets the
 * instance through LocalBinder, registers a listener, then calls startListen with a language tag.
 * isListening tracks whether speech is in progress, errors also show a toast picked by error kind,
 * and onDestroy releases the recognizer.
 */
package com.telritra.dict.lingoes.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast

import com.telritra.dict.lingoes.R

class SpeechToTextService : Service() {

    private val binder = LocalBinder()

    private lateinit var speechRecognizer: SpeechRecognizer

    private lateinit var recognizerIntent: Intent

    /**
     * Only one listener is held, so setting a new one replaces the old. While it is null, every
     * forwarded event is dropped by the safe calls.
     */
    private var onRecognitionResult: OnRecognitionListener? = null

    /**
     * True only between onBeginningOfSpeech and onEndOfSpeech or onError. It stays false while the
     * recognizer waits for speech to begin, so stopListen does nothing in that window.
     */
    var isListening: Boolean = false
        private set

    /**
     * Lets a client in the same process get a direct reference to the service instance from the
     * IBinder returned by onBind.
     */
    inner class LocalBinder : Binder() {
        val service: SpeechToTextService
            get() = this@SpeechToTextService
    }

    override fun onCreate() {
        super.onCreate()
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onBeginningOfSpeech() {
                onRecognitionResult?.onStartListen()
                isListening = true
            }

            override fun onRmsChanged(rmsdB: Float) {
                onRecognitionResult?.onSpeechLevelChange(rmsdB)
            }

            override fun onBufferReceived(buffer: ByteArray) {
            }

            override fun onEndOfSpeech() {
                onRecognitionResult?.onStopListen()
                isListening = false
            }

            override fun onError(error: Int) {
                // The listener always gets the fixed text "Error"; the specific cause reaches the
                // user only through the toast below.
                onRecognitionResult?.onFail("Error")
                when (error) {
                    // Network, timeout, client and server errors all share the network message.
                    SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_SERVER -> Toast.makeText(
                        this@SpeechToTextService,
                        getString(R.string.error_network),
                        Toast.LENGTH_SHORT
                    ).show()

                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> Toast.makeText(
                        this@SpeechToTextService,
                        getString(R.string.speech_error_insufficient_permission),
                        Toast.LENGTH_SHORT
                    ).show()

                    else -> Toast.makeText(
                        this@SpeechToTextService,
                        getString(R.string.speech_error_general),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                isListening = false
            }

            override fun onResults(results: Bundle) {
                // The list can be null if the bundle lacks the key, and it is passed on unchanged.
                onRecognitionResult?.onSuccess(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))
            }

            override fun onPartialResults(partialResults: Bundle) {
            }

            override fun onEvent(eventType: Int, params: Bundle) {
            }

            override fun onReadyForSpeech(params: Bundle) {
            }
        })

        // prepare intent
        recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        recognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // Default tag until setLanguage overwrites it.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
    }

    override fun onDestroy() {
        // The recognizer is released before the service itself is torn down.
        speechRecognizer.destroy()
        super.onDestroy()
    }

    fun setLanguage(language: String?) {
        // The same intent is reused, so each call replaces the earlier language value.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
    }

    fun setOnRecognitionResult(listener: OnRecognitionListener?) {
        onRecognitionResult = listener
    }

    fun startListen(languageCode: String?) {
        // The language is set before startListening because the intent is handed over at that
        // call.
        setLanguage(languageCode)
        speechRecognizer.startListening(recognizerIntent)
    }

    fun stopListen() {
        if (isListening) {
            speechRecognizer.stopListening()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    interface OnRecognitionListener {
        fun onStartListen()

        fun onStopListen()

        fun onSpeechLevelChange(rmsDb: Float)

        fun onSuccess(result: ArrayList<String?>?)

        fun onFail(message: String?)
    }
}

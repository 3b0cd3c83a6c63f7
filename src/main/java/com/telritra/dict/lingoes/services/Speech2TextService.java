/*
 * Wraps the platform SpeechRecognizer in a bound service. onCreate builds the recognizer and a
 * free-form recognition intent with "en-US" as its default language. Clients get the instance
 * through the binder, set a callback and call start with a language tag. The inner listener
 * forwards recognition events to that callback. The listening flag turns on when speech begins and
 * off on speech end or error, and stop only acts while it is on. setLanguage and start use the
 * intent and recognizer, so they need onCreate to have run first.
 */
package com.telritra.dict.lingoes.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.telritra.dict.lingoes.R;

import java.util.ArrayList;

public class Speech2TextService extends Service {
	private final Speech2TextBinder binder = new Speech2TextBinder();
	/**
	 * Set true only in onBeginningOfSpeech, not in start, so a stop call between start and the
	 * first detected speech does nothing.
	 */
	private boolean listening = false;

	private SpeechRecognizer recognizer;
	/**
	 * May stay null; every listener method checks it before forwarding, so recognition still runs
	 * without a client callback.
	 */
	private SpeechCallback callback;
	private Intent intent;

	public void setCallback(SpeechCallback callback) {
		this.callback = callback;
	}

	public void setLanguage(String language) {
		// Overwrites the language extra on the one shared intent; the new tag takes effect at the
		// next startListening.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
	}

	public boolean isListening() {
		return listening;
	}

	public void stop() {
		if (listening) {
			recognizer.stopListening();
		}
	}

	public void start(String language) {
		setLanguage(language);
		// Reuses the same intent each time, so the last language set here or through setLanguage
		// stays in effect.
		recognizer.startListening(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		recognizer = SpeechRecognizer.createSpeechRecognizer(this);
		recognizer.setRecognitionListener(listener);

		intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
	}

	@Override
	public void onDestroy() {
		recognizer.destroy();
		super.onDestroy();
	}

	private RecognitionListener listener = new RecognitionListener() {
		@Override
		public void onBeginningOfSpeech() {
			if (callback != null) {
				callback.onSpeechStart();
			}
			listening = true;
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
		}

		@Override
		public void onEndOfSpeech() {
			if (callback != null) {
				callback.onSpeechEnd();
			}
			listening = false;
		}

		@Override
		public void onError(int error) {
			// The callback always gets the fixed text "Error" whatever the code; only the toast
			// below reflects the specific cause.
			if (callback != null) {
				callback.onError("Error");
			}
			String message;
			// Client and server errors share the network message with the two network codes; every
			// unlisted code, such as no match, gets the general message.
			switch (error) {
			case SpeechRecognizer.ERROR_NETWORK:
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			case SpeechRecognizer.ERROR_SERVER:
			case SpeechRecognizer.ERROR_CLIENT:
				message = getString(R.string.error_network);
				break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				message = getString(R.string.speech_error_insufficient_permission);
				break;
			default:
				message = getString(R.string.speech_error_general);
				break;
			}
			Toast.makeText(Speech2TextService.this, message, Toast.LENGTH_SHORT)
					.show();

			// Cleared after the toast, so the next start can follow even when onEndOfSpeech never
			// arrived.
			listening = false;
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
		}

		@Override
		public void onReadyForSpeech(Bundle params) {
		}

		@Override
		public void onResults(Bundle results) {
			if (callback != null) {
				// Passes the recognition list straight through; Bundle.getStringArrayList yields
				// null when the key is absent, so callbacks may receive null.
				callback.onResults(results
						.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
			}
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			if (callback != null) {
				callback.onRmsChanged(rmsdB);
			}
		}
	};

	public interface SpeechCallback {
		void onSpeechStart();

		void onRmsChanged(float rmsdB);

		void onError(String error);

		void onResults(ArrayList<String> results);

		void onSpeechEnd();
	}

	public class Speech2TextBinder extends Binder {
		public Speech2TextService getService() {
			// Return this instance of Speech2TextService to clients
			return Speech2TextService.this;
		}
	}
}

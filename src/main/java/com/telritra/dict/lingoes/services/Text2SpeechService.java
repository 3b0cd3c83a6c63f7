/*
 * Speaks words by playing recorded audio from a voice package, falling back to the platform
 * TextToSpeech engine when that fails. Locale choice starts from a fixed list of supported
 * locales. On Lollipop and later, the engine's own languages replace that list once onInit
 * succeeds. Either list is filtered to the languages of the installed dictionaries. A per-language
 * country and voice name come from shared preferences. setLanguage records whether the engine
 * accepted the locale in ttsReady, and speakText and speakSample check that flag. The service
 * listens to LingoesDatabase searches and reloads the enabled languages when a search finds
 * nothing.
 */
package com.telritra.dict.lingoes.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Toast;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.models.WordDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Text2SpeechService extends Service implements TextToSpeech.OnInitListener, SearchResultListener {

	private TextToSpeech tts;
	private final Text2SpeechBinder binder = new Text2SpeechBinder();
	private String currentLanguage = Locale.US.getLanguage();
	/**
	 * Overwritten by each setLanguage call; an exception from the engine leaves it false.
	 */
	private boolean ttsReady = true;
	// languages of the installed dictionaries
	private List<String> enabledLanguages;
	/**
	 * Null until onInit succeeds on API 21+ with a non-null language set; while null or empty,
	 * getCandidateLocales uses supportedLocales instead.
	 */
	private List<Locale> availableLocales = null;
	/**
	 * Stays null unless onInit loaded the engine's voices, and getVoicesForLocale then returns
	 * null.
	 */
	private List<Voice> availableVoices = null;

	private static final String TAG = Text2SpeechService.class.getSimpleName();

	private SharedPreferences prefs;
	private MediaPlayer mediaPlayer;
	/**
	 * Bare-language entries such as "ta" have an empty country, so findLocale matches them only
	 * when the stored country preference is empty.
	 */
	private static final List<Locale> supportedLocales;
	static {
		supportedLocales = new ArrayList<Locale>();
		supportedLocales.add(new Locale("en", "AU"));
		supportedLocales.add(new Locale("vi", "VN"));
		supportedLocales.add(new Locale("ku"));
		supportedLocales.add(new Locale("pl", "PL"));
		supportedLocales.add(new Locale("pt", "BR"));
		supportedLocales.add(new Locale("da", "DK"));
		supportedLocales.add(new Locale("ta"));
		supportedLocales.add(new Locale("sq"));
		supportedLocales.add(new Locale("cy"));

		supportedLocales.add(new Locale("ja", "JP"));
		supportedLocales.add(new Locale("tr", "TR"));
		supportedLocales.add(new Locale("en", "US"));
		supportedLocales.add(new Locale("ru", "RU"));
		supportedLocales.add(new Locale("in", "ID"));
		supportedLocales.add(new Locale("hi", "IN"));
		supportedLocales.add(new Locale("yue", "HK"));
		supportedLocales.add(new Locale("ko", "KR"));

		supportedLocales.add(new Locale("bn", "BD"));
		supportedLocales.add(new Locale("sr"));
		supportedLocales.add(new Locale("fi", "FI"));
		supportedLocales.add(new Locale("en", "IN"));

		supportedLocales.add(new Locale("it", "IT"));
		supportedLocales.add(new Locale("es", "MX"));
		supportedLocales.add(new Locale("cs"));
		supportedLocales.add(new Locale("ca"));
		supportedLocales.add(new Locale("hr"));
		supportedLocales.add(new Locale("de", "DE"));
		supportedLocales.add(new Locale("es", "US"));
		supportedLocales.add(new Locale("zh", "CN"));
		supportedLocales.add(new Locale("sk"));

		supportedLocales.add(new Locale("es", "ES"));
		supportedLocales.add(new Locale("th", "TH"));
		supportedLocales.add(new Locale("zh", "TW"));
		supportedLocales.add(new Locale("sv", "SE"));
		supportedLocales.add(new Locale("sw"));
		supportedLocales.add(new Locale("nb", "NO"));
		supportedLocales.add(new Locale("fr", "BE"));
		supportedLocales.add(new Locale("en", "GB"));

		supportedLocales.add(new Locale("nl", "NL"));
		supportedLocales.add(new Locale("la"));
		supportedLocales.add(new Locale("bs"));
		supportedLocales.add(new Locale("pt", "PT"));
		supportedLocales.add(new Locale("hu", "HU"));
		supportedLocales.add(new Locale("fr", "FR"));
	}

	/**
	 * Keyed by language alone. The second put for "zh" replaces the first, so one sentence serves
	 * every zh locale. Languages with no entry here, such as "yue", "in" or "nb", make speakSample
	 * stay silent.
	 */
	private static final HashMap<String, String> sampleTexts;
	static {
		sampleTexts = new HashMap<String, String>();
		sampleTexts.put("en", "this is example of speech synthesis");
		sampleTexts.put("vi",
				"đây là ví dụ về tổng hợp giọng nói");
		sampleTexts.put("ku", "ev nimûne ji senteza axaftina e");
		sampleTexts.put("pl", "jest przykładem syntezy mowy");
		sampleTexts.put("pt", "este é o exemplo de síntese de voz");
		sampleTexts.put("da", "dette er eksempel på talesyntese");
		sampleTexts.put("ta",
				"\u0b87\u0ba8\u0bcd\u0ba4 \u0baa\u0bc7\u0b9a\u0bcd\u0b9a\u0bc1 \u0ba4\u0bc6\u0bbe\u0b95\u0bc1\u0baa\u0bcd\u0baa\u0bc1 \u0b89\u0ba4\u0bbe\u0bb0\u0ba3\u0bae\u0bcd");
		sampleTexts.put("sq", "ky është shembull i sintezës së të folurit");
		sampleTexts.put("cy", "mae hyn yn enghraifft o synthesis lleferydd");

		sampleTexts.put("ja", "これは、音声合成の例であります");
		sampleTexts.put("tr", "Bu konuşma sentezi örneğidir");
		sampleTexts.put("ru", "это пример синтеза речи");
		sampleTexts.put("hi", "इस भाषण संश्लेषण का उदाहरण है");
		sampleTexts.put("ko", "이 음성 합성의 예입니다");
		sampleTexts.put("bn", "এই বক্তৃতা সংশ্লেষণ উদাহরণ");
		sampleTexts.put("sr", "Ово је пример синтезе говора");
		sampleTexts.put("fi", "tämä on esimerkki puhesynteesin");

		sampleTexts.put("it", "questo è esempio di sintesi vocale");
		sampleTexts.put("es", "esto es ejemplo de la síntesis de voz");
		sampleTexts.put("cs", "To je příklad syntézy řeči");
		sampleTexts.put("ca", "això és exemple de la síntesi de veu");
		sampleTexts.put("hr", "ovo je primjer sinteze govora");
		sampleTexts.put("de", "Dies ist beispielsweise der Sprachsynthese");
		sampleTexts.put("zh", "这是例如语音合成");
		sampleTexts.put("sk", "To je príklad syntézy reči");

		sampleTexts.put("th", "นี่คือตัวอย่างของการสังเคราะห์เสียงพูด");
		sampleTexts.put("zh", "這是例如語音合成");
		sampleTexts.put("sv", "Detta är exempel på talsyntes");
		sampleTexts.put("sw", "hii ni mfano wa awali hotuba");
		sampleTexts.put("fr",
				"ceci est par exemple de synthèse de la parole");

		sampleTexts.put("nl", "dit is voorbeeld van spraaksynthese");
		sampleTexts.put("la", "hoc est, ut compositio sermonis,");
		sampleTexts.put("bs", "ovo je primjer sinteze govora");
		sampleTexts.put("hu", "ez például a beszéd szintézis");

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Engine setup is asynchronous: this service is the init listener, and the locale and
		// voice lists only appear when onInit runs later.
		tts = new TextToSpeech(this, this);
		enabledLanguages = new ArrayList<String>();
		// English stays enabled even with no English dictionary, and loadEnabledLanguages only
		// appends codes not yet present.
		enabledLanguages.add("en");
		loadEnabledLanguages();
		prefs = getSharedPreferences("tl_app",
				Context.MODE_PRIVATE);
		// Paired with removeListener in onDestroy so the database stops calling a destroyed
		// service.
		LingoesDatabase.getInstance(this).addListener(this);

		mediaPlayer = new MediaPlayer();
	}

	@Override
	public void onDestroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		mediaPlayer.release();

		LingoesDatabase.getInstance(this).removeListener(this);
		super.onDestroy();
	}

	public class Text2SpeechBinder extends Binder {
		public Text2SpeechService getService() {
			// Return this instance of Text2SpeechService to clients
			return Text2SpeechService.this;
		}
	}

	private void loadEnabledLanguages() {
		// load from dictionaries
		LingoesDatabase database = LingoesDatabase.getInstance(this);
		List<DictionaryItem> dictionaries = database.loadItems();
		for (DictionaryItem dictionary : dictionaries) {
			String code = LingoesApplication.getLanguageCode(dictionary
					.getPrimaryLanguage());
			// Deduplicates codes, so two dictionaries with the same primary language add their
			// code once.
			if (!enabledLanguages.contains(code)) {
				enabledLanguages.add(code);
			}
		}
	}

	@Override
	public void onWordsFound(List<WordDefinition> words) {
		// do nothing
	}

	@Override
	public void onSuggestionsLoaded(List<String> suggestions, boolean fobidCache) {
		// do nothing
	}

	@Override
	public void onNoResults() {
		// Re-reads the dictionaries after a search with no results and appends any new codes;
		// codes of dictionaries that are gone remain.
		loadEnabledLanguages();
	}

	/**
	 * Returns true as soon as preparation is queued for an existing regular file, before any sound
	 * plays; callers treat false as the cue to try another path.
	 */
	private boolean playFile(String filePath) {
		if (filePath == null)
			return false;
		try {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				// Returns the single shared player to its idle state so a new source can be set
				// even while an earlier clip is loaded.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				return true;
			}
		} catch (Exception ex) {
			// Failures such as an unreadable file are printed and reported as false rather than
			// thrown, so callers fall through to the next path.
			ex.printStackTrace();
		}
		return false;
	}

	private Locale findLocaleForLanguage(String language) {
		// A missing preference gives an empty country. findLocale then matches only a country-less
		// candidate; otherwise it falls back to getDefaultLocale.
		String country = prefs.getString(Constants.makePrefLocal(language), "");
		return findLocale(language, country);
	}

	/**
	 * Keeps the first candidate per language, in candidate order. With the fixed list and "en"
	 * enabled, en-AU precedes en-US, so en-AU stands for English.
	 */
	public List<Locale> getAvailableLocales() {
		List<Locale> list = getCandidateLocales();
		List<String> languages = new ArrayList<String>();
		List<Locale> result = new ArrayList<Locale>();
		for (Locale locale : list) {
			if (!languages.contains(locale.getLanguage())) {
				languages.add(locale.getLanguage());
				result.add(locale);
			}
		}
		return result;
	}

	public Locale findLocale(String language, String country) {
		List<Locale> list = getCandidateLocales();
		for (Locale locale : list) {
			String localeLanguage = locale.getLanguage();
			String localeCountry = locale.getCountry();
			// Both parts must match exactly; "pt" with "BR" matches pt-BR, but "pt" with "" does
			// not match pt-PT.
			if (localeLanguage.equals(language) && localeCountry.equals(country)) {
				return locale;
			}
		}
		return getDefaultLocale(language);
	}

	private List<Locale> getCandidateLocales() {
		// The engine list is used whenever it has entries; either source is then filtered to
		// enabled languages into a fresh list each call.
		List<Locale> list = availableLocales != null && !availableLocales.isEmpty() ? availableLocales
				: supportedLocales;
		List<Locale> result = new ArrayList<Locale>();
		for (Locale locale : list) {
			if (enabledLanguages.contains(locale.getLanguage())) {
				result.add(locale);
			}
		}
		return result;
	}

	private boolean playPackageVoice(WordDefinition wordDefinition) {

		if (wordDefinition == null) {
			return false;
		}
		List<VoicePackageEntity> packages = LingoesApplication.getInstance().getVoicePackages();
		// Only the first package is considered, and only when its language equals the dictionary's
		// raw primary language, ignoring case.
		VoicePackageEntity entity = packages.isEmpty() ? null : packages.get(0);
		if (entity != null
				&& wordDefinition.getDictionary().getPrimaryLanguage().equalsIgnoreCase(entity.getLanguage())) {
			// Tries the lower-case file name first and falls back to the upper-case one; true
			// means one of them was queued.
			String path = entity.getVoicePathLowCase(wordDefinition.getWord());
			if (!playFile(path)) {
				path = entity.getVoicePathUpCase(wordDefinition.getWord());
				return playFile(path);
			}
			return true;
		}
		return false;
	}

	public void speak(WordDefinition wordDefinition) {
		// TTS is used only when no package file could be queued, so a word present in the package
		// is never synthesized.
		if (!playPackageVoice(wordDefinition)) {
			speakWithTts(wordDefinition);
		}
	}

	public void speakWord(String word) {
		// Uses the selected package instead of the first one, and always falls back to US English
		// synthesis.
		if (!playPackageVoiceForWord(word)) {
			speakText(word, Locale.US);
		}
	}

	private boolean playPackageVoiceForWord(String word) {
		VoicePackageEntity entity = LingoesApplication.getInstance().getSelectedVoicePackage();
		if (entity != null) {
			String path = entity.getVoicePathLowCase(word);
			if (!playFile(path)) {
				path = entity.getVoicePathUpCase(word);
				return playFile(path);
			}
			return true;
		}
		return false;
	}

	private void speakText(final String text, Locale locale) {
		// first, mapped to supported language
		if (locale != null) {
			setLanguage(locale);
		}
		// A null locale skips setLanguage entirely. The analytics event then carries "null";
		// otherwise it carries language and country, such as "fr-FR".
		if (locale == null || !isTtsReady()) {
			LingoesApplication.getInstance().sendEvent("CannotSpeech", locale != null ? locale.getLanguage() + "-"
					+ locale.getCountry() : "null");
			Toast.makeText(this, getString(R.string.warn_speech_not_support), Toast.LENGTH_SHORT).show();
			return;
		}

		// A saved rate of 1 is normal speed; the same preference is read before every utterance.
		float speechRate = prefs.getFloat("speech_rate", 1);

		tts.setSpeechRate(speechRate);

		// Before Lollipop availableVoices is null, so this yields null and the older speak
		// overload runs.
		Voice voice = getPreferredVoice(locale);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voice != null) {
			tts.setVoice(voice);
			// QUEUE_FLUSH drops anything still queued, so a new word interrupts the previous one.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		} else {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	private void speakWithTts(WordDefinition wordDefinition) {
		if (wordDefinition == null) {
			return;
		}

		String language = LingoesApplication.getLanguageCode(wordDefinition.getDictionary().getPrimaryLanguage());
		Locale locale = findLocaleForLanguage(language);
		// findLocaleForLanguage already turns exactly "en" into US English through
		// getDefaultLocale. This branch therefore only helps other codes containing "en" that find
		// no locale.
		if (locale == null && language != null && language.toLowerCase().contains("en")) {
			// fall back to US English
			locale = Locale.US;
		}
		speakText(wordDefinition.getWord(), locale);
	}

	public void speakWordFromPackage(String word, VoicePackageEntity entity) {
		// A word without a package still falls back to US English synthesis. A null word does
		// nothing.
		if (word == null || entity == null) {
			if (word != null) {
				speakText(word, Locale.US); // fall back to text to speech
			}
			return;
		}

		String path = entity.getVoicePathLowCase(word);
		// Unlike speak and speakWord, failing both file names here shows a toast naming the word
		// instead of synthesizing it.
		if (!playFile(path)) {
			path = entity.getVoicePathUpCase(word);
			if (!playFile(path)) {
				Toast.makeText(this, String.format(getString(R.string.voice_engine_not_support_word), word),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Speaks a sample sentence in the language of a locale
	 */
	public void speakSample(Locale locale, Voice voice, float rate) {
		// Uses the voice and rate passed by the caller rather than the stored preferences, so
		// settings can be previewed before saving.
		if (locale == null) {
			return;
		}
		setLanguage(locale);
		if (!isTtsReady()) {
			Toast.makeText(this, getString(R.string.warn_speech_not_support), Toast.LENGTH_SHORT).show();
			return;
		}
		String sampleText = sampleTexts.get(locale.getLanguage());
		if (sampleText != null) {

			tts.setSpeechRate(rate);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voice != null) {
				tts.setVoice(voice);
				tts.speak(sampleText, TextToSpeech.QUEUE_FLUSH, null, null);
			} else {
				tts.speak(sampleText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	/**
	 * Initialization handler for TextToSpeech
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onInit(int status) {
		// On success the engine starts in US English. Voice and locale lists are loaded only on
		// API 21+. Exceptions there are swallowed, leaving the corresponding list null.
		if (status == TextToSpeech.SUCCESS) {
			// default to US English
			if (setLanguage(Locale.US) == false) {
				Log.e(TAG, "Language is not supported");
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					Set<Locale> languages = tts.getAvailableLanguages();
					if (languages != null) {
						// Copies the engine's set into a new list, replacing the fixed
						// supportedLocales as the candidate source.
						availableLocales = new ArrayList<Locale>();
						availableLocales.addAll(languages);
					}
				} catch (Exception e) {

				}

				try {
					Set<Voice> voices = tts.getVoices();
					if (voices != null) {
						availableVoices = new ArrayList<Voice>();
						availableVoices.addAll(voices);
					}
				} catch (Exception e) {

				}
			}
		} else {
			Log.e(TAG, "Initial fail !!!!");
		}
	}

	/**
	 * Sets the text to speech language and returns whether it is supported
	 * 
	 */
	public boolean setLanguage(Locale locale) {
		// Recorded even when the engine rejects the locale.
		currentLanguage = locale.getLanguage();
		int result = TextToSpeech.LANG_NOT_SUPPORTED;
		try {
			result = tts.setLanguage(locale);
		} catch (Exception ex) {
			// do nothing
		}
		// Every other result code, such as language available or country available, counts as
		// supported; only missing data and not supported mark the engine not ready.
		boolean supported = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
		ttsReady = supported;
		return supported;
	}

	/**
	 * Returns all Locales (including variants) for a given language
	 * 
	 * @param language
	 *            the language to search for
	 * @return all available locales for this language
	 */
	public List<Locale> getLocalesForLanguage(String language) {
		// Filtered through the enabled dictionary languages, so a language without an installed
		// dictionary yields an empty list.
		List<Locale> list = getCandidateLocales();
		List<Locale> result = new ArrayList<Locale>();
		for (Locale locale : list) {
			if (language.equals(locale.getLanguage())) {
				result.add(locale);
			}
		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public List<Voice> getVoicesForLocale(Locale locale) {

		// Null means voices were never loaded, while an empty list means none match;
		// getPreferredVoice and pickBestVoice handle both.
		if (availableVoices == null) {
			return null;
		}

		List<Voice> list = new ArrayList<Voice>();
		for (Voice voice : availableVoices) {
			Locale voiceLocale = voice.getLocale();
			// Language and country must both match and the variant is ignored; en-GB voices are
			// excluded for en-US.
			if (voiceLocale.getLanguage().equals(locale.getLanguage())
					&& voiceLocale.getCountry().equals(locale.getCountry())) {
				list.add(voice);
			}
		}

		return list;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Voice getPreferredVoice(Locale locale) {

		// A saved name that no longer matches any voice falls through to pickBestVoice, just as no
		// saved name does.
		String voiceName = prefs.getString(Constants.makePrefVoice(locale.getLanguage()), "");
		if (!voiceName.isEmpty()) {
			List<Voice> list = getVoicesForLocale(locale);
			if (list != null) {
				for (Voice voice : list) {
					if (voice.getName().equals(voiceName)) {
						return voice;
					}
				}
			}
		}

		return pickBestVoice(locale);

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private Voice pickBestVoice(Locale locale) {
		List<Voice> list = getVoicesForLocale(locale);
		if (list != null && !list.isEmpty()) {
			Voice bestVoice = list.get(0);
			int bestQuality = bestVoice.getQuality();
			// The first voice is kept even if it needs a network. Later voices replace it only if
			// offline and of strictly higher quality. Example: A 300 online, B 400 offline, C 400
			// offline gives B, since C is not higher.
			for (int i = 1; i < list.size(); i++) {
				Voice voice = list.get(i);
				if (voice.getQuality() > bestQuality && !voice.isNetworkConnectionRequired()) {
					// skip voices that need a network connection
					bestVoice = voice;
					bestQuality = bestVoice.getQuality();
				}
			}
			return bestVoice;
		} else {
			// no voices for this locale
			return null;
		}
	}

	public Locale getDefaultLocale(String language) {
		// Four languages map to fixed locales, matched ignoring case and bypassing the candidate
		// list. Others take the first candidate with exactly that language, so "ko" gives ko-KR
		// when enabled and null otherwise.
		if ("en".equalsIgnoreCase(language)) {
			return Locale.US;
		}
		if ("zh".equalsIgnoreCase(language)) {
			return Locale.TAIWAN;
		}
		if ("fr".equalsIgnoreCase(language)) {
			return Locale.FRANCE;
		}
		if ("pt".equalsIgnoreCase(language)) {
			return new Locale("pt", "PT");
		}
		List<Locale> list = getCandidateLocales();
		for (Locale locale : list) {
			if (locale.getLanguage().equals(language)) {
				return locale;
			}
		}
		return null;
	}

	private boolean isTtsReady() {
		return ttsReady;
	}
}

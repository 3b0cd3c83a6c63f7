/*
 * Lets the user choose a text-to-speech language, country, voice and speech rate, hear a sample,
 * and save the choices to the private "tl_app" preferences; it also lets the user pick an
 * installed voice package. onCreate loads the saved rate, finds the views and binds
 * Text2SpeechService. It also loads the installed packages on the io scheduler and delivers them
 * on the main thread. When the service connects, selectLanguage("en") fills the language, country
 * and voice rows. The dialogs change the shared fields selectedLocale, selectedVoice and
 * speechRate, which reach preferences only on save. A voice package choice goes straight to the
 * application object.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.Voice;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;
import com.telritra.dict.lingoes.features.voices.VoicePackageManagementActivity;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.services.Text2SpeechService;
import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VoiceSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Maps each rate value to its label. LinkedHashMap keeps insertion order, so the rate dialog
     * lists 0.5 up to 2 in steps of 0.25.
     */
    private LinkedHashMap<Float, String> speechRates;
    /**
     * Current rate, read from "speech_rate" (default 1) and written back only on save.
     */
    private float speechRate;
    private TextView speechRateText;
    private View languageLayout;
    private View localLayout;
    private View voiceLayout;
    private TextView selectedLanguageText;
    private TextView selectedLocaleText;
    private TextView selectedVoiceText;
    /**
     * Null until the service connects and findLocale returns a match. The country, voice and save
     * actions do nothing while it is null.
     */
    private Locale selectedLocale;
    /**
     * Null when the locale offers fewer than two voices or when the service has no preferred voice
     * for it.
     */
    private Voice selectedVoice;
    private View listenExampleLayout;
    /**
     * Set from the binder on connection. Every dialog and the sample button check it for null
     * first.
     */
    private Text2SpeechService ttsService;
    private View speechRateLayout;
    private ImageButton backButton;
    private ImageButton saveButton;
    private SharedPreferences prefs;
    private View installNatureVoiceLayout;
    private View selectNatureVoiceLayout;
    private TextView natureVoiceNameText;
    private TextView natureVoiceDescriptionText;
    private VoicePackageRepository voicePackageRepository;
    /**
     * Null until the repository emits. The package dialog treats null the same as an empty list.
     */
    private List<VoicePackageEntity> voicePackages;
    private Disposable voicePackageSubscription;

    /**
     * Only the Text2SpeechBinder is handled. Its arrival is what first fills the locale rows,
     * starting from English.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof Text2SpeechService.Text2SpeechBinder) {
                ttsService = ((Text2SpeechService.Text2SpeechBinder) service).getService();
                selectLanguage("en");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Also initialises prefs, which selectLanguage and save rely on. It must therefore run before
     * bindViews and before the service is bound.
     */
    private void initSpeechRates() {
        prefs = getSharedPreferences("tl_app", MODE_PRIVATE);
        speechRate = prefs.getFloat("speech_rate", 1f);
        speechRates = new LinkedHashMap<>();
        speechRates.put(0.5f, getString(R.string.speech_rate_1));
        speechRates.put(0.75f, getString(R.string.speech_rate_2));
        speechRates.put(1f, getString(R.string.speech_rate_3));
        speechRates.put(1.25f, getString(R.string.speech_rate_4));
        speechRates.put(1.5f, getString(R.string.speech_rate_5));
        speechRates.put(1.75f, getString(R.string.speech_rate_6));
        speechRates.put(2f, getString(R.string.speech_rate_7));
    }

    private void bindViews() {
        languageLayout = findViewById(R.id.setting_language);
        localLayout = findViewById(R.id.setting_local);
        voiceLayout = findViewById(R.id.setting_voice);
        speechRateLayout = findViewById(R.id.setting_speech_rate);
        listenExampleLayout = findViewById(R.id.setting_listen_example);
        selectedLanguageText = (TextView) findViewById(R.id.tv_selected_language);
        selectedLocaleText = (TextView) findViewById(R.id.tv_selected_local);
        selectedVoiceText = (TextView) findViewById(R.id.tv_selected_voice);
        speechRateText = (TextView) findViewById(R.id.tv_speech_rate);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        saveButton = (ImageButton) findViewById(R.id.btn_save);

        // The lookup uses an exact Float key. A stored 1.25 finds its label, but a stored value
        // such as 1.1 matches no key, and the layout's default text stays.
        String strSpeechRate = speechRates.get(speechRate);
        if (strSpeechRate != null){
            speechRateText.setText(strSpeechRate);
        }

        installNatureVoiceLayout = findViewById(R.id.ll_install_nature_voice);
        selectNatureVoiceLayout = findViewById(R.id.ll_select_nature_voice);

        natureVoiceNameText = (TextView) findViewById(R.id.tv_nature_voice_name);
        natureVoiceDescriptionText = (TextView) findViewById(R.id.tv_nature_voice_description);
    }

    private void setClickListeners() {
        languageLayout.setOnClickListener(this);
        localLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        speechRateLayout.setOnClickListener(this);
        listenExampleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        installNatureVoiceLayout.setOnClickListener(this);
        selectNatureVoiceLayout.setOnClickListener(this);
    }


    /**
     * Builds a label of gender, quality and online or offline. For example, a name containing
     * "female" with quality 500 and no network need yields the localized female, very high,
     * offline.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String describeVoice(Voice voice) {
        String quality = "";
        String name = voice.getName().toLowerCase();
        // "female" is tested first because it contains "male". A name with neither word gets no
        // gender part and no leading separator.
        if (name.contains("female")) {
            quality += getString(R.string.speech_female);
        } else if (name.contains("male")) {
            quality += getString(R.string.speech_male);
        }
        if (quality.length() > 0) {
            quality += ", ";
        }
        // The thresholds use the Voice constants: above QUALITY_HIGH (400) is very high, 301 to
        // 400 is high, and anything at or below QUALITY_NORMAL (300) is shown as normal.
        if (voice.getQuality() > Voice.QUALITY_HIGH) {
            quality += getString(R.string.speech_quality_very_high) + ", ";
        } else if (voice.getQuality() > Voice.QUALITY_NORMAL) {
            quality += getString(R.string.speech_quality_high) + ", ";
        } else {
            quality += getString(R.string.speech_quality_normal) + ", ";
        }
        if (voice.isNetworkConnectionRequired()) {
            quality += getString(R.string.speech_online);
        } else {
            quality += getString(R.string.speech_offline);
        }
        return quality;
    }

    /**
     * With no installed packages, it offers to open the package management screen. Otherwise it
     * lists the package names and preselects the package the application object holds as selected.
     */
    private void showNatureVoiceDialog(){
        if (voicePackages == null || voicePackages.isEmpty()){
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.msg_confirm_goto_install_nature_voice)
                    .setNegativeButton(R.string.cancel,null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(VoiceSettingActivity.this,
                                    VoicePackageManagementActivity.class));
                        }
                    })
                    .show();
        } else {
            List<String> items = new ArrayList<>();
            for (VoicePackageEntity voicePackage: voicePackages) {
                items.add(voicePackage.getName());
            }

            SelectItemDialog dialog = new SelectItemDialog();
            dialog.setItems(items);
            VoicePackageEntity selectedPackage = LingoesApplication.getInstance().
                    getSelectedVoicePackage();
            if (selectedPackage != null) {
                dialog.setSelectedItem(selectedPackage.getName());
            }
            dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String value) {
                    // The pick is mapped back by position rather than by name, so the index is
                    // bounds-checked against the list.
                    if (index >= 0 && index < voicePackages.size()) {
                        VoicePackageEntity voicePackage = voicePackages.get(index);
                        // The choice is stored on the application at once, unlike the speech
                        // settings, which wait for save.
                        LingoesApplication.getInstance().selectVoicePackage(voicePackage);
                        showVoicePackage(voicePackage);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "SelectItemDialog");
        }
    }

    /**
     * Null shows the not-installed message and clears the description.
     */
    private void showVoicePackage(VoicePackageEntity voicePackage) {
        if (voicePackage != null) {
            natureVoiceNameText.setText(voicePackage.getName());
            natureVoiceDescriptionText.setText(voicePackage.getDescription(this));
        } else {
            natureVoiceNameText.setText(R.string.voice_setting_no_nature_voice_installed);
            natureVoiceDescriptionText.setText("");
        }
    }

    /**
     * Lists the display language of each available locale. If two locales share a language, the
     * name appears twice, and either pick resolves to the same language code.
     */
    private void showLanguageDialog() {
        if (ttsService != null) {
            final List<Locale> locales = ttsService.getAvailableLocales();
            List<String> items = new ArrayList<>();
            for (Locale locale : locales) {
                items.add(locale.getDisplayLanguage());
            }
            SelectItemDialog dialog = new SelectItemDialog();
            dialog.setItems(items);
            if (selectedLocale != null) {
                dialog.setSelectedItem(selectedLocale.getDisplayLanguage());
            }
            dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String value) {
                    // The pick is matched back by display name, and only the language code is
                    // passed on. selectLanguage therefore chooses the country again from the saved
                    // preferences.
                    for (Locale locale : locales) {
                        if (value.equals(locale.getDisplayLanguage())) {
                            selectLanguage(locale.getLanguage());
                            break;
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "SelectItemDialog");
        }
    }

    /**
     * Resolves a language code to a locale, using the country last saved for that language under
     * Constants.makePrefLocal(language), or an empty string when nothing was saved.
     */
    private void selectLanguage(String language) {
        if (ttsService != null) {
            String strLocale = prefs.getString(Constants.makePrefLocal(language), "");
            // If findLocale returns null, selectedLocale becomes null and the rows keep their
            // previous text.
            selectedLocale = ttsService.findLocale(language, strLocale);
            if (selectedLocale != null) {
                showLocale(selectedLocale);
                List<Locale> languageLocales = ttsService.getLocalesForLanguage(selectedLocale.getLanguage());
                // The country row is shown only when the language has more than one locale, since
                // with a single locale there is nothing to choose.
                if (languageLocales.size() > 1) {
                    localLayout.setVisibility(View.VISIBLE);
                } else {
                    localLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The voice row relies on the Voice API, which is available from Lollipop on, so older devices
     * only update language and country.
     */
    private void showLocale(Locale locale) {
        if (locale != null) {
            selectedLanguageText.setText(locale.getDisplayLanguage());
            selectedLocaleText.setText(locale.getDisplayCountry());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                showVoices(locale);
            }
        }
    }

    /**
     * Lists the countries of one language. A pick sets selectedLocale directly without reading
     * preferences, and nothing is stored until save.
     */
    private void showCountryDialog(String language) {
        if (ttsService != null) {
            final List<Locale> locales = ttsService.getLocalesForLanguage(language);
            List<String> items = new ArrayList<>();
            for (Locale locale : locales) {
                items.add(locale.getDisplayCountry());
            }
            SelectItemDialog dialog = new SelectItemDialog();
            dialog.setItems(items);
            if (selectedLocale != null) {
                dialog.setSelectedItem(selectedLocale.getDisplayCountry());
            }
            dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String value) {
                    for (Locale locale : locales) {
                        if (value.equals(locale.getDisplayCountry())) {
                            selectedLocale = locale;
                            showLocale(selectedLocale);
                            break;
                        }
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "SelectItemDialog");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showVoices(Locale locale) {
        if (ttsService != null) {
            List<Voice> voices = ttsService.getVoicesForLocale(locale);
            // With zero or one voice there is nothing to choose, so the row is hidden and
            // selectedVoice is cleared.
            if (voices == null || voices.size() <= 1) {
                voiceLayout.setVisibility(View.GONE);
                selectedVoice = null;
            } else {
                voiceLayout.setVisibility(View.VISIBLE);
                // With several voices, the row starts on the service's preferred voice for this
                // locale. If that voice is null, the label keeps its earlier text.
                selectedVoice = ttsService.getPreferredVoice(locale);
                if (selectedVoice != null) {
                    selectedVoiceText.setText(describeVoice(selectedVoice));
                }
            }
        }
    }

    /**
     * Lists the voices by their descriptions. The current voice is matched by name rather than by
     * object identity to find which entry to preselect.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showVoiceDialog(Locale locale) {
        if (ttsService != null) {
            final List<Voice> voices = ttsService.getVoicesForLocale(locale);
            List<String> items = new ArrayList<>();
            String selectedDescription = null;
            for (Voice voice : voices) {
                String description = describeVoice(voice);
                items.add(description);
                if (selectedVoice != null && voice.getName().equals(selectedVoice.getName())) {
                    selectedDescription = description;
                }
            }
            SelectItemDialog dialog = new SelectItemDialog();
            dialog.setItems(items);
            if (selectedVoice != null) {
                dialog.setSelectedItem(selectedDescription);
            }
            dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String value) {
                    // Two voices can share a description, so the pick is mapped back by index
                    // rather than by the label text.
                    if (index >= 0 && index < voices.size()) {
                        selectedVoice = voices.get(index);
                        selectedVoiceText.setText(describeVoice(selectedVoice));
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "SelectItemDialog");
        }
    }

    /**
     * Lists the labels in rate order and preselects the label of the current rate. The pick is
     * mapped back to its rate by label text.
     */
    private void showSpeechRateDialog() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<Float, String> entry : speechRates.entrySet()) {
            items.add(entry.getValue());
        }
        SelectItemDialog dialog = new SelectItemDialog();
        dialog.setItems(items);
        dialog.setSelectedItem(speechRates.get(speechRate));
        dialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String value) {
                // For example, picking the speech_rate_4 label sets speechRate to 1.25 and shows
                // that label. The rate is not stored until save.
                for (Map.Entry<Float, String> entry : speechRates.entrySet()) {
                    if (value.equals(entry.getValue())) {
                        speechRate = entry.getKey();
                        // Fall back to normal speed for out-of-range rates
                        if (speechRate < 0.5f || speechRate > 2f) {
                            speechRate = 1f;
                        }
                    }
                }
                speechRateText.setText(value);
            }
        });
        dialog.show(getSupportFragmentManager(), "SelectItemDialog");
    }


    @Override
    public void onClick(View v) {
        // Buttons and rows are told apart by reference against the fields set in bindViews.
        if (v == languageLayout) {
            showLanguageDialog();
        } else if (v == backButton) {
            finish();
        } else if (v == saveButton) {
            // Saving needs a locale: while selectedLocale is null nothing is written, not even the
            // rate.
            if (selectedLocale != null) {
                SharedPreferences.Editor editor = prefs.edit();
                // The country is stored per language, so the country saved for a language is what
                // selectLanguage passes to findLocale next time.
                editor.putString(Constants.makePrefLocal(selectedLocale.getLanguage()), selectedLocale.getCountry());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (selectedVoice != null) {
                        editor.putString(Constants.makePrefVoice(selectedLocale.getLanguage()), selectedVoice.getName());
                    }
                }
                editor.putFloat("speech_rate", speechRate);
                // commit writes synchronously, so the values are stored before the confirmation
                // toast appears.
                editor.commit();
                Toast.makeText(this, R.string.setting_was_saved, Toast.LENGTH_SHORT).show();
            }
        } else if (v == localLayout) {
            if (selectedLocale != null) {
                showCountryDialog(selectedLocale.getLanguage());
            }
        } else if (v == voiceLayout) {
            if (selectedLocale != null) {
                showVoiceDialog(selectedLocale);
            }
        } else if (v == listenExampleLayout) {
            if (ttsService != null) {
                // Uses the current unsaved choices so the user can hear them before saving.
                // selectedLocale or selectedVoice may still be null here.
                ttsService.speakSample(selectedLocale, selectedVoice, speechRate);
            }
        } else if (v == speechRateLayout) {
            showSpeechRateDialog();
        } else if (v == installNatureVoiceLayout) {
            startActivity(new Intent(this, VoicePackageManagementActivity.class));
        } else if (v == selectNatureVoiceLayout) {
            showNatureVoiceDialog();
        }
    }

    /**
     * Order matters. initSpeechRates sets prefs and the rate map that bindViews reads, and the
     * views must exist before listeners are attached. The service is bound after both steps so
     * that its connection callback finds prefs and views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_setting);
        initSpeechRates();
        bindViews();
        setClickListeners();
        bindService(new Intent(this, Text2SpeechService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        loadInstalledVoicePackages();
    }

    /**
     * Shows the first installed package, or the not-installed message when the list is null or
     * empty. On error, only the stack trace is printed, voicePackages stays null, and the package
     * dialog then offers installation.
     */
    private void loadInstalledVoicePackages() {
        voicePackageRepository = new VoicePackageRepository(LingoesApplication.getInstance());
        voicePackageSubscription = voicePackageRepository.fetchInstalledVoicePackage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( list -> {
                    voicePackages = list;
                    VoicePackageEntity shownPackage = null;
                    if (voicePackages != null && !voicePackages.isEmpty()) {
                        shownPackage = voicePackages.get(0);
                    }
                    showVoicePackage(shownPackage);
                }, e -> {
                    e.printStackTrace();
                });
    }

    /**
     * Disposing the subscription keeps a late repository result from updating the views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        if (voicePackageSubscription != null) {
            voicePackageSubscription.dispose();
        }
    }
}

/*
 * Runs the main dictionary screen. Text typed in the search box goes to a presenter, which sends
 * matching words back into a paged suggestion list. A search action or a tap on a word opens that
 * word's definition in a fragment stacked over the home fragment. onCreate handles a process-text
 * intent, builds the binding, wires the listeners, adds the home fragment, starts billing setup
 * and then handles launch extras, in that order. The fragmentShown flag and the search box's focus
 * together decide whether the list, back button and action buttons are visible. Back presses,
 * activity results and resume/stop drive reminder dialogs, in-app purchase and the quick-translate
 * services, with schedule state kept in the "tl_app" preferences.
 */
package com.telritra.dict.lingoes.features.maindict;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.AppConfig;
import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.databinding.ActivityMainDictionaryBase;
import com.telritra.dict.lingoes.utils.Analytics;
import com.telritra.dict.lingoes.utils.billing.BillingHelper;
import com.telritra.dict.lingoes.utils.billing.BillingInventory;
import com.telritra.dict.lingoes.utils.billing.BillingPurchase;
import com.telritra.dict.lingoes.utils.billing.BillingResult;
import com.telritra.dict.lingoes.features.maindict.home.MainHomeFragment;
import com.telritra.dict.lingoes.lifecycle.EndlessRecyclerScrollListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.preferences.AppSettings;
import com.telritra.dict.lingoes.services.QuickTranslateContentService;
import com.telritra.dict.lingoes.services.QuickTranslateService;
import com.telritra.dict.lingoes.ui.activity.BaseSpeechActivity;
import com.telritra.dict.lingoes.ui.activity.DownloadDictActivity;
import com.telritra.dict.lingoes.ui.adapter.WordListAdapter;
import com.telritra.dict.lingoes.ui.custom.LollipopFixedWebView;
import com.telritra.dict.lingoes.ui.dialog.PronunciationDialog;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import java.util.List;

/**
 * The activity is the presenter's view (showResults, setFavorite), the click handler for the back
 * and action buttons, and the word list's click listener.
 */
public class MainDictionaryActivity extends BaseSpeechActivity implements View.OnClickListener, MainDictionaryContract.MainDictionaryView, WordListAdapter.WordClickListener {
    public static final String TAG = "MainDictionaryActivity";
    private WordListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessRecyclerScrollListener scrollListener;
    private MainDictionaryContract.MainDictionaryPresenter presenter;
    private WordDefinitionFragment definitionFragment;
    private TextWatcher searchTextWatcher;
    private ActivityMainDictionaryBase binding;
    private SharedPreferences prefs;
    private MainHomeFragment homeFragment;
    /**
     * Set once a definition fragment has been added. It makes showDefinition call showWord instead
     * of adding the fragment again, and makes focus changes toggle the back and action buttons.
     * Only a back-stack pop in onBackPressed clears it.
     */
    private boolean fragmentShown = false;
    /**
     * Rebuilt on each ad-interval lookup and reused between them, so a lookup between intervals
     * can show an ad that was loaded earlier.
     */
    private InterstitialAd interstitialAd;
    /**
     * SKU used both to read the owned purchase from the inventory and to start the purchase flow;
     * purchase results are matched against it.
     */
    private final String upgradeSku = "upgrade_premium";
    /**
     * Counts definition lookups for the life of the activity. adShown keeps one loaded ad from
     * being shown twice.
     */
    private int adCounter = 0;
    private boolean adShown = false;

    /**
     * Must run after initComponents, because it attaches the watcher, layout manager, scroll
     * listener and adapter created there.
     */
    private void setupViews() {
        binding.edtLookup.addTextChangedListener(searchTextWatcher);

        binding.edtLookup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch makes the box focusable again, undoing the setFocusable(false) calls
                // in showDefinition and onBackPressed, so the tap can give it focus.
                binding.edtLookup.setFocusable(true);
                binding.edtLookup.setFocusableInTouchMode(true);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap on the clear icon at the right side empties the search box
                    Drawable rightDrawable = binding.edtLookup.getCompoundDrawables()[2];
                    // Index 2 is the right-hand compound drawable. Raw screen X is compared with
                    // the view's right edge in its parent: for example, with right 1000 and an
                    // icon 48 wide, a release at raw X above 952 counts as a tap on the clear
                    // icon. Returning true consumes the event so normal cursor handling does not
                    // run.
                    if (rightDrawable != null && event.getRawX() > binding.edtLookup.getRight() - rightDrawable.getBounds().width()) {
                        binding.edtLookup.setText("");
                        binding.edtLookup.requestFocus();
                        Analytics.showKeyboard(MainDictionaryActivity.this, v);
                        return true;
                    }
                }
                return false;
            }
        });

        binding.edtLookup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the suggestion list; losing it hides the list and the
                // keyboard. The content layout is clickable only while the box is focused, so a
                // tap outside the box clears focus through the click listener below.
                binding.rvWords.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                binding.layoutContent.setClickable(hasFocus);
                binding.layoutContent.setFocusableInTouchMode(hasFocus);
                if (!hasFocus) {
                    Analytics.hideKeyboardFrom(MainDictionaryActivity.this, binding.edtLookup);
                }

                // Only while a definition is open: a focused box hides the back and action buttons
                // and shows the search and clear icons, and an unfocused box drops every compound
                // drawable so it simply shows the current word.
                if(fragmentShown) {
                    setActionButtonsVisibility(hasFocus ? View.GONE : View.VISIBLE);
                    binding.btnBack.setVisibility(hasFocus ? View.GONE : View.VISIBLE);

                    if (hasFocus) {
                        binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, R.drawable.ic_action_clear, 0);
                    } else {
                        binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        });

        binding.edtLookup.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's search or done action opens the first suggestion in the list,
                    // not the typed text. Nothing opens when that entry is null or empty, but the
                    // action is still consumed.
                    String query = adapter.getWord(0);
                    if (query != null && !query.isEmpty()) {
                        showDefinition(query);
                    }
                    return true;
                }
                return false;
            }
        });

        binding.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.edtLookup.clearFocus();
            }
        });
        // Starts unclickable; the focus listener switches it on while the box has focus.
        binding.layoutContent.setClickable(false);

        binding.rvWords.setLayoutManager(layoutManager);
        binding.rvWords.addOnScrollListener(scrollListener);

        binding.rvWords.setAdapter(adapter);
        adapter.setWordListener(this);

        binding.btnPronounce.setOnClickListener(this);
        binding.btnFavorite.setOnClickListener(this);
        binding.btnTestPronunciation.setOnClickListener(this);

        binding.btnPronounce.setLongClickable(true);
        // Long press opens the voice-engine picker only when canPronounceWord passes; returning
        // false otherwise lets normal long-click handling continue.
        binding.btnPronounce.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (canPronounceWord()) {
                    showVoiceEngineDialog(definitionFragment.getCurrentDefinition().getWord());
                    return true;
                }
                return false;
            }
        });

        binding.btnBack.setOnClickListener(this);
    }

    /**
     * Below API 23 drawing overlays needs no runtime grant, so it counts as granted.
     */
    private boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this) : true;
    }

    /**
     * Runs after every opened definition, unless ads are off. With an interval of 3, lookups 1 and
     * 2 only try to show an ad that is already loaded, and lookup 3 creates a new ad and starts
     * loading it. Loading is asynchronous, so that ad usually appears on a later lookup, once
     * isLoaded turns true. The interval must be non-zero, since it is a modulo divisor.
     */
    private void maybeShowInterstitialAd() {
        if (!LingoesApplication.shouldShowAds()) {
            return;
        }

        adCounter++;
        if (adCounter % AppConfig.numOfTranslateShowFullAd() == 0) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            // The new ad has not been shown yet, so the check below may show it once it is loaded.
            adShown = false;
        }

        if (!adShown) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                adShown = true;
            }
        }
    }

    private BillingHelper billingHelper;
    /**
     * True only after a successful setup callback. launchPurchaseFlow and the upgrade dialog's OK
     * button check it before starting a purchase.
     */
    boolean billingReady = false;

    /**
     * Each call builds a new helper and resets readiness. On success it queries the inventory
     * right away, and the inventory listener sets the premium state. When called because billing
     * was not ready, it only sets up and does not open the purchase screen.
     */
    private void setupBilling() {
        billingHelper = new BillingHelper(this, getPublicKey());
        billingReady = false;
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Log.i(TAG, "Setup connection to Google play fail");
                    billingReady = false;
                } else {
                    Log.d(TAG, "Setup connection OK");
                    billingReady = true;
                    billingHelper.queryInventoryAsync(inventoryListener);
                }
            }
        });
    }

    private String getPublicKey() {
        return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    }

    /**
     * On a failed query, premium state is left unchanged. On success, premium is set false when no
     * purchase for upgradeSku exists and from isPremiumPurchase otherwise. The home fragment's
     * upgrade entry is then hidden for premium users and shown for others.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                Log.d(TAG, "Fail Message: " + result.toString());
            } else {
                boolean result_ = false;
                BillingPurchase purchase = inventory.getPurchase(upgradeSku);
                if (purchase != null) {
                    result_ = isPremiumPurchase(purchase);
                }

                if (purchase != null) {
                    Log.d(TAG, "Purchase item: " + purchase.toString());
                } else {
                    Log.d(TAG, "Purchase item is null");
                }

                LingoesApplication.getInstance().setPremium(result_);
                if (homeFragment != null) {
                    homeFragment.setUpgradeVisibility(result_ ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    boolean isPremiumPurchase(BillingPurchase purchase) {
        return true;
    }

    /**
     * Voice-package pronunciation needs all four: a speech service, an open definition, a
     * primary-language code containing "en", and at least one voice package.
     */
    private boolean canPronounceWord() {
        if (ttsService != null && definitionFragment != null && definitionFragment.getCurrentDefinition() != null) {
            String primaryLang = definitionFragment.getCurrentDefinition().getDictionary().getPrimaryLanguage();
            if (LingoesApplication.getLanguageCode(primaryLang).contains("en")) {
                List<VoicePackageEntity> voicePkgs = LingoesApplication.getInstance().getVoicePackages();
                if (!voicePkgs.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs after the overlay settings screen returns. If the permission is still missing, it shows
     * the msgId warning and stays open. Otherwise it starts the given service and closes this
     * activity.
     */
    private void startServiceOrRequestPermission(Class clz, int msgId) {
        if (!hasOverlayPermission()) {
            Toast.makeText(this, getString(msgId), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), clz);
            startService(intent);
            finish();
        }
    }

    /**
     * Lists every voice package name, then one last entry for the platform engine. With two
     * packages, positions 0 and 1 speak with those packages and position 2 passes null to
     * speakWordFromPackage.
     */
    private void showVoiceEngineDialog(final String word) {
        final List<VoicePackageEntity> voicePackages = LingoesApplication.getInstance().getVoicePackages();
        String[] voiceEngines = new String[voicePackages.size() + 1];
        for (int i = 0; i < voicePackages.size(); i++) {
            voiceEngines[i] = voicePackages.get(i).getName();
        }
        voiceEngines[voicePackages.size()] = "Google TTS engine";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.all_supported_voice_engine);
        builder.setAdapter(new ArrayAdapter(this, R.layout.item_pronounce, R.id.tv_voice_engine_name, voiceEngines), null);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog dialog = builder.show();
        if (dialog.getListView() != null) {
            // The builder's adapter has a null listener, so clicks are handled by setting this
            // listener on the shown list. Nothing in it dismisses, so the dialog stays open after
            // a pick.
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ttsService.speakWordFromPackage(word, position < voicePackages.size() ? voicePackages.get(position) : null);
                }
            });
        }
    }

    private void setActionButtonsVisibility(int visibility) {
        binding.btnFavorite.setVisibility(visibility);
        binding.btnPronounce.setVisibility(visibility);
        binding.btnTestPronunciation.setVisibility(visibility);
    }

    /**
     * The presenter updates favorite state and history before the UI changes. The first call adds
     * the fragment to the back stack, so back removes it; later calls reuse the same fragment
     * through showWord.
     */
    private void showDefinition(String query) {
        presenter.refreshFavorite(query);
        presenter.addToHistory(query);
        Analytics.hideKeyboard(this);
        if (definitionFragment == null) {
            definitionFragment = new WordDefinitionFragment();
        }

        if (!fragmentShown) {
            definitionFragment.setWord(query);
            // Committing while allowing state loss keeps this from throwing if the activity's
            // state has already been saved.
            getSupportFragmentManager().beginTransaction().addToBackStack("MainFragment")
                    .add(R.id.fl_main, definitionFragment)
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .commitAllowingStateLoss();
        } else {
            definitionFragment.showWord(query);
        }

        // Passed on every call, so the fragment always holds the activity's current ttsService.
        definitionFragment.setSpeechService(ttsService);
        fragmentShown = true;
        binding.edtLookup.setText(query);
        // Making the box unfocusable drops its focus. That runs the focus listener, which hides
        // the list and, now that fragmentShown is true, shows the back and action buttons.
        binding.edtLookup.setFocusable(false);
        showDefinitionShowcase();

        maybeShowInterstitialAd();
    }

    /**
     * Opens the overlay settings page for this package only when the permission is missing. The
     * answer comes back through onActivityResult with requestCode 100 for quick translate or 101
     * for the content service. If the permission is already granted, nothing starts and no result
     * arrives.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission(int requestCode) {
        if (!Settings.canDrawOverlays(MainDictionaryActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Handles text selected in another app (ACTION_PROCESS_TEXT, API 23 and up). With overlay
     * permission, the text goes to the content service and the activity finishes. Without it, the
     * text is stored in the launch intent so that handleLaunchIntent opens its definition here.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            if (Intent.ACTION_PROCESS_TEXT.equals(intent.getAction())) {
                String query = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
                if (hasOverlayPermission()) {
                    Intent serviceIntent = QuickTranslateContentService.newIntent(this, query);
                    startService(serviceIntent);
                    finish();
                } else { //keep launch app
                    // Same extra that handleLaunchIntent reads, so selected text is handled like a
                    // word-reminder launch.
                    intent.putExtra("extra_word_reminder", query);
                    setIntent(intent);
                }
            }
        }
    }

    /**
     * A first-install tutorial takes priority; while it runs, nothing else here happens on this
     * launch. Otherwise a reminder word is opened, then at most one of the what's-new and upgrade
     * dialogs is shown. Only when neither appears do the launch extras open the download screen
     * or, after 500 ms, the purchase flow. The quick-translate service is stopped in every case.
     */
    private void handleLaunchIntent() {
        if (!showLookupShowcase()) {
            String query = getIntent().getStringExtra("extra_word_reminder");
            if (query != null && !query.trim().isEmpty()) {
                showDefinition(query.trim());
                // showDefinition does not change the box's focus state in the buttons' favor here,
                // so the back and action buttons are shown and the icons cleared directly.
                setActionButtonsVisibility(View.VISIBLE);
                binding.btnBack.setVisibility(View.VISIBLE);
                binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Short-circuit: the upgrade dialog is checked only when the what's-new dialog did not
            // show.
            if (!showWhatsNewIfUpdated() && !showUpgradeDialogIfDue()) {
                boolean launchDownload = getIntent().getBooleanExtra("launch_download_dict", false);
                boolean launchUpgrade = getIntent().getBooleanExtra("launch_upgrade_pro", false);
                if (launchDownload) {
                    startActivity(new Intent(this, DownloadDictActivity.class));
                } else if (launchUpgrade) {
                    // The delayed check uses whatever state the setup started in onCreate has
                    // reached. If billing is not ready yet, setup restarts and no purchase screen
                    // opens on this launch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (billingHelper == null || !billingReady) {
                                setupBilling();
                            } else {
                                launchPurchaseFlow();
                            }
                        }
                    }, 500);
                }
            }
        }

        stopService(new Intent(this, QuickTranslateService.class));
    }

    /**
     * Runs only on a new install, and only once per showcase id because the library records
     * sequences that have fired. Returning true tells handleLaunchIntent to skip every other
     * launch prompt.
     */
    private boolean showLookupShowcase() {
        boolean isNewInstall = prefs.getBoolean("is_install_new", false);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "showcase_lookup_word");
        if (isNewInstall && !sequence.hasFired()) {
            sequence.addSequenceItem(Analytics.buildShowcaseWithOption(this, binding.edtLookup, R.string.showcase_edt_lookup, 1));
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500L);
            sequence.setConfig(config);
            sequence.start();
            return true;
        }
        return false;
    }

    /**
     * Same once-only rule, covering the three action buttons. It is called from every
     * showDefinition, but only the first qualifying call starts it.
     */
    private boolean showDefinitionShowcase() {
        boolean isNewInstall = prefs.getBoolean("is_install_new", false);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "showcase_definition");
        if (isNewInstall && !sequence.hasFired()) {
            sequence.addSequenceItem(Analytics.buildShowcase(this, binding.btnPronounce, R.string.showcase_listen_pronunciation));
            sequence.addSequenceItem(Analytics.buildShowcase(this, binding.btnFavorite, R.string.showcase_add_favorite));
            sequence.addSequenceItem(Analytics.buildShowcase(this, binding.btnTestPronunciation, R.string.showcase_launch_test_pronunciation));

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500L);
            sequence.setConfig(config);
            sequence.start();
            return true;
        }
        return false;
    }

    /**
     * Premium users never see it. The first call only records the time. After that the dialog
     * waits numOfDayShowUpgradePro days (default 1); when that has passed, it shows and the wait
     * becomes min(n + 2, 3). For example, a wait of 1 becomes 3 and then stays at 3.
     */
    private boolean showUpgradeDialogIfDue() {
        if (LingoesApplication.getInstance().isPremium()) {
            return false;
        }

        long lastTime = prefs.getLong("lastTimeShowUpgradePro", -1);
        if (lastTime > 0) {
            int numDayRemind = prefs.getInt("numOfDayShowUpgradePro", 1);
            long currentTime = System.currentTimeMillis();
            // 24L makes the product long, so day counts converted to milliseconds do not overflow
            // int arithmetic.
            boolean showDialog = currentTime - lastTime > (numDayRemind * 24L * 3600 * 1000);
            if (showDialog) {
                numDayRemind += 2;
                if (numDayRemind >= 3) {
                    numDayRemind = 3;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastTimeShowUpgradePro", currentTime);
                editor.putInt("numOfDayShowUpgradePro", numDayRemind);
                editor.apply();

                showUpgradeDialog();
                return true;
            }
        } else { //first time
            prefs.edit().putLong("lastTimeShowUpgradePro", System.currentTimeMillis()).apply();
        }

        return false;
    }

    /**
     * Same scheme as the upgrade reminder, but the wait grows by one day per showing up to
     * Constants.MAX_DAY_SHOW_RATE_DIALOG, and it stops entirely once alreadyRate is set. For
     * example, waits of 1, 2, 3 days follow one another until the cap. Returning true makes
     * onBackPressed stop instead of leaving.
     */
    private boolean showRateDialogIfDue() {
        boolean alreadyRate = prefs.getBoolean("alreadyRate", false);
        if (alreadyRate) {
            return false;
        }

        long lastTime = prefs.getLong("lastTimeShowRateDialog", -1);
        if (lastTime > 0) {
            int numDayRemind = prefs.getInt("numOfDayShowRateDialog", 1);
            long currentTime = System.currentTimeMillis();
            boolean showDialog = currentTime - lastTime > (numDayRemind * Constants.DAY_MILLIS);
            if (showDialog) {
                showRateDialog();
                numDayRemind++;
                if (numDayRemind >= Constants.MAX_DAY_SHOW_RATE_DIALOG) {
                    numDayRemind = Constants.MAX_DAY_SHOW_RATE_DIALOG;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("lastTimeShowRateDialog", currentTime);
                editor.putInt("numOfDayShowRateDialog", numDayRemind);
                editor.apply();
                return true;
            }
        } else { //first time
            prefs.edit().putLong("lastTimeShowRateDialog", System.currentTimeMillis()).apply();
        }

        return false;
    }

    /**
     * Every button dismisses the dialog, and any dismissal finishes the activity, so this dialog
     * ends the back press that opened it. "No thanks" only dismisses.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher); // app icon drawable
        builder.setTitle(getString(R.string.app_name));

        View view = View.inflate(this, R.layout.dialog_rate_share, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        Button btnNoThank = (Button) view.findViewById(R.id.btn_no_thank);
        Button btnShare = (Button) view.findViewById(R.id.btn_share);
        Button btnRate = (Button) view.findViewById(R.id.btn_rate);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnRate) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                    // Recorded with synchronous commit as soon as the store is opened, so the rate
                    // reminder never shows again.
                    prefs.edit().putBoolean("alreadyRate", true).commit();
                } else if (v == btnShare) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_app_text) + getPackageName());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
                }

                dialog.dismiss();
            }
        };
        btnNoThank.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnRate.setOnClickListener(clickListener);

        //exit app once the dialog is dismissed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Shows the upgrade benefits as a small HTML list inside a WebView dialog.
     */
    private void showUpgradeDialog() {
        String content = "<html>\n" +
                "<body>\n" +
                "<ul>\n" +
                "\t<li>" + getString(R.string.pro_benefit_2) + "</li>\n" +
                "\t<li>" + getString(R.string.pro_benefit_3) + "</li>\n" +
                "</ul>\n" +
                "</body>\n" +
                "<html>";

        WebView webView;
        // If the custom WebView throws NoSuchMethodError, a plain WebView is tried; if that also
        // throws, no dialog is shown.
        try {
            webView = new LollipopFixedWebView(this);
        } catch (NoSuchMethodError ex) {
            try {
                webView = new WebView(this);
            } catch (Exception e) {
                return;
            }
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.loadData(content, "text/html", "UTF-8");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher); // app icon drawable
        builder.setTitle(R.string.upgrade);
        builder.setView(webView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK starts a purchase only when billing is ready; otherwise it just closes the
                // dialog.
                if (billingHelper != null && billingReady) {
                    launchPurchaseFlow();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the what's-new dialog once after the stored version number changes.
     */
    private boolean showWhatsNewIfUpdated() {
        boolean isNewInstall = prefs.getBoolean("is_install_new", false);
        int oldVersion = prefs.getInt("version_number", -1);
        int newVersion = 2017101415;
        // The version is saved on every call, before the check, so the dialog appears at most once
        // per version change. A new install records the version without showing anything, while a
        // stored -1 on an existing install does show it.
        prefs.edit().putInt("version_number", newVersion).apply();

        if (isNewInstall || oldVersion == newVersion) {
            return false;
        }

        ListView listView = new ListView(this);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(null);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        // Half the item padding on the sides, full padding on top, none at the bottom.
        int horizontalPadding = padding / 2;
        int verticalPadding = padding;
        listView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);

        String[] whatsNew = new String[]{
                getString(R.string.what_new_0),
                getString(R.string.what_new_1),
                getString(R.string.what_new_2),
                getString(R.string.what_new_3),
                getString(R.string.what_new_4)
        };

        listView.setAdapter(new ArrayAdapter(this, R.layout.item_what_new, R.id.tv_what_new, whatsNew));
        listView.setClickable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher); // app icon drawable
        builder.setTitle(R.string.what_new);
        builder.setView(listView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
        return true;
    }

    /**
     * Offered on back press only when tap-to-translate is on and overlay permission is missing. OK
     * opens settings with code 101, after which onActivityResult starts the content service if the
     * permission was granted. Cancel closes the activity. Returning true consumes the back press.
     */
    private boolean showOverlayPermissionDialog() {
        boolean isQuicktranslateEnabled = AppSettings.getInstance().isTapToTranslate();
        if (!isQuicktranslateEnabled || hasOverlayPermission()) {
            return false;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.msg_request_overlay_tc);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestOverlayPermission(101);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
        return true;
    }

    /**
     * Creates the presenter, search watcher, list adapter, layout manager and paging listener, and
     * opens the preferences file. setupViews and every later method depend on these.
     */
    private void initComponents() {
        presenter = new MainDictionaryPresenterImpl();
        presenter.attachView(this);
        presenter.setQuery("");

        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only while there is text. Each change re-queries the
                // presenter and resets paging, so scroll loading starts again from the first page.
                String query = s.toString();
                if (!query.isEmpty()) {
                    binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, R.drawable.ic_action_clear, 0);
                } else {
                    binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
                }

                presenter.setQuery(query);
                scrollListener.reset();
            }
        };

        adapter = new WordListAdapter();
        layoutManager = new LinearLayoutManager(this);
        // Starts counting at page 1. Loading more re-sends the current box text to the presenter
        // and shows the loading row; showResults then replaces the list and turns that row off.
        scrollListener = new EndlessRecyclerScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                presenter.setQuery(binding.edtLookup.getText().toString());
                adapter.setLoadingMore(true);
            }
        };
        prefs = getSharedPreferences("tl_app", MODE_PRIVATE);
    }

    @Override
    public void onWordClick(String word) {
        showDefinition(word);
    }

    /**
     * Clears the list before adding, so every result set replaces the one before it.
     */
    @Override
    public void showResults(List<String> results, boolean showWordForLearning) {
        adapter.clearWords();
        adapter.addWords(results, showWordForLearning);
        adapter.setLoadingMore(false);
    }

    @Override
    public void setFavorite(boolean fav) {
        binding.btnFavorite.setImageResource(fav ? R.drawable.ic_star : R.drawable.ic_star_outline);
    }

    /**
     * Puts a word in the box without opening its definition: favorite state is refreshed, focus
     * removed and both icons cleared. Null is ignored.
     */
    public void setSearchText(String word) {
        if (word == null) {
            return;
        }

        presenter.refreshFavorite(word);
        binding.edtLookup.setText(word);
        binding.edtLookup.clearFocus();
        binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Without overlay permission, it opens settings with code 100 and continues in
     * onActivityResult. With permission, it starts the service and closes the activity.
     */
    public void startQuickTranslate() {
        if (!hasOverlayPermission()) {
            requestOverlayPermission(100);
        } else {
            Intent intent = new Intent(getApplicationContext(), QuickTranslateService.class);
            startService(intent);
            finish();
        }
    }

    /**
     * When billing is not ready, this call only sets billing up; a later call opens the purchase
     * screen.
     */
    public void startPurchaseFlow() {
        if (billingHelper == null || !billingReady) {
            setupBilling();
        } else {
            launchPurchaseFlow();
        }
    }

    private final int PURCHASE_REQUEST_CODE = 102;
    /**
     * Does nothing until billing is ready. The store's answer arrives in onActivityResult under
     * PURCHASE_REQUEST_CODE and is passed to the helper, which calls the listener.
     */
    public void launchPurchaseFlow() {
        if (billingHelper == null || !billingReady) {
            return;
        }
        purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, BillingPurchase info) {
                if (result.isFailure()) {
                    Log.d(TAG, "User does not purchase");
                    return;
                }
                // A successful purchase of the upgrade SKU makes the app premium right away and
                // hides the home fragment's upgrade entry.
                if (info.getSku().equals(upgradeSku)) {
                    Log.d(TAG, "User purchased pro");
                    LingoesApplication.getInstance().setPremium(true);
                    homeFragment.setUpgradeVisibility(View.GONE);
                }
            }
        };
        billingHelper.launchPurchaseFlow(this, upgradeSku, PURCHASE_REQUEST_CODE, purchaseListener);
    }

    private BillingHelper.OnPurchaseFinishedListener purchaseListener;

    /**
     * Codes 100 and 101 retry starting a quick-translate service after the overlay settings
     * screen. Code 102 is forwarded to the billing helper. super is called for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            startServiceOrRequestPermission(QuickTranslateService.class, R.string.warn_overlay_permission_not_granted);
        } else if (requestCode == 101) {
            startServiceOrRequestPermission(QuickTranslateContentService.class, R.string.warn_overlay_permission_not_granted_tc);
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            if (billingHelper == null) {
                return;
            }
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is handled in layers, and each layer returns when it applies. First, a visible
     * suggestion list only loses focus. Next, an open definition is popped and the box and buttons
     * reset. Then come the overlay permission dialog and the rate dialog. Only when none of these
     * applies does the default back behavior run.
     */
    @Override
    public void onBackPressed() {
        if (binding.rvWords.getVisibility() == View.VISIBLE) {
            // Making the box unfocusable drops its focus, so the focus listener hides the list and
            // the keyboard.
            binding.edtLookup.setFocusable(false);
            binding.edtLookup.setFocusableInTouchMode(false);
            return;
        }

        // If popBackStack throws IllegalStateException, the reset is skipped and the press falls
        // through to the later checks.
        if (binding.btnBack.getVisibility() == View.VISIBLE) {
            try {
                getSupportFragmentManager().popBackStack();
                binding.edtLookup.setText("");
                binding.edtLookup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
                binding.btnBack.setVisibility(View.GONE);
                setActionButtonsVisibility(View.GONE);
                fragmentShown = false;

                return;
            } catch (IllegalStateException ex) {
            }
        }

        // Each of these dialogs consumes the press when shown; the rate dialog then finishes the
        // activity when dismissed.
        if (showOverlayPermissionDialog()) {
            return;
        }

        if (showRateDialogIfDue()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * The back button goes through onBackPressed, so it follows the same layered order.
     */
    @Override
    public void onClick(View v) {
        if (v == binding.btnBack) {
            onBackPressed();
        } else if (v == binding.btnPronounce) { //phat am
            // Without a speech service the user gets a toast. With one, speaking also needs an
            // open definition that has a dictionary.
            if (ttsService != null) {
                if (definitionFragment != null && definitionFragment.getCurrentDefinition() != null && definitionFragment.getCurrentDefinition().getDictionary() != null) {
                    ttsService.speak(definitionFragment.getCurrentDefinition());
                }
            } else {
                Toast.makeText(this, getString(R.string.warn_text_to_speech_not_support), Toast.LENGTH_SHORT).show();
            }
        } else if (v == binding.btnFavorite) {//favorite or not
            presenter.toggleFavorite();
        } else if (v == binding.btnTestPronunciation) { //pronunciation test
            if (definitionFragment.getCurrentDefinition() != null) {
                WordDefinition definition = definitionFragment.getCurrentDefinition();
                PronunciationDialog dialog = new PronunciationDialog();
                dialog.setWord(definition);
                dialog.show(getSupportFragmentManager(), "test_pronoun_dialog");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set. Even when it calls finish, the rest of onCreate still
        // runs, because finish only schedules closing.
        handleProcessText();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_dictionary);
        initComponents();
        setupViews();

        // The home fragment fills fl_main; showDefinition later adds the definition fragment on
        // top of it, and a back press pops that fragment off.
        homeFragment = new MainHomeFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main, homeFragment)
                .commit();

        // Billing setup starts before handleLaunchIntent, so the delayed upgrade path may already
        // find billing ready.
        setupBilling();
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter so later results are not delivered to a destroyed view.
        presenter.detachView();
        LingoesApplication.getInstance().releaseResources();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the screen is visible, the content service is stopped; onStop starts it again when
        // the activity goes to the background.
        stopService(new Intent(this, QuickTranslateContentService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();

        //start quick translate content while the activity is in background
        boolean isQuicktranslateEnabled = AppSettings.getInstance().isTapToTranslate();
        // Starts only when tap-to-translate is enabled and overlay permission is held; any
        // exception from starting the service is ignored.
        if (isQuicktranslateEnabled && hasOverlayPermission()) {
            try {
                Intent serviceIntent = new Intent(this, QuickTranslateContentService.class);
                startService(serviceIntent);
            } catch(Exception ex) {
            }
        }
    }
}

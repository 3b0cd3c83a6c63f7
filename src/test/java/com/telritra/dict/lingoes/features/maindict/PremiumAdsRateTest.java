/*
 * Robolectric tests of the free and premium behaviour of the main screen: home and definition ads,
 * an interstitial requested every numOfTranslateShowFullAd() lookups, purchase from the upgrade
 * row, the splash extra and the upgrade dialog, the rate dialog on back, and the share, rate and
 * feedback intents. setUp resets state and presets a version number in the tl_app preferences.
 * Each test then installs the six-word dictionary if it needs one and starts the activity through
 * startMain. Private fields and log lines are checked through the field and logged helpers, and
 * dialogs are made due by backdating their preference timestamps by DAY.
 */
package com.telritra.dict.lingoes.features.maindict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.data.AppConfig;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;
import com.telritra.dict.lingoes.ui.activity.SettingActivity;
import com.telritra.dict.lingoes.ui.activity.SplashActivity;
import com.telritra.dict.lingoes.ui.activity.SplashActivityTest;
import com.telritra.dict.lingoes.ui.adapter.WordListAdapter;
import com.telritra.dict.lingoes.ui.custom.AdmobBannerProvider;
import com.telritra.dict.lingoes.ui.custom.AdCallback;
import com.telritra.dict.lingoes.ui.custom.FbAdsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PremiumAdsRateTest {
    /**
     * One day in milliseconds, 86,400,000, used to backdate the stored last-shown times by two
     * days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Six words that all start with "ap", so typing "ap" matches every one of them.
     */
    private static final String[] WORDS = {"apple", "apricot", "april", "apron", "apse", "apt"};
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // MODE_PRIVATE preferences named tl_app, where the tests preset and read the dialog
        // schedules and the alreadyRate flag.
        prefs = app.getSharedPreferences("tl_app", 0);
        // an installed, already updated app: no first-run showcase, no what's-new dialog
        prefs.edit().putInt("version_number", 2017101415).commit();
    }

    /**
     * Builds one English-Vietnamese dictionary holding the six WORDS, each definition being the
     * word in bold, and registers it with LingoesDatabase; the capacity is read from the table
     * only after the transaction has ended.
     */
    private void installDictionary() {
        DictionaryItem item = new DictionaryItem("en_vi", "English-Vietnamese", "English", "", 0, 0);
        item.setDbState(1);
        DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        database.resetTable();
        database.beginTransaction();
        for (String word : WORDS) {
            database.addEntry(word, "<b>" + word + "</b>");
        }
        database.endTransaction();
        item.setCapacity(database.countWords());
        LingoesDatabase.getInstance(app).addItem(item);
    }

    /**
     * Builds, creates, starts and resumes the activity with the given launch intent (null where no
     * extras are needed), then idles the main looper so work posted during startup has run.
     */
    private static MainDictionaryActivity startMain(Intent intent) {
        MainDictionaryActivity main = Robolectric.buildActivity(MainDictionaryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static View homeRow(MainDictionaryActivity main, int labelId) {
        LinearLayout rows = main.findViewById(R.id.ll_main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.tv_action);
            if (label != null && main.getString(labelId).contentEquals(label.getText())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + main.getString(labelId));
    }

    /**
     * Returns the first FbAdsView among the home rows, or null when the home screen has none,
     * which is what the premium test expects.
     */
    private static FbAdsView homeAd(MainDictionaryActivity main) {
        LinearLayout rows = main.findViewById(R.id.ll_main);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof FbAdsView) {
                return (FbAdsView) rows.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads a private field by reflection; only fields declared on the object's own runtime class
     * are found, and a missing name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * True when any log line under the tag has exactly this message; partial matches do not count.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Types the query; the word list then shows in the search panel. */
    private static WordListAdapter typeAp(MainDictionaryActivity main) throws InterruptedException {
        TextView box = main.findViewById(R.id.edt_input_word);
        // The search box is made focusable and given focus before the text is set.
        box.setFocusable(true);
        box.setFocusableInTouchMode(true);
        box.requestFocus();
        box.setText("ap");
        WordListAdapter adapter = (WordListAdapter) ((RecyclerView) main.findViewById(R.id.rcv_list_words)).getAdapter();
        // Waits until the adapter reports the sixth word, apt, at index 5, meaning the whole
        // result for "ap" has arrived.
        LookupTest.waitUntil(() -> adapter.getWord(WORDS.length - 1).equals(WORDS[WORDS.length - 1]));
        return adapter;
    }

    /**
     * Idles first so pending work has put the definition fragment into fl_main, then returns that
     * fragment's view.
     */
    private static View definitionView(MainDictionaryActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main).getView();
    }

    /**
     * Expects a chooser wrapping a plain-text ACTION_SEND whose text ends with the app's package
     * name.
     */
    private static void assertChooserOfShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /**
     * The rate target is the market details URI built from the package name.
     */
    private static void assertMarket(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), intent.getDataString());
    }

    @Test
    public void freeVersionShowsAdsAndRequestsInterstitialEveryNLookups() throws Exception {
        installDictionary();
        // The default test state is the free version, so ads are expected.
        assertTrue(LingoesApplication.isFreeVersion());
        MainDictionaryActivity main = startMain(null);

        FbAdsView ad = homeAd(main);
        assertNotNull(ad);
        // The home ad row exists but stays hidden until an ad loads.
        assertEquals(View.GONE, ad.getVisibility());
        // offline the SDK answers with a network error: the view logs it, stays hidden and schedules a reload
        AdmobBannerProvider provider = (AdmobBannerProvider) field(ad, "adProvider");
        // Calls the banner's listener directly with the network-error code; the logged message
        // carries that code.
        AdmobBannerProvider.getAdView(provider).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        assertTrue(logged("Lingoes", "Load ad error: Admob Error 2"));
        // Advancing the clock 40 seconds runs the scheduled reload, which puts a new provider into
        // adProvider while the view stays hidden.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertNotSame(provider, field(ad, "adProvider"));
        assertEquals(View.GONE, ad.getVisibility());

        WordListAdapter adapter = typeAp(main);
        // In the free version the list holds more rows than the six words, and the row at position
        // 3 has view type 2; the premium test expects type 1 there.
        assertTrue(adapter.getItemCount() > WORDS.length);
        assertEquals(2, adapter.getItemViewType(3));

        int n = AppConfig.numOfTranslateShowFullAd();
        // With n = numOfTranslateShowFullAd(), lookups 1 to n-1 leave interstitialAd null and the
        // n-th lookup creates it; WORDS[i % 6] cycles through the words, so which word is looked
        // up does not matter.
        for (int i = 1; i < n; i++) {
            main.onWordClick(WORDS[i % WORDS.length]);
            assertNull(field(main, "interstitialAd"));
        }
        main.onWordClick("apple");
        Object interstitial = field(main, "interstitialAd");
        assertNotNull(interstitial);
        // Another n lookups reach the threshold again, and a new interstitial object replaces the
        // first.
        for (int i = 0; i < n; i++) {
            main.onWordClick("apt");
        }
        assertNotSame(interstitial, field(main, "interstitialAd"));

        // nothing loaded, nothing shown: the definition screen works on, with its banner
        View definition = definitionView(main);
        // No interstitial ever loads here, yet the definition screen still opens with its banner
        // visible and one page for the one dictionary.
        assertEquals(View.VISIBLE, definition.findViewById(R.id.banner_ads).getVisibility());
        ViewPager pager = definition.findViewById(R.id.pager_word_definition);
        LookupTest.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
    }

    @Test
    public void purchaseMadePaidRemovesAdsAtTheNextStart() throws Exception {
        installDictionary();
        MainDictionaryActivity main = startMain(null);
        // Paid is set before the click, so the purchase completes and premium takes effect in this
        // same activity.
        TestSupport.setPaid(true);
        homeRow(main, R.string.upgrade).performClick();
        assertTrue(LingoesApplication.getInstance().isPremium());

        // A second start reads the premium state: no home ad, upgrade row gone, list rows of type
        // 1, no interstitial after n lookups and a hidden definition banner.
        MainDictionaryActivity next = startMain(null);
        assertFalse(LingoesApplication.isFreeVersion());
        assertNull(homeAd(next));
        assertEquals(View.GONE, homeRow(next, R.string.upgrade).getVisibility());
        WordListAdapter adapter = typeAp(next);
        adapter.getItemCount();
        assertEquals(1, adapter.getItemViewType(3));
        for (int i = 0; i < AppConfig.numOfTranslateShowFullAd(); i++) {
            next.onWordClick("apple");
        }
        assertNull(field(next, "interstitialAd"));
        assertEquals(View.GONE, definitionView(next).findViewById(R.id.banner_ads).getVisibility());
    }

    @Test
    public void upgradeExtraFromSplashStartsPurchaseThatEndsUnpaid() throws Exception {
        // The splash screen passes the launch_upgrade_pro extra on in the intent that starts the
        // main screen.
        Intent launch = new Intent(app, SplashActivity.class).putExtra("launch_upgrade_pro", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = SplashActivityTest.awaitNextStartedActivity(splash);
        assertEquals(MainDictionaryActivity.class.getName(), next.getComponent().getClassName());

        MainDictionaryActivity main = startMain(next);
        // The purchase does not end at once: the "User does not purchase" log appears only after
        // 500 ms of looper time.
        assertFalse(logged(MainDictionaryActivity.TAG, "User does not purchase"));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(logged(MainDictionaryActivity.TAG, "User does not purchase"));
        assertFalse(LingoesApplication.getInstance().isPremium());
        assertEquals(View.VISIBLE, homeRow(main, R.string.upgrade).getVisibility());
    }

    @Test
    public void upgradeDialogShowsWhenDueButNotWhenPremium() throws Exception {
        // Last shown two days ago with a one-day interval, the upgrade dialog is due at the next
        // start.
        long twoDaysAgo = System.currentTimeMillis() - 2 * DAY;
        prefs.edit().putLong("lastTimeShowUpgradePro", twoDaysAgo).putInt("numOfDayShowUpgradePro", 1).commit();
        startMain(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.upgrade), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Showing the dialog raises the stored interval from 1 to 3.
        assertEquals(3, prefs.getInt("numOfDayShowUpgradePro", 0));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged(MainDictionaryActivity.TAG, "User does not purchase"));
        assertFalse(LingoesApplication.getInstance().isPremium());

        // The last-shown time is backdated again, so only the premium state can keep the dialog
        // away.
        prefs.edit().putLong("lastTimeShowUpgradePro", twoDaysAgo).commit();
        TestSupport.setPaid(true, "upgrade_premium");
        startMain(null);
        assertTrue(LingoesApplication.getInstance().isPremium());
        // Still the earlier dialog: no new one was shown, and the last-shown time was left
        // untouched.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(twoDaysAgo, prefs.getLong("lastTimeShowUpgradePro", 0));
    }

    @Test
    public void rateDialogOnBackWhenDueSendsMarketIntent() throws Exception {
        // The rate dialog is due: last shown two days ago with a one-day interval.
        prefs.edit().putLong("lastTimeShowRateDialog", System.currentTimeMillis() - 2 * DAY).putInt("numOfDayShowRateDialog", 1).commit();
        MainDictionaryActivity main = startMain(null);

        // tap-to-translate is on by default: without the overlay permission its dialog comes first
        main.onBackPressed();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_request_overlay_tc), ((TextView) overlay.findViewById(android.R.id.message)).getText().toString());
        overlay.dismiss();

        ShadowSettings.setCanDrawOverlays(true);
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(overlay, rate);
        // Showing the rate dialog raises its stored interval from 1 to 2.
        assertEquals(2, prefs.getInt("numOfDayShowRateDialog", 0));
        rate.findViewById(R.id.btn_rate).performClick();
        ShadowLooper.idleMainLooper();
        // Rating sends the market intent, stores alreadyRate and finishes the activity.
        assertMarket(shadowOf(main).getNextStartedActivity());
        assertTrue(prefs.getBoolean("alreadyRate", false));
        assertTrue(main.isFinishing());

        // With alreadyRate stored, a back press on a new activity shows no new dialog and finishes
        // straight away.
        MainDictionaryActivity again = startMain(null);
        again.onBackPressed();
        assertSame(rate, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeAndSettingsRowsSendRateShareAndFeedbackIntents() throws Exception {
        MainDictionaryActivity main = startMain(null);
        // Home rows and the settings screen send the same share chooser and market intents; rating
        // from the home row also stores alreadyRate.
        homeRow(main, R.string.share_to_your_friend).performClick();
        assertChooserOfShare(shadowOf(main).getNextStartedActivity());
        homeRow(main, R.string.rate_if_u_like).performClick();
        assertMarket(shadowOf(main).getNextStartedActivity());
        assertTrue(prefs.getBoolean("alreadyRate", false));

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_rate).performClick();
        assertMarket(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.layout_share).performClick();
        assertChooserOfShare(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.layout_feedback).performClick();
        // Feedback also goes through a chooser; its wrapped ACTION_SEND carries the feedback
        // address as the first recipient and the feedback subject.
        Intent feedback = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertEquals(app.getString(R.string.feedback_email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.feedback_email_subject), feedback.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void invalidBannerRequestIsRetriedNotReported() {
        // A standalone provider whose callback only records the last error message in a one-slot
        // array.
        AdmobBannerProvider provider = new AdmobBannerProvider();
        String[] error = new String[1];
        provider.setCallback(new AdCallback() {
            @Override
            public void onAdError(String errorMsg) {
                error[0] = errorMsg;
            }

            @Override
            public void onAdLoaded() {
            }
        });
        provider.loadAd(app);

        // An invalid-request failure must not reach onAdError, so the slot stays null.
        AdmobBannerProvider.getAdView(provider).getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);

        assertNull(error[0]);
    }
}

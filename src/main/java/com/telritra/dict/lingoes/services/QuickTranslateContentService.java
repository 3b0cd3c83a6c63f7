/*
 * Shows a floating search panel in its own window and fills a pager with definitions. Lookups go
 * through LingoesDatabase, which reports results through the SearchResultListener callbacks that
 * this service registers in onCreate and removes in onDestroy. The panel is added to and removed
 * from the WindowManager on demand, tracked by isShowing. Once clipboard watching has started,
 * closing the panel keeps the service alive; without it, closing the panel stops the service.
 */
package com.telritra.dict.lingoes.services;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.database.LingoesDatabase;
import com.telritra.dict.lingoes.lifecycle.SearchResultListener;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.ui.adapter.DefinitionPagerAdapter;
import com.telritra.dict.lingoes.ui.custom.QuickTranslateLayout;
import com.telritra.dict.lingoes.utils.Analytics;

import java.util.List;

/**
 * Floating quick-translate panel: a search box over the definitions of the looked-up word. Started
 * plain it translates whatever is copied to the clipboard; with "show_layout" it shows the panel.
 */
public class QuickTranslateContentService extends Service implements SearchResultListener {
    private SharedPreferences prefs;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private QuickTranslateLayout layout;
    private EditText edtLookup;
    private ViewPager pager;
    private ClipboardManager clipboardManager;
    /**
     * True while the panel is attached to the window manager; prevents adding or removing it
     * twice.
     */
    private boolean isShowing;
    /**
     * Set once a plain start registers the clipboard listener; decides whether hiding the panel
     * also stops the service.
     */
    private boolean isWatchingClipboard;
    /**
     * Stays true from the first start from the floating icon until the panel closes.
     */
    private boolean fromFloatingIcon;

    /**
     * The intent opens the panel and looks up the given text; it does not turn on clipboard
     * watching.
     */
    public static Intent newIntent(Context context, String text) {
        return new Intent(context, QuickTranslateContentService.class)
                .setAction("show_layout")
                .putExtra("extra_text", text);
    }

    /**
     * Only the text of the first clip item is used; a clip with no items or no text is ignored,
     * and each accepted change opens the panel.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
            lookUpWord(clip.getItemAt(0).getText().toString().trim(), true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("tl_app", MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Inflated without a parent because the view is attached directly to the window manager
        // later.
        layout = (QuickTranslateLayout) LayoutInflater.from(this).inflate(R.layout.layout_quick_translate, null);
        edtLookup = layout.findViewById(R.id.edt_quick_lookup);
        pager = layout.findViewById(R.id.pager_quick_definition);
        // System keys and the close button both hide the panel through the same method.
        layout.setOnSystemKeyPressListener(this::hideLayout);
        layout.findViewById(R.id.btn_quick_close).setOnClickListener(v -> hideLayout());
        // Only the search IME action triggers a lookup, which leaves the panel as it is; other
        // actions return false and keep the default handling.
        edtLookup.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                lookUpWord(edtLookup.getText().toString().trim(), false);
                return true;
            }
            return false;
        });

        // Uses the overlay window type on Android O and later, and the older system alert type
        // before that.
        int type = Analytics.supportsOverlay() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Size and position come from saved preferences. By default the panel is full width and
        // half the screen height, e.g. 960 pixels on a display 1920 pixels tall, and not touch
        // modal, so touches outside it pass to the windows behind.
        layoutParams = new WindowManager.LayoutParams(
                prefs.getInt(Constants.PREF_QUICK_LAYOUT_WIDTH, WindowManager.LayoutParams.MATCH_PARENT),
                prefs.getInt(Constants.PREF_QUICK_LAYOUT_HEIGHT, getResources().getDisplayMetrics().heightPixels / 2),
                type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // Left and top gravity make x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = prefs.getInt(Constants.PREF_QUICK_LAYOUT_X, 0);
        layoutParams.y = prefs.getInt(Constants.PREF_QUICK_LAYOUT_Y, 0);

        // This registration is paired with removeListener in onDestroy.
        LingoesDatabase.getInstance(this).addListener(this);
    }

    /**
     * Looks the word up and puts it in the search box; showLayout also opens the panel.
     */
    public void lookUpWord(String word, boolean showLayout) {
        // Null or empty text does nothing, leaving the panel and search box as they were.
        if (word == null || word.isEmpty()) {
            return;
        }
        edtLookup.setText(word);
        if (showLayout) {
            showLayout();
        }
        // Results arrive later through onWordsFound.
        LingoesDatabase.getInstance(this).lookupDefinitionsAsync(word);
    }

    private void showLayout() {
        if (!isShowing) {
            windowManager.addView(layout, layoutParams);
            isShowing = true;
        }
    }

    /**
     * A panel opened from the floating icon brings the icon back when it closes.
     */
    private void hideLayout() {
        if (isShowing) {
            windowManager.removeView(layout);
            isShowing = false;
        }
        if (fromFloatingIcon) {
            fromFloatingIcon = false;
            startService(new Intent(this, QuickTranslateService.class));
        }
        // Without clipboard watching there is nothing left for the service to do, so it stops
        // itself.
        if (!isWatchingClipboard) {
            stopSelf();
        }
    }

    @Override
    public void onWordsFound(List<WordDefinition> words) {
        // A new adapter is built for each result set and given this service so its pages can call
        // back into it.
        DefinitionPagerAdapter adapter = new DefinitionPagerAdapter(this, words);
        adapter.setQuickTranslateService(this);
        pager.setAdapter(adapter);
    }

    /**
     * Suggestions and empty results are ignored, so the previous pages stay visible.
     */
    @Override
    public void onSuggestionsLoaded(List<String> suggestions, boolean reset) {
    }

    @Override
    public void onNoResults() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "show_layout".equals(intent.getAction())) {
            // The OR keeps the flag set when an earlier start came from the icon.
            fromFloatingIcon |= intent.getBooleanExtra("from_floating_icon", false);
            String text = intent.getStringExtra("extra_text");
            // Without text the panel just opens with its previous contents.
            if (text != null) {
                lookUpWord(text.trim(), true);
            } else {
                showLayout();
            }
        } else if (!isWatchingClipboard) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
            isWatchingClipboard = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The window is removed only while attached, since WindowManager rejects removing a view
        // it does not hold.
        if (isShowing) {
            windowManager.removeView(layout);
        }
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        LingoesDatabase.getInstance(this).removeListener(this);
        super.onDestroy();
    }
}

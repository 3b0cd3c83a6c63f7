/*
 * Hosts one ad inside a ConstraintLayout and manages its life cycle. The constructor picks a
 * source from AppConfig and the XML attributes, then each load creates a new AdProvider, registers
 * this view as its callback and starts a request. A success replaces the children with the
 * provider's view and shows the container. A Facebook failure switches to AdMob for the rest of
 * this view's life, and an AdMob failure schedules another load after 40 seconds. Focus changes
 * cancel pending reloads and, on regaining focus, schedule a fresh one.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.data.AppConfig;

public final class FbAdsView extends ConstraintLayout implements AdCallback {

    public static final Companion Companion = new Companion(null);
    /**
     * Size code handed to AdmobBannerProvider; it stays 0 when not set in XML.
     */
    private int adSize;
    private String adUnitId;
    /**
     * 1 selects the Facebook provider, and any other value selects AdMob.
     */
    private int adType;
    private AdProvider adProvider;
    /**
     * Used by both error retries and focus refreshes, so removeCallbacks cancels either kind of
     * pending reload.
     */
    private final Runnable reloadRunnable = new Runnable() {

        @Override
        public final void run() {
            reload(FbAdsView.this);
        }
    };

    private void initAds() {
        // GONE until onAdLoaded, so an empty container takes no space.
        setVisibility(GONE);
        loadAdProvider();
    }

    private void loadAdProvider() {
        // Detaching the old provider first stops its in-flight results from reaching this view and
        // overwriting the new provider's ad.
        AdProvider prev = adProvider;
        if (prev != null) {
            prev.setCallback(null);
        }
        // A new provider per load; with AdMob this also means a new AdView, while the displayed
        // child stays until the next onAdLoaded replaces it.
        adProvider = adType == 1 ? new FacebookNativeAdProvider() : new AdmobBannerProvider(adSize, adUnitId);
        AdProvider newProvider = adProvider;
        if (newProvider != null) {
            newProvider.setCallback(this);
        }

        AdProvider provider = adProvider;
        if (provider != null) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            provider.loadAd(context);
        }
    }

    @Override
    public void onAdLoaded() {
        // Clears earlier ad views so only one ad is shown at a time.
        setVisibility(VISIBLE);
        this.removeAllViews();
        // Full width between the parent's start and end edges, with the height taken from the ad
        // view.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;

        AdProvider provider = adProvider;
        View view = null;
        if (provider != null) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            view = provider.createView(context, this);
        }

        addView(view, params);
    }

    @Override
    public void onAdError(String errorMsg) {
        Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
        Log.e("Lingoes", "Load ad error: " + errorMsg);

        AdProvider provider = adProvider;
        // Decides by the current provider's type. Example: Facebook fails, adType becomes 2 and
        // AdMob loads at once; if that request also fails, a reload is posted 40000 ms later and
        // stays on AdMob.
        if (provider instanceof FacebookNativeAdProvider) {
            // Fall back to AdMob when the Facebook ad fails
            adType = 2;
            loadAdProvider();
        } else {
            postDelayed(reloadRunnable, 40000L);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Removing first drops any pending reload, whether from an error or an earlier focus gain,
        // so losing focus leaves none queued.
        removeCallbacks(reloadRunnable);
        if (hasWindowFocus) {
            postDelayed(reloadRunnable, 40000L);
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Static entry point the runnable uses to start a new provider load on the given view.
     */
    public static final void reload(FbAdsView view) {
        view.loadAdProvider();
    }

    public FbAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes below override this default. An unset size stays 0, which
        // AdmobBannerProvider turns into SMART_BANNER.
        adType = AppConfig.isFbAdEnable() ? 1 : 2;
        if (attrs != null) {
            if (context != null) {
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FbAdsView);
                if (array != null) {
                    if (array.hasValue(R.styleable.FbAdsView_ads_view_size)) {
                        adSize = array.getInt(R.styleable.FbAdsView_ads_view_size, 0);
                    }

                    if (array.hasValue(R.styleable.FbAdsView_ads_unit_id)) {
                        adUnitId = array.getString(R.styleable.FbAdsView_ads_unit_id);
                    }

                    if (array.hasValue(R.styleable.FbAdsView_ads_type)) {
                        // An explicit ads_type overrides the AppConfig choice made above.
                        adType = array.getInt(R.styleable.FbAdsView_ads_type, 1);
                    }

                    // Recycled once read, as a TypedArray is a pooled resource.
                    array.recycle();
                }
            }
        }

        // Loading starts in the constructor, so the view requests an ad as soon as it is created,
        // before it is attached to a window.
        initAds();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

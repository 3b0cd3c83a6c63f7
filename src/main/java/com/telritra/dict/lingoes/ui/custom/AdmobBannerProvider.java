/*
 * Wraps a Google Mobile Ads banner behind AdProvider. The constructor maps an integer size code to
 * an AdSize and picks a unit id. loadAd builds a fresh AdView whose listener retries some failures
 * and passes results to the callback. createView returns that same AdView, so loadAd must run
 * first. The callback field is read at each event, so replacing or clearing it later redirects or
 * drops results from a request already in flight.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdmobBannerProvider implements AdProvider {

    private final AdSize adSize;
    private final String adUnitId;
    /**
     * Replaced by each loadAd call and null until the first one.
     */
    private AdView adView;
    private AdCallback callback;

    @Override
    public View createView(Context context, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Returns the AdView made by the latest loadAd without inflating anything; if loadAd never
        // ran, the field is null and throwNpe throws.
        AdView view = adView;
        if (view == null) {
            Intrinsics.throwNpe();
        }

        return view;
    }

    public AdCallback getCallback() {
        return this.callback;
    }

    @Override
    public void loadAd(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Each call builds a new AdView with the size and unit id fixed at construction, and the
        // previous view is simply replaced in the field.
        AdView newView = new AdView(context);
        newView.setAdSize(adSize);
        newView.setAdUnitId(adUnitId);
        newView.setAdListener(new AdListener() {

            // Counts retries for this one request only; a later loadAd gets a new listener that
            // starts at zero.
            private int retryCount;

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Error code 1 is retried up to 5 times; the fixed unit id is set only on a view
                // that has none, as an AdView takes its unit id once. The sixth such error, or any
                // other code, is reported to the callback.
                if (errorCode == 1 && retryCount < 5) {
                    ++retryCount;
                    // The retry goes to whatever view the field holds now, which after a later
                    // loadAd is the newer view rather than the one that failed.
                    AdView view = getAdView(AdmobBannerProvider.this);
                    if (view != null && view.getAdUnitId() == null) {
                        view.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
                    }

                    view = getAdView(AdmobBannerProvider.this);
                    if (view != null) {
                        view.loadAd((new AdRequest.Builder()).build());
                    }
                } else {
                    super.onAdFailedToLoad(errorCode);
                    AdCallback adCallback = AdmobBannerProvider.this.getCallback();
                    if (adCallback != null) {
                        adCallback.onAdError("Admob Error " + errorCode);
                    }

                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdCallback adCallback = AdmobBannerProvider.this.getCallback();
                if (adCallback != null) {
                    adCallback.onAdLoaded();
                }
            }
        });
        adView = newView;
        AdView view = adView;
        if (view != null) {
            view.loadAd((new AdRequest.Builder()).build());
        }

    }

    /**
     * Static accessor the anonymous listener uses to read its outer provider's current adView.
     */
    public static final AdView getAdView(AdmobBannerProvider adProvider) {
        return adProvider.adView;
    }

    @Override
    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    /**
     * Codes 1, 2 and 3 select BANNER, FULL_BANNER and LARGE_BANNER, and any other value, such as 0
     * or 7, selects SMART_BANNER; a null unitId falls back to the fixed default id.
     */
    public AdmobBannerProvider(int sizeCode, String unitId) {
        AdSize size;
        String sizeName;
        switch (sizeCode) {
            case 1:
                size = AdSize.BANNER;
                sizeName = "AdSize.BANNER";
                break;
            case 2:
                size = AdSize.FULL_BANNER;
                sizeName = "AdSize.FULL_BANNER";
                break;
            case 3:
                size = AdSize.LARGE_BANNER;
                sizeName = "AdSize.LARGE_BANNER";
                break;
            default:
                size = AdSize.SMART_BANNER;
                sizeName = "AdSize.SMART_BANNER";
                break;
        }

        Intrinsics.checkNotNullExpressionValue(size, sizeName);
        adSize = size;
        adUnitId = unitId != null ? unitId : "YOUR_ADMOB_AD_UNIT_ID";
    }

    /**
     * Bit 1 of mask swaps size for 0 and bit 2 swaps unitId for null; the marker argument is
     * ignored.
     */
    public AdmobBannerProvider(int size, String unitId, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : size, (mask & 2) != 0 ? null : unitId);
    }

    /**
     * Passes mask 3, so both defaults apply: size 0 gives SMART_BANNER and the null unit id gives
     * the fixed default.
     */
    public AdmobBannerProvider() {
        this(0, null, 3, null);
    }

}

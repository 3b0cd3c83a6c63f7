/*
 * Supplies a Facebook native ad through AdProvider, keeping one NativeAd and its request time in
 * static fields shared by every instance. loadAd either answers at once from that shared ad, when
 * the last request was under a minute ago, or starts a new request whose listener reports to the
 * callback of the instance that made it. createView inflates the ad layout and fills and registers
 * it only when the shared ad has finished loading; otherwise it returns the layout unfilled.
 * FbAdsView calls createView from onAdLoaded, after a load has succeeded.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.telritra.dict.lingoes.R;

public final class FacebookNativeAdProvider implements AdProvider {

    public static final Companion Companion = new Companion(null);
    /**
     * Shared across instances and replaced only when a new request starts; createView reads
     * whatever ad is here at call time.
     */
    private static NativeAd nativeAd;
    /**
     * Set when a request starts, not when it succeeds, so a failed request still blocks new ones
     * for the following minute.
     */
    private static long lastLoadTime;
    private AdCallback callback;

    @Override
    public View createView(Context context, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated fresh on every call with attachToRoot false, so the caller adds it to the
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fb_ads_full, parent, false);
        NativeAd ad = nativeAd;
        // A missing or unfinished ad leaves the layout's text and button as inflated.
        if (ad != null && ad.isAdLoaded()) {
            Intrinsics.checkNotNullExpressionValue(view, "view");
            TextView textView = (TextView) view.findViewById(R.id.fb_ad_social_context);

            Intrinsics.checkNotNullExpressionValue(textView, "view.fb_ad_social_context");
            textView.setText(ad.getAdvertiserName());
            textView = (TextView) view.findViewById(R.id.fb_ad_body);
            Intrinsics.checkNotNullExpressionValue(textView, "view.fb_ad_body");
            textView.setText(ad.getAdBodyText());
            Button callToActionButton = (Button) view.findViewById(R.id.fb_ad_call_to_action);
            Intrinsics.checkNotNullExpressionValue(callToActionButton, "view.fb_ad_call_to_action");
            // The call-to-action button is hidden when the ad gives no call-to-action text.
            int visibility = ad.getAdCallToAction() != null ? View.VISIBLE : View.GONE;
            callToActionButton.setVisibility(visibility);
            callToActionButton = (Button) view.findViewById(R.id.fb_ad_call_to_action);
            Intrinsics.checkNotNullExpressionValue(callToActionButton, "view.fb_ad_call_to_action");
            callToActionButton.setText(ad.getAdCallToAction());
            // Registers the whole layout plus its advertiser, body and button views as clickable,
            // with the media view as the ad's media target.
            ad.registerViewForInteraction(view,
                    (MediaView) view.findViewById(R.id.fb_ad_media_view),
                    CollectionsKt.listOf(new View[]{view,
                            (TextView) view.findViewById(R.id.fb_ad_social_context),
                            (TextView) view.findViewById(R.id.fb_ad_body),
                            (Button) view.findViewById(R.id.fb_ad_call_to_action)}));
        }

        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }

    public AdCallback getCallback() {
        return this.callback;
    }

    @Override
    public void loadAd(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Reuse the shared ad for a minute instead of requesting a new one
        if (System.currentTimeMillis() - lastLoadTime < 60000L) {
            // Within the window no request is made: a finished shared ad yields onAdLoaded right
            // away, while one still loading or failed yields an error. Example: a request at t=0 s
            // still pending when another instance loads at t=30 s makes that instance report "Fb
            // ad load fail".
            NativeAd cached = nativeAd;
            if (cached != null && cached.isAdLoaded()) {
                AdCallback adCallback = getCallback();
                if (adCallback != null) {
                    adCallback.onAdLoaded();
                }
                return;
            }
            AdCallback adCallback = getCallback();
            if (adCallback != null) {
                adCallback.onAdError("Fb ad load fail");
            }
            return;
        }
        // The timestamp is recorded before the request, so instances that load during the next
        // 60000 ms reuse this ad instead of starting their own.
        lastLoadTime = System.currentTimeMillis();
        // The application context is passed because the ad sits in a static field that outlives
        // any single screen.
        nativeAd = new NativeAd(context.getApplicationContext(), "YOUR_FB_PLACEMENT_ID");
        NativeAd ad = nativeAd;
        if (ad != null) {
            // This listener reports only to this instance's callback; other instances that later
            // reuse the ad get just the immediate answer from the cached branch.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    AdCallback adCallback = FacebookNativeAdProvider.this.getCallback();
                    if (adCallback != null) {
                        adCallback.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    AdCallback adCallback = FacebookNativeAdProvider.this.getCallback();
                    if (adCallback != null) {
                        // A null AdError makes the message end in "null".
                        adCallback.onAdError("Fb load ad error: " + (error != null ? error.getErrorMessage() : null));
                    }
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
        }

        NativeAd loadingAd = nativeAd;
        if (loadingAd != null) {
            loadingAd.loadAd();
        }
    }

    @Override
    public void setCallback(AdCallback adCallback) {
        this.callback = adCallback;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}

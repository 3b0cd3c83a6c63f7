/*
 * Contract for an ad source: loadAd requests an ad, reports through the callback, then createView
 * supplies its view.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface AdProvider {
    View createView(Context context, ViewGroup parent);

    void loadAd(Context context);

    void setCallback(AdCallback callback);
}

/*
 * WebView whose every constructor passes the context through WebViewContextFix.fixContext before
 * reaching WebView. The shorter constructors chain through the mask constructor, where bits 2, 4
 * and 8 replace attrs, defStyleAttr and defStyleRes with null, 0 and 0. For example, mask 14 from
 * the one-argument form defaults all three.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class LollipopFixedWebView extends WebView {
    public LollipopFixedWebView(Context context) {
        this(context, null, 0, 0, 14, null);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0, 12, null);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0, 8, null);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(WebViewContextFix.fixContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? 0 : defStyleRes);
    }
}

package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public final class WebViewContextFix {

    /** Android 5.0-5.1 WebView crashes on an AppCompat context; it gets a plain configuration context there. */
    public static Context fixContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}

/*
 * Converts dp to pixels by the screen density, e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.telritra.dict.lingoes.utils;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

/*
 * Reports the result of an ad load: an error message or success.
 */
package com.telritra.dict.lingoes.ui.custom;

public interface AdCallback {
    void onAdError(String errorMsg);
    void onAdLoaded();

}

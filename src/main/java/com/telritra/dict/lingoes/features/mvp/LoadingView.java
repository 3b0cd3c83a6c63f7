/*
 * Contract for screens that can dismiss a loading indicator; BaseLoadingActivity implements it.
 */
package com.telritra.dict.lingoes.features.mvp;

public interface LoadingView {

    public void hideLoading();
}

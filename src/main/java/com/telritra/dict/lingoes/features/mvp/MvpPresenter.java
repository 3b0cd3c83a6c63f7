package com.telritra.dict.lingoes.features.mvp;

/**
 * Interface representing a presenter
 */
public interface MvpPresenter<M, V> {
    /**
     * Called once the view exists; pair each call with detachView.
     */
    void attachView(V view);

    void detachView();
}

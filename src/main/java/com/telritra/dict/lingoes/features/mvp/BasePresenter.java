/*
 * Keeps the view in a WeakReference so the presenter does not keep a destroyed view alive. It
 * calls onReady whenever attachView or setModel leaves both a view and a model present. setModel
 * calls onModelChanging first, and after detachView getView returns null.
 */
package com.telritra.dict.lingoes.features.mvp;

import java.lang.ref.WeakReference;

/**
 * Abstract implementation for a base presenter
 */
public abstract class BasePresenter<M, V> implements MvpPresenter<M, V> {
    private WeakReference<V> viewRef;

    protected M model;

    @Override
    public void detachView() {
        this.viewRef = null;
    }

    @Override
    public void attachView(V view) {
        this.viewRef = new WeakReference<V>(view);
        if (isReady()) {
            onReady();
        }
    }

    public void setModel(M model) {
        onModelChanging();
        this.model = model;
        if (isReady()) {
            onReady();
        }
    }

    protected V getView() {
        return this.viewRef == null ? null : viewRef.get();
    }

    protected abstract void onReady();

    protected boolean isReady() {
        return getView() != null && model != null;
    }

    protected void onModelChanging() {
    }

}

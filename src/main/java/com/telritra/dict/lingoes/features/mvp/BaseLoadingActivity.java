/*
 * Creates the LoadingDialog on first use and reuses it. showLoading shows it only when hidden, and
 * hideLoading dismisses it only when showing, so repeated or unmatched calls do nothing extra.
 */
package com.telritra.dict.lingoes.features.mvp;

import androidx.appcompat.app.AppCompatActivity;

import com.telritra.dict.lingoes.ui.dialog.LoadingDialog;

/**
 * Base activity that shows and hides a loading dialog, for the other activities to inherit.
 */
public abstract class BaseLoadingActivity extends AppCompatActivity implements LoadingView {

    private LoadingDialog loadingDialog;

    /**
     * Both methods synchronize on this object, and subclasses can use it too.
     */
    protected Object lock = new Object();

    public void showLoading() {
        synchronized (lock) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        synchronized (lock) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}

/*
 * FrameLayout that tells a listener about Back key events while still passing every event on
 * through the normal dispatch.
 */
package com.telritra.dict.lingoes.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Layout that forwards Back key presses to a listener
 */
public class QuickTranslateLayout extends FrameLayout {

    /**
     * Callback interface that will receive the keyevent from system
     */
    public interface OnSystemKeyPressListener {
        void onSystemKeyPressed();
    }

    private OnSystemKeyPressListener keyListener;

    /**
     * Starts at -1, so the first Back event always passes the 200 ms check.
     */
    private long lastBackPressTime = -1L;

    public QuickTranslateLayout(Context context) {
        super(context);
    }

    public QuickTranslateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The event action is not checked, so key-down and key-up each count; the listener only
        // observes, and the event is never consumed here.
        if (keyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Ignore repeated Back events within 200 ms
            if (System.currentTimeMillis() - lastBackPressTime > 200L) {
                keyListener.onSystemKeyPressed();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnSystemKeyPressListener(OnSystemKeyPressListener keyListener) {
        this.keyListener = keyListener;
    }
}

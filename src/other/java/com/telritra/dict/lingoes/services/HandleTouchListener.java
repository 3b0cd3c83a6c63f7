/*
 * Forwards every touch on the view it is attached to, together with the held service, to
 * QuickTranslateService.handleTouch and returns that result as the consumed flag.
 */
package com.telritra.dict.lingoes.services;

import android.view.MotionEvent;
import android.view.View;

public final class HandleTouchListener
implements View.OnTouchListener {

    private final QuickTranslateService service;

    public HandleTouchListener(QuickTranslateService service) {
        this.service = service;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return QuickTranslateService.handleTouch(this.service, v, event);
    }
}

/*
 * Relays each ValueAnimator update frame, with the held service, to the static
 * QuickTranslateService.moveToSnapPos, so one animator can drive that method.
 */
package com.telritra.dict.lingoes.services;

import android.animation.ValueAnimator;

public final class MoveToSnapPosListener
implements ValueAnimator.AnimatorUpdateListener {

    private final QuickTranslateService service;

    public MoveToSnapPosListener(QuickTranslateService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        QuickTranslateService.moveToSnapPos(this.service, it);
    }
}

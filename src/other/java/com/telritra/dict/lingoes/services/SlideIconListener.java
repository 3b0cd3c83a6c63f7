/*
 * Relays each ValueAnimator update frame, with the held service, to the static
 * QuickTranslateService.slideIcon.
 */
package com.telritra.dict.lingoes.services;

import android.animation.ValueAnimator;

public final class SlideIconListener
implements ValueAnimator.AnimatorUpdateListener {

    private final QuickTranslateService service;

    public SlideIconListener(QuickTranslateService service) {
        this.service = service;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator it) {
        QuickTranslateService.slideIcon(this.service, it);
    }
}

/*
 * Zero-argument Kotlin function used as the Lazy initializer for the voice package screen's
 * presenter. Each invoke builds a new repository from the application instance and a new
 * VoicePackageListPresenter around it, so the activity's Lazy creates one presenter per activity
 * instance.
 */
package com.telritra.dict.lingoes.features.voices;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.telritra.dict.lingoes.LingoesApplication;
import com.telritra.dict.lingoes.data.repository.VoicePackageRepository;

final class VoicePackagePresenterFactory extends Lambda implements Function0 {
    public static final VoicePackagePresenterFactory INSTANCE = new VoicePackagePresenterFactory();

    VoicePackagePresenterFactory() {
        // Declares an arity of zero to the Kotlin Lambda base.
        super(0);
    }

    public final VoicePackageListPresenter createPresenter() {
        VoicePackageRepository repository = new VoicePackageRepository(LingoesApplication.getInstance());
        return new VoicePackageListPresenter(repository);
    }

    @Override
    public Object invoke() {
        return this.createPresenter();
    }
}

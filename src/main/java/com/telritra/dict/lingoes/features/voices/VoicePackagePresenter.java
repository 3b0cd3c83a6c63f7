/*
 * Presenter contract for the voice package screen, adding a row click handler to the base
 * presenter methods.
 */
package com.telritra.dict.lingoes.features.voices;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.features.mvp.MvpPresenter;

public interface VoicePackagePresenter<M, V>
        extends MvpPresenter<M, V> {
    public void onItemClicked(VoicePackageEntity voicePackage);
}

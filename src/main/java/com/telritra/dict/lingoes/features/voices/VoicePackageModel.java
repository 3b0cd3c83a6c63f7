/*
 * Holds the presenter's package list, which starts empty; no setter exists, so it changes only
 * through the returned list.
 */
package com.telritra.dict.lingoes.features.voices;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;

import java.util.ArrayList;
import java.util.List;

public final class VoicePackageModel {
    private List<VoicePackageEntity> packages = new ArrayList<>();

    public final List<VoicePackageEntity> getPackages() {
        return this.packages;
    }
}

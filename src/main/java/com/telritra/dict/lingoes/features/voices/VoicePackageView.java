/*
 * Calls the voice package presenter makes on its screen: showing the fetched list, hiding loading
 * through LoadingView, and one action per clicked package, chosen from that package's state.
 */
package com.telritra.dict.lingoes.features.voices;

import com.telritra.dict.lingoes.data.entities.VoicePackageEntity;
import com.telritra.dict.lingoes.features.mvp.LoadingView;

import java.util.List;

public interface VoicePackageView extends LoadingView {

    public void startDownload(VoicePackageEntity voicePackage);

    public void showVoicePackages(List<VoicePackageEntity> voicePackages);

    public void confirmUninstall(VoicePackageEntity voicePackage);

    public void confirmCancelDownload(VoicePackageEntity voicePackage);

    public void confirmCancelUnzip(VoicePackageEntity voicePackage);

    public void showUninstallWarning(VoicePackageEntity voicePackage);
}

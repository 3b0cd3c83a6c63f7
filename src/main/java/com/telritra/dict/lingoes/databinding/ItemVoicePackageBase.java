/*
 * Keeps public, final references to one voice-package row's views: the install-or-delete button,
 * its frame, the download progress bar and four text views. They are set once by the subclass
 * constructor and never reassigned.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemVoicePackageBase extends ViewDataBinding {

    public final ImageButton btnInstallOrDeleteVoice;
    public final FrameLayout flInstallVoice;
    public final ProgressBar pbDownload;
    public final TextView tvPackageSize;
    public final TextView tvVoiceLanguage;
    public final TextView tvVoiceName;
    public final TextView tvWordsOfPackage;

    protected ItemVoicePackageBase(Object dataBindingComponent, View root, int localFieldCount
        , ImageButton btnInstallOrDeleteVoice
        , FrameLayout flInstallVoice
        , ProgressBar pbDownload
        , TextView tvPackageSize
        , TextView tvVoiceLanguage
        , TextView tvVoiceName
        , TextView tvWordsOfPackage
    ) {
        super(dataBindingComponent, root, localFieldCount);
        // Each parameter goes to the field of the same name, so the subclass's argument order
        // alone decides which view lands where.
        this.btnInstallOrDeleteVoice = btnInstallOrDeleteVoice;
        this.flInstallVoice = flInstallVoice;
        this.pbDownload = pbDownload;
        this.tvPackageSize = tvPackageSize;
        this.tvVoiceLanguage = tvVoiceLanguage;
        this.tvVoiceName = tvVoiceName;
        this.tvWordsOfPackage = tvWordsOfPackage;
    }

}

/*
 * Base binding class for the dictionary detail screen that exposes its views under shorter field
 * names. The constructor receives the inflated views in a fixed order and keeps the download
 * button and ten text views as final fields for the activity to read.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Public view references for activity_lingoes_dict_detail that LingoesDictDetailActivity reads.
 */
public abstract class ActivityLingoesDictDetailBase extends ViewDataBinding {

    public final ImageButton downloadIcon;
    public final TextView authorView;
    public final TextView descriptionView;
    public final TextView gradeView;
    public final TextView languageView;
    public final TextView titleView;
    public final TextView onlineView;
    public final TextView sizeView;
    public final TextView totalWordsView;
    public final TextView versionView;
    public final TextView nameView;

    /**
     * Arguments must arrive in the listed order; btnBack, flInstallVoice, layoutDictTopbar and
     * pbDownload are accepted but not stored as fields of this class.
     */
    protected ActivityLingoesDictDetailBase(Object dataBindingComponent, View root, int localFieldCount
        , ImageButton btnBack
        , ImageButton btnDownloadDict
        , FrameLayout flInstallVoice
        , LinearLayout layoutDictTopbar
        , ProgressBar pbDownload
        , TextView tvDictAuthor
        , TextView tvDictDescription
        , TextView tvDictGrade
        , TextView tvDictLanguage
        , TextView tvDictName
        , TextView tvDictOnline
        , TextView tvDictSize
        , TextView tvDictTotalWords
        , TextView tvDictVersion
        , TextView tvDictionaryName
    ) {
        // The component and local field count go unchanged to ViewDataBinding.
        super(dataBindingComponent, root, localFieldCount);
        this.downloadIcon = btnDownloadDict;
        this.authorView = tvDictAuthor;
        this.descriptionView = tvDictDescription;
        this.gradeView = tvDictGrade;
        this.languageView = tvDictLanguage;
        // tvDictName becomes titleView while tvDictionaryName becomes nameView, so these two
        // assignments must not be swapped.
        this.titleView = tvDictName;
        this.onlineView = tvDictOnline;
        this.sizeView = tvDictSize;
        this.totalWordsView = tvDictTotalWords;
        this.versionView = tvDictVersion;
        this.nameView = tvDictionaryName;
    }
}

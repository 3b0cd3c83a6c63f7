/*
 * Keeps public, final references to the voice manager screen's root, back button, top bar and list
 * of voice packages, exactly as the subclass passes them in. A subclass must supply every view,
 * because each final field is assigned only here.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityVoiceManagerBase extends ViewDataBinding {

    public final RelativeLayout rootLayout;
    public final ImageButton btnBack;
    public final RelativeLayout layoutTopBar;
    public final RecyclerView rcvVoicePackages;

    protected ActivityVoiceManagerBase(Object dataBindingComponent, View root, int localFieldCount
        , RelativeLayout rootLayout
        , ImageButton btnBack
        , RelativeLayout layoutTopBar
        , RecyclerView rcvVoicePackages
    ) {
        super(dataBindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.btnBack = btnBack;
        this.layoutTopBar = layoutTopBar;
        this.rcvVoicePackages = rcvVoicePackages;
    }

}

/*
 * Keeps public, final references to a full-size ad layout's body text, call-to-action button,
 * media image and social-context text. They are assigned once from the subclass constructor.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutAdmodAdsFullBase extends ViewDataBinding {

    public final TextView admobAdBody;
    public final Button admobAdCallToAction;
    public final ImageView admobAdMediaView;
    public final TextView admobAdSocialContext;

    protected LayoutAdmodAdsFullBase(Object dataBindingComponent, View root, int localFieldCount
        , TextView admobAdBody
        , Button admobAdCallToAction
        , ImageView admobAdMediaView
        , TextView admobAdSocialContext
    ) {
        super(dataBindingComponent, root, localFieldCount);
        // Same-named parameters fill same-named fields; the call-to-action is a Button and the
        // media view an ImageView.
        this.admobAdBody = admobAdBody;
        this.admobAdCallToAction = admobAdCallToAction;
        this.admobAdMediaView = admobAdMediaView;
        this.admobAdSocialContext = admobAdSocialContext;
    }

}

/*
 * Keeps public, final references to a full-size ad layout's body text, call-to-action button,
 * media view and social-context text, as passed in by a subclass. The media view type comes from
 * the Facebook ads SDK, so that library must be on the classpath.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.facebook.ads.MediaView;

public abstract class LayoutFbAdsFullBase extends ViewDataBinding {

    public final TextView fbAdBody;
    public final Button fbAdCallToAction;
    /**
     * A com.facebook.ads MediaView rather than a platform widget, so the subclass must cast its
     * slot to that type.
     */
    public final MediaView fbAdMediaView;
    public final TextView fbAdSocialContext;

    protected LayoutFbAdsFullBase(Object dataBindingComponent, View root, int localFieldCount
        , TextView fbAdBody
        , Button fbAdCallToAction
        , MediaView fbAdMediaView
        , TextView fbAdSocialContext
    ) {
        super(dataBindingComponent, root, localFieldCount);
        this.fbAdBody = fbAdBody;
        this.fbAdCallToAction = fbAdCallToAction;
        this.fbAdMediaView = fbAdMediaView;
        this.fbAdSocialContext = fbAdSocialContext;
    }

}

/*
 * Keeps public, final references to the word-of-the-day card's views: the previous and next day
 * buttons, the US and UK pronunciation buttons and texts, the image, the navigation bar, the
 * progress frame and the word, day and definition texts. The subclass supplies all twelve through
 * the constructor.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ItemWordOfDayBase extends ViewDataBinding {

    public final ImageButton btnBackDay;
    public final ImageButton btnNextDay;
    public final ImageButton btnUkPronunciation;
    public final ImageButton btnUsPronunciation;
    public final FrameLayout flWordOfDayProgress;
    public final ImageView imgWordOfDay;
    public final RelativeLayout rlNavigation;
    public final TextView tvCurrentDay;
    public final TextView tvUkPronunciation;
    public final TextView tvUsPronunciation;
    public final TextView tvWordDefinition;
    public final TextView tvWordOfDay;

    protected ItemWordOfDayBase(Object dataBindingComponent, View root, int localFieldCount
        , ImageButton btnBackDay
        , ImageButton btnNextDay
        , ImageButton btnUkPronunciation
        , ImageButton btnUsPronunciation
        , FrameLayout flWordOfDayProgress
        , ImageView imgWordOfDay
        , RelativeLayout rlNavigation
        , TextView tvCurrentDay
        , TextView tvUkPronunciation
        , TextView tvUsPronunciation
        , TextView tvWordDefinition
        , TextView tvWordOfDay
    ) {
        super(dataBindingComponent, root, localFieldCount);
        // Each parameter is stored in the field of the same name. The order runs buttons, frame,
        // image, navigation layout, then text views, and the subclass must pass its slots in that
        // order.
        this.btnBackDay = btnBackDay;
        this.btnNextDay = btnNextDay;
        this.btnUkPronunciation = btnUkPronunciation;
        this.btnUsPronunciation = btnUsPronunciation;
        this.flWordOfDayProgress = flWordOfDayProgress;
        this.imgWordOfDay = imgWordOfDay;
        this.rlNavigation = rlNavigation;
        this.tvCurrentDay = tvCurrentDay;
        this.tvUkPronunciation = tvUkPronunciation;
        this.tvUsPronunciation = tvUsPronunciation;
        this.tvWordDefinition = tvWordDefinition;
        this.tvWordOfDay = tvWordOfDay;
    }

}

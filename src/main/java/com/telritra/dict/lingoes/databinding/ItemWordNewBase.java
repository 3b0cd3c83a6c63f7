/*
 * Keeps public, final references to a word row's views: the selection and type icons, the root
 * ConstraintLayout, the word text and a divider. The divider is a plain View, so the subclass may
 * pass any view type there.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ItemWordNewBase extends ViewDataBinding {

    public final ImageView imgWordSelected;
    public final ImageView imgWordType;
    public final ConstraintLayout rootLayout;
    public final TextView tvWord;
    public final View viewDivide;

    protected ItemWordNewBase(Object dataBindingComponent, View root, int localFieldCount
        , ImageView imgWordSelected
        , ImageView imgWordType
        , ConstraintLayout rootLayout
        , TextView tvWord
        , View viewDivide
    ) {
        super(dataBindingComponent, root, localFieldCount);
        this.imgWordSelected = imgWordSelected;
        this.imgWordType = imgWordType;
        this.rootLayout = rootLayout;
        this.tvWord = tvWord;
        // The parameters map one to one onto same-named fields.
        this.viewDivide = viewDivide;
    }

}

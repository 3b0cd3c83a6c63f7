/*
 * Holds public, final references to the main dictionary screen's views: the back, favorite,
 * pronounce and test buttons, the word input, the containers and the word list. Subclasses pass
 * the views in already cast, and the fields never change after construction.
 */
package com.telritra.dict.lingoes.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ActivityMainDictionaryBase extends ViewDataBinding {

    public final ImageButton btnFavorite;
    public final ImageButton btnBack;
    public final ImageButton btnPronounce;
    public final ImageButton btnTestPronunciation;
    public final RelativeLayout rootLayout;
    public final EditText edtLookup;
    public final FrameLayout flMain;
    public final LinearLayout groupInput;
    public final LinearLayout layoutContent;
    public final RecyclerView rvWords;

    protected ActivityMainDictionaryBase(Object dataBindingComponent, View root, int localFieldCount
        , ImageButton btnAddFavorite
        , ImageButton btnBack
        , ImageButton btnSpeak
        , ImageButton btnTestPronunciation
        , RelativeLayout rootLayout
        , EditText edtInputWord
        , FrameLayout flMain
        , LinearLayout groupInput
        , LinearLayout llWholeView
        , RecyclerView rcvListWords
    ) {
        super(dataBindingComponent, root, localFieldCount);
        // Some parameters are stored under other field names: btnAddFavorite goes to btnFavorite,
        // btnSpeak to btnPronounce, edtInputWord to edtLookup, llWholeView to layoutContent and
        // rcvListWords to rvWords.
        this.btnFavorite = btnAddFavorite;
        this.btnBack = btnBack;
        this.btnPronounce = btnSpeak;
        this.btnTestPronunciation = btnTestPronunciation;
        this.rootLayout = rootLayout;
        this.edtLookup = edtInputWord;
        this.flMain = flMain;
        this.groupInput = groupInput;
        this.layoutContent = llWholeView;
        this.rvWords = rcvListWords;
    }

}

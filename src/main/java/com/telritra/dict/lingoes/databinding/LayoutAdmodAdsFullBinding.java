/*
 * Binds the full-size ad layout: it collects the root ConstraintLayout and four id-mapped views
 * into a bindings array and hands the four to LayoutAdmodAdsFullBase. The root is kept privately.
 * A rebind only clears the dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class LayoutAdmodAdsFullBinding extends LayoutAdmodAdsFullBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.admob_ad_media_view, 1);
        VIEW_IDS.put(R.id.admob_ad_social_context, 2);
        VIEW_IDS.put(R.id.admob_ad_body, 3);
        VIEW_IDS.put(R.id.admob_ad_call_to_action, 4);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public LayoutAdmodAdsFullBinding(DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root plus the four admob_ad ids numbered 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, INCLUDES, VIEW_IDS));
    }
    private LayoutAdmodAdsFullBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // admob_ad_body sits at 3 and is passed first as admobAdBody; the media view at 1 is
        // passed third.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The root must be a ConstraintLayout for this cast to succeed.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock; this layout has no values to apply.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

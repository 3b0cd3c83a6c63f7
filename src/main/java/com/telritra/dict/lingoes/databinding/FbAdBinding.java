/*
 * Binds a layout whose root is a ConstraintLayout, passing its media view, social-context text,
 * body text and call-to-action button to LayoutFbAdsFullBase. It declares no binding variables:
 * setVariable accepts any id, and executeBindings only clears the dirty flags.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.ads.MediaView;
import com.telritra.dict.lingoes.R;

public class FbAdBinding extends LayoutFbAdsFullBase {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view IDs to slots in the bindings array, with slot 0 taken by the root; the
     * constructor's casts read slots 1 to 4 in this order.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.fb_ad_media_view, 1);
        sViewsWithIds.put(R.id.fb_ad_social_context, 2);
        sViewsWithIds.put(R.id.fb_ad_body, 3);
        sViewsWithIds.put(R.id.fb_ad_call_to_action, 4);
    }
    // views
    private final ConstraintLayout rootLayout;

    public FbAdBinding(DataBindingComponent bindingComponent, View view) {
        // 5 slots: the root plus the four IDs mapped above.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }
    private FbAdBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0
            , (TextView) bindings[3]
            , (Button) bindings[4]
            , (MediaView) bindings[1]
            , (TextView) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single dirty bit; any invalidation marks the whole layout for a rebind.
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    /**
     * Every variable id is reported as handled, though none is stored.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no change triggers a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

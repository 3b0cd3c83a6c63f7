/*
 * Binds one word row: it collects the root ConstraintLayout and four id-mapped views into a
 * bindings array and hands all five to ItemWordNewBase. The layout has no variables, so a rebind
 * only clears the dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class ItemWordNewBinding extends ItemWordNewBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.img_word_type, 1);
        VIEW_IDS.put(R.id.tv_word, 2);
        VIEW_IDS.put(R.id.img_word_selected, 3);
        VIEW_IDS.put(R.id.view_divide, 4);
    }

    public ItemWordNewBinding(DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root plus img_word_type, tv_word, img_word_selected and view_divide.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, INCLUDES, VIEW_IDS));
    }
    private ItemWordNewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // img_word_selected is put at 3, so bindings[3] comes first as imgWordSelected;
        // bindings[0], the root, becomes the base's rootLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[4]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // One dirty bit replaces the all-ones start value and is cleared by executeBindings.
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

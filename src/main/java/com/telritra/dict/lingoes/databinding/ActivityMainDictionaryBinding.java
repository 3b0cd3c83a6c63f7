/*
 * Binds the main dictionary layout by collecting its nine id-mapped views, plus the root, into a
 * bindings array and passing each to ActivityMainDictionaryBase at its position. With no variables
 * or observed fields, a rebind only clears the dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class ActivityMainDictionaryBinding extends ActivityMainDictionaryBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.fl_main, 1);
        VIEW_IDS.put(R.id.ll_whole_view, 2);
        VIEW_IDS.put(R.id.group_input, 3);
        VIEW_IDS.put(R.id.btn_back, 4);
        VIEW_IDS.put(R.id.edt_input_word, 5);
        VIEW_IDS.put(R.id.btn_speak, 6);
        VIEW_IDS.put(R.id.btn_add_favorite, 7);
        VIEW_IDS.put(R.id.btn_test_pronunciation, 8);
        VIEW_IDS.put(R.id.rcv_list_words, 9);
    }

    public ActivityMainDictionaryBinding(DataBindingComponent bindingComponent, View root) {
        // 10 slots are the root at slot 0 plus the nine ids numbered 1 to 9 in VIEW_IDS.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, INCLUDES, VIEW_IDS));
    }
    private ActivityMainDictionaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Trace for one view: btn_add_favorite is put at 7, bindings[7] is the first argument, and
        // the base stores it as btnFavorite. The root at bindings[0] becomes rootLayout.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.EditText) bindings[5]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            );
        // rootLayout is the base field set just above, so the tag is cleared on the root view
        // itself before setRootTag links this binding to it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // A single set bit marks the binding dirty; the scheduled rebind clears it in
            // executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The check runs under the lock so it sees any flag written by invalidateAll or
            // cleared by executeBindings.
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

/*
 * Binds the dictionary detail layout: it gathers the top bar, back and download buttons, progress
 * bar and info text views into one bindings array and hands them to the base class. The root
 * RelativeLayout is kept in a private field. The layout has no variables, so binding only clears a
 * dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class ActivityLingoesDictDetailBinding extends ActivityLingoesDictDetailBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root view, so
     * the ids take slots 1 to 15.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.layout_dict_topbar, 1);
        VIEW_IDS.put(R.id.btn_back, 2);
        VIEW_IDS.put(R.id.tv_dict_name, 3);
        VIEW_IDS.put(R.id.fl_install_voice, 4);
        VIEW_IDS.put(R.id.pb_download, 5);
        VIEW_IDS.put(R.id.btn_download_dict, 6);
        VIEW_IDS.put(R.id.tv_dictionary_name, 7);
        VIEW_IDS.put(R.id.tv_dict_description, 8);
        VIEW_IDS.put(R.id.tv_dict_version, 9);
        VIEW_IDS.put(R.id.tv_dict_language, 10);
        VIEW_IDS.put(R.id.tv_dict_author, 11);
        VIEW_IDS.put(R.id.tv_dict_grade, 12);
        VIEW_IDS.put(R.id.tv_dict_total_words, 13);
        VIEW_IDS.put(R.id.tv_dict_size, 14);
        VIEW_IDS.put(R.id.tv_dict_online, 15);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;

    public ActivityLingoesDictDetailBinding(DataBindingComponent bindingComponent, View root) {
        // The count of 16 is the root plus the 15 ids in VIEW_IDS; it must grow with any id added
        // there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, INCLUDES, VIEW_IDS));
    }
    private ActivityLingoesDictDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to its widget type and passed in base-constructor order; for example
        // btn_back is put at 2, so bindings[2] becomes the first ImageButton. A view whose type
        // changes in the layout makes its cast throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag from the root, then registers this binding on the root view
        // through setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the all-ones initial flags with a single bit, so hasPendingBindings reports
            // true until the rebind that requestRebind schedules runs executeBindings.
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
            // Reads and clears the flags under the same lock that invalidateAll writes under, so
            // no invalidation is half seen; afterwards hasPendingBindings returns false.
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

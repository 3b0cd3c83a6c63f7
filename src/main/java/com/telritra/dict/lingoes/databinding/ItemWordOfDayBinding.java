/*
 * Binds the word-of-the-day card: it collects the root FrameLayout and twelve id-mapped views into
 * a bindings array and passes the twelve to ItemWordOfDayBase. The root is kept in a private
 * field. With no variables, a rebind only clears the dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class ItemWordOfDayBinding extends ItemWordOfDayBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Slot numbers follow the views' order in VIEW_IDS, from img_word_of_day at 1 to
     * fl_word_of_day_progress at 12.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.img_word_of_day, 1);
        VIEW_IDS.put(R.id.rl_navigation, 2);
        VIEW_IDS.put(R.id.btn_back_day, 3);
        VIEW_IDS.put(R.id.btn_next_day, 4);
        VIEW_IDS.put(R.id.tv_current_day, 5);
        VIEW_IDS.put(R.id.tv_word_of_day, 6);
        VIEW_IDS.put(R.id.tv_us_pronunciation, 7);
        VIEW_IDS.put(R.id.btn_us_pronunciation, 8);
        VIEW_IDS.put(R.id.tv_uk_pronunciation, 9);
        VIEW_IDS.put(R.id.btn_uk_pronunciation, 10);
        VIEW_IDS.put(R.id.tv_word_definition, 11);
        VIEW_IDS.put(R.id.fl_word_of_day_progress, 12);
    }
    // views
    private final android.widget.FrameLayout rootLayout;

    public ItemWordOfDayBinding(DataBindingComponent bindingComponent, View root) {
        // 13 slots are the root plus the twelve ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, INCLUDES, VIEW_IDS));
    }
    private ItemWordOfDayBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers and base parameter order differ. For example, btn_uk_pronunciation is at 10
        // but is the third argument, becoming btnUkPronunciation, while fl_word_of_day_progress at
        // 12 becomes flWordOfDayProgress.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            );
        // The root in slot 0 must be a FrameLayout, or the cast throws.
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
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
        synchronized(this) {
            // Reading and clearing under one lock means a concurrent invalidateAll is either seen
            // or left set for the next rebind.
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

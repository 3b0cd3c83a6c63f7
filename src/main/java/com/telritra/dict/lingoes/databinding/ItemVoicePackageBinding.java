/*
 * Binds one voice-package row: it collects the root LinearLayout and seven id-mapped views into a
 * bindings array and hands the seven to ItemVoicePackageBase. The root is kept in a private field.
 * A rebind only clears the dirty flag.
 */
package com.telritra.dict.lingoes.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.R;

public class ItemVoicePackageBinding extends ItemVoicePackageBase {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.tv_voice_name, 1);
        VIEW_IDS.put(R.id.tv_voice_language, 2);
        VIEW_IDS.put(R.id.tv_words_of_package, 3);
        VIEW_IDS.put(R.id.tv_package_size, 4);
        VIEW_IDS.put(R.id.fl_install_voice, 5);
        VIEW_IDS.put(R.id.pb_download, 6);
        VIEW_IDS.put(R.id.btn_install_or_delete_voice, 7);
    }
    // views
    private final android.widget.LinearLayout rootLayout;

    public ItemVoicePackageBinding(DataBindingComponent bindingComponent, View root) {
        // 8 slots are the root plus the seven ids numbered 1 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, INCLUDES, VIEW_IDS));
    }
    private ItemVoicePackageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, btn_install_or_delete_voice is put at 7, so bindings[7] becomes
        // btnInstallOrDeleteVoice, and tv_voice_name at 1 becomes tvVoiceName.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            );
        // The root in slot 0 is cast to LinearLayout; a root of another type in the layout would
        // throw here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Sets one dirty bit, so hasPendingBindings stays true until the scheduled rebind
            // clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true only while some dirty bit remains, from construction until
            // executeBindings runs.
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

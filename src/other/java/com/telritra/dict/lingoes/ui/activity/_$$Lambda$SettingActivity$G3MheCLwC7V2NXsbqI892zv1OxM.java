/*
 * Dialog click listener with no state. Its shared INSTANCE passes the dialog and the clicked
 * button value to a static SettingActivity method.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.content.DialogInterface;

public final class _$$Lambda$SettingActivity$G3MheCLwC7V2NXsbqI892zv1OxM implements DialogInterface.OnClickListener {
    public static final _$$Lambda$SettingActivity$G3MheCLwC7V2NXsbqI892zv1OxM INSTANCE = new _$$Lambda$SettingActivity$G3MheCLwC7V2NXsbqI892zv1OxM();

    /**
     * Private, so INSTANCE is the only object.
     */
    private _$$Lambda$SettingActivity$G3MheCLwC7V2NXsbqI892zv1OxM() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingActivity._lambda$G3MheCLwC7V2NXsbqI892zv1OxM(dialogInterface, i);
    }
}

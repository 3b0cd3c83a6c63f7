/*
 * Dialog click listener tied to one SettingActivity. A click forwards that activity, the dialog
 * and the button value to a static SettingActivity method.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.content.DialogInterface;

public final class _$$Lambda$SettingActivity$cU6W4BWo_X76MApH1ArBkVCuo6c implements DialogInterface.OnClickListener {
    private final SettingActivity f$0;

    public _$$Lambda$SettingActivity$cU6W4BWo_X76MApH1ArBkVCuo6c(SettingActivity settingActivity) {
        this.f$0 = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingActivity._lambda$cU6W4BWo_X76MApH1ArBkVCuo6c(this.f$0, dialogInterface, i);
    }
}

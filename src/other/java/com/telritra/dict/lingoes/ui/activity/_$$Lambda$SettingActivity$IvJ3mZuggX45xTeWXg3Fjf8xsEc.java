/*
 * SelectItemDialog listener tied to one SettingActivity. Each selection forwards that activity,
 * the chosen index and the chosen value to a static SettingActivity method.
 */
package com.telritra.dict.lingoes.ui.activity;

import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;

public final class _$$Lambda$SettingActivity$IvJ3mZuggX45xTeWXg3Fjf8xsEc implements SelectItemDialog.OnItemSelectedListener {
    private final SettingActivity f$0;

    public _$$Lambda$SettingActivity$IvJ3mZuggX45xTeWXg3Fjf8xsEc(SettingActivity settingActivity) {
        this.f$0 = settingActivity;
    }

    @Override
    public final void onItemSelected(int i, String str) {
        SettingActivity._lambda$IvJ3mZuggX45xTeWXg3Fjf8xsEc(this.f$0, i, str);
    }
}

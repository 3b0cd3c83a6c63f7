/*
 * SelectItemDialog listener holding a SettingActivity and a list, both fixed at construction. Each
 * selection passes both, plus the chosen index and value, to a static SettingActivity method.
 */
package com.telritra.dict.lingoes.ui.activity;

import com.telritra.dict.lingoes.ui.dialog.SelectItemDialog;

import java.util.List;

public final class _$$Lambda$SettingActivity$lIdmJkaYWn5N_72_wCBYaR6FMKc implements SelectItemDialog.OnItemSelectedListener {
    private final SettingActivity f$0;
    /**
     * A raw List, passed on unchanged with every selection.
     */
    private final List f$1;

    public _$$Lambda$SettingActivity$lIdmJkaYWn5N_72_wCBYaR6FMKc(SettingActivity settingActivity, List list) {
        this.f$0 = settingActivity;
        this.f$1 = list;
    }

    @Override
    public final void onItemSelected(int i, String str) {
        SettingActivity._lambda$lIdmJkaYWn5N_72_wCBYaR6FMKc(this.f$0, this.f$1, i, str);
    }
}

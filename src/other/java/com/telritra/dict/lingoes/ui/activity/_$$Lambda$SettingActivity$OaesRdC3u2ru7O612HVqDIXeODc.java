/*
 * Global layout listener tied to one SettingActivity. Each global layout callback from the
 * observed view tree calls a static SettingActivity method with that activity.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.view.ViewTreeObserver;

public final class _$$Lambda$SettingActivity$OaesRdC3u2ru7O612HVqDIXeODc implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SettingActivity f$0;

    public _$$Lambda$SettingActivity$OaesRdC3u2ru7O612HVqDIXeODc(SettingActivity settingActivity) {
        this.f$0 = settingActivity;
    }

    @Override
    public final void onGlobalLayout() {
        SettingActivity._lambda$OaesRdC3u2ru7O612HVqDIXeODc(this.f$0);
    }
}

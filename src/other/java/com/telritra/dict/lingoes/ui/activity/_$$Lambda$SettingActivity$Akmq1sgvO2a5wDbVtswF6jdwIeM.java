/*
 * Callable bound to one SettingActivity. call() passes that activity to a static SettingActivity
 * method and returns whatever that method returns.
 */
package com.telritra.dict.lingoes.ui.activity;

import java.util.concurrent.Callable;

public final class _$$Lambda$SettingActivity$Akmq1sgvO2a5wDbVtswF6jdwIeM implements Callable {
    /**
     * Set once by the constructor and reused on every call.
     */
    private final SettingActivity f$0;

    public _$$Lambda$SettingActivity$Akmq1sgvO2a5wDbVtswF6jdwIeM(SettingActivity settingActivity) {
        this.f$0 = settingActivity;
    }

    @Override
    public final Object call() {
        return SettingActivity._lambda$Akmq1sgvO2a5wDbVtswF6jdwIeM(this.f$0);
    }
}

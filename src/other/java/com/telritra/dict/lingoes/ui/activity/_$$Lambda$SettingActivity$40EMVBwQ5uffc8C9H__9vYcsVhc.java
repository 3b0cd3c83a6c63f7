/*
 * Stateless Function0 whose invoke() calls SettingActivity's static
 * _lambda$40EMVBwQ5uffc8C9H__9vYcsVhc() and returns its result unchanged.
 */
package com.telritra.dict.lingoes.ui.activity;

import kotlin.jvm.functions.Function0;

public final class _$$Lambda$SettingActivity$40EMVBwQ5uffc8C9H__9vYcsVhc implements Function0 {
    /**
     * The constructor is private, so this shared INSTANCE is the only object.
     */
    public static final _$$Lambda$SettingActivity$40EMVBwQ5uffc8C9H__9vYcsVhc INSTANCE = new _$$Lambda$SettingActivity$40EMVBwQ5uffc8C9H__9vYcsVhc();

    private _$$Lambda$SettingActivity$40EMVBwQ5uffc8C9H__9vYcsVhc() {
    }

    @Override
    public final Object invoke() {
        return SettingActivity._lambda$40EMVBwQ5uffc8C9H__9vYcsVhc();
    }
}

/*
 * Adapts a Kotlin two-argument function to a dialog button listener, passing the dialog and the
 * boxed button id straight through.
 */
package com.telritra.dict.lingoes.features.voices;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final Function2 callback;

    ConfirmClickListener(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.callback.invoke(dialog, Integer.valueOf(which));
    }
}

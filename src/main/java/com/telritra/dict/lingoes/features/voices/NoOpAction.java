/*
 * Shared stateless Action that does nothing, passed where a completion callback is required.
 */
package com.telritra.dict.lingoes.features.voices;

import io.reactivex.functions.Action;

final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final void run() {
    }
}

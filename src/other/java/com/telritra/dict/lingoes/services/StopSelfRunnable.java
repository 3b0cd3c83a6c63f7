/*
 * Calls stopSelf on the held QuickTranslateService when run, so stopping can be posted as a
 * deferred Runnable.
 */
package com.telritra.dict.lingoes.services;

public final class StopSelfRunnable
implements Runnable {

    private final QuickTranslateService service;

    public StopSelfRunnable(QuickTranslateService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.stopSelf();
    }
}

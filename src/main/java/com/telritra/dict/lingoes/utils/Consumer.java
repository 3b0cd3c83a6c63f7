/*
 * Adapts an RxJava Completable to a plain callback: on completion it logs the optional message at
 * debug level and then runs the optional callback, while an error is only logged with its stack
 * trace and the callback is not run.
 */
package com.telritra.dict.lingoes.utils;

import android.util.Log;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class Consumer implements CompletableObserver {
    private static final String TAG = "Consumer";
    private final Function0<Unit> onComplete;
    private final String message;

    public Consumer(Function0<Unit> onComplete) {
        this(onComplete, null);
    }

    public Consumer(Function0<Unit> onComplete, String message) {
        this.onComplete = onComplete;
        this.message = message;
    }

    /**
     * The Disposable is dropped, so the subscription cannot be cancelled through this observer.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
        if (message != null) {
            Log.d(TAG, message);
        }
        if (onComplete != null) {
            onComplete.invoke();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "Failed", e);
    }
}

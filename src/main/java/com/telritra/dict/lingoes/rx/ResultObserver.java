/*
 * Adapts a Kotlin callback to an RxJava SingleObserver. A success value goes to the callback, an
 * error is only logged, and the Disposable is ignored, so the subscription cannot be disposed
 * through this observer.
 */
package com.telritra.dict.lingoes.rx;

import android.util.Log;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ResultObserver<T> implements SingleObserver<T> {
    private final Function1<T, Unit> onResult;

    public ResultObserver(Function1<T, Unit> onResult) {
        this.onResult = onResult;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T result) {
        onResult.invoke(result);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("ResultObserver", "Failed", e);
    }
}

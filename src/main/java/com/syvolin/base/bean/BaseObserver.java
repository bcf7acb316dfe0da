package com.syvolin.base.bean;

import com.syvolin.base.common.AppLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for the data sources' requests: override onNext, or onSuccess which onNext hands each
 * result to; errors are logged unless overridden.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        AppLog.e(TAG, "request error: " + e);
    }

    @Override
    public void onComplete() {
    }
}

/*
 * Turns an RxJava Observer into two callbacks: each emitted item goes to onSuccess, and every
 * error reaches onFailure as an OkHttpException.
 */
package com.syvolin.cloud.config;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class CloudSubscriber<T> implements Observer<T> {


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        //分发成功失败
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        //分发成功失败
        if (e instanceof OkHttpException) {
            onFailure((OkHttpException) e);
        } else {
            // Errors of any other type are wrapped with code 0 and the error's message, which may
            // be null, so subclasses handle a single failure type; the original exception itself
            // is not passed to the new one.
            OkHttpException okHttpException = new OkHttpException(0, e.getMessage());

            onFailure(okHttpException);
        }
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(OkHttpException reasonObj);

}

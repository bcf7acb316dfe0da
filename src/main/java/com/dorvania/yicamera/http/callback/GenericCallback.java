/*
 * Typed base callback whose final onError sends every transport error, with its Call dropped, to
 * the single abstract onException.
 */
package com.dorvania.yicamera.http.callback;

import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;

/**
 * GenericCallback 泛型回调
 */
public abstract class GenericCallback<T> extends Callback<T> {

    public abstract void onException(Exception e);

    @Override
    public final void onError(Call call, Exception e) {
        onException(e);
    }

}

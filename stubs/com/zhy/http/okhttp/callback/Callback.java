// Stands for okhttputils' (com.zhy:okhttputils, not served) response callback: the three members
// the app's callbacks override.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Turns an OkHttp response into T on the calling thread (parseNetworkResponse), then reports it
 * (onResponse) or the error (onError).
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}

/*
 * Turns observables of Response wrappers into streams of their payloads. The shared transformer
 * subscribes upstream on the IO scheduler, delivers on the main thread and prints errors. It then
 * flatMaps each Response through toObservable, where emitResponse emits the data or an
 * APIException. The remaining helpers build OkHttp request bodies from numbers, text or files.
 */
package com.syvolin.base.http;

import com.syvolin.base.RxBus;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.event.LogoutEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 提供一些网络请求相关的方法
 */
public class RetrofitUtil {

    /**
     * A single raw transformer instance is shared by every responseTransformer call, whatever T
     * the caller asks for.
     */
    static final ObservableTransformer RESPONSE_TRANSFORMER = upstream -> applyScheduling(upstream);

    private static ObservableSource applyScheduling(Observable upstream) {
        // Upstream work is subscribed on the IO scheduler and results are delivered on the
        // main thread, before error logging and unwrapping.
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable e) {
                        e.printStackTrace();
                    }
                })
                .flatMap(response -> (ObservableSource) unwrapResponse(response));
    }

    /**
     * The shared raw instance is returned through an unchecked cast, so one object serves all type
     * arguments.
     */
    public static <T> ObservableTransformer<Response<T>, T> responseTransformer() {
        return RESPONSE_TRANSFORMER;
    }

    public static <T> Observable<T> toObservable(final Response<T> response) {
        // Observable.create defers the work until subscription, so each new subscriber runs
        // emitResponse again on the same response.
        return Observable.create((ObservableOnSubscribe<T>) emitter -> RetrofitUtil.emitResponse(response, emitter));
    }

    private static Object unwrapResponse(Object response) throws Exception {
        return toObservable((Response) response);
    }

    public static RequestBody intBody(int data) {
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(data));
    }

    public static RequestBody longBody(long data) {
        return RequestBody.create(MediaType.parse("text/plain"), String.valueOf(data));
    }

    public static RequestBody fileBody(File file) {
        // The media type is null, so OkHttp sends the file body with no content type.
        return RequestBody.create(null, file);
    }

    public static RequestBody textBody(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), data);
    }


    private static void emitResponse(Response response, ObservableEmitter emitter) throws Exception {
        if (response.isSuccess()) {
            if (!emitter.isDisposed()) {
                // RxJava 2 rejects null in onNext with a NullPointerException, so missing data is
                // emitted as "".
                emitter.onNext(response.getData() == null ? "" : response.getData());
            }
        } else {
            if (!emitter.isDisposed()) {
                AppLog.errorSafe("error response " + response.toString());
                // The message carries only the code; for code 41403 it reads "error code : 41403".
                emitter.onError(new APIException(response.getCode(), "error code : " + response.getCode()));
            }
            // This check is outside the isDisposed guard, so the logout event is posted even when
            // no subscriber is still listening.
            if (response.getCode() == ErrorCodes.TOKEN_EXPIRED) {
                AppLog.debug("CheckTokenPassword [YI] server token is expire.");
                RxBus.getInstance().post(new LogoutEvent(2));
            }
        }
        // The create emitter disposes itself after onError, so completion is sent only after a
        // successful emission.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Keeps its own message field and overrides getMessage to return it, because nothing is passed
     * to the Exception constructor.
     */
    public static class APIException extends Exception {
        public int code;
        public String message;

        public APIException(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}

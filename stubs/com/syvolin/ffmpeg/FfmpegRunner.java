// Stand-in for the app's ffmpeg runner (com.syvolin.ffmpeg), which runs commands on the native
// ffmpeg library that can't be had here. No command can run, so every run ends in onError with
// ERROR_UNAVAILABLE, told on the main thread as the library does.
package com.syvolin.ffmpeg;

import android.os.Handler;
import android.os.Looper;

public class FfmpegRunner {

    public static final int ERROR_UNAVAILABLE = -1;

    public interface Callback {
        void onCompleted();

        void onError(int errorCode);
    }

    public static void execute(final Callback callback, String[]... commands) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ERROR_UNAVAILABLE);
            }
        });
    }
}

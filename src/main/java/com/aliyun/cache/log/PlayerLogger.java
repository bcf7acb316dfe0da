/*
 * Sets up logging for the short-video player. It takes a handle from LogFactory, passes it the
 * token, a cache path for that token, the name "svideo_player" and a fixed version string, then
 * registers a callback.
 */
package com.aliyun.cache.log;

import android.content.Context;

import com.alivc.conan.log.AlivcLog;
import com.alivc.conan.log.b_2;

import java.io.File;

public class PlayerLogger extends BaseLogger {
    public PlayerLogger(Context context, String token) {
        log = LogFactory.create(context);
        // Without a handle, log and cachePath stay null, so the inherited getLogSize returns 0 and
        // flush is a no-op.
        if (log == null) {
            return;
        }
        log.a(token);
        // For a cache dir /c and token t this gives /c/svideo_player/t.
        cachePath = context.getCacheDir() + File.separator + "svideo_player" + File.separator + token;
        log.d(cachePath);
        log.b("svideo_player");
        log.c("3.22.0");
        // Only a(AlivcLog) and a(AlivcLog, int) act, calling e() on the log; every other callback
        // does nothing.
        log.a(new b_2() {
            @Override
            public void a(AlivcLog alivcLog) {
                alivcLog.e();
            }

            @Override
            public void b(AlivcLog alivcLog) {
            }

            @Override
            public void a(AlivcLog alivcLog, int i) {
                alivcLog.e();
            }

            @Override
            public void c(AlivcLog alivcLog) {
            }

            @Override
            public void a(AlivcLog alivcLog, String s, String s1) {
            }

            @Override
            public void a(AlivcLog alivcLog, String s) {
            }

            @Override
            public void a(AlivcLog alivcLog, long l) {
            }
        });
    }
}

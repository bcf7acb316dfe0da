/*
 * Builds AlivcLog handles for the module loggers, configured for the Svideo business type, the
 * upload-all strategy, debug log level and local file mode.
 */
package com.aliyun.cache.log;

import android.content.Context;

import com.alivc.conan.AlivcConanBusinessType;
import com.alivc.conan.log.AlivcLog;
import com.alivc.conan.log.AlivcLogLevel;
import com.alivc.conan.log.AlivcLogMode;
import com.alivc.conan.log.AlivcLogUploadStrategy;
import com.aliyun.sys.AlivcSdkCore;

public class LogFactory {
    private static boolean init = false;
    public static AlivcLog create(Context context) {
        // All three conditions must hold: init is false, context is non-null, and the SDK debug
        // level is not AlivcDLClose; otherwise it returns null and callers keep a null handle.
        if (!init && context != null && AlivcSdkCore.b() != AlivcSdkCore.AlivcDebugLoggerLevel.AlivcDLClose) {
            // Called with the context on each successful call, before the config is built.
            com.alivc.conan.a_2.a(context);
            com.alivc.conan.log.a_2 config = new com.alivc.conan.log.a_2();
            config.a(AlivcConanBusinessType.AlivcConanBusinessSvideo);
            config.a(AlivcLogUploadStrategy.AlivcLogUploadStrategyAll);
            // Each call that passes the guard builds a new AlivcLog, so loggers never share a
            // handle.
            AlivcLog alivcLog = new AlivcLog(config);
            alivcLog.a(AlivcLogLevel.AlivcLogLevelDebug);
            alivcLog.a(true);
            alivcLog.a(AlivcLogMode.AlivcLogModeLocalFile);
            return alivcLog;
        }
        return null;
    }
}

/*
 * Sends numbered events through the inherited reporter and sendEvent. The constructor tags the
 * reporter with the token and "crop", and each public method chooses an event code (8002, 8003 or
 * 8004) and fills a map of extras.
 */
package com.aliyun.cache.report;

import android.content.Context;

import java.util.HashMap;

public class ReportLogger extends BaseReporter {

    public ReportLogger(Context context, String token) {
        reporter = ReporterFactory.createReporter(context);
        // A null reporter from the factory is left as it is, and the token and name are then never
        // applied.
        if (reporter != null) {
            reporter.e(token);
            reporter.d("crop");
        }
    }

    /**
     * 上报事件 8002，不带附加信息
     * @return 始终返回 0
     */
    public int getCallerTag() {
        HashMap<String, String> extrasMaps = new HashMap<>();
        sendEvent(8002, extrasMaps);
        return 0;
    }

    /**
     * 上报错误码
     * @param errorCode 错误码
     * @return 始终返回 0
     */
    public int reportErrorCode(int errorCode) {
        HashMap<String, String> extrasMaps = new HashMap<>();
        // The code is stored as text under "errorCode", so -5 is sent as "-5" with event 8003.
        extrasMaps.put("errorCode", String.valueOf(errorCode));
        sendEvent(8003, extrasMaps);
        return 0;
    }

    /**
     * 上报其他信息
     * @param extrasMaps 附加信息
     * @return 始终返回 0
     */
    public int reportEvent(HashMap<String, String> extrasMaps) {
        // The caller's map is handed on directly, with no copy and no added keys.
        sendEvent(8004, extrasMaps);
        return 0;
    }

}

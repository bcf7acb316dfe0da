// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served on Maven Central): the blocking
// payment call. It answers unpaid: every payment comes back as cancelled by the user (resultStatus
// 6001). Only a test's own call to setTestResultStatus makes it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testResultStatus = "6001";

    /** For tests only: the resultStatus the next payments answer with (9000 paid, 6001 cancelled). */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testResultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(testResultStatus) ? "" : "cancelled");
        return result;
    }
}

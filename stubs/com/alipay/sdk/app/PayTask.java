// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served on Maven Central): the blocking
// payment call. It answers unpaid: every payment comes back as cancelled by the user (resultStatus
// 6001). Only a test's own call to setTestResultStatus makes it answer otherwise; a paid answer
// first tells the order's notify address, as Alipay tells the merchant's server.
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
        if ("9000".equals(testResultStatus)) {
            notifyPaid(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testResultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(testResultStatus) ? "" : "cancelled");
        return result;
    }

    /** As Alipay does for a paid order: tells the merchant's notify address that it was paid. */
    private static void notifyPaid(String orderInfo) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (fields.get("notify_url") == null) {
            return;
        }
        try {
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(fields.get("notify_url")).openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("out_trade_no=" + fields.get("out_trade_no")).getBytes("UTF-8"));
            post.getInputStream().close();
        } catch (java.io.IOException e) {
            // The notice is Alipay's own; the app learns of the payment from payV2's answer.
        }
    }
}

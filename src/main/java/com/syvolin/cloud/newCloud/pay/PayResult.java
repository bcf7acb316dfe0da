package com.syvolin.cloud.newCloud.pay;

import java.util.Map;

/**
 * The outcome of an Alipay payment, read from the map the payment call returns: its resultStatus
 * (9000 paid, 8000 processing, 6001 cancelled), result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}

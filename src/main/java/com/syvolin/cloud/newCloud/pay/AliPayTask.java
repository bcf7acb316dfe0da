/*
 * Runs an Alipay payment on a background thread and reports a numeric outcome to a
 * PayResultCallback on the main thread. execute() passes the order string as its first argument;
 * doInBackground converts it with String.valueOf and hands it to payOrder, which calls the SDK's
 * payV2 and reads the result status through PayResult. onPostExecute then passes that status to
 * dispatchResult, which turns it into one of the RESULT_ constants.
 */
package com.syvolin.cloud.newCloud.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayTask extends AsyncTask {
    private String orderInfo;
    private PayResultCallback callback;
    private Activity activity;
    private String payMethod;

    public static final int RESULT_SUCCESS = 5000; // 成功
    public static final int RESULT_FAILURE = 5001; // 支付错误和其它
    public static final int RESULT_CANCELLED = 5002; // 支付取消
    public static final int RESULT_NETWORK_ERROR = 5003;
    public static final int RESULT_PAY_UNAVAILABLE = 5004;
    public static final int RESULT_CHECK_FAILED = 5005;
    public static final int RESULT_UNKNOWN = -1;

    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    public interface PayResultCallback {
        void onPayResult(int code);
    }

    public AliPayTask(Activity activity, String orderInfo, String payMethod, PayResultCallback callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
        this.activity = activity;
        this.payMethod = payMethod;
    }

    /**
     * Runs from doInBackground, so the blocking payV2 call stays off the main thread; only
     * payArgs[0] is read, and the true flag asks the SDK to show its own loading indicator.
     */
    protected String payOrder(String[] payArgs) {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(payArgs[0], true);
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        return resultStatus;
    }

    private static final String SUCCESS_STATUS = "9000";
    private static final String NETWORK_ERROR_STATUS = "8000";
    private static final String CANCEL_STATUS = "6001";

    /**
     * Runs on the main thread through onPostExecute. Three status strings are recognised: 9000
     * gives RESULT_SUCCESS, 8000 RESULT_NETWORK_ERROR and 6001 RESULT_CANCELLED; any other value,
     * including null, falls through to RESULT_FAILURE, so "4000" yields 5001. callback must be
     * non-null.
     */
    protected void dispatchResult(String resultStatus) {
        super.onPostExecute(resultStatus);
        Log.d("AliPay", "resultStatus=" + resultStatus);
        if (TextUtils.equals(resultStatus, SUCCESS_STATUS)) {
            callback.onPayResult(RESULT_SUCCESS);
        } else if (TextUtils.equals(resultStatus, NETWORK_ERROR_STATUS)) {
            callback.onPayResult(RESULT_NETWORK_ERROR);
        } else if (TextUtils.equals(resultStatus, CANCEL_STATUS)) {
            callback.onPayResult(RESULT_CANCELLED);
        } else {
            callback.onPayResult(RESULT_FAILURE);
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // execute() on the raw task hands its arguments over as an Object array; the first one is
        // the order string.
        return payOrder(new String[]{String.valueOf(args[0])});
    }

    @Override
    protected void onPostExecute(Object obj) {
        dispatchResult((String) obj);
    }
}

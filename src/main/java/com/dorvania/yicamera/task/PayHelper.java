/*
 * Holds what a payment request needs: an activity, order info, a signature and a result callback.
 * It also defines public int result codes and status values, and private string result codes.
 */
package com.dorvania.yicamera.task;

import android.app.Activity;

public class PayHelper {
    public static final int CODE_5000 = 5000;
    public static final int CODE_5001 = 5001;
    public static final int CODE_5002 = 5002;
    public static final int CODE_5003 = 5003;
    public static final int CODE_5004 = 5004;

    public static final int STATUS_FAILED = -1;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_PENDING = 2;

    private String orderInfo;
    private String sign;
    private Activity activity;
    private PayCallback callback;

    private static final String RESULT_SUCCESS_CODE = "9000";
    private static final String RESULT_PROCESSING_CODE = "8000";
    private static final String RESULT_CANCELLED_CODE = "6001";

    /**
     * Stores the four arguments as given; none of them is checked for null.
     */
    public PayHelper(Activity activity, String orderInfo, String sign, PayCallback callback) {
        this.orderInfo = orderInfo;
        this.callback = callback;
        this.activity = activity;
        this.sign = sign;
    }

    public interface PayCallback {
        void onResult(int ret);
    }
}

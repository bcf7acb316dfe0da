/*
 * Receives WeChat's payment response through the WeChat SDK and turns it into the app's own result
 * codes. onCreate and onNewIntent both pass the delivering intent to IWXAPI.handleIntent, which
 * calls back onResp. For pay responses the error code is mapped, payCallback runs on success, and
 * a PayResultEvent is posted on RxBus. Every response closes the activity.
 */
package com.dorvania.yicamera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvolin.base.RxBus;
import com.syvolin.cloud.newCloud.event.PayResultEvent;
import com.syvolin.cloud.newCloud.pay.AliPayTask;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat hands back the result of a payment: it is posted to the paying screen as a
 * PayResultEvent, and a finished payment is told to the waiting payCallback.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface PayCallback {
        void onPayFinished();
    }

    /**
     * Static and never reset by this class, so a callback once set stays for later payments.
     */
    public static PayCallback payCallback;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK maps to success, a user cancel to cancelled, and every other code to failure.
            int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? AliPayTask.RESULT_SUCCESS
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? AliPayTask.RESULT_CANCELLED : AliPayTask.RESULT_FAILURE;
            // The callback runs before the event is posted.
            if (code == AliPayTask.RESULT_SUCCESS && payCallback != null) {
                payCallback.onPayFinished();
            }
            RxBus.getInstance().post(new PayResultEvent(code));
        }
        // Any response, pay or other, closes the activity; onReq does not.
        finish();
    }
}

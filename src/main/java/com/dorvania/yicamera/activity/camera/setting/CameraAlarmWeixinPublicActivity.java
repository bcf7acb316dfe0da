/*
 * Shows the settings screen for camera alarms through a WeChat public account. onCreate registers
 * the WeChat API handle, reads the camera "uid" extra and builds an HTTP client signed with the
 * current user's token and secret. Both rows route through onClick. The change row calls
 * jumpToWeixin, which asks the server for a QR code value for this user and camera. On a 20000
 * reply, it hands that value to WeChat in a profile-jump request through the same API handle.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.http.HttpClientV4;
import com.dorvania.yicamera.http.YiJsonHttpResponseHandler;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.view.LabelLayout;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class CameraAlarmWeixinPublicActivity extends SimpleBarRootActivity {


    private static final String TAG = "CameraAlarmWeixinPublicActivity";
    /**
     * Key passed to both showLoading and dismissLoading so the indicator opened for the QR request
     * is the one closed by its callbacks.
     */
    private static final int BIND_WEIXIN_CODE = 1;

    /**
     * Handle shared by onCreate, which registers the app on it, and jumpToWeixin, which sends the
     * profile-jump request through it.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

    private HttpClientV4 httpClient;
    private String uid;
    private String userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_weixin_public);
        setTitle(R.string.camera_setting_weixin_alarm_public_title);

        api.registerApp("YOUR_WECHAT_APP_ID");
        // Camera identifier sent with the QR code request alongside the user account.
        uid = getIntent().getStringExtra("uid");
        User user = UserManager.getInstance().getUser();
        userid = UserManager.getInstance().getUser().getUserAccount();
        // Built once per screen and reused by every QR request; it carries the credentials of the
        // user logged in at creation time.
        httpClient = new HttpClientV4(user.getUserToken(), user.getUserTokenSecret());
        initView();
    }


    private void initView() {
        LabelLayout llWeixinPublicCancel = (LabelLayout) findView(R.id.llWeixinPublicCancel);
        llWeixinPublicCancel.setOnClickListener(this);
        LabelLayout llWeixinPublicChange = (LabelLayout) findView(R.id.llWeixinPublicChange);
        llWeixinPublicChange.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llWeixinPublicCancel:
                showWeixinCancelDialog();
                break;
            case R.id.llWeixinPublicChange:
                jumpToWeixin();
                break;
            default:
                break;
        }
    }


    /**
     * Shows a one-button confirmation with the cancel message and a confirm label.
     */
    private void showWeixinCancelDialog() {
        getHelper().showSingleButtonDialog(R.string.weixin_alarm_public_cancel_message, R.string.sure, new SimpleDialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
            }
        });
    }


    private void jumpToWeixin() {
        // Both callbacks dismiss with the same code, so the indicator closes whether the request
        // succeeds or fails.
        showLoading(BIND_WEIXIN_CODE);
        httpClient.getWechatQRcode(userid, uid, new YiJsonHttpResponseHandler() {
            @Override
            public void onYiSuccess(int statusCode, JSONObject response) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_success:" + response);
                // A reply without "code", or with any code other than 20000, only gets logged; no
                // request reaches WeChat and nothing is shown to the user.
                if (response != null && response.has("code")) {
                    int code = response.optInt("code");
                    if (20000 == code) {
                        // optString yields an empty string when "qrCode" is absent, and that value
                        // is still sent as extMsg.
                        String qr = response.optString("qrCode");
                        JumpToBizProfile.Req jreq = new JumpToBizProfile.Req();
                        jreq.toUserName = "YOUR_WECHAT_BIZ_ID"; // 公众号的原始ID
                        jreq.profileType = 1;
                        jreq.extMsg = qr;
                        api.sendReq(jreq);
                    }
                }
            }

            @Override
            public void onYiFailure(int statusCode, String response) {
                dismissLoading(BIND_WEIXIN_CODE);
                // Failure is only logged, so the user sees the loading indicator vanish with no
                // message.
                AntsLog.d(TAG, "weixin get_qrcode_fail");

            }
        });

    }


}

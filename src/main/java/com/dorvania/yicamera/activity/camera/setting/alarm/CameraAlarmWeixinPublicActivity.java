/*
 * Offers two actions: a cancel row that opens a confirmation dialog and a change row that fetches
 * a QR code through the cloud API and shows it in CameraBarcodeActivity. onCreate takes "uid" from
 * the intent, and the account and token pair from UserManager's current user, to build the single
 * CloudApiClient used by jumpToWeixin. A loading indicator keyed by BIND_WEIXIN_CODE covers the
 * request and is dismissed in both callbacks.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraBarcodeActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class CameraAlarmWeixinPublicActivity extends SimpleBarRootActivity {
    private static final String TAG = "CameraAlarmWeixinPublicActivity";
    /**
     * Key passed to both showLoading and dismissLoading so they refer to the same indicator.
     */
    private static final int BIND_WEIXIN_CODE = 1;
    private String uid;
    private String userid;
    private CloudApiClient cloudApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_weixin_public);
        setTitle(R.string.camera_setting_weixin_alarm_public_title);
        uid = getIntent().getStringExtra("uid");
        userid = UserManager.getInstance().getUser().getUserAccount();
        User user = UserManager.getInstance().getUser();
        // Built once per screen from the current user's token and secret; the request below reuses
        // it.
        cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());
        initView();
    }

    private void initView() {
        LabelLayout llWeixinPublicCancel = (LabelLayout) findView(R.id.llWeixinPublicCancel);
        llWeixinPublicCancel.setOnClickListener(this);
        LabelLayout llWeixinPublicChange = (LabelLayout) findView(R.id.llWeixinPublicChange);
        llWeixinPublicChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llWeixinPublicCancel:
                showWeixinCancelDialog();
                break;
            case R.id.llWeixinPublicChange:
                // The QR request is made only when isWeixinInstalled reports true; otherwise a
                // toast is shown and nothing is sent.
                if (getHelper().isWeixinInstalled()) {
                    jumpToWeixin();
                } else {
                    getHelper().showToast(R.string.camera_alarm_notify_weixin_not_exist);
                }
                break;
        }
    }

    private void showWeixinCancelDialog() {
        getHelper().showConfirmDialog(R.string.weixin_alarm_public_cancel_message, R.string.sure, new DialogButtonListener() {

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {

            }
        });
    }

    /**
     * 跳转到微信扫码
     */
    private void jumpToWeixin() {
        showLoading(BIND_WEIXIN_CODE);
        // Sends the account id read in onCreate together with the uid extra.
        cloudApiClient.getWeixinQrcode(userid, uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject json) {
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_success:" + json);
                // Only a JSON body whose "code" is 20000 opens the barcode screen; anything else,
                // including a null body, is only logged. qrCode travels under the "extra" key, and
                // optString yields an empty string when the field is absent.
                if (json != null && json.has("code") && 20000 == json.optInt("code")) {
                    String qrCode = json.optString("qrCode");
                    Intent intent = new Intent(CameraAlarmWeixinPublicActivity.this, CameraBarcodeActivity.class);
                    intent.putExtra("extra", qrCode);
                    startActivity(intent);
                }
            }

            @Override
            public void onResult(int code, String content) {
                // On a non-JSON outcome the indicator is cleared and the failure is logged, with
                // no message to the user.
                dismissLoading(BIND_WEIXIN_CODE);
                AntsLog.d(TAG, "weixin get_qrcode_fail");
            }

        });
    }
}

/*
 * Lets an invited user accept or decline a device share described by intent extras. The
 * DEVICE_SHARE_WAY extra picks the flow. An account invitation sends the answer to the server for
 * both buttons and records it on the local message. Any other way treats the token as a scanned QR
 * code: accept calls the QR endpoint and decline just returns to MainActivity. Failures map server
 * codes to a message and a statistics event and show an alert that keeps this screen open.
 * Successful paths post a StatusConfig on RxBus after an accept and return to MainActivity, naming
 * the tab to show.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.event.StatusConfig;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

public class DeviceShareResultActivity extends SimpleBarRootActivity {
    private static final String TAG = "DeviceShareResultActivity";
    private String shareToken;
    private String ownerName;
    private String messageId;
    /**
     * True only for the account flow; see parseInvitationInfo.
     */
    private boolean fromAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_device_share_result);
        setTitle(getString(R.string.device_share_result_title));
        hideBaseLine(true);
        parseInvitationInfo();
        initView();
    }


    private void parseInvitationInfo() {
        Intent intent = getIntent();
        shareToken = intent.getStringExtra("DEVICE_SHARE_TOKEN");
        ownerName = intent.getStringExtra("DEVICE_SHARE_OWNER_NAME");
        messageId = intent.getStringExtra("DEVICE_SHARE_MESSAGE_ID");
        // Calling equals on the literal makes a missing extra yield false without a null check,
        // which selects the QR flow.
        fromAccount = "DEVICE_SHARE_WAY_ACCOUNT".equals(intent.getStringExtra("DEVICE_SHARE_WAY"));
    }

    private void initView() {
        ((TextView) findView(R.id.tvInviterName)).setText(ownerName);
        ((TextView) findView(R.id.tvCameraDescription)).setText(R.string.device_share_accept_subtitle);
        ((TextView) findViewById(R.id.btnInvitationAccept)).setOnClickListener(this);
        ((Button) findView(R.id.btnInvitationDeny)).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Accept and decline route to the flow chosen by fromAccount.
        switch (v.getId()) {
            case R.id.btnInvitationAccept:
                if (!fromAccount) {
                    acceptDeviceShareQRCode();
                } else {
                    acceptDeviceShareAccount(true);
                }
                break;
            case R.id.btnInvitationDeny:
                // Declining a QR invitation makes no server call.
                if (!fromAccount) {
                    jump2Main(false);
                } else {
                    acceptDeviceShareAccount(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * One server call serves both answers, differing only by the accept flag.
     */
    private void acceptDeviceShareAccount(final boolean accept) {
        showLoading();
        DeviceShareManager.getInstance().acceptDeviceShareInvitation(shareToken, accept, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int code, Boolean data) {
                dismissLoading();
                if (success) {
                    if (accept) {
                        getHelper().showMessage(R.string.device_share_msg_accepted);
                        // The answer is written to the local message record under messageId, with
                        // 2 for accept and 4 for decline.
                        DeviceShareDbManager.getInstance().updateMessageAccept(messageId, 2);
                        // Only an accept broadcasts a StatusConfig event.
                        RxBus.getInstance().post(new StatusConfig());
                    } else {
                        getHelper().showMessage(R.string.device_share_msg_denied);
                        DeviceShareDbManager.getInstance().updateMessageAccept(messageId, 4);
                    }
                    // Accept lands on the camera tab, decline on the my tab.
                    jump2Main(accept);
                    AntsLog.d(TAG, " acceptDeviceShareAccount success");
                } else {
                    if (accept) {
                        String errorMsg = "";
                        // Each known code picks its message and reports a matching statistics
                        // event. For example, 41402 shows the max-count text and reports
                        // EXCEED_MAX_COUNT. Any other code shows the generic accept failure and
                        // reports nothing.
                        switch (code) {
                            case 41401:
                                errorMsg = getString(R.string.device_share_expired);
                                StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.TOKEN_EXPIRED);
                                break;
                            case 41402:
                                errorMsg = getString(R.string.devshare_accept_max_count_exceed);
                                StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.EXCEED_MAX_COUNT);
                                break;
                            case 41403:
                                errorMsg = getString(R.string.devshare_accept_device_existed);
                                StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.DEVICE_EXISTED);
                                break;
                            case 41404:
                                errorMsg = getString(R.string.device_share_code_invalid);
                                StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.QRCODE_INVALID);
                                break;
                            case 41409:
                                // 被邀人绑定的设备中有属于自己的
                                errorMsg = getString(R.string.devshare_accept_shared_to_self);
                                StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.SHARED_TO_SELF);
                                break;
                            default:
                                errorMsg = getString(R.string.device_share_msg_accept_failed);
                                break;
                        }
                        if(!TextUtils.isEmpty(errorMsg)) {
                            showFailure(errorMsg);
                        }
                    } else {
                        // A failed decline only shows a message, and the screen stays open so it
                        // can be tried again.
                        getHelper().showMessage(R.string.device_share_msg_denied_failed);
                    }
                    AntsLog.d(TAG, " acceptDeviceShareAccount failed");
                }
            }
        });
    }

    /**
     * Accepts a scanned invitation token through the QR endpoint. Unlike the account flow, it
     * writes no local message record.
     */
    private void acceptDeviceShareQRCode() {
        showLoading();
        DeviceShareManager.getInstance().acceptDeviceShareInvitationByQrCode(shareToken, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int code, Boolean data) {
                dismissLoading();
                if (success) {
                    // showSuccess calls finish, which does not stop this method, so the event post
                    // and the report below still run.
                    showSuccess();
                    RxBus.getInstance().post(new StatusConfig());
                    StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.SUCCESS);
                } else {
                    String errorMsg = "";
                    // Compared with the account flow, 41401 uses the QR-specific expiry text,
                    // 41404 has no case of its own, and every unlisted code reports QRCODE_INVALID
                    // with the invalid-QR text.
                    switch (code) {
                        case 41401:
                            errorMsg = getString(R.string.devshare_accept_qrcode_expired);
                            StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.TOKEN_EXPIRED);
                            break;
                        case 41402:
                            errorMsg = getString(R.string.devshare_accept_max_count_exceed);
                            StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.EXCEED_MAX_COUNT);
                            break;
                        case 41403:
                            errorMsg = getString(R.string.devshare_accept_device_existed);
                            StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.DEVICE_EXISTED);
                            break;
                        case 41409:
                            // 被邀人绑定的设备中有属于自己的
                            errorMsg = getString(R.string.devshare_accept_shared_to_self);
                            StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.SHARED_TO_SELF);
                            break;
                        default:
                            errorMsg = getString(R.string.devshare_accept_qrcode_invalid);
                            StatisticHelper.reportShareFailure(getApplication(), StatisticHelper.ShareDeviceEvent.QRCODE_INVALID);
                            break;
                    }

                    showFailure(errorMsg);
                }
            }
        });
    }

    /**
     * Both buttons do nothing, so dismissing the alert leaves the user on this screen to try
     * again.
     */
    private void showFailure(String error) {
        getHelper().showAlertDialog(error, R.string.ok, new DialogButtonListener() {
            @Override
            public void onConfirm(SimpleDialogFragment dialog) {
            }

            @Override
            public void onCancel(SimpleDialogFragment dialog) {
            }
        });
    }

    /**
     * Shows a success message and opens the camera tab like jump2Main(true), but sets no result
     * and records no local message.
     */
    private void showSuccess() {
        getHelper().showMessageText(getString(R.string.devshare_accept_add_success));

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities
        // above it cleared and receives this intent through onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // main_fragment carries the view id of the tab to select.
        intent.putExtra("main_fragment", R.id.rbCameraTab);
        startActivity(intent);
        finish();
    }

    private void jump2Main(boolean acceptDevice) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (acceptDevice) {
            intent.putExtra("main_fragment", R.id.rbCameraTab);
        } else {
            intent.putExtra("main_fragment", R.id.rbMyTab);
        }
        // RESULT_OK is set before finish so a caller that started this screen for a result
        // receives it.
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }
}

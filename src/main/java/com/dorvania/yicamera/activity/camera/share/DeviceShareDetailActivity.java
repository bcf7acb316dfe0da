/*
 * Shows one shared user's details for a camera and lets the owner edit that user's remark, toggle
 * share permissions or revoke the share. onCreate builds the views in initView, then initData
 * fills them from the intent's "uid" string and its parcelable DeviceShareDetail. The listeners'
 * requests read deviceShareDetail.userId, so that field is set before the user can act. The five
 * permission switches share one ShareFlags field, deviceShareRight: initData loads it from the
 * detail's rights string, and each toggle changes one bit and sends the whole encoded set through
 * DeviceShareManager. Each network call shows a loading indicator and dismisses it in its callback
 * before reporting the outcome.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.deviceshare.DeviceShareDetail;
import com.dorvania.yicamera.bean.deviceshare.ShareFlags;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.log.AntsLog;

/**
 * Serves as the listener for all five permission switches, which onSwitchChanged tells apart by
 * reference.
 */
public class DeviceShareDetailActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {
    public static final String TAG = "DeviceShareDetailActivity";
    /**
     * Limits only the nickname loaded in initData; text typed while editing is sent without this
     * cut.
     */
    private static final int NICK_NAME_LENGTH_LIMIT = 15;
    private LabelLayout llPermissionVideo, llPermissionControl, llPermissionReceiveMessage, llYunTai, llVoice;
    private zjSwitch swVideo, swControl, swReceiveMsg, swYunTai, swVoice;
    private TextView tvLastAccessTime, tvAccessCount, tvUserId;
    private EditText etNickName;
    private ImageView ivAvatar;
    private ImageButton ibRemark;
    private DeviceShareDetail deviceShareDetail;
    /**
     * True while the nickname field is enabled for typing; only the remark button's click handler
     * flips it.
     */
    private boolean isEditing = false;
    /**
     * Starts as an empty ShareFlags, so it stays all zero when the detail has no rights string;
     * onSwitchChanged then changes it in place.
     */
    private ShareFlags deviceShareRight = new ShareFlags();
    /**
     * Device uid from the intent, used for the device lookup and in the permission and revoke
     * requests.
     */
    private String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.device_share_detail_title);
        setContentView(R.layout.activity_device_share_detail);
        // initView must run first because initData writes into the views that initView assigns.
        initView();
        initData();
    }

    private void initView() {
        llPermissionVideo = findView(R.id.llPermissionVideo);
        llPermissionControl = findView(R.id.llPermissionControl);
        llPermissionReceiveMessage = findView(R.id.llPermissionReceiveMessage);
        llYunTai = findView(R.id.llYunTai);
        llVoice = findView(R.id.llVoice);


        // Each cast requires the LabelLayout's indicator view to be a zjSwitch, or a
        // ClassCastException is thrown here.
        swVideo = (zjSwitch) llPermissionVideo.getIndicatorView();
        swControl = (zjSwitch) llPermissionControl.getIndicatorView();
        swReceiveMsg = (zjSwitch) llPermissionReceiveMessage.getIndicatorView();
        swYunTai = (zjSwitch) llYunTai.getIndicatorView();
        swVoice = (zjSwitch) llVoice.getIndicatorView();
        swVideo.setOnSwitchChangedListener(this);
        swControl.setOnSwitchChangedListener(this);
        swReceiveMsg.setOnSwitchChangedListener(this);
        swYunTai.setOnSwitchChangedListener(this);
        swVoice.setOnSwitchChangedListener(this);

        Button btnDeviceShareCancel = findView(R.id.btnDeviceShareCancel);
        btnDeviceShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeDeviceShare();
            }
        });

        tvLastAccessTime = findView(R.id.tvLastAccessTime);
        tvAccessCount = findView(R.id.tvAccessCount);
        tvUserId = findView(R.id.tvUserId);
        etNickName = findView(R.id.etNickname);
        ivAvatar = findView(R.id.ivAvatar);
        ibRemark = findView(R.id.ibDeviceShareRemark);
        // Fetched once and captured by the click listener below for showing and hiding the
        // keyboard.
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ibRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click enables the field and opens the keyboard; the next click locks
                // it, hides the keyboard and submits the trimmed text.
                if (isEditing) {
                    ibRemark.setImageResource(R.drawable.ic_device_edit);
                    etNickName.setEnabled(false);
                    inputMethodManager.hideSoftInputFromWindow(etNickName.getWindowToken(), 0);
                                        String nickName = etNickName.getText().toString().trim();
                    // A blank nickname only shows a toast and sends nothing, yet isEditing is
                    // still reset, so the field stays locked.
                    alterDeviceShareFriendsNickname(deviceShareDetail.userId, nickName);
                    isEditing = false;
                } else {
                    ibRemark.setImageResource(R.drawable.ic_device_edit_save);
                    etNickName.setEnabled(true);
                    etNickName.requestFocus();
                    inputMethodManager.showSoftInput(etNickName, 0);
                    isEditing = true;
                }
            }
        });
    }

    private void initData() {
        uid = getIntent().getStringExtra("uid");
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // deviceInfo is null for an unknown uid, as the pan-tilt check below also allows, so the
        // SD card subtitle is changed only for a known device.
        if (deviceInfo != null && !deviceInfo.isSupportSDCard()) {
            // For a device without SD card support, the video permission row gets a different
            // subtitle.
            TextView tvNoSdcard = ((LabelLayout) findView(R.id.llPermissionVideo)).getSubtitleView();
            tvNoSdcard.setText(R.string.device_share_permission_video_subtitle_y10);
        }

        // The detail comes from the intent under this key and is read by every later request.
        deviceShareDetail = getIntent().getParcelableExtra("DEVICE_SHARE_INVITATION_INFO");
        int accessTotalCount = deviceShareDetail.visitCount;
        // With a count of zero or less, the "none" string takes the place of a time.
        if (accessTotalCount > 0) {
            // Multiplying by 1000L scales lastVisitTime by 1000 in long arithmetic before it is
            // formatted.
            tvLastAccessTime.setText(String.format(getString(R.string.device_share_last_access_time), AppDateUtil.formatFullDateTime(deviceShareDetail.lastVisitTime * 1000L)));
        } else {
            tvLastAccessTime.setText(String.format(getString(R.string.device_share_last_access_time), getString(R.string.device_share_last_access_time_none)));
        }
        tvAccessCount.setText(String.format(getString(R.string.device_share_access_count), deviceShareDetail.visitCount + ""));
        tvUserId.setText(deviceShareDetail.userId);
        if (!TextUtils.isEmpty(deviceShareDetail.nickname)) {
            // A 20-character nickname is shown as its first 15 characters, indexes 0 to 14.
            if (deviceShareDetail.nickname.length() > NICK_NAME_LENGTH_LIMIT) {
                etNickName.setText(deviceShareDetail.nickname.substring(0, NICK_NAME_LENGTH_LIMIT));
            } else {
                etNickName.setText(deviceShareDetail.nickname);
            }
            // Puts the cursor at the trimmed length; for "Ann " that is 3, just before the
            // trailing space.
            etNickName.setSelection(etNickName.getText().toString().trim().length());
        }
        if (!TextUtils.isEmpty(deviceShareDetail.avatarUrl)) {
            // With an empty URL nothing is loaded and ivAvatar keeps whatever the layout gives it.
            Glide.with(this).asBitmap().load(deviceShareDetail.avatarUrl).placeholder(R.drawable.ic_user_def).centerCrop().into(ivAvatar);
        }
        // deviceShareRight is set only when rightsCode is non-empty. Integer.parseInt throws on a
        // non-numeric code, and an empty code leaves deviceShareRight with no rights, so every
        // switch below starts off.
        if (!TextUtils.isEmpty(deviceShareDetail.rights)) {
            deviceShareRight = ShareFlags.fromBits(Integer.parseInt(deviceShareDetail.rights));
        }
        // Bit mapping used throughout: bit1 video, bit2 receive messages, bit3 control, bit4
        // voice, bit5 pan-tilt.
        swVideo.setChecked(deviceShareRight.bit1 == 1);
        swControl.setChecked(deviceShareRight.bit3 == 1);
        swReceiveMsg.setChecked(deviceShareRight.bit2 == 1);
        // The pan-tilt row is hidden unless the device is known and passes both checks; bit5 keeps
        // its parsed value, so later permission requests still carry it.
        if (deviceInfo != null && deviceInfo.hasYunTaiPermission() && deviceInfo.controlPanelSupport()) {
            swYunTai.setChecked(deviceShareRight.bit5 == 1);
        } else {
            swYunTai.setChecked(false);
            llYunTai.setVisibility(View.GONE);
        }
        swVoice.setChecked(deviceShareRight.bit4 == 1);
    }

    private void alterDeviceShareFriendsNickname(String friendUid, String nickname) {
        // An empty nickname is rejected with a toast before any loading indicator or request.
        if (TextUtils.isEmpty(nickname)) {
            getHelper().showToast(R.string.device_share_msg_remark_cannot_be_null);
            return;
        }
        showLoading();
        // The result only changes the toast shown; the field keeps the submitted text either way.
        DeviceShareManager.getInstance().alterFriendNickname(friendUid, nickname, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int errorCode, Boolean result) {
                dismissLoading();
                if (success) {
                    AntsLog.d(TAG, " modify friend remark successfully");
                    getHelper().showToast(R.string.device_share_msg_remark_alter_successful);
                } else {
                    AntsLog.d(TAG, " modify friend remark failed");
                    getHelper().showToast(R.string.device_share_msg_remark_alter_failed);
                }
            }
        });
    }

    /**
     * code is the decimal string of the encoded ShareFlags, the same form initData parses with
     * Integer.parseInt.
     */
    private void alterDeviceSharePermission(String code) {
        showLoading();
        DeviceShareManager.getInstance().alterDeviceSharePermission(uid, deviceShareDetail.userId, code, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int errorCode, Boolean result) {
                dismissLoading();
                if (success) {
                    AntsLog.d(TAG, " modify access right successfully");
                    getHelper().showToast(R.string.device_share_msg_right_alter_successful);
                } else {
                    AntsLog.d(TAG, " modify access right failed");
                    getHelper().showToast(R.string.device_share_msg_right_alter_failed);
                }
            }
        });
    }

    private void revokeDeviceShare() {
        // Without a network, an alert is shown and no confirmation dialog is opened.
        if (!getHelper().isNetworkAvailable()) {
            getHelper().showAlert(R.string.camera_not_network);
            return;
        }
        getHelper().showConfirmDialog(R.string.devshare_invited_delete_prompt,
                R.string.cancel,
                R.string.ok,
                true, new DialogButtonListener() {
                    @Override
                    public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                        simpleDialogFragment.dismiss();
                    }

                    @Override
                    public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                        showLoading();
                        // On success the screen closes with finish(); on failure it stays open and
                        // shows a message.
                        DeviceShareManager.getInstance().revokeDeviceShare(uid, deviceShareDetail.userId,
                                new DeviceShareManager.DeviceShareCallback<Boolean>() {
                                    @Override
                                    public void onResult(boolean success, int errorCode, Boolean result) {
                                        dismissLoading();
                                        if (success) {
                                            AntsLog.d(TAG, " cancel share successfully");
                                            getHelper().showToast(R.string.device_share_revoke_success);
                                            finish();
                                        } else {
                                            AntsLog.d(TAG, " cancel share failed");
                                            getHelper().showMessage(getString(R.string.devshare_invited_delete_fail));
                                        }
                                    }
                                });
                    }
                });
        // Runs once the dialog has been requested, not inside a button callback, so it doesn't
        // depend on which button is pressed.
        StatisticHelper.reportShareClick(getApplication(), StatisticHelper.ShareClickEvent.CANCLE_SHARE);
    }

    @Override
    public void onSwitchChanged(zjSwitch switchView, boolean isChecked) {
        // Matching is by reference against the five switch fields; any other switch leaves
        // deviceShareRight unchanged but still sends the current set.
        if (switchView == swVideo) {
            deviceShareRight.bit1 = isChecked ? 1 : 0;
        } else if (switchView == swControl) {
            deviceShareRight.bit3 = isChecked ? 1 : 0;
        } else if (switchView == swReceiveMsg) {
            deviceShareRight.bit2 = isChecked ? 1 : 0;
        } else if (switchView == swYunTai) {
            deviceShareRight.bit5 = isChecked ? 1 : 0;
        } else if (switchView == swVoice) {
            deviceShareRight.bit4 = isChecked ? 1 : 0;
        }
        // The whole set is sent, not only the changed bit; turning video on with every other bit
        // at zero sends a code with only bit1 set.
        String code = ShareFlags.toBits(deviceShareRight) + "";
        alterDeviceSharePermission(code);
        // Shows the requested state at once, before the server has replied.
        switchView.setChecked(isChecked);
    }


}

/*
 * Shows the settings of one group device: its snapshot, its name, an enable switch and a remove
 * button. Group id, device uid, name and state come from intent extras set by the device list
 * screen. Switching on sends updateGroupDev at once, while switching off first asks for
 * confirmation; a click on the switch row goes through the same handler. deviceState mirrors the
 * switch and is rolled back on failure or cancel. Removal deletes the device on the server, drops
 * its local DevicesManager entry and closes the screen.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.File;

public class UserGroupsDevicesManageSelectedActivity extends SimpleBarRootActivity implements com.dorvania.yicamera.view.OnSwitchChangedListener {

    private String groupId;
    private String devUid;
    private String devName;
    /**
     * 1 means enabled; a missing extra defaults to 0, which shows the switch off.
     */
    private int deviceState;
    /**
     * Kept so a successful update can write the new state back as an extra.
     */
    private Intent intent;
    private ImageView deviceImage;
    private LabelLayout labelLayout;
    private zjSwitch switchView;
    private TextView deviceNameView;
    private Button removeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("USER_GROUP_GROUPID");
            devUid = intent.getStringExtra("USER_GROUP_DEV_UID");
            deviceState = intent.getIntExtra("USER_GROUP_DEV_STATE", 0);
            devName = intent.getStringExtra("USER_GROUP_DEV_NAME");
        }
        setTitle(R.string.user_own_groups_setting_devices_manage_title);
        setContentView(R.layout.activity_user_groups_devices_selected_manager);
        initViews();
    }

    private void initViews() {
        deviceImage = (ImageView) findView(R.id.ivDevice);
        labelLayout = (LabelLayout) findView(R.id.llSwitch);
        deviceNameView = (TextView) findView(com.syvolin.alertui.R.id.tvDeviceName);
        removeButton = (Button) findViewById(R.id.btnRemove);
        switchView = (zjSwitch) labelLayout.getIndicatorView();
        switchView.setOnSwitchChangedListener(this);
        labelLayout.setOnClickListener(this);
        removeButton.setOnClickListener(this);

        if (deviceState == 1) {
            switchView.setChecked(true);
        } else {
            switchView.setChecked(false);
        }

        if (!TextUtils.isEmpty(devName)) {
            deviceNameView.setText(devName);
        }
        // The image is loaded only when both uid and group id are present; otherwise the layout's
        // own image stays.
        if (!TextUtils.isEmpty(devUid) && !TextUtils.isEmpty(groupId)) {
            String coverPath = CloudOrderRepository.getGroupSnapshotPath(groupId, devUid);
            if (new File(coverPath).exists()) {
                Glide.with(this)
                        .asDrawable()
                        .load(coverPath)
                        .thumbnail(0.5f)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .error(R.drawable.img_camera_pic_def)
                                .centerCrop()).into(deviceImage);
            } else {
                deviceImage.setImageResource(R.drawable.img_camera_pic_def);
            }
        }
    }

    /**
     * Called from onSwitchChanged only when the switch turns off, so enable is false here.
     */
    private void showCloseCameraDialog(final boolean enable) {
        getHelper().showConfirmDialog(getString(R.string.user_own_groups_setting_devices_close_camera_dialog), getString(R.string.cancel), getString(R.string.ok), new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView view) {
                dismissLoading();
                // Cancelling the disable dialog sets the switch back to the stored state,
                // undoing the toggle the user made.
                switchView.setChecked(deviceState == 1);
            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                setCameraEnabled(enable);
            }
        });
    }

    private void removeDevice() {
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(devUid)) {
            UserGroupsManager.getInstance().deleteGroupDev(groupId, devUid, new ApiResultCallback<String>() {
                @Override
                public void onSuccess(int code, String response) {
                    // After the server deletes the device, the local entry found by uid is removed
                    // and finish returns to the list, whose 8001 result handler reloads it.
                    DevicesManager.getInstance().removeDevice(DevicesManager.getInstance().getDeviceByUid(devUid));
                    finish();
                }

                @Override
                public void onResult(int code, Bundle exData) {
                    // Any failure only shows set_failed; the screen stays open.
                    getHelper().showMessage(R.string.set_failed);
                }
            });
        }
    }
    /**
     * If group id, name or uid is empty, nothing is sent and no loading dialog shows, so the
     * switch keeps the position the user gave it.
     */
    private void setCameraEnabled(boolean enable) {
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(devName) && !TextUtils.isEmpty(devUid)) {
            showLoading();
            // The state is set optimistically before the request; the failure path flips it back along
            // with the switch.
            deviceState = enable ? 1 : 0;
            UserGroupsManager.getInstance().updateGroupDev(groupId, devUid, devName, deviceState, new ApiResultCallback<String>() {
                @Override
                public void onSuccess(int code, String response) {
                    dismissLoading();
                    // On success the new state is written into the kept intent and the device's
                    // local DevicesManager entry is removed.
                    intent.putExtra("USER_GROUP_DEV_STATE", deviceState);
                    DevicesManager.getInstance().removeDevice(DevicesManager.getInstance().getDeviceByUid(devUid));
                }

                @Override
                public void onResult(int code, Bundle exData) {
                    dismissLoading();
                    // Example: enabling from 0 sets deviceState to 1 before the request; a failure
                    // flips it back to 0 and turns the switch off again.
                    deviceState = deviceState == 1 ? 0 : 1;
                    switchView.setChecked(!switchView.isChecked());
                }
            });
        }
    }

    private void showRemoveDeviceDialog() {
        getHelper().showConfirmDialog(getString(R.string.user_own_groups_setting_devices_remove_camera_dialog), getString(R.string.cancel), getString(R.string.ok), new DialogClickListener() {
            // Cancelling the remove dialog leaves everything unchanged.
            @Override
            public void onDialogLeftBtnClick(DialogView view) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                removeDevice();
            }
        });
    }


    @Override
    public void onSwitchChanged(zjSwitch zjSwitch, boolean status) {
        // Events from any other switch are ignored.
        if (zjSwitch == switchView) {
            AntsLog.d("UserGroupsDevicesManageSelectedActivity", "status=" + status);
            if (status) { // ON
                setCameraEnabled(status);
            } else {
                showCloseCameraDialog(status);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llSwitch:
                // A row click passes the state the switch would move to, then flips the switch;
                // from off, this starts the enable request and shows the switch on.
                onSwitchChanged(switchView, !switchView.isChecked());
                switchView.setChecked(!switchView.isChecked());
                break;
            case R.id.btnRemove:
                showRemoveDeviceDialog();
                break;
        }
    }

}

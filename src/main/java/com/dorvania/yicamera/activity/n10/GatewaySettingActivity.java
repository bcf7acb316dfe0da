/*
 * Shows a gateway's settings screen with its name, memory-card state and firmware status, plus
 * rows for rename, delete and navigation. onCreate looks up the device by the "uid" extra and
 * opens its camera connection. It then queries the device at once, or waits until the connection
 * reports progress 25. The query chain runs requestGatewayInfo, then requestCameraVersion, then
 * checkFirmwareUpdate against the HTTP client. Each step fills shared fields (sdTotalSize,
 * sdFreeSize, updateInfo, versionCheckSucceeded) that onClick later copies into intents. Deleting
 * goes through a confirm dialog and DevicesManager, then returns to MainActivity.
 */
package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkMonitoringActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSDCardSettingActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayRenameActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.CameraListenerAdapter;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.event.bean.CloudOrderEvent;
import com.dorvania.yicamera.util.CameraUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;


public class GatewaySettingActivity extends SimpleBarRootActivity {
    private LabelLayout gatewayNameLayout;
    private TextView gatewayNameText;

    private DeviceInfo deviceInfo;
    private AntsCamera camera;
    private String deviceUid;
    private LabelLayout sdcardStateLayout;
    private TextView sdcardStatusText;
    private LabelLayout firmwareUpdateLayout;
    private TextView firmwareVersionText;

    /**
     * Card sizes from the last device-info reply, kept in the units the reply uses and passed
     * unchanged to the card screen; both stay 0 until a reply arrives.
     */
    private int sdTotalSize;
    private int sdFreeSize;
    /**
     * True only after the server answered code 20000 with non-null data. It decides whether the
     * firmware row opens the upgrade screen or retries the version query, and which text
     * updateFirmwareStatusText shows.
     */
    private boolean versionCheckSucceeded;
    /**
     * Built up in two stages, branch, region and current version in requestCameraVersion and
     * server fields in checkFirmwareUpdate, then sent whole as a parcelable extra to
     * GatewayUpgradeActivity.
     */
    private DeviceUpdateInfo updateInfo = new DeviceUpdateInfo();

    /**
     * Asks the device for its info over the camera command channel while a loading indicator
     * shows. On a non-null reply it records the card state and sizes, refreshes the card row and
     * chains to the version query. A null reply or an error only hides the indicator, so the
     * firmware row keeps whatever it showed before.
     */
    private void requestGatewayInfo() {
        showLoading();
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                AntsLog.d("GatewaySettingActivity", "requestGatewayInfo: " + result);
                dismissLoading();
                if (result != null) {
                    // Keeps deviceInfo.sdStatus in step with the reply, so other readers of this
                    // DeviceInfo see the current card state.
                    deviceInfo.sdStatus = result.tfstat;
                    sdTotalSize = result.total;
                    sdFreeSize = result.free;
                    // The cast keeps only the low byte. Codes 0 to 5 match the cases below; any
                    // other value leaves the text as it was.
                    updateStorageStatus((byte) result.tfstat);
                    requestCameraVersion();
                }
            }

            @Override
            public void onError(int errType) {
                dismissLoading();
            }
        });
    }

    /**
     * Maps the card status code to a hint. Codes 2 and 3 share the format prompt. Code 5 hides the
     * whole card row instead of setting text, and unmatched codes return without touching the row.
     * Example: code 4 sets the no-space hint.
     */
    private void updateStorageStatus(byte tfstat) {
        String alertText;
        switch (tfstat) {
            case 0x00:
                alertText = getString(R.string.storage_status_good);
                break;
            case 0x01:
                alertText = getString(R.string.storage_hint_sdSlow);
                break;
            case 0x02:
            case 0x03:
                alertText = getString(R.string.storage_formatRequest);
                break;
            case 0x04:
                alertText = getString(R.string.storage_hint_noSpace);
                break;
            case 0x05:
                sdcardStateLayout.setVisibility(View.GONE);
                return;
            default:
                return;
        }
        sdcardStatusText.setText(alertText);
    }

    /**
     * Fills the branch and region parts of updateInfo, reconnects with a fresh nonce, then asks
     * the device for its firmware version. On success it stores the version and hands off to the
     * server check. On error it only redraws the firmware text from the current
     * versionCheckSucceeded, which is false unless an earlier check succeeded.
     */
    private void requestCameraVersion() {
        updateInfo.sname = CameraUtil.getFirmwareBranch(deviceInfo, camera.getCameraInfo().deviceInfo);
        updateInfo.protocol = CameraUtil.getRegionBranch();
        showLoading();
        camera.connectWithUpdateNonce();
        camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String version) {
                AntsLog.d("firmware", version);
                updateInfo.currentVersion = version;
                // The loading indicator closes right after the HTTP check starts, not when it
                // ends, so the server request can still be running with no indicator shown.
                checkFirmwareUpdate();
                dismissLoading();
            }

            @Override
            public void onError(int errType) {
                dismissLoading();
                updateFirmwareStatusText();
            }
        });
    }

    /**
     * Asks the server whether newer firmware exists for this model, ids, branch, region and
     * current version. Only code 20000 with non-null data counts as success, and then the server
     * fields are copied into updateInfo. Any other code, or a reply through the Bundle callback,
     * marks the check failed. Every path ends by redrawing the firmware text.
     */
    private void checkFirmwareUpdate() {
        HttpClientFactory.getClient(deviceInfo.isM20Mi()).checkDeviceUpdate(deviceInfo.model, deviceInfo.showDid, deviceInfo.productId, updateInfo.sname, updateInfo.protocol, deviceInfo.UID, updateInfo.currentVersion, new ResultCallback<DeviceUpdateInfo>() {
            @Override
            public void onResult(int code, DeviceUpdateInfo data) {
                if (code == 20000 && data != null) {
                    versionCheckSucceeded = true;

                    updateInfo.needUpdate = data.hasUpdate;
                    updateInfo.forceUpdate = data.forceUpdate;
                    updateInfo.newVersion = data.newVersion;
                    updateInfo.newMessage = data.releaseNote;
                    updateInfo.firmwareUrl = data.firmwareUrl;
                    updateInfo.multiMessage = data.multiMessage;
                } else {
                    versionCheckSucceeded = false;
                }
                updateFirmwareStatusText();
            }

            @Override
            public void onResult(int code, Bundle bundle) {
                versionCheckSucceeded = false;
                updateFirmwareStatusText();
            }
        });
    }

    /**
     * Has three outcomes. A successful check with an update shows only the new-version badge, with
     * the text cleared. A successful check without one shows the latest-version hint. A failed
     * check shows the fetch-failed hint. The background is reset in the last two so a badge from
     * an earlier check does not linger.
     */
    private void updateFirmwareStatusText() {
        if (versionCheckSucceeded) {
            if (updateInfo.needUpdate) {
                firmwareVersionText.setText("");
                firmwareVersionText.setBackgroundResource(R.drawable.ic_version_new);
            } else {
                firmwareVersionText.setBackground(null);
                firmwareVersionText.setText(R.string.update_version_hint_latestAlready);
            }
        } else {
            firmwareVersionText.setBackground(null);
            firmwareVersionText.setText(R.string.update_failed_getNewVersion);
        }
    }

    private void showDeleteDialog() {
        // Only the right button deletes; the left one just closes the dialog.
        getHelper().showConfirmDialog(R.string.hub_hint_delete, new DialogClickListener() {
            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                deleteDevice();
            }

            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {

            }
        });

    }

    /**
     * Removes the device through DevicesManager. On failure a toast is shown and the screen stays
     * open. On success it drops the camera from AntsCameraManage, clears the per-device inversion
     * config key and posts a CloudOrderEvent on RxBus. It then opens MainActivity with CLEAR_TOP
     * and SINGLE_TOP, so an existing instance is reused and the screens above it close.
     */
    private void deleteDevice() {
        showLoading();
        DevicesManager.getInstance().deleteDevice(deviceInfo, new DevicesManager.ResultCallback<Void>() {
            @Override
            public void handleCallBack(boolean success, int code, Void response) {
                dismissLoading();
                if (!success) {
                    getHelper().showToast(R.string.cameraSetting_delete_hint_failed);
                    return;
                }
                AntsCameraManage.remove(camera);
                getHelper().removeConfig(deviceInfo.DID + "CAMERA_IS_INVERSION");
                getHelper().showToast(R.string.cameraSetting_delete_hint_succeed);
                RxBus.getInstance().post(new CloudOrderEvent());
                Intent intent = new Intent(GatewaySettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                StatisticHelper.reportYiEvent(getApplicationContext(), YiEvent.Kami_hub_settingDeleteDevice);
            }
        });
    }

    /**
     * Reuses the incoming intent, so extras such as "uid" travel on to each target screen. Cases
     * that break fall through to startActivity; cases that return either do their own work or do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.llGatewayName:
                intent.setClass(this, GatewayRenameActivity.class);
                intent.putExtra("CAMERA_SETTING_NAME_FROM", 1);
                intent.putExtra("did", deviceInfo.DID);
                break;
            case R.id.btnDelete:
                showDeleteDialog();
                return;
            case R.id.llFirmwareUpdate:
                // Until a server check has succeeded, this row retries the version query instead
                // of opening the upgrade screen.
                if (versionCheckSucceeded) {
                    if (camera != null && camera.getCameraInfo().deviceInfo != null) {
                        // Read at click time from the camera's current info. It is skipped when
                        // the camera or its info is null, and then updateInfo keeps its previous
                        // silentUpgrade value.
                        updateInfo.silentUpgrade = camera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                    }
                    intent.setClass(this, GatewayUpgradeActivity.class);
                    intent.putExtra("uid", deviceUid);
                    intent.putExtra("CAMERA_UPDATE_INFO_PARCELABLE", updateInfo);
                } else {
                    requestCameraVersion();
                    return;
                }
                break;
            case R.id.llSdcardState:
                // Both sizes are 0 if no device-info reply has arrived yet.
                intent.putExtra("sdTotalSize", sdTotalSize);
                intent.putExtra("sdFreeSize", sdFreeSize);
                intent.setClass(this, CameraSDCardSettingActivity.class);
                break;
            case R.id.llFaq:
                WebViewActivity.launch(this, "", "http://help.example/newapi/#/hubfaq");
                return;
            // The two network rows are hidden in onCreate, so these cases run only if those rows
            // are made visible elsewhere.
            case R.id.llNetworkMonitor:
                intent.setClass(this, CameraNetworkMonitoringActivity.class);
                break;
            case R.id.llNetworkInfo:
                intent.setClass(this, GatewayNetworkInfoActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_setting);
        deviceUid = getIntent().getStringExtra("uid");
        setTitle(R.string.system_settings);

        deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
        // Without a stored device for the uid the screen closes at once, before any camera or view
        // set-up.
        if (deviceInfo == null) {
            finish();
            return;
        }
        camera = AntsCameraManagerProxy.openCamera(deviceInfo.toP2PDevice());
        // Starts the info query when the connection reports progress 25. Together with the
        // isConnected check below, the query runs either right away or once a connect attempt
        // reaches that point.
        camera.setAntsCameraListener(new CameraListenerAdapter() {
            @Override
            public void receiveConnectingProgress(int progress) {
                if (progress == 25) {
                    requestGatewayInfo();
                }
                super.receiveConnectingProgress(progress);
            }
        });

        gatewayNameLayout = findView(R.id.llGatewayName);
        gatewayNameText = (TextView) gatewayNameLayout.getDescriptionView();
        gatewayNameText.setText(deviceInfo.nickName);
        findView(R.id.btnDelete).setOnClickListener(this);
        gatewayNameLayout.setOnClickListener(this);

        sdcardStateLayout = findView(R.id.llSdcardState);
        sdcardStatusText = (TextView) sdcardStateLayout.getDescriptionView();

        firmwareUpdateLayout = findView(R.id.llFirmwareUpdate);
        firmwareVersionText = (TextView) firmwareUpdateLayout.getDescriptionView();
        firmwareUpdateLayout.setOnClickListener(this);

        findView(R.id.llSdcardState).setOnClickListener(this);
        findView(R.id.llFaq).setOnClickListener(this);

        findView(R.id.llNetworkMonitor).setOnClickListener(this);
        findView(R.id.llNetworkMonitor).setVisibility(View.GONE);
        findView(R.id.llNetworkInfo).setOnClickListener(this);
        findView(R.id.llNetworkInfo).setVisibility(View.GONE);

        if (camera.isConnected()) {
            requestGatewayInfo();
        } else {
            camera.connectWithUpdateNonce();
        }
    }

    /**
     * Redraws the name so that any change to deviceInfo.nickName made while another screen was on
     * top shows on return. The null check covers an onCreate that finished early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (deviceInfo != null) {
            gatewayNameText.setText(deviceInfo.nickName);
        }
    }
}

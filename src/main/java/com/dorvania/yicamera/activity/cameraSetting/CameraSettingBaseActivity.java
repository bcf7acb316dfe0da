/*
 * Shows and changes the settings of one camera: indicator light, image flip, network info and
 * firmware version. onCreate looks up the device from the "uid" intent extra, connects its camera,
 * then gets device info from the camera's cache or by a command. handleDeviceInfo sets the
 * switches and starts the version chain: getNewVersion finds the firmware version,
 * handleDeviceVersion shows it, and getHttpNewVersion asks the server for the newest one, which
 * handleNewVersion shows. The fields filled along that chain are packed into the intent that opens
 * the upgrade screen.
 */
package com.dorvania.yicamera.activity.cameraSetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.YiConfig;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.HttpClient;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.zjSwitch;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import org.apache.http.Header;
import org.json.JSONObject;

public class CameraSettingBaseActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {
    private static final String TAG = "CameraSettingBaseActivity";

    /**
     * Keys that pair each showLoading call with its dismissLoading call, so the device-info wait
     * and the version wait are tracked apart.
     */
    private static final int GET_DEVICEINFO_ID = 1;
    private static final int GET_VERSION_ID = 2;
    /**
     * Firmware that CameraUtil.compareVersion ranks above this string makes handleDeviceVersion
     * show the flip row in the China configuration.
     */
    private final String REVERSE_DEVICE_VERSION = "1.8.5.1I_201506291725";
    /**
     * Outside the China configuration, the flip row is shown only when the device reports an
     * interface_version of at least this value.
     */
    private final byte DEVICE_INTERFACE_VERSION_TW = 2;

    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;

    private zjSwitch swLight;// 指示灯开关
    private zjSwitch swReverse;//摄像头翻转

    /**
     * Filled by getHttpNewVersion and passed to the upgrade screen; strNewVersion stays null until
     * a server reply with code 20000 sets it.
     */
    private String strNewVersion;
    private String updateMessage;
    private String updateUrl;
    private String currentVersion;
    private boolean needUpdate;
    private String sname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_base_setting);
        setTitle(R.string.camera_setting_title);
        String uid = getIntent().getStringExtra("uid");
        // The device is found by the uid extra and then used with no null check, so the caller
        // must pass a uid that DevicesManager knows.
        mDevice = DevicesManager.getInstance().findDeviceByUID(uid);
        mAntsCamera = AntsCameraManage.getAntsCamera(mDevice.toP2PDevice());
        mAntsCamera.connect();


        LabelLayout llLight = (LabelLayout) findView(R.id.llLight);
        swLight = (zjSwitch) llLight.getIndicatorView();
        swLight.setOnSwitchChangedListener(this);
        llLight.setOnClickListener(this);//点击开关
        LabelLayout llReverse = (LabelLayout) findView(R.id.llReverse);
        swReverse = (zjSwitch) llReverse.getIndicatorView();
        swReverse.setOnSwitchChangedListener(this);
        llReverse.setOnClickListener(this);//点击开关

        // Cached device info skips the command and its loading indicator; on a command error
        // handleDeviceInfo(null) only clears the loading indicators.
        if (mAntsCamera.getCameraInfo().deviceInfo != null) {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
        } else {
            showLoading(GET_DEVICEINFO_ID);
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return success.");
                    handleDeviceInfo(deviceInfo);
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return error:" + errorCode);
                    getHelper().showMessage(R.string.failed_to_connect_camera);
                    handleDeviceInfo(null);
                }
            });
        }

        // The network row is hidden unless the China configuration is on; when shown, its subtitle
        // is the device's stored ssid.
        if (YiConfig.isChina) {
            LabelLayout llWifi = (LabelLayout) findView(R.id.llNetwork);
            llWifi.setVisibility(View.VISIBLE);
            llWifi.setOnClickListener(this);
            TextView tvWifi = (TextView) llWifi.getSubtitleView();
            tvWifi.setText(mDevice.ssid);
        }
    }

    @Override
    public void onClick(View v) {
        // The incoming intent is reused, so the next screen gets the same extras, uid included;
        // setClass only changes the target.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.llLight:
                // Tapping the row sends the flipped state first and then flips the switch, e.g.
                // checked true sends false and then unchecks it.
                onSwitchChanged(swLight, !swLight.isChecked());
                swLight.setChecked(swLight.isChecked() ? false : true);
                break;
            case R.id.llReverse:
                // Unlike the light row, the switch is not set here, because onSwitchChanged sets
                // the flip switch itself after sending the command.
                onSwitchChanged(swReverse, swReverse.isChecked() ? false : true);
                break;
            case R.id.llNetwork:
                intent.setClass(this, CameraNetworkInfoActivity.class);
                startActivity(intent);
                break;
            // This row only gets a click listener once handleDeviceVersion has a non-empty current
            // version; the bundle carries whatever the server check has filled so far, possibly
            // nulls.
            case R.id.llVersion:
                intent.setClass(this, CameraUpgradeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("strNewVersion", strNewVersion);
                bundle.putString("strMessage", updateMessage);
                bundle.putString("sname", sname);
                bundle.putString("currentVersion", currentVersion);
                bundle.putBoolean("needUpdate", needUpdate);
                bundle.putString("downloadPath", updateUrl);
                intent.putExtra("UPDATE_MESSAGE", bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch obj, boolean status) {
        if (obj == swLight) {
            // The command reply is ignored on both result and error, so the switch keeps the state
            // the user chose even if the camera rejects it.
            mAntsCamera.getCommandHelper().doOpenOrCloseLight(status, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp s) {

                }

                @Override
                public void onError(int errorCode) {

                }

            });
            StatisticHelper.onLightOnOffEvent(this, status);
        } else if (obj == swReverse) {
            // Both reply callbacks are empty; the switch is set to the requested state right away,
            // whatever the camera answers.
            mAntsCamera.getCommandHelper().setReverse(status, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp s) {
                }

                @Override
                public void onError(int errorCode) {
                }
            });
            swReverse.setChecked(status);
            StatisticHelper.onCameraReverseEvent(this, status);
        }

    }

    private void getNewVersion() {
        // sname is read from the camera's cached info, not from the device info passed to
        // handleDeviceInfo.
        sname = mAntsCamera.getCameraInfo().deviceInfo.getSName();
        // A cached firmware version skips the camera query and goes straight to display and the
        // server check.
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion)) {
            currentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
            handleDeviceVersion();
            getHttpNewVersion();
        } else {
            showLoading(GET_VERSION_ID);
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                @Override
                public void onResult(String version) {
                    AntsLog.i(TAG, "doGetCameraVersion-onResult:" + version);
                    currentVersion = version;
                    handleDeviceVersion();
                    // Caches the version in the camera info, so the next call takes the branch
                    // above and does not query the camera.
                    mAntsCamera.getCameraInfo().firmwareVersion = version;
                    dismissLoading(GET_VERSION_ID);
                    getHttpNewVersion();
                }

                @Override
                public void onError(int errorCode) {
                    dismissLoading(GET_VERSION_ID);
                    AntsLog.i(TAG, "doGetCameraVersion-onError:" + errorCode);
                    // currentVersion may still be null here, which handleDeviceVersion shows as a
                    // failure; no server check is made on this path.
                    handleDeviceVersion();
                }
            });
        }
    }

    private void getHttpNewVersion() {
        showLoading(GET_VERSION_ID);
        HttpClient httpClient = new HttpClient();
        // Sends the current firmware version and sname; either callback ends in handleNewVersion,
        // so the version row is always updated.
        httpClient.getDeviceNewestVersion(currentVersion, sname, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissLoading(GET_VERSION_ID);
                // optInt gives 0 when "code" is missing, so such a reply leaves every update field
                // unchanged.
                int code = response.optInt("code");
                AntsLog.d(TAG, "getNewestVersion-onSuccess:" + code);
                if (code == 20000) {
                    needUpdate = response.optBoolean("needUpdate");
                    boolean forceUpdate = response.optBoolean("forceUpdate");
                    strNewVersion = response.optString("version");
                    updateMessage = response.optString("message");
                    updateUrl = response.optString("downloadPath");
                    AntsLog.d(TAG, "getNewestVersion:" + strNewVersion + ";needUpdate:" + needUpdate + ";forceUpadte:" + forceUpdate);
                }
                // Runs even when the code is not 20000; if no earlier reply set strNewVersion, it
                // is still null and the row shows the failure text.
                handleNewVersion();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
                dismissLoading(GET_VERSION_ID);
                AntsLog.d(TAG, "getNewestVersion-onFailure:" + statusCode);
                handleNewVersion();
            }
        });
    }

    private void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        if (deviceInfo == null) {
            dismissAllLoading();
        } else {
            // The version chain starts before the switches are set and reads the camera's cached
            // info, not this argument.
            getNewVersion();
            // A close_light of 1 means the light is off; any other value, e.g. 0, turns the switch
            // on. The result is also stored on the device.
            swLight.setChecked(deviceInfo.close_light != 1);
            mDevice.isLightOn = swLight.isChecked();
            if (deviceInfo.reverse_mode == 0)
                swReverse.setChecked(false);
            else
                swReverse.setChecked(true);
            // Any non-zero reverse_mode checks the flip switch; the checked state is then copied
            // to the device.
            swReverse.setChecked(deviceInfo.reverse_mode != 0 ? true : false);
            mDevice.isReverse = swReverse.isChecked();
            AntsLog.d(TAG, "device interface version:" + deviceInfo.interface_version);
            if (!YiConfig.isChina) {
                // Example: an interface_version of 1 hides the flip row, and 2 or more shows it.
                boolean isshow = (deviceInfo.interface_version >= DEVICE_INTERFACE_VERSION_TW)?true:false;
                findViewById(R.id.llReverse).setVisibility(isshow?View.VISIBLE:View.GONE);
            }
        }
    }

    private void handleDeviceVersion() {
        LabelLayout llVersion = (LabelLayout) findView(R.id.llVersion);
        TextView tvCurrentVersion = (TextView) llVersion.getSubtitleView();
        // TextUtils.isEmpty treats null as empty, so a failed camera query ends here; this branch
        // attaches no click listener, which keeps the upgrade screen out of reach.
        if (TextUtils.isEmpty(currentVersion)) {
            tvCurrentVersion.setText(R.string.fail_to_get_version);
            llVersion.getIndicatorView().setVisibility(View.GONE);
        } else {
            llVersion.setOnClickListener(this);
            tvCurrentVersion.setText(String.format(getString(R.string.current_version), currentVersion));
            // Only shows the flip row and never hides it, so the row's visibility otherwise comes
            // from the layout or from handleDeviceInfo.
            if(YiConfig.isChina && CameraUtil.compareVersion(currentVersion, REVERSE_DEVICE_VERSION) > 0){
                findView(R.id.llReverse).setVisibility(View.VISIBLE);//国内用户,固件版本高于该版本时显示翻转
            }
        }
    }

    private void handleNewVersion() {
        LabelLayout llVersion = (LabelLayout) findView(R.id.llVersion);
        TextView tvNewVersion = (TextView) llVersion.getDescriptionView();
        // Null means no reply with code 20000 has set the version; the row is then disabled and
        // its indicator hidden.
        if (strNewVersion == null) {
            tvNewVersion.setText(R.string.fail_to_get_new_version);
            llVersion.getIndicatorView().setVisibility(View.GONE);
            llVersion.setEnabled(false);
        } else if (needUpdate) {
            // When an update is needed, the description gets only a "new" badge background and no
            // text.
            tvNewVersion.setBackgroundResource(R.drawable.ic_version_new);
        } else {
            // optString gives an empty string for a missing "version", so the new version falls
            // back to the current one before the "already latest" text is shown.
            if (TextUtils.isEmpty(strNewVersion))
                strNewVersion = currentVersion;
            tvNewVersion.setText(R.string.current_is_last_version);
        }
    }

}

/*
 * Network settings hub for one camera: it shows the camera's SSID and opens the network info or
 * network test screens. On create it looks up the device for the "uid" extra, connects the camera
 * if it is not already connected, and finishes at once when no device is found. Both entries start
 * with this screen's own intent retargeted by setClass, so its extras, such as "uid", carry over.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.log.AntsLog;

public class CameraNetWorkSettingActivity extends SimpleBarRootActivity implements View.OnClickListener {

	private static final String TAG = "CameraNetWorkSettingActivity";
	private LabelLayout llCameraNetwork;
	private LabelLayout llNetworkChange;
	private LabelLayout llCameraNetworkTest;

	private AntsCamera mAntsCamera;
	private DeviceInfo mDevice;

	/**
	 * Maps the flag to VISIBLE or GONE, so a hidden view takes no layout space.
	 */
	public void judgeIsVisible(View v, boolean visible) {
		if (visible) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		switch (v.getId()) {
			case R.id.llCameraNetwork:
				intent.setClass(CameraNetWorkSettingActivity.this, CameraNetworkInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.llCameraNetworkTest:
				intent.setClass(CameraNetWorkSettingActivity.this, CameraNetworkMonitoringActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_network_setting);
		setTitle(R.string.camera_setting_network_setting);


		String uid = getIntent().getStringExtra("uid");
		mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
		if (mDevice != null) {
			mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
			if (!mAntsCamera.isConnected()) {
				mAntsCamera.connect();
			}
		}
		// Checked after the connect attempt; finishing here stops the view setup below from
		// running without a device.
		if (mDevice == null) {
			AntsLog.e(TAG, "null device, return directly");
			finish();
			return;
		}

		llCameraNetworkTest = (LabelLayout) findView(R.id.llCameraNetworkTest);
		llCameraNetworkTest.setOnClickListener(this);

		llCameraNetwork = (LabelLayout) findView(R.id.llCameraNetwork);
		llCameraNetwork.setOnClickListener(this);

		// With an empty SSID, the row keeps the default description text from its layout.
		if (!TextUtils.isEmpty(mDevice.ssid) && llCameraNetwork != null) {
			TextView textView = (TextView) llCameraNetwork.getDescriptionView();
			textView.setText(mDevice.ssid);
			llCameraNetwork.setOnClickListener(this);
		}

		// network test entry is shown for camera type 2 only
		if (mAntsCamera.getCameraType() == 2) {
			llCameraNetworkTest.setVisibility(View.VISIBLE);
		} else {
			llCameraNetworkTest.setVisibility(View.GONE);
		}

		// Runs after the camera-type check and overrides it: the test entry ends up hidden for 4G
		// devices and shown for all others, whatever getCameraType returns.
		if (mDevice != null && mDevice.isSupport4G()) {
			llCameraNetworkTest.setVisibility(View.GONE);
		} else {
			llCameraNetworkTest.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the network row unless the device supports network info and has an SSID, and hides the
	 * change row for 4G devices.
	 */
	public void setViewVisible(DeviceInfo mDevice) {
		judgeIsVisible(llCameraNetwork, mDevice.isSupportNetwork_info() && !TextUtils.isEmpty(mDevice.ssid));
		judgeIsVisible(llNetworkChange, !mDevice.isSupport4G());
	}

}

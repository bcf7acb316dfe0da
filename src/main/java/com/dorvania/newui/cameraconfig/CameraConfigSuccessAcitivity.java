/*
 * Confirms that a camera was configured. On creation it reads the DeviceInfo passed in, posts
 * CAMERA_CONFIGED on the application bus, and starts an internet check for that device, which
 * onDestroy terminates. Both the start button and the back key go to the camera play screen with
 * the same device.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.check.CheckNetCtrl;
import com.dorvania.newui.InnerCameraPlayActivity;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

public class CameraConfigSuccessAcitivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
	private DeviceInfo mDeviceInfo;
	private CheckNetCtrl mCheckNet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_config_success);
		setTitle(R.string.title_camera_config_success);
		setUpRightXButton();
		ScreenUtil.makeStatusBarTransparent(this, false);
		View btnStartCamera = findViewById(R.id.btnStartCamera);
		btnStartCamera.setOnClickListener(this);
		// Passed unchanged to the internet check and to the play screen; it is null if the
		// launching intent has no deviceInfo extra.
		mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		AntsApplication.bus.post(Constants.CAMERA_CONFIGED);

		mCheckNet = CheckNetCtrl.checkInternet(this, mDeviceInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCheckNet != null) {
			mCheckNet.TerminateCheck();
		}
	}

	private void startCamera() {
		Intent intent = new Intent(this, InnerCameraPlayActivity.class);
		// With CLEAR_TOP and SINGLE_TOP together, an existing play screen in the task has the
		// activities above it cleared. That instance then receives this intent instead of being
		// recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("device", mDeviceInfo);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back does not simply close this screen; it opens the camera the same way the start button
	 * does.
	 */
	@Override
	public void onBackPressed() {
		startCamera();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnStartCamera:
			startCamera();
			break;
		default:
		}
	}
}

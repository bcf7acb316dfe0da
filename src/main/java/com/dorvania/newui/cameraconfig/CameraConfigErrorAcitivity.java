/*
 * Shows the screen reached when camera setup could not find the camera, with an optional message
 * from the launching intent. Three buttons each log a quick-connect error event and set
 * isEventSend. Wrong password opens the Wi-Fi entry screen. Retry relaunches a connecting screen
 * with the Wi-Fi name and password passed in. FAQ opens a help page and leaves this screen open.
 * The intranet link starts a CheckNetCtrl check, which onDestroy terminates; onDestroy also logs a
 * close-window event if no button event was logged.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.check.CheckNetCtrl;
import com.dorvania.newui.setting.FAQActivity;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class CameraConfigErrorAcitivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
	private CheckNetCtrl mCheckNet = null;
	/**
	 * Set by each tracked button so that onDestroy reports a close-window event only when the user
	 * left without pressing one of them.
	 */
	private boolean isEventSend = false;
	/**
	 * Both credentials come from the launching intent and are passed unchanged to the retry
	 * screen; either is null if the extra was not supplied.
	 */
	private String mWifiName = null;
	private String mWifiPwd = null;
	private View bindTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_config_error);
		setTitle(R.string.info_cannot_find_camera);
		setUpRightXButton();
		ScreenUtil.makeStatusBarTransparent(this, false);
		mWifiName = getIntent().getStringExtra("wifi_name");
		mWifiPwd = getIntent().getStringExtra("wifi_pwd");
		String msg = getIntent().getStringExtra("msg");
		TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
		// With a null or empty msg extra, the layout's default text stays.
		if (!TextUtils.isEmpty(msg)) {
			tvMsg.setText(msg);
		}
		View tvTestIntranet = findViewById(R.id.tvTestIntranet);
		tvTestIntranet.setOnClickListener(this);
		isEventSend = false;
		findViewById(R.id.btnHearWifiPasswordError).setOnClickListener(this);
		findViewById(R.id.btnHearConnectSuccess).setOnClickListener(this);
		findViewById(R.id.btnCheckError).setOnClickListener(this);
		// needRetry defaults to true, so the retry button is hidden only when the caller
		// explicitly passes false.
		if (!getIntent().getBooleanExtra("needRetry", true)) {
			findViewById(R.id.btnHearConnectSuccess).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mCheckNet is assigned only after the intranet test link is tapped, so it is null if the
		// link was never used.
		if (mCheckNet != null) {
			mCheckNet.TerminateCheck();
		}
		if (!isEventSend) {
			StatisticHelper.onQuickConnectErrorEvent(this, "button_4closewindow");
			isEventSend = true;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHearWifiPasswordError:
			StatisticHelper.onQuickConnectErrorEvent(this, "button_1wrongwifipassword");
			isEventSend = true;
			Intent intent = new Intent(this, CameraConfigWifiActivity.class);
			// The barcode flag is forwarded only when the incoming intent has it set to true.
			if (getIntent().getBooleanExtra("isBarcode", false)) {
				intent.putExtra("isBarcode", true);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.btnHearConnectSuccess:
			//点击重试
			StatisticHelper.onQuickConnectErrorEvent(this, "button_2research");
			isEventSend = true;
			// Defaults to the waiting screen; in the barcode flow this is replaced by the barcode
			// connecting screen, marked as a re-search and carrying the original bindkey.
			Intent retryIntent = new Intent(this, CameraConfigWaitingV2Activity.class);
			if (getIntent().getBooleanExtra("isBarcode", false)) {
				retryIntent = new Intent(this, CameraBarcodeConnectingActivity.class);
				retryIntent.putExtra("isBarcode", true);
				retryIntent.putExtra("isResearch", true);
				retryIntent.putExtra("bindkey", getIntent().getStringExtra("bindkey"));
			}
			retryIntent.putExtra("wifi_name", mWifiName);
			retryIntent.putExtra("wifi_pwd", mWifiPwd);
			startActivity(retryIntent);
			finish();
			break;
		case R.id.btnCheckError:
			// Unlike the other two buttons, this does not call finish, so returning from the FAQ
			// page comes back to this screen.
			StatisticHelper.onQuickConnectErrorEvent(this, "button_3faq");
			isEventSend = true;
			FAQActivity.launch(this, "", "http://203.0.113.1:8686/");
			break;
		case R.id.tvTestIntranet:
			testIntranet();
			break;
		default:
		}
	}
	
	private void showBarcodeDialog() {
		SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager()).setMessage(R.string.use_barcode_dialog_msg).setPositiveButtonText(getString(R.string.use_barcode_continue)).setNegativeButtonText(R.string.button_back).setCustomDialogListener(new CustomDialogCallback() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						StatisticHelper.onQuickConnectErrorEvent(CameraConfigErrorAcitivity.this, "button_5barcode_go");
						Intent intent = new Intent(CameraConfigErrorAcitivity.this, CameraConfigStateIncorretActivity.class);
						intent.putExtra("isBarcode", true);
						startActivity(intent);
						finish();
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {
						super.onNegativeButtonClicked(requestCode);
						StatisticHelper.onQuickConnectErrorEvent(CameraConfigErrorAcitivity.this, "button_5barcode_back");
					}
				}).show();
	}

	private void testIntranet() {
		// The reference is kept so onDestroy can terminate the check.
		mCheckNet = CheckNetCtrl.checkIntranet(this);
	}
}

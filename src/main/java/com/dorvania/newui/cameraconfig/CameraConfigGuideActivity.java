/*
 * Guides the user to confirm that the camera's light has come on. On creation the No button is
 * disabled for a 15-second countdown. A Runnable on the main-thread Handler reposts itself each
 * second to update the label, then enables the button. Yes leads to the choose screen. No leads to
 * the state-incorrect screen, which reopens this one with fromStateIncorrect so a different
 * waiting hint is shown. If the phone is not on Wi-Fi, or its SSID is judged invalid, a dialog
 * that cannot be cancelled appears, and its OK button closes the screen.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class CameraConfigGuideActivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
	private ImageView ivGuideCamera;
	private Button btnGuideYes;
	private Button btnGuideNo;
	
	/**
	 * Shared with the countdown Runnable; it holds the seconds still to display and is reset to
	 * COUNT_DOWN whenever the countdown starts.
	 */
	private int countDown = COUNT_DOWN;
	private static final int COUNT_DOWN = 15;
	
	private Handler handler = new Handler();
	private TextView waitText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_config_guide);
		setTitle(R.string.title_camera_config_guide);
		setUpRightXButton();
		ivGuideCamera = (ImageView) findViewById(R.id.ivGuideCamera);
		btnGuideYes = (Button) findViewById(R.id.btnGuideYes);
		btnGuideNo = (Button) findViewById(R.id.btnGuideNo);
		btnGuideYes.setOnClickListener(this);
		btnGuideNo.setOnClickListener(this);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        ivGuideCamera.startAnimation(animation);
        
		ScreenUtil.makeStatusBarTransparent(this, false);
		btnGuideNoCountDown();

		// Set only when arriving from the state-incorrect screen; it replaces the waiting hint
		// with the second power-light text.
		if(getIntent().getBooleanExtra("fromStateIncorrect", false)) {
			waitText = (TextView) findViewById(R.id.waitText);
			waitText.setText(getResources().getString(R.string.through_power_orange_light2));
		}
		
		// Only one dialog is shown: not being on Wi-Fi takes priority over an invalid SSID.
		if (!getHelper().isWifiNetwork()) {
			showCantConfigDialog(1);
		} else if (!getHelper().isWifiSSIDValid()) {
			showCantConfigDialog(2);
		}
	}

	/**
	 * A type of 2 selects the wrong-SSID message; any other value keeps the connect-to-Wi-Fi
	 * message.
	 */
	private void showCantConfigDialog(int type) {
		int msg = R.string.connect_to_wifi_msg;
		if (type == 2) {
			msg = R.string.wrong_wifi_ssid_msg;
		}
		((SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(this,
				getSupportFragmentManager()).setTitle(null)
				.setMessage(msg)
				.setPositiveButtonText(getString(R.string.ok))
				.setCancelableOnTouchOutside(false))
				.setCancelable(false))
				.setCustomDialogListener(new CustomDialogCallback() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						finish();
					}
				}).show();
	}
	
	private void btnGuideNoCountDown() {
		btnGuideNo.setEnabled(false);
		btnGuideNo.setTextColor(Color.GRAY);
		countDown = COUNT_DOWN;
		// The first run is posted at once. Each run shows the remaining seconds, decrements, and
		// reposts after 1000 ms. Starting from 15, the label shows 15s down to 1s over 15 runs,
		// and the run at about 15 seconds finds 0 and enables the button.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (countDown == 0) {
					btnGuideNo.setEnabled(true);
					btnGuideNo.setTextColor(getResources().getColor(R.drawable.btn_text_color));
					btnGuideNo.setText(R.string.button_voice_no);
					btnGuideNo.setBackgroundResource(R.drawable.all_btn_drawable);
				} else {
					btnGuideNo.setText(getResources().getString(R.string.button_voice_no) + "(" + countDown + "s" + ")");
					countDown--;
					handler.postDelayed(this, 1000);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGuideYes:
			//太好了，灯亮了
			Intent chooseIntent = new Intent(this, CameraConfigChooseActivity.class);
			startActivity(chooseIntent);
			finish();
			
			break;
		case R.id.btnGuideNo:
			Intent stateIncorrectIntent = new Intent(this, CameraConfigStateIncorretActivity.class);
			// Forwards the barcode flag only when the incoming intent has it set to true.
			if (getIntent().getBooleanExtra("isBarcode", false)) {
				stateIncorrectIntent.putExtra("isBarcode", true);
			}
			startActivity(stateIncorrectIntent);
			finish();
			
			break;
		default:
		}
	}
	
	private void showBarcodeDialog() {
		SimpleDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager()).setMessage(R.string.use_barcode_dialog_msg).setPositiveButtonText(getString(R.string.use_barcode_continue)).setNegativeButtonText(R.string.button_back).setCustomDialogListener(new CustomDialogCallback() {
					@Override
					public void onPositiveButtonClicked(int requestCode) {
						Intent intent = new Intent(CameraConfigGuideActivity.this, CameraConfigWifiActivity.class);
						
						intent.putExtra("isBarcode", true);
						startActivity(intent);
						finish();
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {
						super.onNegativeButtonClicked(requestCode);
					}
				}).show();
	}
	
}

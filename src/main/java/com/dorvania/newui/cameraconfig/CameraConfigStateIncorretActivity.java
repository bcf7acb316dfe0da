/*
 * Shown when the camera's light is not in the expected state. Its OK button reopens the guide
 * screen with fromStateIncorrect set, so that screen shows its alternate hint. It then finishes,
 * so only one of the two screens stays on the back stack.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;

public class CameraConfigStateIncorretActivity extends BaseTitleBarCameraConfigActivity {

	private Button okBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_config_incorret);
		setUpRightXButton();
		setTitle(R.string.title_camera_config_guide);
		ScreenUtil.makeStatusBarTransparent(this, false);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraConfigStateIncorretActivity.this, CameraConfigGuideActivity.class);
				intent.putExtra("fromStateIncorrect", true);
				startActivity(intent);
				finish();
			}
		});
	}
	
}

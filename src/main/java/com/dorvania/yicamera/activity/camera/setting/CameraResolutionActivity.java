/*
 * Lets the user choose among three resolutions and returns the choice to the caller. The current
 * value arrives as the "ResolutionID" extra; by the click mapping 1 is 720P, 2 is 1080P and 3 is
 * Super 1080P. The icon of the chosen option is the only one disabled. Leaving the screen returns
 * the new ID only when it differs from the extra.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;

public class CameraResolutionActivity extends SimpleBarRootActivity {

    private DeviceInfo mDevice;
    private String uid;
    private int selectResolution;

    private ImageView ivResolution1080P;
    private ImageView ivResolution720P;
    private ImageView ivResolutionSuper1080P;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_resolution);
        setTitle(R.string.camera_setting_resolution_title);

        uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        if (mDevice == null) {
            finish();
            return;
        }
        // The Super 1080P row is hidden for H30 devices.
        LabelLayout llResolutionSuper1080P = (LabelLayout) findView(R.id.llResolutionSuper1080P);
        // As in the other screens, mDevice is null-checked above, so an unknown uid closes the
        // screen before this line.
        llResolutionSuper1080P.setVisibility(mDevice.isDeviceH30() ? View.GONE : View.VISIBLE);
        LabelLayout llResolution1080P = (LabelLayout) findView(R.id.llResolution1080P);
        LabelLayout llResolution720P = (LabelLayout) findView(R.id.llResolution720P);

        ivResolutionSuper1080P = llResolutionSuper1080P.getIconView();
        ivResolution1080P = llResolution1080P.getIconView();
        ivResolution720P = llResolution720P.getIconView();

        // The activity handles the clicks of all three rows through onClick.
        llResolutionSuper1080P.setOnClickListener(this);
        llResolution1080P.setOnClickListener(this);
        llResolution720P.setOnClickListener(this);

        // A missing or out-of-range ID falls back to 1, e.g. -1 becomes 1 (720P).
        selectResolution = getIntent().getIntExtra("ResolutionID", -1);
        if (selectResolution < 1 || selectResolution > 3) {
            selectResolution = 1;
        }

        // Enabled is false only for the selected option, which marks one of the three.
        ivResolutionSuper1080P.setEnabled(selectResolution != 3);
        ivResolution1080P.setEnabled(selectResolution != 2);
        ivResolution720P.setEnabled(selectResolution != 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks on any other view leave selectResolution unchanged; the icon states are reapplied
        // either way.
        switch (v.getId()) {
            case R.id.llResolutionSuper1080P:
                selectResolution = 3;
                break;
            case R.id.llResolution720P:
                selectResolution = 1;
                break;
            case R.id.llResolution1080P:
                selectResolution = 2;
                break;
        }

        ivResolutionSuper1080P.setEnabled(selectResolution != 3);
        ivResolution1080P.setEnabled(selectResolution != 2);
        ivResolution720P.setEnabled(selectResolution != 1);
    }

    @Override
    public void onBackPressed() {
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View view) {
        int oldResolutionId = getIntent().getIntExtra("ResolutionID", -1);
        // The comparison uses the raw extra, not the clamped value. If the extra was -1 and the
        // user changes nothing, -1 differs from 1, so RESULT_OK with 1 is still returned.
        if (oldResolutionId == selectResolution) {
            // An unchanged choice closes without setResult, so the caller gets the default
            // cancelled result.
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra("ResolutionID", selectResolution);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}

/*
 * Fallback screen that SearchCameraActivity opens when its countdown ends with no camera found:
 * one button opens ResetCameraActivity with the "isBarcode" extra set to true, the other just
 * closes this screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;

public class ChangeConnectionTypeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection_type);
        hideNavigationIcon(true);
        setTitle(R.string.unsearch_camera_for_local);
        findViewById(R.id.btnChangeType).setOnClickListener(this);
        findViewById(R.id.btnBackHome).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnChangeType:
                Intent intent = new Intent(this, ResetCameraActivity.class);
                intent.putExtra("isBarcode", true);
                startActivity(intent);
                // Finishing right after the start keeps this screen off the back stack, so Back
                // from the reset screen does not return here.
                finish();
                break;
            case R.id.btnBackHome:
                finish();
                break;
        }
    }
}

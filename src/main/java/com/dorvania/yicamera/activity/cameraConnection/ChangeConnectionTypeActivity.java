/*
 * Shown when no camera was found on the local network. It hides the back icon and offers two
 * buttons: one opens ResetCameraActivity with the isBarcode flag to switch to the barcode method,
 * the other just returns. Either button finishes this screen.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;

public class ChangeConnectionTypeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection_type);
        // Only the icon is hidden; the back key still opens the exit confirmation from the base
        // class.
        hideNavigationIcon(true);
        setTitle(R.string.unsearch_camera_for_local);

        findViewById(R.id.btnChangeType).setOnClickListener(this);
        findViewById(R.id.btnBackHome).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnChangeType:
                Intent intent = new Intent(this, ResetCameraActivity.class);
                // Same extra key that ConfigWifiActivity reads to pick the barcode path.
                intent.putExtra("isBarcode", true);
                startActivity(intent);
                finish();
                break;
            case R.id.btnBackHome:
                finish();
                break;
        }
    }
}

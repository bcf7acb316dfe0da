/*
 * Asks how the camera should receive its Wi-Fi settings: both buttons open ConfigWifiActivity,
 * with "isBarcode" false for the Wi-Fi button and true for the barcode button, and then close this
 * screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;

public class ChooseConnectionTypeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_connection_type);
        setTitle(R.string.connection_set_camera);
        setBackgroundColor(getResources().getColor(R.color.windowBackground));
        findViewById(R.id.btnWifiType).setOnClickListener(this);
        findViewById(R.id.btnBarcodeType).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // One intent serves both buttons; only the extra set in each case differs.
        Intent intent = new Intent(this, ConfigWifiActivity.class);
        switch (view.getId()) {
            case R.id.btnWifiType:
                intent.putExtra("isBarcode", false);
                break;
            case R.id.btnBarcodeType:
                intent.putExtra("isBarcode", true);
                break;
        }
        startActivity(intent);
        finish();
    }
}

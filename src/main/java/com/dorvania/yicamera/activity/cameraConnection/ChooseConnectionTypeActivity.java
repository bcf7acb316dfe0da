/*
 * Lets the user choose Wi-Fi or barcode setup. Both buttons open ConfigWifiActivity, only the
 * barcode button adds isBarcode=true, and this screen then finishes.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;

public class ChooseConnectionTypeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_connection_type);
        setTitle(R.string.connection_reset_camera);

        findViewById(R.id.btnWifiType).setOnClickListener(this);
        findViewById(R.id.btnBarcodeType).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Any click that reaches here, including btnWifiType, starts ConfigWifiActivity; without
        // the extra, getBooleanExtra defaults to false and the plain Wi-Fi path is used.
        Intent intent = new Intent(this, ConfigWifiActivity.class);
        switch (v.getId()) {
            case R.id.btnBarcodeType:
                intent.putExtra("isBarcode", true);
                break;
        }
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the pre-connection instructions and, on Next, sends the user to WaitConnectionActivity and
 * closes itself.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.constants.FirmwareUtil;

public class PreConnectActivity extends CameraConnectionRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_connect);
        setTitle(R.string.connection_bind_camera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        findViewById(R.id.pre_connect_next_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toActivity(WaitConnectionActivity.class);
                // Closing here keeps this step out of the back stack.
                finish();
            }
        });
        // The image is chosen by FirmwareUtil.productKey: a matching hash confirmed by
        // equals("h30") sets c to 0, while any other key leaves c at 65535, so the layout's
        // default image stays.
        String productKey = FirmwareUtil.productKey;
        char c = 65535;
        switch (productKey.hashCode()) {
            case 101573:
                if (productKey.equals("h30")) {
                    c = 0;
                    break;
                }
                break;
        }

        switch (c) {
            case 0:
                findViewById(R.id.pre_connect_iv).setBackgroundResource(R.drawable.pre_connect_h30_bg);
                break;
        }

    }

}

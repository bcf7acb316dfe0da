/*
 * Charging step of camera setup: the next button opens WaitConnectionActivity.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;

public class ChargeConnectionActivity extends CameraConnectionRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_connect);
        setTitle(R.string.pairing_step_setupCamera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        findViewById(R.id.charge_connect_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(WaitConnectionActivity.class);
                // Finishing here removes this step from the back stack, so back from the waiting
                // screen does not return to it.
                finish();
            }
        });
    }

}

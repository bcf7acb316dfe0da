package com.dorvania.yicamera.activity.ap;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bus.event.CloseCameraEvent;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The live view of a camera that the phone reaches on the camera's own hotspot, opened by
 * ApConnectActivity once the camera answers there. Leaving it posts CloseCameraEvent, so the
 * hotspot connection tells the camera to stop its stream, and reports RESULT_OK to the opener.
 */
public class ApPlayerActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_player);
        setTitle(R.string.connect_hotspot);
    }

    @Override
    public void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        RxBus.getInstance().post(new CloseCameraEvent());
        setResult(RESULT_OK);
        finish();
    }
}

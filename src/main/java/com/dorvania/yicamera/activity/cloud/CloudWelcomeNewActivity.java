/*
 * Welcome screen for the free cloud service, for the device whose uid comes in the "uid" extra.
 * The top image depends on whether that device supports 4G. The next button, back and the
 * navigation icon all lead to MainActivity.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CloudWelcomeNewActivity extends SimpleBarRootActivity {
    private final String TAG = "CloudWelcomeNewActivity";
    private String uid;

    private void jumpTomain() {
        final Intent intent = new Intent(this, MainActivity.class);
        // Reuses an existing MainActivity and clears the activities above it, then closes this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        jumpTomain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome_new);

        uid = getIntent().getStringExtra("uid");

        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        ImageView imageView = findView(R.id.iv_top);
        // An unknown uid gives a null device, which falls back to the non-4G image.
        if (deviceInfo != null && deviceInfo.isSupport4G()) {
            imageView.setImageResource(R.drawable.icon_free_cloud_service_4g);
        } else {
            imageView.setImageResource(R.drawable.icon_free_cloud_service);
        }

        findView(R.id.tv_next).setOnClickListener(v -> {
            jumpTomain();
        });
    }

    @Override
    public void onNavigationIconClick(View v) {
        super.onNavigationIconClick(v);
        jumpTomain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Acts on the user's confirmation that the camera was reset and picks the next step from the
 * launching intent. A Wi-Fi bind launch posts DeviceListEvent and closes. A launch from the QR
 * scan flow asks for camera permission and opens AppVersionQRCodeScanActivity once it is granted.
 * Any other launch goes to one of two waiting screens and posts ConnectionExitEvent, so listening
 * screens such as ProposalSolutionActivity close.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bus.event.ConnectionExitEvent;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.RxBus;

import java.util.List;

public class ResetCameraActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    /**
     * Value of the INTENT_FROM extra that marks a launch from the QR scan flow; a missing extra
     * reads as 0.
     */
    public static final int TO_QRCODE_SCAN = 1;

    private String[] permissionArray = new String[]{Manifest.permission.CAMERA};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_camera);
        setTitle(R.string.connection_reset_camera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.white));
        findViewById(R.id.btnResetSuccess).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetSuccess:
                Intent intent = new Intent();
                int intentFrom = getIntent().getIntExtra("INTENT_FROM", 0);
                // The Wi-Fi bind check comes first, so it wins even when INTENT_FROM is
                // TO_QRCODE_SCAN, and its early return skips the statistic below.
                if (getIntent().getBooleanExtra("INTENT_WIFI_BIND", false)) {
                    RxBus.getInstance().post(new DeviceListEvent());
                    finish();
                    return;
                } else {
                    if (intentFrom == TO_QRCODE_SCAN) {
                        // Request code 106; the activity moves on only when the callback reports a
                        // grant.
                        PermissionUtil.newInstance(this).requestPermissions(this,106,permissionRequestListener,permissionArray);
                    } else {
                        // DiagnosisNavigator decides between the 4G waiting screen and the normal
                        // one.
                        if (DiagnosisNavigator.getInstance().isReportEnabled()) {
                            intent.setClass(ResetCameraActivity.this, Wait4GConnectionActivity.class);
                        } else {
                            intent.setClass(ResetCameraActivity.this, WaitConnectionActivity.class);
                        }
                        // Posted before the next screen starts, so earlier connection screens that
                        // listen for it close themselves.
                        RxBus.getInstance().post(new ConnectionExitEvent());
                        startActivity(intent);
                        finish();
                    }
                }
                // Reached on both the QR path and the waiting-screen path, on the QR path even
                // before the permission result arrives.
                StatisticHelper.reportYiEvent(this, YiEvent.PageResetCamera_ResetSuccess);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onNavigationIconClick(View view) {
        finish();
    }

    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            Intent scanIntent = new Intent();
            scanIntent.setClass(ResetCameraActivity.this, AppVersionQRCodeScanActivity.class);
            startActivity(scanIntent);
            finish();
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> perms) {}
    };

}

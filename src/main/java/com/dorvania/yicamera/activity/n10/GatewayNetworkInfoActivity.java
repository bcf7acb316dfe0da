/*
 * Reuses the camera network-info screen for a gateway, hiding the Wi-Fi name, router-connection
 * and server-connection rows after the parent's onCreate has built the layout.
 */
package com.dorvania.yicamera.activity.n10;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraNetworkInfoActivity;

public class GatewayNetworkInfoActivity extends CameraNetworkInfoActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    findView(R.id.llWifiName).setVisibility(View.GONE);
    findView(R.id.llRouterConnect).setVisibility(View.GONE);
    findView(R.id.llServerConnect).setVisibility(View.GONE);
  }
}

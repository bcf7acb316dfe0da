/*
 * Shows the pairing-failure help page and opens a web guide for the row the user taps. It picks
 * the 4G or Wi-Fi version of each guide from the "sim4G" intent extra, which is read once when the
 * page is created. The Wi-Fi timeout row is hidden for 4G devices, so on 4G only the pair-timeout
 * and other rows lead anywhere.
 */
package com.dorvania.yicamera.activity.camera;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.WebViewActivity;

public final class TroubleshootingActivity extends SimpleBarRootActivity {

    private boolean is4G;

    public final boolean is4G() {
        return is4G;
    }

    public final void set4G(boolean mIs4G) {
        is4G = mIs4G;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a launch without the extra is treated as a Wi-Fi device.
        is4G = getIntent().getBooleanExtra("sim4G", false);
        setTitle(getString(R.string.pairing_failed_guide_title));
        setContentView(R.layout.activity_troubleshooting);

        findView(R.id.llWifiTimeout).setVisibility(is4G ? View.GONE : View.VISIBLE);
        findView(R.id.llWifiTimeout).setOnClickListener(this);
        findView(R.id.llPairTimeout).setOnClickListener(this);
        findView(R.id.llOther).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Boxing the id lets a null view share the null test used by each branch below.
        Integer id = v == null ? null : v.getId();
        String url;
        // Tests run Wi-Fi timeout, then pair timeout, then other, and a click on any other view
        // returns without opening anything. The Wi-Fi error guide has no 4G version because its
        // row is hidden when is4G is true.
        if (id == null || id != R.id.llWifiTimeout) {
            if (id == null || id != R.id.llPairTimeout) {
                if (id == null || id != R.id.llOther) {
                    return;
                }
                url = is4G ? "https://app.vendor.example/cnApph5/bindGuide/4G/other"
                        : "https://app.vendor.example/cnApph5/bindGuide/Wifi/other";
            } else {
                url = is4G ? "https://app.vendor.example/cnApph5/bindGuide/4G/timeout"
                        : "https://app.vendor.example/cnApph5/bindGuide/Wifi/timeout";
            }
        } else {
            url = "https://app.vendor.example/cnApph5/bindGuide/Wifi/error";
        }
        WebViewActivity.launch(this, "", url);
    }
}

/*
 * Shows which Wi-Fi network the phone is on and keeps that label current while the user gets ready
 * for the next step. onCreate fills the note and the current-network label, then registers a
 * receiver for connectivity changes. The receiver's onReceive rebuilds the same label through
 * getCurrentWifiSsid, and onDestroy unregisters it, so registration and unregistration span the
 * activity's life. The two buttons open the system Wi-Fi settings or move on to the firmware
 * update screen.
 */
package com.dorvania.yicamera.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.WifiAdmin;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

public class UserBrushConnectHotspotActivity extends SimpleBarRootActivity {

    private TextView curWifiText;

    private void registerNetworkReceiver() {
        AntsLog.d("UserBrushConnectHotspotActivity", "register mNetworkConnectChangeReceiver.");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Registered only here in onCreate; onDestroy must unregister it, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, filter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AntsLog.d("UserBrushConnectHotspotActivity", "onReceive network change");
            curWifiText = (TextView) findView(R.id.tvCurWifi);
            // Reformats the same resource string as onCreate, so the label looks the same after
            // every network change.
            curWifiText.setText(Html.fromHtml(String.format(getString(R.string.user_brush_connect_hotspot_current_wifi),
                    getCurrentWifiSsid())));
        }

    };

    private void unregisterNetworkReceiver() {
        AntsLog.d("UserBrushConnectHotspotActivity", "unregister mNetworkConnectChangeReceiver.");
        unregisterReceiver(networkReceiver);
    }

    private String getCurrentWifiSsid() {
        String curSsid = null;
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        int state = wifiAdmin.getNetworkType(this);

        // An SSID is read only when WifiAdmin reports network type 1; any other type returns null,
        // which String.format prints as the text null in the label.
        if (1 == state) {
            curSsid = wifiAdmin.getSsid();
            // strip the quotes around the SSID
            if ((curSsid != null) && (curSsid.startsWith("\"")) && (curSsid.length() > 2)) {
                // For example, a quoted "Home" becomes Home; a value made of just two quote
                // characters is left as it is because of the length check.
                curSsid = curSsid.substring(1, curSsid.length()-1);
            }
        }

        return curSsid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Intent intent = new Intent(this, UserBrushUpdateFirmwareActivity.class);
                startActivity(intent);
                break;
            case R.id.btnWifiSw:
                // The system settings screen is where the user switches networks; any resulting
                // connectivity change refreshes the label through the receiver.
                Intent intentSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentSettings);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_connect_hotspot);
        setTitle(R.string.user_brush_connect_hotspot_title);
        hideBaseLine(true);
        setBackground(R.color.white);

        findView(R.id.btnNext).setOnClickListener(this);
        findView(R.id.btnWifiSw).setOnClickListener(this);

        TextView noteText = (TextView) findView(R.id.tvNote);
        noteText.setText(Html.fromHtml(String.format(getString(R.string.user_brush_connect_hotspot_note))));

        curWifiText = (TextView) findView(R.id.tvCurWifi);
        curWifiText.setText(Html.fromHtml(String.format(getString(R.string.user_brush_connect_hotspot_current_wifi),
                getCurrentWifiSsid())));

        registerNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
    }
}

/*
 * Lists nearby Wi-Fi networks below 5000 MHz and returns the tapped SSID to the caller. The
 * adapter scans once when it is built and keeps the filtered results. Each row shows the SSID and
 * a lock icon for WPA or WEP networks. A tap sets result code ACTIVITY_RESULT with extra
 * "wifiName" and closes the screen.
 */
package com.dorvania.newui.cameraconfig;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.util.WifiAdmin;
import com.dorvania.yicamera.R;

import java.util.ArrayList;
import java.util.List;

public class CameraConfigWifiSelectActivity extends BaseActivity {
    private ListView mListView;
    private WifiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_config_wifi_select);
        mListView = (ListView) findViewById(R.id.listWifiSelect);
        // The header is passed as not selectable, so taps on it are ignored, but it still occupies
        // list position 0.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.wifi_list_item_title, null), null, false);

        mAdapter = new WifiAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's own adapter wraps the header, so position is mapped through it
                // instead of through mAdapter, which would be off by one.
                Adapter adapter = parent.getAdapter();
                String selectedWifiName = (String)adapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("wifiName", selectedWifiName);
                // The result code is 100 rather than RESULT_OK, so the caller must compare against
                // ACTIVITY_RESULT.
                CameraConfigWifiSelectActivity.this.setResult(CameraConfigWifiActivity.ACTIVITY_RESULT, intent);

                finish();
            }
        });
    }

    /**
     * Update runs in the constructor, so wifiList is set before the list first asks for getCount.
     */
    private class WifiAdapter extends BaseAdapter {
        private Context context;
        private List<ScanResult> wifiList;

        public WifiAdapter(Context context) {
            this.context = context;
            Update();
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is the SSID string, which the click handler casts to String.
            return wifiList.get(position).SSID;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanResult wifi = wifiList.get(position);
            // The holder is kept in the row's tag, so recycled rows skip the findViewById lookups.
            ViewHolder holder = null;
            boolean isPassword;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
                holder.tvWifiName = (TextView) convertView.findViewById(R.id.wifiItemName);
                holder.ivWifiLock = (ImageView) convertView.findViewById(R.id.wifiItemLock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The match ignores case: "[WPA2-PSK-CCMP][ESS]" shows the lock, while an open "[ESS]"
            // network gets INVISIBLE, which keeps the icon's space so names stay aligned.
            isPassword = wifi.capabilities.toLowerCase().contains("wpa") || wifi.capabilities.toLowerCase().contains("wep");
            holder.tvWifiName.setText(wifi.SSID);
            holder.ivWifiLock.setVisibility(isPassword ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class ViewHolder {
            public TextView tvWifiName;
            public ImageView ivWifiLock;
        }

        /**
         * The scan is started and the results are read right after, then replaced with the
         * filtered copy.
         */
        public void Update() {
            WifiAdmin wifiAdmin = new WifiAdmin(context);
            wifiAdmin.startScan();
            List<ScanResult>
                    wifiOptions = wifiAdmin.getWifiList();

            List<ScanResult> filteredWifiList = new ArrayList<ScanResult>();

            // keep only 2.4 GHz networks
            for(int i=0; i<wifiOptions.size(); i++){
                if(wifiOptions.get(i).frequency < 5000)
                    filteredWifiList.add(wifiOptions.get(i));
            }

            wifiList = filteredWifiList;
        }
    }
}

/*
 * Lists the shared AntsApplication.myDeviceList by nickname. Tapping a row opens the upgrade
 * screen or the settings screen, depending on the "from" extra. The list refreshes when a child
 * screen returns RESULT_OK or when a DeviceInfo is posted on the application bus. The activity
 * registers with the bus in onCreate and unregisters in onDestroy. The adapter holds the same list
 * object, so a refresh shows whatever myDeviceList contains at that moment.
 */
package com.dorvania.newui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraUpgradeActivity;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CameraListActivity extends BaseTitleBarActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "CameraListActivity";
    private static final int CAMERA_MANAGE_REQUEST = 101;

    /**
     * Values of the "from" extra; when the extra is missing, it defaults to FROM_APP_MANAGE.
     */
    public static final int FROM_APP_MANAGE = 0;
    public static final int FROM_APP_UPGRADE = 1;
    private ListView mListView;
    private CameraListAdapter mCameraListAdapter;
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_list);
        setTitle(R.string.title_camera_manage);
        setUpLeftBackButton();
        ScreenUtil.makeStatusBarTransparent(this, false);

        mFrom = getIntent().getIntExtra("from", 0);

        mListView = (ListView) findViewById(R.id.list);
        // The adapter is given the shared list instance itself, not a copy.
        mCameraListAdapter = new CameraListAdapter(AntsApplication.myDeviceList);
        mListView.setAdapter(mCameraListAdapter);
        mListView.setOnItemClickListener(this);

        AntsApplication.bus.register(this);

        // The line above the list is hidden only if there are no devices at creation, and nothing
        // in this class shows it again.
        if (AntsApplication.myDeviceList.size() == 0) {
            findViewById(R.id.listUpLine).setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = null;
        // pos indexes myDeviceList directly, which matches the adapter because both use the same
        // list.
        final DeviceInfo device = AntsApplication.myDeviceList.get(pos);
        if (mFrom == FROM_APP_UPGRADE) {
            intent = new Intent(this, CameraUpgradeActivity.class);
        } else if (mFrom == FROM_APP_MANAGE) {
            intent = new Intent(this, CameraSettingActivity.class);
        }

        // The child screen receives the whole device as a Serializable extra plus its UID on its
        // own.
        intent.putExtra("device", device);
        intent.putExtra("uid", device.UID);
        startActivityForResult(intent, CAMERA_MANAGE_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the child screen triggers a refresh.
        if (requestCode == CAMERA_MANAGE_REQUEST && resultCode == RESULT_OK) {
            mCameraListAdapter.setDevices(AntsApplication.myDeviceList);
            mCameraListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(final DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCameraListAdapter.setDevices(AntsApplication.myDeviceList);
                    mCameraListAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity.
        AntsApplication.bus.unregister(this);
    }

    private class CameraListAdapter extends BaseAdapter {

        private ArrayList<DeviceInfo> devices;

        public void setDevices(ArrayList<DeviceInfo> devices) {
            this.devices = devices;
        }

        public CameraListAdapter(ArrayList<DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int pos, View recycled, ViewGroup parent) {
            DeviceInfo device = devices.get(pos);
            // A new row is inflated on every call, and the recycled view is not reused.
            View convertView = LayoutInflater.from(CameraListActivity.this).inflate(R.layout.widget_camera_list_item, null);
            TextView tvCameraTitle = (TextView) convertView.findViewById(R.id.tvCameraTitle);
            tvCameraTitle.setText(device.nickName);

            return convertView;
        }
    }
}

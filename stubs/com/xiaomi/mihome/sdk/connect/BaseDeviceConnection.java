// Stand-in for the MiHome SDK sample app's base connection screen (outside code, not served): a plain
// activity holding the fields its subclasses read, which starts the connection once and shows its status.
package com.xiaomi.mihome.sdk.connect;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDeviceConnection extends Activity {
    protected DeviceManager mDeviceManager = new DeviceManager();
    protected boolean mChooseUnconnWifi;
    protected List<ScanResult> mUnconnectResult = new ArrayList<ScanResult>();
    protected List<ScanResult> mScanResult;
    protected int mPosition;
    protected ScanResult mKuailianScanResult;
    protected String mPasswd;
    protected long mStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanResult = new ArrayList<ScanResult>(WifiScanService.mCacheResult);
        mPosition = getIntent().getIntExtra("position", 0);
        mPasswd = getIntent().getStringExtra("passwd");
        mKuailianScanResult = getIntent().getParcelableExtra("kuailian");
        mStartTime = System.currentTimeMillis();
        TextView status = new TextView(this);
        setContentView(status);
        startConnection();
        status.setText(getConnStatusText());
    }

    public abstract void startConnection();

    public abstract String getConnStatusText();
}

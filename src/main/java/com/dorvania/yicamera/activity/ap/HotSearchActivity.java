/*
 * Finds camera access-point networks in a Wi-Fi scan, joins one, and then opens ApDirectActivity
 * in either binding mode or hotspot-direct mode. In binding mode it first fetches a bind key from
 * the server and builds a barcode string from the key, the Base64-encoded SSID and the XOR-masked
 * password; in hotspot mode it only starts a scan. Scan results go through getHotWifi, which
 * rescans with runnableEmpty when nothing matches, connects and polls with runnable when exactly
 * one matches, or shows a list for the user to pick from before pressing next. Both polling loops
 * share one Handler and give up after 30 ticks by opening ApDirectActivity with CONNECT_AP false.
 * RxBus events for connect success, connect failure and finish lead to the same exits.
 */
package com.dorvania.yicamera.activity.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ApDirectActivity;
import com.dorvania.yicamera.activity.camera.connection.CameraConnectionRootActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.event.CountHolder;
import com.dorvania.yicamera.bus.event.FinishActivityEvent;
import com.dorvania.yicamera.bus.event.WifiConnectSuccessEvent;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.util.NetworkUtil;
import com.dorvania.yicamera.util.WifiAdmin;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi连接界面
 * <p>
 * 包含二维码绑定和获取BindKey逻辑
 */
public class HotSearchActivity extends CameraConnectionRootActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "HotSearchActivity";

    //热点名称前缀
    public static final String HOTSPOT_CAM = "";

    private TextView tv_gotoSetting, tv_next;

    private ListView mListView;
    private HotSearchAdapter adapter;
    private WifiAdmin wifiAdmin;

    //wifi 等待
    private int checkStatus;

    private String mWifiName;
    private String mWifiPwd;
    /**
     * Barcode string from genBarcode. It stays null until a bind key arrives, and it is also null
     * if encoding fails. goToApBindActivity passes it on as BIND_CODE.
     */
    private String mData;
    /**
     * Server bind key, set only when getBindKey gets a successful reply; it is forwarded as the
     * bindkey extra.
     */
    private String mBindKey;
    /**
     * Network to join. It is set by the single-match auto-pick in getHotWifi, by list taps in
     * onItemClick, or by the next button's fallback to the first match.
     */
    private ScanResult currentScanResult;
    private WifiListenerReceiver mWifiListenerReceiver;
    /**
     * Shared by both polling runnables, so removeCallbacksAndMessages(null) on it cancels both
     * loops at once.
     */
    private Handler handler = new Handler();

    /**
     * Matches from the latest scan. The adapter is given this list, and onItemClick uses the
     * tapped position as an index into it.
     */
    private List<ScanResult> hostWifiResults = new ArrayList<>();

    /**
     * While false, runnableEmpty keeps rescheduling itself; getHotWifi and the next button set it
     * to true to stop that loop.
     */
    private boolean isHaveAPHot;
    /**
     * Set from the DEVICELIST_AP extra; when the Wi-Fi-enabled broadcast arrives, this flag makes
     * the receiver join the current network instead of rescanning.
     */
    private boolean isDeviceListAP;

    //是否为热点直连模式（不走绑定逻辑）
    private boolean isApHotspot;
    /**
     * Reset to false only by the retry button of the failure dialog, which allows one more
     * automatic retry.
     */
    private boolean getBindKeyExpired; //从服务器获取bindKey只允许重试一次

    //是否已经返回并且销毁
    private boolean isDestroyed;

    //是否已经设置wifi
    private boolean isGoSetting = false;

    private static final String key = "";

    private int playCount = 3;
    private long playInterval = 13000;
    private int playId = -1;

    private boolean isConnectSuccss;//判断wifi是否连接成功

    private int lostFlag;//判断wifi连接失败时的状态
    /**
     * Raised by each retry in the timeout dialog. Once it exceeds 2, the next failure event leaves
     * for ApDirectActivity without asking.
     */
    private int faileCount; //连接wifi失败 重新连接三次

    //=====================wifi wait=====================//
    private int emptyCount;//没搜索到热点时的计数，用于显示等待动画及超时

    //wifi 等待
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // One tick per second. Loading is refreshed every second tick, and tick 30 is the
            // timeout, so the wait lasts about 30 seconds.
            checkStatus++;
            if (checkStatus % 2 == 0) {
                showLoading(checkStatus);
            }

            String currentWifiName = getCurrentWifiName();
            int wifiState = wifiAdmin.getWifiState(HotSearchActivity.this);
            // Switch succeeded: the Wi-Fi state is 1 and the current SSID contains the chosen
            // network's normalized SSID. Polling stops and the activity moves on by mode. This
            // branch has no tick limit.
            if (wifiState == 1 && currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM) && currentScanResult != null && !TextUtils.isEmpty(currentScanResult.SSID) && currentWifiName.contains(wifiAdmin.normalizeSsid(currentScanResult.SSID))) {
                AntsLog.d(TAG, "");
                dismissAllLoading();
                checkStatus = 0;
                handler.removeCallbacks(runnable);
                if (isApHotspot) {
                    goToAPDirectActivity();
                    AntsLog.d(TAG, "");
                } else {
                    AntsLog.d(TAG, "走了绑定的逻辑");
                    goToApBindActivity();
                }

            } else if (checkStatus < 30 && wifiState == 1 && currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM) && currentScanResult != null && !TextUtils.isEmpty(currentScanResult.SSID) && !currentWifiName.contains(wifiAdmin.normalizeSsid(currentScanResult.SSID))) {
                //网络没有切换成功，继续连接
                AntsLog.d(TAG, "网络没有切换成功，继续连接");
                // Still on a different matching network before tick 30, so the connection is
                // requested again and the check repeats a second later.
                wifiAdmin.connectWifi(currentScanResult, HotSearchActivity.this);
                handler.postDelayed(this, 1000);

            } else if (checkStatus < 30 && wifiState == 1 && currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                // 当前网络已经切换成功
                dismissAllLoading();
                // Reached only when currentScanResult is null or has an empty SSID; the two
                // earlier branches cover every other case. The prefix match alone is then taken as
                // connected.
                checkStatus = 0;
                handler.removeCallbacks(runnable);
                if (isApHotspot) {
                    goToAPDirectActivity();
                    AntsLog.d(TAG, "");
                } else {
                    AntsLog.d(TAG, "走了绑定的逻辑");
                    goToApBindActivity();
                }
            } else if (checkStatus == 30) { // 连接wifi 网络的超时时间
                // Timeout. The activity exits to ApDirectActivity with the user's Wi-Fi
                // credentials and CONNECT_AP false, so that screen does not treat the access point
                // as joined.
                dismissAllLoading();
                checkStatus = 0;
                handler.removeCallbacks(runnable);
                Intent intent = new Intent();
                intent = new Intent(HotSearchActivity.this, ApDirectActivity.class);
                if (isApHotspot) {
                    intent.putExtra("apHotspot", true);
                }
                intent.putExtra("wifiName", mWifiName);
                intent.putExtra("wifiPassword", mWifiPwd);
                intent.putExtra("CONNECT_AP", false);
                startActivity(intent);
                finish();

            } else {
                if (wifiState == 1) {
                    // Example: with Wi-Fi state 1 and a known target, reconnects fire at ticks 10
                    // and 20. Tick 30 always goes to the first branch or the timeout branch
                    // instead.
                    if (checkStatus % 10 == 0 && currentScanResult != null) { // 第一次连接空 再连接
                        wifiAdmin.connectWifi(currentScanResult, HotSearchActivity.this); //每隔10秒重连一次
                    }
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    Runnable runnableEmpty = new Runnable() {
        @Override
        public void run() {
            AntsLog.d(TAG, "1000ms 扫描一次wifi列表");
            // Empties the match list before each rescan; getHotWifi clears it again and refills it
            // from the new results.
            hostWifiResults.clear();
            emptyCount++;
            if (emptyCount % 2 == 0) {
                showLoading(emptyCount);
            }
            // Same 30-tick timeout and exit as the connect loop, counted here with emptyCount.
            if (emptyCount == 30) { // 连接wifi 网络的超时时间
                dismissAllLoading();
                emptyCount = 0;
                handler.removeCallbacks(runnableEmpty);
                Intent intent = new Intent();
                intent = new Intent(HotSearchActivity.this, ApDirectActivity.class);
                if (isApHotspot) {
                    intent.putExtra("apHotspot", true);
                }
                intent.putExtra("wifiName", mWifiName);
                intent.putExtra("wifiPassword", mWifiPwd);
                intent.putExtra("CONNECT_AP", false);
                startActivity(intent);
                finish();
            } else {
                // The loop reschedules itself only while no match is known. getHotWifi also
                // reposts it when a scan finds nothing, after removing any pending copy.
                if (!isHaveAPHot) { // 如果没有搜索到热点继续搜索
                    handler.postDelayed(this, 1000);
                }
            }

            // Every tick reads fresh scan results and filters them, and getHotWifi decides whether
            // to keep polling.
            wifiAdmin.updateScanResults();
            final List<ScanResult> result = wifiAdmin.getScanResults();
            getHotWifi(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_search);
        setTitle(R.string.connect_hotspot);
        setTitleBarBackground(R.color.white);
        hideBaseLine(true);
        // initView has to run first because it creates wifiAdmin and the adapter, which initData
        // and the scan path use.
        initView();
        initData();
    }

    private void initData() {
        showLoading(1);
        mWifiName = getIntent().getStringExtra("wifiName");
        mWifiPwd = getIntent().getStringExtra("wifiPassword");
        isApHotspot = getIntent().getBooleanExtra("apHotspot", false);
        isDeviceListAP = getIntent().getBooleanExtra("DEVICELIST_AP", false);
        // Binding mode requests the bind key first. The receiver and the scan start only from the
        // getBindKey success callback.
        if (!isApHotspot) { //如果是热点配置就不再去绑定
            AntsLog.d(TAG, "");
            getBindKey(mWifiName, mWifiPwd);
        } else {
            registerWifiReceiver();
            // The scan is posted 100 ms after the receiver is registered.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiAdmin.startScan();
                }
            }, 100);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_hot_search);
        adapter = new HotSearchAdapter(this);
        mListView.setAdapter(adapter);
        // getCurrentWifiName replaces this instance on every call, so later uses go to the newest
        // WifiAdmin.
        wifiAdmin = new WifiAdmin(this);
        mListView.setOnItemClickListener(this);

        tv_gotoSetting = (TextView) findViewById(R.id.tv_gotoSetting);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // Both views route to this activity's onClick override, which calls the parent's handler
        // first.
        tv_gotoSetting.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        registerRx();
    }

    private void registerRx() {
        // AutoDispose ties each subscription to the activity's scope provider, so events stop
        // arriving once that scope ends.
        RxBus.getInstance().toObservable(WifiConnectSuccessEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(event -> {
            AntsLog.d(TAG, "HotSearch接收到wifi连接成功的标志");
            // Once set, a later failure event no longer shows the timeout dialog.
            isConnectSuccss = true;
            if (isApHotspot) {
                goToAPDirectActivity();
                AntsLog.d(TAG, "");
            } else {
                AntsLog.d(TAG, "走了绑定的逻辑");
                goToApBindActivity();
            }
        });


        //----------------------------连接wifi failed-----------------------
        RxBus.getInstance().toObservable(CountHolder.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(event -> {
            // Example: flag 1 with no success and faileCount at 0, 1 or 2 shows the dialog. With
            // faileCount at 3, any failure event opens ApDirectActivity. Other flags with
            // faileCount at 2 or less only hide the loading.
            lostFlag = event.getCount();
            AntsLog.d(TAG, "接收到wifi连接失败的标志flag=" + lostFlag);
            dismissAllLoading();
            if (lostFlag == 1 && !isConnectSuccss && faileCount <= 2) {
                showTimeoutDialog();
            } else if (faileCount > 2) {
                Intent intent = new Intent();
                intent = new Intent(this, ApDirectActivity.class);
                if (isApHotspot) {
                    intent.putExtra("apHotspot", true);
                }
                intent.putExtra("wifiName", mWifiName);
                intent.putExtra("wifiPassword", mWifiPwd);
                intent.putExtra("CONNECT_AP", false);
                startActivity(intent);
                finish();
            }
        });

        // Both a normal event and a stream error close the activity.
        RxBus.getInstance().toObservable(FinishActivityEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(event -> {
            finish();
        }, throwable -> {
            finish();
        });
    }

    private void registerWifiReceiver() {
        mWifiListenerReceiver = new WifiListenerReceiver();
        IntentFilter intentfilter = new IntentFilter();
        // Only Wi-Fi on/off state changes are received here, not connection changes.
        intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Paired with unregisterWifiReceiver in onDestroy, which releases it.
        registerReceiver(mWifiListenerReceiver, intentfilter);
    }

    public class WifiListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as 0, which matches no case below.
                int mWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                AntsLog.d(TAG, "onReceive mWifiState=" + mWifiState);
                switch (mWifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Coming from the device list, the activity joins the current
                        // prefix-matching network with a fixed passphrase. If no such network is
                        // current, it exits to ApDirectActivity.
                        if (isDeviceListAP) {
                            dismissAllLoading();
                            String currentWifiName = getCurrentWifiName();
                            if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                                wifiAdmin.connectWifi(currentWifiName, "12345678", HotSearchActivity.this);
                            } else {
                                Intent intent1 = new Intent();
                                intent1 = new Intent(HotSearchActivity.this, ApDirectActivity.class);
                                if (isApHotspot) {
                                    intent1.putExtra("apHotspot", true);
                                }
                                intent1.putExtra("wifiName", mWifiName);
                                intent1.putExtra("wifiPassword", mWifiPwd);
                                intent1.putExtra("CONNECT_AP", false);
                                startActivity(intent1);
                                finish();
                            }
                        } else {
                            // Otherwise the receiver filters the scan results already available
                            // instead of waiting for the runnable.
                            showLoading(1);
                            wifiAdmin.updateScanResults();
                            final List<ScanResult> result = wifiAdmin.getScanResults();
                            getHotWifi(result);
                        }

                        break;
                    case WifiManager.WIFI_STATE_ENABLING:

                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        dismissAllLoading();
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        dismissAllLoading();
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                }
            }
        }
    }

    private void getHotWifi(List<ScanResult> result) {
        hostWifiResults.clear();
        if (null != result) {
            for (int i = 0; i < result.size(); i++) {
                // The prefix is tested on the normalized name, but the length rule uses the raw
                // SSID, which must be longer than 10 characters.
                String wifiName = wifiAdmin.normalizeSsid(result.get(i).SSID);
                if (wifiName.startsWith(HOTSPOT_CAM) && result.get(i).SSID.length() > 10) { //匹配热点名字前缀
                    hostWifiResults.add(result.get(i));
                }
            }
        }
        // No match: runnableEmpty is reposted one second later. Removing it first keeps only one
        // pending copy.
        if (hostWifiResults.size() == 0) { // 如果搜索不到热点，继续搜索直到超时

            AntsLog.d(TAG, "");

            isHaveAPHot = false;
            handler.removeCallbacks(runnableEmpty);
            handler.postDelayed(runnableEmpty, 1000);
        } else if (hostWifiResults.size() == 1) { // 如果只有一个wifi不弹出来列表,直接连接

            AntsLog.d(TAG, "");

            isHaveAPHot = true;
            // Cancels both polling runnables before starting a fresh connect poll.
            handler.removeCallbacksAndMessages(null);

            adapter.setData(hostWifiResults);
            adapter.notifyDataSetChanged();

            currentScanResult = hostWifiResults.get(0);
            connectCurrentWifi();

            // The connect poll starts only if NetworkUtil reports a network available; otherwise
            // the loading is just hidden.
            if (NetworkUtil.isNetworkAvailable(this)) {
                handler.postDelayed(runnable, 1000);
            } else {
                dismissAllLoading();
            }
        } else {
            // Several matches: polling stops and the list is shown. The user picks with
            // onItemClick and connects with the next button.
            dismissAllLoading();
            isHaveAPHot = true;

            AntsLog.d(TAG, "");

            handler.removeCallbacksAndMessages(null);
            AntsLog.d(TAG, "搜到了 移除handle消息");

            adapter.setData(hostWifiResults);
            adapter.notifyDataSetChanged();
        }
    }

    private void connectCurrentWifi() {
        String currentWifiName = getCurrentWifiName();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Already on the chosen network. This compares by exact equality, unlike the contains test
        // in runnable.
        if (!TextUtils.isEmpty(currentWifiName) && currentScanResult != null && !TextUtils.isEmpty(currentScanResult.SSID) && currentWifiName.equals(wifiAdmin.normalizeSsid(currentScanResult.SSID))) {
            AntsLog.d(TAG, "已经连接上热点了,直接跳转");
            dismissAllLoading();
            Network currentNetwork = null;
            // After the loop, currentNetwork holds the last entry of getAllNetworks, or null if
            // the array is empty.
            Network[] networks = cm.getAllNetworks();
            for (Network network : networks) {
                currentNetwork = network;
            }
            AntsLog.d(TAG, "connectCurrentWifi currentNetwork="+currentNetwork);
            if (currentNetwork != null) {
                // API 23 and later use bindProcessToNetwork, and older releases use
                // setProcessDefaultNetwork; either way the process's traffic goes over that
                // network.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cm.bindProcessToNetwork(currentNetwork);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(currentNetwork);
                }

                if (isApHotspot) {
                    goToAPDirectActivity();
                    AntsLog.d(TAG, "");
                } else {
                    AntsLog.d(TAG, "走了绑定的逻辑");
                    goToApBindActivity();
                }
            } else {
                // No network object was found, so the connection is requested again.
                wifiAdmin.connectWifi(currentScanResult, HotSearchActivity.this);
            }
        } else {
            AntsLog.d(TAG, "没有连接上热点,开始连接");
            // Not joined yet: the activity connects if a target is known. With no target and no
            // network available it exits to ApDirectActivity; with no target but a network
            // available it does nothing.
            if (currentScanResult != null) {
                wifiAdmin.connectWifi(currentScanResult, this);
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                Intent intent = new Intent();
                intent = new Intent(HotSearchActivity.this, ApDirectActivity.class);
                if (isApHotspot) {
                    intent.putExtra("apHotspot", true);
                }
                intent.putExtra("wifiName", mWifiName);
                intent.putExtra("wifiPassword", mWifiPwd);
                intent.putExtra("CONNECT_AP", false);
                startActivity(intent);
                finish();
            }
        }
    }

    private void unregisterWifiReceiver() {
        if (mWifiListenerReceiver != null) {
            HotSearchActivity.this.unregisterReceiver(mWifiListenerReceiver);
            // Nulled so that a second call does nothing.
            mWifiListenerReceiver = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_gotoSetting:
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    // Set only if the settings screen opened without throwing; onResume checks it
                    // when the user returns.
                    isGoSetting = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_next:
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                // Stops runnableEmpty from rescheduling if a copy was already running.
                isHaveAPHot = true;
                if (NetworkUtil.isNetworkAvailable(this)) {
                    showLoading(1);
                }
                // If the user never tapped a row, the first match is used.
                if (currentScanResult == null && hostWifiResults != null && hostWifiResults.size() > 0) {
                    currentScanResult = hostWifiResults.get(0);
                }
                connectCurrentWifi();
                if (NetworkUtil.isNetworkAvailable(this)) {
                    handler.postDelayed(runnable, 1000);
                }
                break;
        }
    }

    private String getCurrentWifiName() {
        String currentWifiName = null;
        // Replaces the shared wifiAdmin field on each call.
        wifiAdmin = new WifiAdmin(this);
        currentWifiName = wifiAdmin.getCurrentSsid();
        // Strips the surrounding quotes, so the quoted name "ABC" becomes ABC. Only the leading
        // quote is checked, and the last character is always dropped.
        if (currentWifiName != null && currentWifiName.startsWith("\"") && currentWifiName.length() > 2) {
            currentWifiName = currentWifiName.substring(1, currentWifiName.length() - 1);
        }
        return currentWifiName;
    }

    private void goToApBindActivity() {
        Intent intent = new Intent();
        intent = new Intent(HotSearchActivity.this, ApDirectActivity.class);

        // Binding mode forwards the Wi-Fi credentials, BIND_CODE and bindkey; goToAPDirectActivity
        // sends none of these.
        intent.putExtra("apHotspot", false);
        intent.putExtra("apDirect", true);
        intent.putExtra("CONNECT_AP", true);
        intent.putExtra("wifiName", mWifiName);
        intent.putExtra("wifiPassword", mWifiPwd);
        intent.putExtra("BIND_CODE", mData);
        intent.putExtra("bindkey", mBindKey);

        startActivity(intent);
        finish();
    }

    private void goToAPDirectActivity() {
        Intent intent = new Intent();
        intent = new Intent(HotSearchActivity.this, ApDirectActivity.class);
        intent.putExtra("apHotspot", true);
        intent.putExtra("apDirect", true);
        intent.putExtra("CONNECT_AP", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AntsLog.d(TAG, "onItemClick...position=" + position);
        // This only selects the network and marks the row; the connection starts when next is
        // pressed.
        currentScanResult = hostWifiResults.get(position);
        adapter.setCurrentPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume after opening Wi-Fi settings, because the flag is cleared
        // here.
        if (isGoSetting) {
            isGoSetting = false;
            if (NetworkUtil.isNetworkAvailable(HotSearchActivity.this)) {
                String currentWifiName = getCurrentWifiName();
                if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) { //如果连接上热点直接去绑定
                    AntsLog.d(TAG, "HotSearchActivity 跳转 AP");

                    if (isApHotspot) {
                        goToAPDirectActivity();
                        AntsLog.d(TAG, "");
                    } else {
                        AntsLog.d(TAG, "走了绑定的逻辑");
                        goToApBindActivity();
                    }
                }
            }else {
                // With no network available, the activity tries to join the current
                // prefix-matching network with the fixed passphrase.
                String currentWifiName = getCurrentWifiName();
                if (currentWifiName != null && currentWifiName.startsWith(HOTSPOT_CAM)) {
                    wifiAdmin.connectWifi(currentWifiName, "12345678", HotSearchActivity.this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the getBindKey success callback skip its work once the activity is gone.
        isDestroyed = true;
        unregisterWifiReceiver();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    //--------------------弹框------------------------------------
    private void showTimeoutDialog() {
        // The positive button raises faileCount and retries the connection. The negative button
        // goes back to ChoiceModeActivity.
        getHelper().showDialog(R.string.yiiot_pairing_HotBinding_networkfailed_hint, R.string.yiiot_pairing_HotBinding_networkfailed_hint2, R.string.pairing_cable_ad9, new DialogButtonListener() {

            @Override
            public void onPositiveClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                faileCount += 1;
                connectCurrentWifi();
            }

            @Override
            public void onNegativeClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                startActivity(new Intent(HotSearchActivity.this, ChoiceModeActivity.class));
                finish();
            }
        });
    }

    // 二维码部分

    private void getBindKey(final String ssid, final String password) {
        showLoading(1);
        // The bind key is requested for the logged-in user's account.
        String account = UserManager.getInstance().getUser().getUserAccount();
        HttpClientFactory.getClient(false).getBindKey(account, new ResultCallback<String>() {
            @Override
            public void onResult(int errorCode, Bundle bundle) {
                AntsLog.d(TAG, "getBindKey onFailure errorCode=" + errorCode);
                dismissLoading(1);
                // The first failure retries once automatically; later failures show a dialog where
                // cancel finishes and retry resets the flag.
                if (!getBindKeyExpired) {
                    getBindKey(ssid, password);
                    getBindKeyExpired = true;
                } else {
                    getHelper().showDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                        @Override
                        public void onNegativeClick(SimpleDialogFragment dialog) {
                            finish();
                        }

                        @Override
                        public void onPositiveClick(SimpleDialogFragment dialog) {
                            getBindKeyExpired = false;
                            getBindKey(mWifiName, mWifiPwd);
                        }
                    });
                    StatisticHelper.reportBarcodeBindResult(HotSearchActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                }
            }

            @Override
            public void onResult(int rtnCode, String rtnMsg) {
                AntsLog.d(TAG, "getBindKey onSuccess" + rtnCode);
                dismissLoading(1);
                // Success needs return code 20000 and a non-empty message, which becomes the bind
                // key.
                if (rtnCode == 20000 && !TextUtils.isEmpty(rtnMsg)) {
                    mBindKey = rtnMsg;
                    // The key is stored before this check, but no barcode, receiver or scan is
                    // started after destruction.
                    if (isDestroyed) {
                        AntsLog.E("is destroyed, return");
                        return;
                    }

                    // May be null if either value fails to encode; it is forwarded as is.
                    mData = genBarcode();

                    AntsLog.d(TAG, "getBindKey mData ready=" + (mData != null));
                    // The scan starts only now that the key and barcode are ready.
                    registerWifiReceiver();
                    wifiAdmin.startScan();
                } else {
                    if (!getBindKeyExpired) {
                        getBindKey(ssid, password);
                        getBindKeyExpired = true;
                    } else {
                        getHelper().showDialog(R.string.connection_failed, R.string.use_barcode_close_to_wifi, R.string.cancel, R.string.retry, new DialogButtonListener() {
                            @Override
                            public void onNegativeClick(SimpleDialogFragment dialog) {
                                finish();
                            }

                            @Override
                            public void onPositiveClick(SimpleDialogFragment dialog) {
                                getBindKeyExpired = false;
                                getBindKey(mWifiName, mWifiPwd);
                            }
                        });
                        StatisticHelper.reportBarcodeBindResult(HotSearchActivity.this, StatisticHelper.BarcodeBindEvent.FAIL_GET_BINDKEY);
                    }
                }
            }
        });
    }

    private String genBarcode() {
        StringBuilder sb = new StringBuilder();
        // Only the password is XOR-masked; the SSID is plain Base64.
        String encodedSsid = getBase64(mWifiName, false);
        String encodedPassword = getBase64(mWifiPwd, true);
        // If either value fails to encode, no barcode is built.
        if (encodedSsid == null || encodedPassword == null) {
            return null;
        }
        sb.append("");
        // The fields are bind key, SSID and password, in that order, joined by '&'.
        sb.append(mBindKey);
        sb.append("&");
        sb.append("");
        sb.append(encodedSsid);
        sb.append("&");
        sb.append("");
        sb.append(encodedPassword);
        // Only the length is logged, so the key and the password stay out of the log.
        AntsLog.E("qrcode string generated, length = " + sb.length());
        return sb.toString();
    }

    private String getBase64(String s, boolean xor) {
        try {
            byte[] buf;
            if (xor) {
                int len = s.length();
                char[] x = new char[len];
                for (int i = 0; i < len; i++) {
                    x[i] = 0;
                }

                for (int i = 0; i < len; i++) {
                    // Each character is XORed with the key character at index i mod 70. A zero
                    // result keeps the original character, so the string never holds a NUL from
                    // masking.
                    x[i] = (char) (s.charAt(i) ^ key.charAt(i % 70));
                    if (x[i] == 0) {
                        x[i] = s.charAt(i);
                    }
                }
                // The masked characters are encoded as UTF-8 before Base64, the same as the plain
                // branch.
                buf = (new String(x)).getBytes("UTF-8");
            } else {
                buf = s.getBytes("UTF-8");
            }
            return new String(Base64.encode(buf));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only after an encoding exception; genBarcode then returns null.
        return null;
    }
}

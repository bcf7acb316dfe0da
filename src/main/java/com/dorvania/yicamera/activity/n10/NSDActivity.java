/*
 * Runs the screen that finds hubs on the local network and starts pairing one. Discovery comes
 * from two sources: NsdManager DNS-SD results and the ConnectPresenter's foundService calls. Both
 * post an NSDInfo to mHandler, so the shared list and adapter are changed only on the main thread.
 * After the user picks an unbound device, a China-server build fetches a bind key and sends it
 * over a SocketSession, waiting for a 4-byte result. Other builds hand the device to
 * GatewayConnectActivity. Two Handler runnables bound the discovery and bind phases.
 */
package com.dorvania.yicamera.activity.n10;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeActivity;
import com.dorvania.yicamera.activity.camera.connection.ConnectionForBarcodeChinaActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectHelpActivity;
import com.dorvania.yicamera.activity.socket.core.ConnectContract;
import com.dorvania.yicamera.activity.cable.CableBindStatusActivity;
import com.dorvania.yicamera.activity.n10.core.ConnectPresenter;
import com.dorvania.yicamera.activity.socket.core.SessionCallback;
import com.dorvania.yicamera.activity.socket.core.SocketConnector;
import com.dorvania.yicamera.activity.socket.core.SocketMessage;
import com.dorvania.yicamera.activity.socket.core.SocketSession;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceItem;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.RadarView;
import com.tutk.IOTC.Packet;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.BindSuccessEvent;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.RecyclerViewDivider;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NSDActivity extends SimpleBarRootActivity implements Handler.Callback, View.OnClickListener, ConnectContract.View, SessionCallback, BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "NSDActivity";
    private static final int MSG_TYPE_SERVICE_RESOLVED = 0;
    private static final int MSG_TYPE_SOCKET_FAILED = 1;
    /**
     * Discovery is ended by mNsdTimeoutRunnable 30 000 ms after startNSDiscovery posts it.
     */
    private static final int NSD_TIMEOUT = 30 * 1000;
    /**
     * The socket bind phase fails through mSocketTimeoutRunnable after 120 000 ms without a
     * result.
     */
    private static final int DEVICE_BIND_TIMEOUT = 120 * 1000;
    /**
     * Backs the RecyclerView rows in order of first discovery; notifyServiceInfoUpdated keeps
     * entries unique by DID.
     */
    private List<NSDInfo> mNsdServiceInfoList = Collections.synchronizedList(new ArrayList<NSDInfo>());
    /**
     * Created with the activity, so it dispatches on the main looper; NSD and presenter callbacks
     * post here instead of touching views directly.
     */
    private Handler mHandler = new Handler(this);
    private NsdManager mNsdManager;
    /**
     * Set once stopServiceDiscovery has been called for the current discovery run, so the same
     * listener is not unregistered twice.
     */
    private boolean isStopServiceDiscovery = false;
    private static final String SERVICE_TYPE = "_yigateway022._tcp";
    /**
     * The chosen device; cleared whenever discovery restarts and set by onItemClick or
     * getSelectedNsdInfo.
     */
    private NSDInfo mServiceInfo;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private RadarView rippleView;

    private TextView tvSearching;
    private TextView tvTips;
    private View flSearching;
    private TextView tvEmpty;
    private TextView tvSelectHubHint;
    private Button btnNext;
    private Button btnRetry;


    /**
     * When discovery times out, both sources are stopped. The empty view shows if nothing was
     * found; otherwise Next and Retry are offered.
     */
    private Runnable mNsdTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopNSDiscovery();
            connectPresenter.stop();

            if (mNsdServiceInfoList.isEmpty()) {
                showEmptyView();
            } else {
                btnNext.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.VISIBLE);
            }
        }
    };
    private NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            AntsLog.d(TAG, "onStartDiscoveryFailed");
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            AntsLog.d(TAG, "onStopDiscoveryFailed");
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
            AntsLog.d(TAG, "onDiscoveryStarted: " + serviceType);
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            AntsLog.d(TAG, "onDiscoveryStopped: " + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            AntsLog.d(TAG, "onServiceFound," + serviceInfo);
            // Each found service is resolved to get its host and port before it can become an
            // NSDInfo.
            mNsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    AntsLog.d(TAG, "onResolveFailed" + serviceInfo);
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    AntsLog.d(TAG, "onServiceResolved," + serviceInfo);
                    NSDInfo info = new NSDInfo(serviceInfo);
                    // Only services whose decoded DID passes DeviceInfo.isDeviceCM reach the list;
                    // others are dropped silently.
                    if (!DeviceInfo.isDeviceCM(info.did)) {
                        return;
                    }

                    // Resolve callbacks do not run on the main thread, so the result is handed to
                    // handleMessage through mHandler.
                    Message.obtain(mHandler, MSG_TYPE_SERVICE_RESOLVED, info)
                            .sendToTarget();
                }
            });

        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            AntsLog.d(TAG, "onServiceLost: " + serviceInfo);
        }
    };
    private ConnectPresenter connectPresenter;
    /**
     * isFirst makes onWindowFocusChanged start discovery only on the first focus gain.
     * isNsdStarted guards startNSDiscovery and stopNSDiscovery against repeat calls.
     */
    private boolean isFirst = true;
    private boolean isNsdStarted = false;
    SocketSession socketSession;

    /**
     * Fires if no 4-byte reply, failure or close arrives within DEVICE_BIND_TIMEOUT; it releases
     * the session and shows the failure state.
     */
    private Runnable mSocketTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AntsLog.d(TAG, "Device bind time out ");
            stopSocketSession();
            connectFail();
        }
    };

    /**
     * Caches the fetched bind key in name and the account in url, so a retried bind reuses the key
     * without another HTTP call.
     */
    DeviceItem bindStatus;

    /**
     * Wrapped in runOnUiThread because it is also called from HTTP and socket callbacks. It leaves
     * only the failure text and Retry visible.
     */
    private void connectFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(R.string.binding_failed);
                btnRetry.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tvSelectHubHint.setVisibility(View.GONE);
                flSearching.setVisibility(View.GONE);
                tvSearching.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Picks a hint by comparing the device's two-character prefix with the app's server region. A
     * matching region gives the repeat-bind text and a mismatch gives the login hint. For example,
     * prefix "EU" on a USA server returns the login message.
     */
    private String getHint(NSDInfo info) {
        if (info == null) {
            return null;
        }
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        String registerEmail;
        // A bound email wins; a bound user id is used only when it differs from the current
        // account.
        if (!TextUtils.isEmpty(info.boundUserEmail)) {
            registerEmail = info.boundUserEmail;
        } else if (!TextUtils.isEmpty(info.boundUserId) && !user.getUserAccount().equals(info.boundUserId)) {
            registerEmail = info.boundUserId;
        } else {
            registerEmail = null;
        }

        String msgRepeatBind = getString(R.string.pairing_step_repeatBind);
        String msgLogin = getString(R.string.pairing_step_loginHint, info.prefix);

        if (info.prefix.equalsIgnoreCase("US")) {
            if (RegionConfig.isUsaServer()) {
                return msgRepeatBind;
            } else {
                return msgLogin;
            }
        } else if (info.prefix.equalsIgnoreCase("EU")) {
            if (RegionConfig.isEuServer()) {
                return msgRepeatBind;
            } else {
                return msgLogin;
            }

        } else if (info.prefix.equalsIgnoreCase("SG")) {
            // An "SG" device matches only when the app is on neither the EU nor the USA server.
            if (RegionConfig.isEuServer() || RegionConfig.isUsaServer()) {
                return msgLogin;
            } else {
                return msgRepeatBind;
            }
        }

        // Prefixes other than US, EU and SG get no hint.
        return null;
    }

    @Override
    public void foundService(NSDInfo nsdInfo) {
        Message.obtain(mHandler, MSG_TYPE_SERVICE_RESOLVED, nsdInfo)
                .sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_TYPE_SOCKET_FAILED:
                connectFail();
                break;
            case MSG_TYPE_SERVICE_RESOLVED:
                notifyServiceInfoUpdated((NSDInfo) msg.obj);
                return true;

        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2026 is the help screen opened from tvTips, and an OK result restarts both discovery
        // sources. 2027 is GatewayConnectActivity, and an OK result closes this screen.
        if (requestCode == 2026 && resultCode == RESULT_OK) {
            hideEmptyView();
            startNSDiscovery();
            connectPresenter.connect();
        } else if (requestCode == 2027 && resultCode == RESULT_OK) {
            finish();
        }
    }


    /**
     * Prefers mServiceInfo and falls back to the first entry flagged isSelected, caching it in
     * mServiceInfo.
     */
    private NSDInfo getSelectedNsdInfo() {
        if (mServiceInfo == null) {
            for (NSDInfo info : mNsdServiceInfoList) {
                if (info.isSelected) {
                    mServiceInfo = info;
                    break;
                }
            }
        }

        return mServiceInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvTips:
                Intent intent = new Intent(NSDActivity.this, GatewayConnectHelpActivity.class);
                startActivityForResult(intent, 2026);
                return;
            case R.id.btn_next:
                NSDInfo info = getSelectedNsdInfo();
                if (info == null) {
                    getHelper().showMessage(R.string.pairing_step_selectOneDevice);
                } else {
                    // A device already bound to an account goes to the bind-status screen keyed by
                    // its DID instead of being paired again.
                    if (mServiceInfo.isBound()) {
                        Intent intentBindDevice = new Intent(NSDActivity.this, CableBindStatusActivity.class);

                        intentBindDevice.putExtra("uid", mServiceInfo.did);
                        startActivity(intentBindDevice);
                    } else {
                        showLoading();

                        connectPresenter.stop();

                        // Discovery is stopped inline rather than through stopNSDiscovery, so the
                        // title shows the waiting hint instead of the found title.
                        if (RegionConfig.isChinaServer()) {
                            try {
                                if (mNsdManager != null) {
                                    if (!isStopServiceDiscovery) {
                                        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                                    }
                                    isStopServiceDiscovery = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            isNsdStarted = false;
                            // Removing the discovery timeout keeps it from re-showing Next and
                            // Retry while the bind is in progress.
                            mHandler.removeCallbacks(mNsdTimeoutRunnable);
                            setTitle(R.string.pairing_step_wait_hint4);
                            rippleView.stop();

                            startSocket(mServiceInfo.ip, mServiceInfo.port);

                        } else {
                            // The Parcelable NSDInfo is passed in the intent; the result comes
                            // back under request code 2027.
                            stopNSDiscovery();
                            Intent intentDeviceConnect = new Intent(NSDActivity.this, GatewayConnectActivity.class);
                            intentDeviceConnect.putExtra("NSD_INFO", mServiceInfo);
                            startActivityForResult(intentDeviceConnect, 2027);
                        }
                    }
                }
                return;
            case R.id.btn_retry:
                // Retry clears the empty or failure view first because startNSDiscovery does not
                // touch it.
                hideEmptyView();
                startNSDiscovery();
                connectPresenter.connect();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsd);
        setTitle(R.string.pairing_step_findDevice);
        needTransparent = true;
        // May be null; startNSDiscovery and stopNSDiscovery then skip NsdManager calls but still
        // run their UI and timeout steps.
        mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
        recyclerView = (RecyclerView) findView(com.syvolin.babycam.R.id.recyclerView);
        initAdapter();
        rippleView = findView(R.id.rippleView);
        tvEmpty = findView(R.id.tvEmpty);
        flSearching = findView(R.id.flSearching);
        tvTips = findView(R.id.tvTips);
        tvTips.setOnClickListener(this);
        btnNext = findView(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnRetry = findView(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
        tvSearching = findView(R.id.tvSearching);
        tvSelectHubHint = findView(R.id.tvSelectHubHint);
        connectPresenter = new ConnectPresenter(this);
    }

    private void hideEmptyView() {
        tvEmpty.setVisibility(View.GONE);
        // Resets the text, because connectFail replaces it with the binding-failed message.
        tvEmpty.setText(R.string.no_device_found);
        btnRetry.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // Rows read directly from mNsdServiceInfoList, highlighting the selected DID in blue and
        // the rest in black.
        adapter = new BaseRecyclerAdapter(R.layout.item_nsd_service_info) {
            @Override
            public int getItemCount() {
                return mNsdServiceInfoList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {

                NSDInfo info = mNsdServiceInfoList.get(position);
                holder.getTextView(R.id.tvServiceName).setText(String.format("DID: %s", info.did));
                holder.getTextView(R.id.tvHint).setVisibility(View.GONE);
                holder.getImageView(com.syvolin.babycam.R.id.ivSelect).setSelected(info.isSelected);
                TextView textView = holder.getTextView(R.id.tvServiceName);
                if (info.isSelected) {
                    textView.setTextColor(getResources().getColor(R.color.button_blue_style_normal_state_color));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.black));
                }
            }
        };

        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, getResources().getColor(R.color.color_E5E5E5)));
        adapter.setItemClickListener(this);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void notifyServiceInfoUpdated(NSDInfo nsdInfo) {

        // contains uses NSDInfo.equals, so a device seen again with the same DID updates its row
        // instead of adding a second one.
        if (mNsdServiceInfoList.contains(nsdInfo)) {
            AntsLog.d(TAG, "Service exists, update it ");
            for (int i = 0; i < mNsdServiceInfoList.size(); i++) {
                NSDInfo info = mNsdServiceInfoList.get(i);
                if (info.equals(nsdInfo)) {
                    // updateFrom does not copy isSelected, so a refreshed row keeps the user's
                    // selection.
                    info.updateFrom(nsdInfo);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            AntsLog.d(TAG, "Service  not exist, Add it");
            mNsdServiceInfoList.add(nsdInfo);
            adapter.notifyDataSetChanged();
        }
        // Any discovered device makes Next and the selection hint visible, even before the timeout
        // ends the search.
        btnNext.setVisibility(View.VISIBLE);
        tvSelectHubHint.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fresh search: it empties the list and selection, registers the DNS-SD listener and
     * starts the radar animation. It then posts the 30 s timeout.
     */
    private void startNSDiscovery() {
        // Repeat calls while a search runs are ignored, which also keeps a second timeout from
        // being posted.
        if (isNsdStarted) {
            return;
        }
        mNsdServiceInfoList.clear();
        mServiceInfo = null;
        adapter.notifyDataSetChanged();
        if (mNsdManager != null) {
            isStopServiceDiscovery = false;
            mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
            isNsdStarted = true;
        }
        setTitle(R.string.pairing_step_findDevice);
        rippleView.start();

        flSearching.setVisibility(View.VISIBLE);
        tvSearching.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mNsdTimeoutRunnable, NSD_TIMEOUT);
    }

    private void startSocket(String ip, int port) {
        // With a cached key, it connects at once and restarts the bind timeout, so only one
        // timeout is ever pending.
        if (bindStatus != null && !TextUtils.isEmpty(bindStatus.name)) {
            SocketConnector connector = new SocketConnector(ip, port);
            connector.connect(NSDActivity.this);
            mHandler.removeCallbacks(mSocketTimeoutRunnable);
            mHandler.postDelayed(mSocketTimeoutRunnable, DEVICE_BIND_TIMEOUT);
        } else {
            UserManager userManager = UserManager.getInstance();
            User user = userManager.getUser();
            final String userName = user.getUserAccount();
            // Fetch a bind key for the current account before opening the socket
            HttpClientFactory.getClient(false).getBindKey(userName, new ResultCallback<String>() {
                @Override
                public void onResult(int successCode, String result) {
                    AntsLog.d(TAG, "successCode = " + successCode + " result = " + result);
                    // Only success code 20000 with a non-empty key proceeds. Any other code, an
                    // empty key or the failure overload ends in connectFail.
                    if (successCode == 20000 && !TextUtils.isEmpty(result)) {
                        bindStatus = new DeviceItem();
                        bindStatus.name = result;
                        // The account name is stored in the url field only as a record of whose
                        // key this is.
                        bindStatus.url = userName;
                        SocketConnector connector = new SocketConnector(ip, port);
                        connector.connect(NSDActivity.this);
                        mHandler.removeCallbacks(mSocketTimeoutRunnable);
                        mHandler.postDelayed(mSocketTimeoutRunnable, DEVICE_BIND_TIMEOUT);
                    } else {
                        mHandler.removeCallbacks(mSocketTimeoutRunnable);
                        connectFail();
                    }
                }

                @Override
                public void onResult(int failureCode, Bundle bundle) {
                    mHandler.removeCallbacks(mSocketTimeoutRunnable);
                    connectFail();
                }
            });
        }

    }

    /**
     * The counterpart of startNSDiscovery; it does nothing unless a search is running.
     */
    private void stopNSDiscovery() {

        if (!isNsdStarted) {
            return;
        }
        try {
            if (mNsdManager != null) {
                // Exceptions from stopServiceDiscovery are printed and ignored, so the UI still
                // leaves the searching state.
                if (!isStopServiceDiscovery) {
                    mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                }
                isStopServiceDiscovery = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isNsdStarted = false;
        // Does not remove mNsdTimeoutRunnable; the NSD timeout and onClick handle that themselves.
        setTitle(R.string.pairing_step_found);
        rippleView.stop();
        flSearching.setVisibility(View.GONE);
        tvSearching.setVisibility(View.GONE);
    }

    /**
     * Releases and forgets the session so a later bind starts from a fresh connection.
     */
    private void stopSocketSession() {
        if (socketSession != null) {
            socketSession.release();
            socketSession = null;
        }
    }

    @Override
    public void onDataReceived(SocketSession session, byte[] data) {
        AntsLog.d(TAG, "onDataReceived " + data.length);
        if (data.length == 4) {

            int resultCode = Packet.byteArrayToInt(data, 0, false);
            AntsLog.d(TAG, "result code " + resultCode);
            // A result of 1 means success. It opens the barcode step with the cached bind key and
            // apDirect set, reports RESULT_OK and posts BindSuccessEvent before finishing.
            if (resultCode == 1) {
                dismissLoading();
                Intent intentBarcode;
                if (RegionConfig.isChinaServer()) {
                    intentBarcode = new Intent(NSDActivity.this, ConnectionForBarcodeChinaActivity.class);
                } else {
                    intentBarcode = new Intent(NSDActivity.this, ConnectionForBarcodeActivity.class);
                }
                intentBarcode.putExtra("bindkey", bindStatus.name);
                intentBarcode.putExtra("apDirect", true);
                startActivity(intentBarcode);

                setResult(RESULT_OK);

                RxBus.getInstance().post(new BindSuccessEvent());

                finish();
            } else {
                processError(resultCode);
            }
        }
    }

    /**
     * Every non-1 code ends the same way: session released, timeout cancelled and failure view
     * shown.
     */
    private void processError(int resultCode) {
        stopSocketSession();
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        connectFail();
    }

    @Override
    public void onDataSent(SocketSession session, SocketMessage message) {
        AntsLog.d(TAG, "onDataSent: " + message.text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectPresenter.onDestroy();
        stopNSDiscovery();
        stopSocketSession();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFailed(Exception e) {
        AntsLog.d(TAG, "socket onFailed: ");
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        Message.obtain(mHandler, MSG_TYPE_SOCKET_FAILED).sendToTarget();
    }

    @Override
    public void onItemClick(View view, int position) {
        NSDInfo info = mNsdServiceInfoList.get(position);
        for (NSDInfo nsdInfo : mNsdServiceInfoList) {
            nsdInfo.isSelected = false;
        }
        mServiceInfo = info;
        info.isSelected = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSessionClosed(SocketSession session, Exception ex) {
        AntsLog.d(TAG, "onSessionClosed: " + session.getPeer().ip);
        mHandler.removeCallbacks(mSocketTimeoutRunnable);
        connectFail();
    }

    @Override
    public void onSessionOpened(SocketSession session) {
        AntsLog.d(TAG, "onSessionOpened ");
        socketSession = session;
        String uid = mServiceInfo.did;
        if (!TextUtils.isEmpty(uid)) {
            // Part of the DID followed by the bind key
            String subDid = uid.substring(7, 14);
            // The message is the DID characters at indices 7 to 13 followed by the bind key from
            // bindStatus.name.
            String msg = subDid + bindStatus.name;
            AntsLog.d(TAG, "msg: " + msg);
            session.send(new SocketMessage(msg));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isFirst) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startNSDiscovery();
                    connectPresenter.connect();
                    isFirst = false;
                }
            });
        }
    }
}

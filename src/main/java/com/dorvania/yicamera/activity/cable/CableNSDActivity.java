/*
 * Finds cabled gateways on the local network and lets the user pick one to pair. After the first
 * window focus it starts NSD discovery for one service type and a ConnectPresenter search
 * together. Each resolved NSD service and each device the presenter reports becomes an NSDInfo
 * message on the handler, which adds it to the list or updates an equal entry. A 30-second timeout
 * stops both searches and shows either the list's buttons or the empty state. Next opens
 * CableBindStatusActivity for a device that is already bound or CableConnectActivity for an
 * unbound one, and both the help link and retry restart the search.
 */
package com.dorvania.yicamera.activity.cable;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.connection.CameraConnectionRootActivity;
import com.dorvania.yicamera.activity.n10.NSDInfo;
import com.dorvania.yicamera.activity.n10.core.ConnectPresenter;
import com.dorvania.yicamera.activity.socket.core.ConnectContract;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.view.RadarView;
import com.syvolin.base.view.RecyclerViewDivider;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CableNSDActivity extends CameraConnectionRootActivity implements Handler.Callback, View.OnClickListener, ConnectContract.View, ItemClickAdapter.OnItemClickListener {

    private View searchingView;
    /**
     * A second device source beside NSD; its results arrive through foundService, and it is
     * stopped along with discovery on timeout and before pairing.
     */
    private ConnectPresenter connectionManager;
    private Button nextButton, retryButton;
    private TextView searchingText, emptyText, tipsText;
    private TextView selectHubHintText;
    private RecyclerView recyclerView;
    private ItemClickAdapter adapter;
    private RadarView radarView;
    private NsdManager nsdManager;
    /**
     * Backs the adapter directly, so each change is followed by an adapter notify call; it is
     * cleared at the start of each discovery.
     */
    private List<NSDInfo> devices = Collections.synchronizedList(new ArrayList<NSDInfo>());
    /**
     * Caches the chosen device, filled by onItemClick or by getSelectedDevice's scan and reset by
     * startDiscovery.
     */
    private NSDInfo selectedInfo;
    /**
     * Created on the activity's thread, so NSD and presenter results, posted as what 0, change the
     * list and views there.
     */
    private Handler handler = new Handler(this);
    /**
     * Runs 30 seconds after startDiscovery; when devices were found, next and retry are both shown
     * so the user can pick one or search again.
     */
    private Runnable discoveryTimeout = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
            connectionManager.stop();
            if (devices.isEmpty()) {
                showEmptyState();
            } else {
                nextButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Each found service is resolved before it is listed; lost services are only logged and stay
     * in the list.
     */
    private NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onDiscoveryStarted(String regType) {
            AntsLog.d("NSDActivity", "onDiscoveryStarted: " + regType);
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            AntsLog.d("NSDActivity", "onServiceLost: " + service);
        }

        @Override
        public void onDiscoveryStopped(String regType) {
            AntsLog.d("NSDActivity", "onDiscoveryStopped: " + regType);
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            AntsLog.d("NSDActivity", "onStartDiscoveryFailed");
            // Clearing the flag lets the next startDiscovery try again instead of returning early.
            discovering = false;
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            AntsLog.d("NSDActivity", "onStopDiscoveryFailed");
        }

        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {
            AntsLog.d("NSDActivity", "onServiceFound," + serviceInfo);
            // A new listener is made for each service, because NsdManager rejects a listener that
            // is still in use.
            NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(final NsdServiceInfo serviceInfo, int errorCode) {
                    AntsLog.d("NSDActivity", "onResolveFailed" + serviceInfo);
                    // Another resolve is still running: this one is tried again a little later.
                    if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Calls the outer onServiceFound again, which resolves the service
                                // with a fresh listener.
                                onServiceFound(serviceInfo);
                            }
                        }, 200);
                    }

                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    AntsLog.d("NSDActivity", "onServiceResolved," + serviceInfo);
                    NSDInfo nsdInfo = new NSDInfo(serviceInfo);
                    // Handed to the handler instead of changing the adapter from inside the
                    // resolve callback.
                    Message.obtain(handler, 0, nsdInfo).sendToTarget();
                }
            };
            nsdManager.resolveService(serviceInfo, resolveListener);
        }
    };
    private boolean firstFocus = true;
    private volatile boolean discovering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cable_nsd);

        setTitle(R.string.pairing_step_findDevice);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));
        needTransparent = true;


        nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);

        recyclerView = (RecyclerView) findView(com.syvolin.alertui.R.id.recyclerView);
        setupRecyclerView();

        radarView = (RadarView) findView(R.id.rippleView);
        emptyText = (TextView) findView(R.id.tvEmpty);
        searchingView = findView(R.id.flSearching);
        tipsText = (TextView) findView(R.id.tvTips);
        tipsText.setOnClickListener(this);
        nextButton = (Button) findView(R.id.btn_next);
        nextButton.setOnClickListener(this);
        retryButton = (Button) findView(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        searchingText = (TextView) findView(R.id.tvSearching);
        selectHubHintText = (TextView) findView(R.id.tvSelectHubHint);


        // Constructed here, but only started together with discovery.
        connectionManager = new ConnectPresenter(this);

    }


    private void showEmptyState() {
        emptyText.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void addOrUpdateDevice(NSDInfo nsdInfo) {
        // Relies on NSDInfo.equals; a matching entry is updated in place and only its row is
        // redrawn.
        if (devices.contains(nsdInfo)) {
            AntsLog.d("NSDActivity", "Service exists, update it ");
            for (int i = 0; i < devices.size(); i++) {
                NSDInfo knownDevice = devices.get(i);
                if (knownDevice.equals(nsdInfo)) {
                    knownDevice.updateFrom(nsdInfo);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }

        } else {
            AntsLog.d("NSDActivity", "Service  not exist, Add it");
            devices.add(nsdInfo);
            adapter.notifyDataSetChanged();
        }
        // Any found device makes next usable right away, before the timeout.
        nextButton.setVisibility(View.VISIBLE);
        selectHubHintText.setVisibility(View.VISIBLE);
    }

    private void showDeviceList() {
        emptyText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setupRecyclerView() {
        adapter = new ItemClickAdapter(R.layout.item_nsd_service_info) {
            @Override
            public int getItemCount() {
                return devices.size();
            }

            @Override
            public void bindItem(ViewHolder holder, final int position) {
                NSDInfo nsdInfo = devices.get(position);
                holder.getTextView(com.syvolin.alertui.R.id.tvServiceName).setText(String.format("DID: %s", nsdInfo.did));
                holder.getTextView(R.id.tvHint).setVisibility(View.GONE);
                // The selection flag on the NSDInfo drives the row's selected state, so
                // onItemClick only has to change flags and notify.
                holder.getView(com.syvolin.alertui.R.id.ivSelect).setSelected(nsdInfo.isSelected);

            }
        };
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new RecyclerViewDivider(this, getResources().getColor(R.color.color_E5E5E5)));

        adapter.setOnItemClickListener(this);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    /**
     * Returns the cached choice or scans once for a flagged device; null when nothing is selected,
     * which next turns into a message.
     */
    private NSDInfo getSelectedDevice() {
        if (selectedInfo == null) {
            for (NSDInfo nsdInfo : devices) {
                if (nsdInfo.isSelected) {
                    selectedInfo = nsdInfo;
                    break;
                }
            }
        }
        return selectedInfo;
    }

    @Override
    public void foundService(NSDInfo nsdInfo) {
        // Takes the same path as resolved NSD services: posted as what 0, so list changes happen
        // on the handler's thread.
        Message.obtain(handler, 0, nsdInfo).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 0:
                addOrUpdateDevice((NSDInfo) msg.obj);
                // Returning true marks the message as handled, so the Handler's own handleMessage
                // is skipped.
                result = true;
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2024 comes back from the help screen, and RESULT_OK there restarts the search from a
        // shown list. 2025 with RESULT_OK means CableConnectActivity paired the device, so this
        // screen closes too.
        if (requestCode == 2024 && resultCode == RESULT_OK) {
            showDeviceList();
            startDiscovery();
            connectionManager.connect();
        } else if (requestCode == 2025 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void startDiscovery() {
        // Guards against a second discoverServices call with the same listener, which NsdManager
        // rejects.
        if (discovering) {
            return;
        }
        // Clearing drops old results and the cached selection on every retry.
        devices.clear();
        selectedInfo = null;
        adapter.notifyDataSetChanged();
        if (nsdManager != null) {
            nsdManager.discoverServices("_yigateway022._tcp", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            // Set only when nsdManager exists; otherwise just the radar and the timeout run.
            discovering = true;
        }

        setTitle(R.string.pairing_step_findDevice);
        radarView.start();
        searchingView.setVisibility(View.VISIBLE);
        searchingText.setVisibility(View.VISIBLE);
        // 30 * 1000 ms is 30 seconds; the timeout is posted only when the guard above let
        // discovery start.
        handler.postDelayed(discoveryTimeout, 30 * 1000);
    }

    private void stopDiscovery() {
        // Makes repeated calls, for example from the timeout and then onDestroy, do nothing after
        // the first.
        if (!discovering) {
            return;
        }
        if (nsdManager != null) {
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
        discovering = false;
        setTitle(R.string.pairing_step_found);
        radarView.stop();
        searchingView.setVisibility(View.GONE);
        searchingText.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        int requestCode = 0;
        switch (v.getId()) {

            case R.id.btn_next:
                if (getSelectedDevice() != null) {
                    // A bound device goes to the status screen without stopping the search or
                    // using a result code.
                    if (selectedInfo.isBound()) {
                        Intent cableIntent = new Intent(this, CableBindStatusActivity.class);
                        cableIntent.putExtra("uid", selectedInfo.did);
                        startActivity(cableIntent);
                    } else {
                        stopDiscovery();
                        connectionManager.stop();
                        intent = new Intent(this, CableConnectActivity.class);
                        intent.putExtra("NSD_INFO", selectedInfo);
                        // 2025 lets onActivityResult finish this screen once pairing reports
                        // RESULT_OK.
                        requestCode = 2025;
                    }
                } else {
                    getHelper().showMessage(R.string.pairing_step_selectOneDevice);
                }
                break;
            case R.id.btn_retry:
                showDeviceList();
                startDiscovery();
                connectionManager.connect();
                // Returns early because no activity is started.
                return;
            case R.id.tvTips:
                intent = new Intent(this, CableConnectHelpActivity.class);
                requestCode = 2024;
                break;
        }
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told first, then NSD discovery stops, then pending timeouts and device
        // messages are dropped so none of them reach the destroyed views.
        connectionManager.onDestroy();
        stopDiscovery();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Single selection: all flags are cleared before the tapped device is marked, and the
        // whole list is redrawn so both the old and new rows update.
        NSDInfo nsdInfo = devices.get(position);
        for (NSDInfo nsd : devices) {
            nsd.isSelected = false;
        }
        selectedInfo = nsdInfo;
        nsdInfo.isSelected = true;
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            // Posted so discovery starts after the focus callback returns; firstFocus is cleared
            // only when the posted task runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startDiscovery();
                    connectionManager.connect();
                    firstFocus = false;
                }
            });


        }

    }
}

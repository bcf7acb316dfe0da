/*
 * Lists the account's devices in two tabs, those it owns and those shared with it, inside one
 * RecyclerView. initData fetches the devices and splits them by shareType into two lists.
 * mDeviceList points at one of those lists and the adapter reads through that reference, so
 * notifyFilterChanged switches tabs by swapping the reference and redrawing. The selected state of
 * the two tab labels mirrors the active tab, and onClick uses it to ignore taps on the current
 * one. Owned rows open DeviceShareActivity for that device; shared rows offer a cancel that, once
 * confirmed, revokes the share and redraws the shared tab.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceSharePreviewActivity extends SimpleBarRootActivity {
    /**
     * The overrides below read mDeviceList on every count and bind call, so the rows follow
     * whichever list it points at.
     */
    private BaseRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Always an alias of mDeviceMineList or mDeviceAcceptList, not a separate list, so removing
     * through it removes from the backing list.
     */
    private List<DeviceInfo> mDeviceList;
    private List<DeviceInfo> mDeviceMineList = new ArrayList<>();
    private List<DeviceInfo> mDeviceAcceptList = new ArrayList<>();
    /**
     * Set on the first initData call so the loading indicator is shown only for the first fetch.
     */
    private boolean isInitDevice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_preview);
        setTitle(R.string.share_mode_setting);

        initData();
        initUI();
    }

    private void initData() {
        if (!isInitDevice) {
            isInitDevice = true;
            showLoading();
        }

        // The Bundle-result path only dismisses loading; the lists stay as they were and no tab is
        // redrawn.
        DevicesManager.getInstance().fetchDeviceList(this, new ResultCallback<List<DeviceInfo>>() {
            @Override
            public void onResult(int code, Bundle extras) {
                dismissLoading();
            }

            @Override
            public void onResult(int code, final List<DeviceInfo> tempList) {
                // List changes and view updates happen on the UI thread, where the adapter also
                // reads these lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // A null result leaves both lists empty, so the owned tab shows its empty
                        // hint.
                        if (tempList != null) {
                            // shareType 0: own device, 1: device shared with this account
                            for (DeviceInfo deviceInfo : tempList) {
                                // Entries are appended without clearing either list, and a device
                                // with any other shareType lands in neither tab.
                                if (deviceInfo.shareType == 0) {
                                    mDeviceMineList.add(deviceInfo);
                                } else if (deviceInfo.shareType == 1) {
                                    mDeviceAcceptList.add(deviceInfo);
                                }
                            }
                        }

                        // The owned tab is shown after every load, whichever tab was selected
                        // before.
                        notifyFilterChanged(0);
                    }
                });
            }
        });
    }

    private void initUI() {
        // Start with the owned label marked selected, matching filter 0.
        findView(R.id.my_device_tv).setSelected(true);
        findView(R.id.accepted_device_tv).setSelected(false);
        // Both labels route to this activity's onClick, which dispatches on the view id.
        findView(R.id.my_device_tv).setOnClickListener(this);
        findView(R.id.accepted_device_tv).setOnClickListener(this);

        mRecyclerView = findView(R.id.device_share_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // If the fetch has not delivered yet, the owned list is still empty, so the empty hint
        // shows until notifyFilterChanged runs.
        mDeviceList = mDeviceMineList;

        if (mDeviceList.size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            findView(R.id.no_device_ll).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.no_device_hint_tv)).setText(R.string.share_device_no);
        }

        mAdapter = new BaseRecyclerAdapter(R.layout.device_share_item) {
            @Override
            public int getItemCount() {
                return mDeviceList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                final DeviceInfo device = mDeviceList.get(position);
                holder.getTextView(R.id.device_name_tv).setText(device.nickName);
                holder.getImageView(R.id.device_iv).setImageResource(device.getDeviceIconRes());
                // Owned rows show a chevron and the share count; shared rows show who shared them
                // and a cancel button.
                if (device.shareType == 0) {
                    holder.getImageView(R.id.arrow_iv).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.cancel_tv).setVisibility(View.GONE);
                    holder.getTextView(R.id.device_desc_tv).setText(getString(R.string.share_device_count, device.shareCount));
                } else if (device.shareType == 1) {
                    holder.getImageView(R.id.arrow_iv).setVisibility(View.GONE);
                    holder.getTextView(R.id.cancel_tv).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.device_desc_tv).setText(getString(R.string.share_sharedBy, device.fromUser));
                    // The listener is set on each bind with that row's device, so a recycled
                    // holder cancels the device it is now showing.
                    holder.getTextView(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doDeleteDevice(device);
                        }
                    });
                }
            }
        };
        // Only owned devices navigate, and taps on shared rows do nothing. The device UID goes in
        // the "uid" extra.
        mAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position){
                DeviceInfo deviceInfo = mDeviceList.get(position);
                if (deviceInfo.shareType == 0) {
                    Intent intent = new Intent(DeviceSharePreviewActivity.this, DeviceShareActivity.class);
                    intent.putExtra("uid", deviceInfo.UID);
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Filter 0 shows the owned list and 1 the shared list; any other value changes nothing. Each
     * case marks its label selected, points mDeviceList at its list, redraws, and toggles between
     * the list and an empty hint whose text depends on the tab. This needs mAdapter and
     * mRecyclerView already set by initUI.
     */
    private void notifyFilterChanged(int filter){
        switch (filter) {
            case 0:
                findView(R.id.my_device_tv).setSelected(true);
                findView(R.id.accepted_device_tv).setSelected(false);
                mDeviceList = mDeviceMineList;
                mAdapter.notifyDataSetChanged();
                if (mDeviceList.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    findView(R.id.no_device_ll).setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    findView(R.id.no_device_ll).setVisibility(View.VISIBLE);
                    ((TextView)findView(R.id.no_device_hint_tv)).setText(R.string.share_device_no);
                }
                break;
            case 1:
                findView(R.id.my_device_tv).setSelected(false);
                findView(R.id.accepted_device_tv).setSelected(true);
                mDeviceList = mDeviceAcceptList;
                mAdapter.notifyDataSetChanged();
                if (mDeviceList.size()>0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    findView(R.id.no_device_ll).setVisibility(View.GONE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    findView(R.id.no_device_ll).setVisibility(View.VISIBLE);
                    ((TextView)findView(R.id.no_device_hint_tv)).setText(R.string.share_device_no_accepted);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first. Only confirm calls deleteSharedDevice; cancel leaves everything
     * unchanged.
     */
    private void doDeleteDevice(final DeviceInfo deviceInfo){
        getHelper().showConfirmDialog(R.string.share_hint_cancleSharedBy, new DialogButtonListener() {
            @Override
            public void onConfirm(SimpleDialogFragment dialog) {
                deleteSharedDevice(deviceInfo);
            }

            @Override
            public void onCancel(SimpleDialogFragment dialog) {
            }
        });
    }

    /**
     * Revokes the share through DeviceShareManager by device UID, with loading shown until the
     * callback answers.
     */
    private void deleteSharedDevice(final DeviceInfo device) {
        showLoading();
        DeviceShareManager.getInstance().revokeDeviceShareByInvitee(device.UID, new DeviceShareManager.DeviceShareCallback<Boolean>() {
            @Override
            public void onResult(boolean success, int code, Boolean data) {
                dismissLoading();
                if (success) {
                    // Cancel buttons appear only on shareType 1 rows, which live in
                    // mDeviceAcceptList, so this removes from that list while the shared tab is
                    // current and then redraws tab 1. On failure the row stays and a message is
                    // shown.
                    mDeviceList.remove(device);
                    notifyFilterChanged(1);
                } else {
                    getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
                }
            }
        });
    }

    /**
     * Taps on the already selected label are ignored, so the list is redrawn only on an actual tab
     * change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_device_tv:
                if (!v.isSelected()) {
                    notifyFilterChanged(0);
                }
                break;
            case R.id.accepted_device_tv:
                if (!v.isSelected()) {
                    notifyFilterChanged(1);
                }
                break;
            default:
                break;
        }
    }
}

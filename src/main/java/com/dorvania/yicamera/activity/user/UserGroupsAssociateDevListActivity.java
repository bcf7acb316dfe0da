/*
 * Lets the user pick a camera to associate with a group and submits the choice. initViews builds
 * devices from every local group-live device, marks those already in the group as associated, and
 * binds the list. onItemClick toggles selection while keeping at most one row selected. The
 * associate button runs submitAssociation, which sends the selected names and uids to
 * UserGroupsManager, then triggers a sync for each uid and may go on to UserGroupsDevicesActivity.
 * The list state lives only in devices, which the adapter reads directly.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.group.GroupDeviceItem;
import com.dorvania.yicamera.bean.gson.GetGroupDevicesResponse;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class UserGroupsAssociateDevListActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

    /**
     * The received intent, kept so that on success it can be reused, extras included, to open the
     * group devices screen.
     */
    private Intent intent;
    private String groupId;
    private GetGroupDevicesResponse groupDevices; // 该组已关联的设备
    /**
     * One row per group-live device, in local list order. Each row's state is unselected, selected
     * or associated, and both binding and click handling read it directly.
     */
    private List<GroupDeviceItem> devices = new LinkedList<>();

    private Button associateButton;
    private TextView emptyText;

    private AlertPullToRefresh refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ItemClickAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups_associate_dev_list);
        setTitle(R.string.user_own_groups_associate_dev);

        intent = getIntent();
        this.groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        // This is null when the caller sent no such extra, and initViews then marks no row as
        // associated.
        this.groupDevices = (GetGroupDevicesResponse)intent.getSerializableExtra("USER_GROUP_DEV_GROUP_DEVICES");

        initViews();
    }

    private void initViews() {

        associateButton = (Button) findViewById(R.id.btnAssociate);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(com.syvolin.alertui.R.id.recyclerView);
        emptyText = findViewById(R.id.tvDevEmpty);

        {
            // Every group-live device starts unselected and carries this screen's group id, which
            // later builds its group snapshot path.
            List<DeviceInfo> list =  DevicesManager.getInstance().getDeviceList();
            for(DeviceInfo info : list) {
                if(info.isSupportGroupLive()) {

                    GroupDeviceItem groupDevice = new GroupDeviceItem();
                    groupDevice.name = info.nickName;
                    groupDevice.uid = info.UID;
                    groupDevice.groupId = this.groupId;

                    groupDevice.state = GroupDeviceItem.STATE_UNSELECTED;

                    this.devices.add(groupDevice);
                }
            }
        }

        {
            if(this.groupDevices != null) {

                // Each uid already in the group marks every local row with that uid as associated,
                // and group devices missing from the local list are skipped. For example, with
                // group devices u2 and u9 and local rows u1 and u2, only the u2 row changes.
                for(int i = 0; i < this.groupDevices.getDevices().size(); i++) {

                    String devUid = this.groupDevices.getDevices().get(i).getDevUid();
                    for(int j = 0; j < this.devices.size(); j++) {

                        if(this.devices.get(j).uid.equals(devUid)) {

                            this.devices.get(j).state = GroupDeviceItem.STATE_ASSOCIATED;
                        }
                    }
                }
            }
        }

        // With no eligible device the button is hidden and only the empty text shows, so
        // submitAssociation cannot be reached.
        if (devices.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            associateButton.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            associateButton.setVisibility(View.VISIBLE);
        }

        associateButton.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);

        // Neither pull direction loads anything, so the list stays as built for the life of this
        // screen.
        refreshLayout.setIsHeaderLoad(false);
        refreshLayout.setIsFooterLoad(false);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        (adapter = new ItemClickAdapter(R.layout.item_group_associate_dev) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                ImageView selectImage = holder.getImageView(R.id.ivLeft);
                TextView associateText = holder.getTextView(R.id.tvAssociateState);
                TextView roomName = holder.getTextView(R.id.tvRoomName);
                String imagePath = "";

                // Associated rows show their group snapshot and a disabled selector. Other rows
                // show the device's last snapshot when the uid is still found locally, and
                // otherwise get no path.
                if(devices.get(position).state == GroupDeviceItem.STATE_ASSOCIATED) {

                    // 用户选中的需要关联设备，已经被使用，不能继续关联。
                    selectImage.setEnabled(false);
                    associateText.setText(R.string.user_own_groups_associate_dev_state_used);

                    imagePath = CloudOrderRepository.getGroupSnapshotPath(devices.get(position).groupId, devices.get(position).uid);
                } else {
                    // 用户选中的需要关联设备，未被使用。
                    selectImage.setEnabled(true);
                    associateText.setText(R.string.user_own_groups_associate_dev_state_unused);

                    DeviceInfo info = DevicesManager.getInstance().getDeviceByUid(devices.get(position).uid);
                    if (info != null)
                        imagePath = info.getLastDeviceSnapPath();
                }

                // Only STATE_SELECTED rows show as selected; unselected and associated rows are
                // reset, so a recycled view never keeps an earlier selected state.
                if (devices.get(position).state == GroupDeviceItem.STATE_SELECTED) {
                    // 用户选中的设备
                    selectImage.setSelected(true);
                } else {
                    // 未选中的设备
                    selectImage.setSelected(false);
                }

                roomName.setText(devices.get(position).name);

                // The full top line shows only on row 0 and the indented one on every other row,
                // while the bottom line shows only on the last row. Both branches set every view,
                // so a recycled holder always ends up right.
                View topBarLine = holder.getView(R.id.lineTopDevice);
                if (position == 0) {
                    topBarLine.setVisibility(View.VISIBLE);
                    holder.getView(R.id.lineTopDeviceMarginLeft).setVisibility(View.INVISIBLE);
                } else {
                    topBarLine.setVisibility(View.INVISIBLE);
                    holder.getView(R.id.lineTopDeviceMarginLeft).setVisibility(View.VISIBLE);
                }
                if (position != devices.size() - 1) {
                    holder.getView(R.id.lineBottomDevice).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.lineBottomDevice).setVisibility(View.VISIBLE);
                }

                ImageView imageView = holder.getImageView(R.id.ivDevice);
                // With an empty path the default picture is shown.
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    boolean fileExists = file.exists();
                    // With both caches off, a snapshot rewritten at the same path is read anew on
                    // each bind. The half-size thumbnail appears first, and a load error falls
                    // back to the default picture.
                    if (fileExists) {
                        Glide.with(UserGroupsAssociateDevListActivity.this)
                                .asDrawable()
                                .load(imagePath)
                                .thumbnail(0.5f)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop())
                                .into(imageView);
                    } else {
                        imageView.setImageResource(R.drawable.img_camera_pic_def);
                    }
                } else {
                    // Clearing cancels any load still running for a recycled view, which could
                    // otherwise replace the default picture later.
                    Glide.with(UserGroupsAssociateDevListActivity.this).clear(imageView);
                    imageView.setImageResource(R.drawable.img_camera_pic_def);
                }
            }

            @Override
            public int getItemCount() {
                return devices.size();
            }
        }).setOnItemClickListener(this);//设置对应item的点击事件监听回调
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAssociate: {

                submitAssociation();
                break;
            }
            default:
        }
    }

    /**
     * Tapping a selected row deselects it, tapping an unselected row selects it, and an associated
     * row keeps its state. After a selection every other non-associated row is reset, so at most
     * one row is selected. For example, with A unselected, B associated and C selected, tapping A
     * leaves A selected, B associated and C unselected.
     */
    @Override
    public void onItemClick(View view, int position) {

        if (devices.get(position).state == GroupDeviceItem.STATE_SELECTED) {
            // 已选中的设备，取消选中
            devices.get(position).state = GroupDeviceItem.STATE_UNSELECTED;

        } else if (devices.get(position).state == GroupDeviceItem.STATE_UNSELECTED) {
            // 未选中的设备，改为选中
            devices.get(position).state = GroupDeviceItem.STATE_SELECTED;
        }

        // 进行了选中设备操作
        if (devices.get(position).state == GroupDeviceItem.STATE_SELECTED) {
            for(int pos = 0; pos < devices.size(); pos++) {

                if (pos != position && devices.get(pos).state != GroupDeviceItem.STATE_ASSOCIATED) {

                    devices.get(pos).state = GroupDeviceItem.STATE_UNSELECTED; // Unselected device
                }
            }
        }
        // All rows are redrawn because another row may have lost its selection.
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the names and uids of the selected rows into comma-separated strings and sends them in
     * one addGroupDev call.
     */
    private void submitAssociation() {

        String mDevNames = "";
        String mDevUids = "";

        for(int i = 0; i < this.devices.size(); i++) {

            if(this.devices.get(i).state == GroupDeviceItem.STATE_SELECTED) {

                mDevNames += this.devices.get(i).name;
                mDevNames += ",";

                mDevUids += this.devices.get(i).uid;
                mDevUids += ",";
            }
        }

        if(!TextUtils.isEmpty(mDevNames) && !TextUtils.isEmpty(mDevUids)) {
            // Drops the trailing comma, so a single selected row named Cam with uid u1 gives "Cam"
            // and "u1".
            mDevNames = mDevNames.substring(0, mDevNames.length()-1);
            mDevUids = mDevUids.substring(0, mDevUids.length()-1);
        }

        AntsLog.d("UserGroupsAssociateDevListActivity", "mDevNames="+mDevNames+" mDevUids="+mDevUids);

        // With no selection, or no group id from the intent, a note is shown and the method
        // returns before any loading indicator or request.
        if(TextUtils.isEmpty(this.groupId) || TextUtils.isEmpty(mDevNames) || TextUtils.isEmpty(mDevUids)) {

            getHelper().showMessage(R.string.user_own_groups_associate_dev_select_note);
            return;
        }

        showLoading();

        // The uid list is split before the call so the success callback can sync each device.
        final String[] tempDevUids = mDevUids.split(",");
        UserGroupsManager.getInstance().addGroupDev(this.groupId, mDevUids, mDevNames, new ApiResultCallback<String>() {

            @Override
            public void onResult(int errCode, Bundle data) {

                dismissLoading();

                // Two error codes get their own messages, and any other code is shown as its bare
                // number.
                if(errCode == 52305) {
                    getHelper().showMessage(R.string.user_own_groups_associate_dev_state_used_other);
                } else if(errCode == 52307) {

                    getHelper().showMessage(R.string.user_own_groups_associate_dev_not_support);
                } else {
                    getHelper().showMessage("" + errCode);
                }
            }

            @Override
            public void onSuccess(int cloudCode, String result) {

                dismissLoading();

                // Every submitted uid gets a sync trigger, whatever the result string is.
                for(int i = 0; i < tempDevUids.length; i++) {
                    AntsLog.d("UserGroupsAssociateDevListActivity", "mTempDevUids["+i+"]="+tempDevUids[i]);
                    DevicesManager.getInstance().triggerSyncByUid(tempDevUids[i]);
                }

                // Only a result equal to "2" opens the group devices screen, and any other result
                // leaves this screen open. CLEAR_TOP finishes the activities above an existing
                // instance of that screen, and the reused intent still carries the group id and
                // the other received extras.
                if(result != null && result.equals("2")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(UserGroupsAssociateDevListActivity.this, UserGroupsDevicesActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}

/*
 * Lists the devices of one user group, named by the group id extra, and lets the user open a
 * device's settings or associate more devices. loadDevices fetches the list through
 * UserGroupsManager, stores it in devicesResponse and refreshes the adapter and the empty views.
 * The anonymous adapter reads that shared field on every count and bind. The launching intent is
 * kept and reused to start the next screens, so its extras, the group id among them, travel
 * forward. Coming back from the device settings screen with request code 8001 reloads the list
 * with a loading dialog.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GetGroupAuthResponse;
import com.dorvania.yicamera.bean.gson.GetGroupDevicesResponse;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.File;

public class UserGroupsDevicesManageActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

    /**
     * Read once in onCreate; when null or empty, loadDevices sends no request and the list stays
     * empty.
     */
    private String groupId;
    private RecyclerView recyclerView;
    /**
     * Last successful response whose device list was non-null; null until the first such response,
     * which keeps getItemCount at 0.
     */
    private GetGroupDevicesResponse devicesResponse;
    private ItemClickAdapter adapter;
    private AlertPullToRefresh refreshLayout;
    private TextView memberEmptyView;
    private LinearLayout masterEmptyView;
    private TextView associateButton;
    private int selectedIndex;
    /**
     * The launching intent, kept and then mutated (class and extras) as the outgoing intent for
     * the associate, auth and device settings screens.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        }
        setTitle(R.string.user_own_groups_setting_devices_manage_title);
        setContentView(R.layout.activity_user_groups_devices_manager);
        addMenu(R.id.add, R.drawable.ic_add_camera);
        // No loading dialog on the first load; either callback completes the header refresh when
        // the request ends.
        loadDevices(false);
        initViews();
    }

    private void initViews() {
        memberEmptyView = (TextView) findViewById(R.id.tvMemberEmpty);
        masterEmptyView = (LinearLayout) findViewById(R.id.llMasterEmpty);
        associateButton = (TextView) findViewById(R.id.tvAssociate);
        recyclerView = (RecyclerView) findViewById(com.syvolin.alertui.R.id.recyclerView);
        refreshLayout = (AlertPullToRefresh) findViewById(R.id.refreshLayout);
        associateButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Tells RecyclerView that item changes do not alter its own size, so notifyDataSetChanged
        // does not force a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemClickAdapter(R.layout.item_user_groups_devices_manage) {

            @Override
            public void bindItem(ItemClickAdapter.ViewHolder holder, int position) {
                // With no list or an empty one the bind does nothing, leaving the recycled row's
                // views as they were.
                if (null != devicesResponse && null != devicesResponse.getDevices() && devicesResponse.getDevices().size() > 0) {
                    GetGroupDevicesResponse.DevicesBean devicesBean = devicesResponse.getDevices().get(position);
                    holder.getTextView(com.syvolin.alertui.R.id.tvDeviceName).setText(devicesBean.getDevName());
                    // The first row draws a full top line and the others an indented one; every
                    // line's visibility is set on each bind.
                    holder.getView(R.id.topLine).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    holder.getView(R.id.topLineLeftMargin).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    // Only the last row draws the bottom line; with 3 devices, row 0 has the full
                    // top line, rows 1 and 2 the indented one, and row 2 the bottom line.
                    holder.getView(R.id.bottomLine).setVisibility(position == devicesResponse.getDevices().size() - 1 ? View.VISIBLE : View.GONE);

                    ImageView deviceImage = holder.getImageView(R.id.ivDevice);
                    // The snapshot is looked for on disk by group id and device uid; a missing
                    // file shows the default picture without starting a Glide request.
                    String coverPath = CloudOrderRepository.getGroupSnapshotPath(groupId, devicesResponse.getDevices().get(position).getDevUid());
                    if (new File(coverPath).exists()) {
                        Glide.with(UserGroupsDevicesManageActivity.this)
                                .asDrawable()
                                .load(coverPath)
                                .thumbnail(0.5f)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .error(R.drawable.img_camera_pic_def)
                                .centerCrop()).into(deviceImage);
                    } else {
                        deviceImage.setImageResource(R.drawable.img_camera_pic_def);
                    }
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemCount() {
                // Before the first successful load the count is 0; afterwards the list is non-null
                // because loadDevices only stores responses whose list is non-null.
                return devicesResponse == null ? 0 : devicesResponse.getDevices().size();
            }
        };
        adapter.setOnItemClickListener(UserGroupsDevicesManageActivity.this);
        recyclerView.setAdapter(adapter);

        // Footer loading is switched off below, so this listener and the text listener are left
        // empty and only a header pull reloads.
        refreshLayout.setOnFooterRefreshListener(new AlertPullToRefresh.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AlertPullToRefresh view) {

            }
        });
        refreshLayout.setOnHeaderRefreshListener(new AlertPullToRefresh.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AlertPullToRefresh view) {
                loadDevices(false);
            }
        });
        refreshLayout.setonHeaderUpdateTextListener(new AlertPullToRefresh.OnHeaderUpdateTextListener() {
            @Override
            public void onHeaderUpdateText() {

            }
        });
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setIsFooterLoad(false);
        // Lets the header pull work when the list has no rows, so an empty group can still be
        // reloaded.
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setmHeaderTextId(R.string.alert_refresh_load);
        refreshLayout.setmFooterTextId(R.string.alert_refresh_load);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tvAssociate) {
            openAssociateScreen();
        }
    }

    /**
     * Asks the server for the group's auth info before leaving. On success the associate list is
     * opened with the current devices as a serializable extra; in onResult only code 52306 opens
     * the auth screen with the same list, and every other code does nothing.
     */
    public void openAssociateScreen() {
        UserGroupsManager.getInstance().getGroupAuthInfo(groupId, new ApiResultCallback<GetGroupAuthResponse>() {
            @Override
            public void onSuccess(int code, GetGroupAuthResponse response) {
                // If the device list has not loaded yet, a successful auth check opens nothing.
                if (!TextUtils.isEmpty(groupId) && intent != null && devicesResponse != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("USER_GROUP_DEV_GROUP_DEVICES", devicesResponse);
                    intent.putExtras(bundle);
                    intent.setClass(UserGroupsDevicesManageActivity.this, UserGroupsAssociateDevListActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResult(int code, Bundle exData) {
                // this error code leads to the group authorization screen
                if (code == 52306) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("USER_GROUP_DEV_GROUP_DEVICES", devicesResponse);
                    intent.putExtras(bundle);
                    intent.setClass(UserGroupsDevicesManageActivity.this, UserGroupsAuthActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * showProgress is true only for the reload after returning from the device settings screen;
     * pull-to-refresh and the first load pass false.
     */
    public void loadDevices(final boolean showProgress) {
        if (!TextUtils.isEmpty(groupId)) {
            if (showProgress) {
                showLoading();
            }
            UserGroupsManager.getInstance().getGroupDevices(groupId, new ApiResultCallback<GetGroupDevicesResponse>() {
                @Override
                public void onSuccess(int code, GetGroupDevicesResponse response) {
                    // A null list leaves the previous data and views as they were, though the
                    // loading dialog and header refresh are still ended.
                    if (response.getDevices() != null) {
                        devicesResponse = response;
                        // The member empty view is hidden in both branches; only the master empty
                        // view is shown, and only when the list is empty.
                        if (devicesResponse.getDevices().size() > 0) {
                            memberEmptyView.setVisibility(View.GONE);
                            masterEmptyView.setVisibility(View.GONE);
                        } else {
                            masterEmptyView.setVisibility(View.VISIBLE);
                            memberEmptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if (showProgress) {
                        dismissLoading();
                    }
                    // Ending the header refresh in both callbacks keeps the pull spinner from
                    // staying up after success or failure.
                    refreshLayout.onHeaderRefreshComplete();
                }

                @Override
                public void onResult(int code, Bundle exData) {
                    // On failure a loading dialog started with showProgress is dismissed here.
                    if (showProgress) {
                        dismissLoading();
                    }
                    refreshLayout.onHeaderRefreshComplete();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 8001 matches the request started in onItemClick; the list reloads whatever result code
        // comes back, including after the device was removed there.
        if (requestCode == 8001) {
            loadDevices(true);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        selectedIndex = position;
        // Uid, name and state of the tapped row are copied into the reused intent for the settings
        // screen, which also reads the group id already in it.
        String devUid = devicesResponse.getDevices().get(position).getDevUid();
        String devName = devicesResponse.getDevices().get(position).getDevName();
        int deviceState = devicesResponse.getDevices().get(position).getDevState();

        intent.setClass(UserGroupsDevicesManageActivity.this, UserGroupsDevicesManageSelectedActivity.class);
        intent.putExtra("USER_GROUP_DEV_UID", devUid);
        intent.putExtra("USER_GROUP_DEV_STATE", deviceState);
        intent.putExtra("USER_GROUP_DEV_NAME", devName);
        startActivityForResult(intent, 8001);
    }

    @Override
    public void onMenuItemClick(View menu) {
        final int mainItemId = menu.getId();
        // The add menu item uses the same auth-checked flow as the associate button.
        if (mainItemId == R.id.add) {
            AntsLog.d("UserGroupsDevicesManageActivity", "settingGroups");
            openAssociateScreen();
        }
    }

}

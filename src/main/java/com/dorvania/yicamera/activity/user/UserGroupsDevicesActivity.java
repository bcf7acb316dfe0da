/*
 * Lists the cameras in one user group and routes to related screens. Each onResume, and each
 * pull-down refresh, reloads the devices for the intent's group id. On success it stores the
 * response, redraws the list and fetches the group settings, which set the title and choose
 * between the owner and member empty views. An RxBus RefreshEvent redraws rows, picking up new
 * snapshot files, without refetching. Tapping a row opens cloud video for that device. "Associate"
 * checks auth info first, then opens either the associate list or the auth form. The settings menu
 * opens the settings screen, and every navigation except a row tap reuses the launching intent, so
 * its extras carry forward.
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
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GetGroupAuthResponse;
import com.dorvania.yicamera.bean.gson.GetGroupDevicesResponse;
import com.dorvania.yicamera.bean.gson.GetGroupSettingInfoResponse;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.RefreshEvent;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class UserGroupsDevicesActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

    private LinearLayout emptyMasterView;
    private TextView emptyMemberView, associateView;
    private RecyclerView devicesList;
    private ItemClickAdapter devicesAdapter;
    private Intent intent;
    private GetGroupDevicesResponse devicesResponse;
    private AlertPullToRefresh refreshLayout;
    private String groupId;
    private int memberType;
    /**
     * Held so onDestroy can end the RxBus subscription.
     */
    Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        intent = getIntent();
        // This flag replaces any flags the intent had. Because the same intent object is reused
        // for later startActivity calls, SINGLE_TOP travels with them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (intent != null) {
            String groups = intent.getStringExtra("USER_GROUP_NAME");
            groupId = intent.getStringExtra("USER_GROUP_GROUPID");
            // The intent's name is only a first title; loadGroupSetting later replaces it with the
            // server's group name.
            setTitle(groups);
        }

        setContentView(R.layout.activity_user_groups_devices);
        addMenu(R.id.group_setting, R.drawable.ic_setting_black_normal);
        initViews();
        // Subscribed once per instance and disposed in onDestroy.
        subscribeRefreshEvent();
    }

    private void initViews() {
        emptyMasterView = findViewById(R.id.llMasterEmpty);
        emptyMemberView = findViewById(R.id.tvMemberEmpty);
        devicesList = findViewById(com.syvolin.alertui.R.id.recyclerView);
        associateView = findViewById(R.id.tvAssociate);
        refreshLayout = findViewById(R.id.refreshLayout);

        associateView.setOnClickListener(this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        devicesList.setHasFixedSize(true);
        devicesList.setLayoutManager(layoutManager);

        devicesAdapter = new ItemClickAdapter(R.layout.item_user_groups_devices) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                if (devicesResponse != null && devicesResponse.getDevices() != null && devicesResponse.getDevices().size() > 0) {
                    GetGroupDevicesResponse.DevicesBean bean = devicesResponse.getDevices().get(position);
                    holder.getTextView(R.id.tvCameraName).setText(bean.getDevName());
                    holder.getImageView(R.id.safe_badge_iv).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.cloud_badge_iv).setVisibility(View.VISIBLE);
                    ImageView ivCameraPic = holder.getImageView(R.id.ivCameraPic);

                    // The snapshot path is built from the group id and the device uid, and the
                    // file is checked again on each bind.
                    String localPicUrl = CloudOrderRepository.getGroupSnapshotPath(groupId, devicesResponse.getDevices().get(position).getDevUid());
                    File localPicFile = new File(localPicUrl);
                    if (localPicFile.exists()) {
                        // Skipping both the disk and memory caches means a snapshot rewritten at
                        // the same path is decoded fresh when a RefreshEvent redraws the list. A
                        // half-size thumbnail loads first.
                        Glide.with(UserGroupsDevicesActivity.this).asDrawable().load(localPicUrl)
                                .thumbnail(0.5f).apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop())
                                .into(ivCameraPic);
                    } else {
                        // Without a local snapshot the default picture is shown, and it is also
                        // Glide's error image.
                        ivCameraPic.setImageResource(R.drawable.img_camera_pic_def);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Stays 0 until a load succeeds. devicesResponse is only assigned when its device
                // list is non-null, so the size call is safe once it is set.
                return devicesResponse == null ? 0 : devicesResponse.getDevices().size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        devicesAdapter.setOnItemClickListener(this);

        devicesList.setAdapter(devicesAdapter);

        // Footer pulls do nothing; only a header pull reloads.
        refreshLayout.setOnFooterRefreshListener(new AlertPullToRefresh.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AlertPullToRefresh refreshView) {

            }
        });

        refreshLayout.setOnHeaderRefreshListener(new AlertPullToRefresh.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AlertPullToRefresh refreshView) {
                loadDevices();
            }
        });

        refreshLayout.setonHeaderUpdateTextListener(new AlertPullToRefresh.OnHeaderUpdateTextListener() {
            @Override
            public void onHeaderUpdateText() {

            }
        });


        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setmHeaderTextId(R.string.alert_refresh_load);
        refreshLayout.setmFooterTextId(R.string.alert_refresh_load);
    }

    private void openAssociateList() {
        // Before the first successful load, tapping associate opens nothing.
        if (devicesResponse != null) {
            // 摄像机列表不为空
            Bundle bundle = new Bundle();
            bundle.putSerializable("USER_GROUP_DEV_GROUP_DEVICES", devicesResponse);
            intent.putExtras(bundle);
            intent.setClass(UserGroupsDevicesActivity.this, UserGroupsAssociateDevListActivity.class);
            startActivity(intent);
        }
    }

    private void loadDevices() {
        if (TextUtils.isEmpty(groupId))
            return;
        UserGroupsManager.getInstance().getGroupDevices(groupId, new ApiResultCallback<GetGroupDevicesResponse>() {
            @Override
            public void onSuccess(int code, GetGroupDevicesResponse resultBean) {
                // A response with a null device list is ignored, so the previous list and empty
                // views stay as they are.
                if (resultBean.getDevices() != null) {
                    devicesResponse = resultBean;
                    // Called after devicesResponse is assigned, because loadGroupSetting reads it
                    // to choose the empty views.
                    loadGroupSetting();
                    devicesAdapter.notifyDataSetChanged();
                }
                // Completed on both outcomes so the refresh indicator always stops.
                refreshLayout.onHeaderRefreshComplete();
            }

            @Override
            public void onResult(int code, Bundle errorInfo) {
                refreshLayout.onHeaderRefreshComplete();
                // Every failed load, including those from onResume, shows this dialog.
                showErrorDialog(code);
            }
        });
    }

    private void showErrorDialog(int code) {
        int msgId;
        // Code 52302 maps to the group-not-exist message, 52304 and 52301 to the member-not-exist
        // message, and any other code to the generic failure text.
        if (code == 52302) {
            msgId = R.string.user_own_groups_not_exist;
        } else if (code == 52304 || code == 52301) {
            msgId = R.string.user_own_groups_member_not_exists;
        } else {
            msgId = R.string.request_failed;
        }
        getHelper().showDialog(msgId, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialogView) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialogView) {
                // The right button closes this screen; the left button has no action here.
                finish();
            }
        });
    }

    private void subscribeRefreshEvent() {
        // Delivered on the main thread because the callback touches the adapter.
        subscription = RxBus.getInstance().toObservable(RefreshEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RefreshEvent>() {
            @Override
            public void accept(RefreshEvent event) throws Exception {
                AntsLog.d("UserGroupsDevicesActivity", "rxbus call RefreshDevicePicEvent");
                devicesAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadGroupAuth() {
        // The response body is unused; success only proves the group has auth info, which lets the
        // associate list open.
        UserGroupsManager.getInstance().getGroupAuthInfo(groupId, new ApiResultCallback<GetGroupAuthResponse>() {
            @Override
            public void onSuccess(int code, GetGroupAuthResponse resultBean) {
                openAssociateList();
            }

            @Override
            public void onResult(int code, Bundle errorInfo) {
                // Only code 52306 opens the auth form, and any other failure is silently ignored.
                // After saving, the form opens the associate list unless the intent carries
                // FROM_KEY set to fromGroupSetting.
                if (code == 52306) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("USER_GROUP_DEV_GROUP_DEVICES", devicesResponse);
                    intent.putExtras(bundle);
                    intent.setClass(UserGroupsDevicesActivity.this, UserGroupsAuthActivity.class);
                    startActivity(intent);
                }
            }

        });
    }

    public void loadGroupSetting() {
        if (TextUtils.isEmpty(groupId))
            return;
        UserGroupsManager.getInstance().getGroupSettingInfo(groupId, new ApiResultCallback<GetGroupSettingInfoResponse>() {
            @Override
            public void onSuccess(int code, GetGroupSettingInfoResponse resultBean) {
                // The server's group name replaces the title taken from the intent.
                setTitle(resultBean.getGroup().getGroupName());
                memberType = resultBean.getMember().getMemType();
                // 如果摄像机列表不为空
                if (devicesResponse != null && devicesResponse.getDevices() != null && devicesResponse.getDevices().size() > 0) {
                    emptyMasterView.setVisibility(View.GONE);
                } else {
                    if (memberType == 3) {
                        emptyMasterView.setVisibility(View.VISIBLE);
                    } else {
                        emptyMasterView.setVisibility(View.GONE);
                        emptyMemberView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                emptyMemberView.setVisibility(View.GONE);
            }

            @Override
            public void onResult(int code, Bundle errorInfo) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the settings, auth or associate screens show
        // on return.
        loadDevices();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops events from reaching the adapter of a destroyed activity.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick(View v) {
        if (v.getId() == R.id.group_setting) {
            AntsLog.d("UserGroupsDevicesActivity", "settingGroups");
            if (!TextUtils.isEmpty(groupId) && intent != null) {
                // The reused intent carries the group id and name on to the settings screen.
                intent.setClass(UserGroupsDevicesActivity.this, UserGroupsSettingActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (devicesResponse != null && devicesResponse.getDevices() != null && devicesResponse.getDevices().size() > 0) {
            String deviceUId = devicesResponse.getDevices().get(position).getDevUid();
            // The group id comes from the device entry, turned into a string, rather than from the
            // groupId field.
            String userGroupId = devicesResponse.getDevices().get(position).getGroupId() + "";
            String deviceName = devicesResponse.getDevices().get(position).getDevName();
            AntsLog.d("UserGroupsDevicesActivity", "onItemClick devUid=" + deviceUId + " groupId=" + userGroupId);
            // This local intent shadows the field, so none of the launching intent's extras or
            // flags are passed on.
            Intent intent = new Intent(this, CloudVideoActivity.class);
            intent.putExtra("chooseDeviceNickname", deviceName);
            intent.putExtra("USER_GROUP_GROUPID", userGroupId);
            intent.putExtra("USER_GROUP_DEV_UID", deviceUId);
            // The same uid is sent under two keys.
            intent.putExtra("uid", deviceUId);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvAssociate) {
            loadGroupAuth();
        }
    }
}

/*
 * Lists the user's groups in a pull-to-refresh RecyclerView and lets the user open a group or
 * create one. setupList wires the list once in onCreate. loadGroups runs on every onResume and
 * every pull: it replaces groupsInfo and redraws the adapter, which reads groupsInfo for both its
 * row count and its rows. Tapping a row, or creating a group from the add-menu dialog, opens
 * UserGroupsDevicesActivity with the group's name and id as string extras.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.gson.CreateGroupResponse;
import com.dorvania.yicamera.bean.gson.GroupsInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.DisTouchLinearLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.util.List;

public class UserGroupsActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {

    private DisTouchLinearLayout emptyLayout;
    private AlertPullToRefresh refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Last group list received. It stays null until the first successful load, and while it is
     * null the adapter reports zero rows.
     */
    private GroupsInfo groupsInfo;
    private ItemClickAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * True when at least one local device reports group-live support. It is set once in setupList
     * and never reset, so a device added later is only counted when the activity is created again.
     */
    private boolean hasDevices = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups);
        setTitle(R.string.user_own_groups);
        hideBaseLine(false);

        emptyLayout = (DisTouchLinearLayout) findViewById(R.id.groupsEmptyLayout);
        refreshLayout = (AlertPullToRefresh) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(com.syvolin.alertui.R.id.recyclerView);

        setupList();
    }

    private void setupList() {
        List<DeviceInfo> list = DevicesManager.getInstance().getDeviceList();
        for (DeviceInfo info : list) {
            if (info.isSupportGroupLive()) {
                hasDevices = true;
                break;
            }
        }

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setIsHeaderLoad(true);
        // Pulling is allowed even with no rows, so an empty list can still be refreshed.
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setOnHeaderRefreshListener(new RefreshListener());
        refreshLayout.setonHeaderUpdateTextListener(new RefreshHeaderTextListener());

        // Creating a group is offered only when some device could join it.
        if (hasDevices)
            addMenu(R.id.add, R.drawable.ic_add_camera);

        (adapter = new ItemClickAdapter(R.layout.item_user_groups) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                // Only row 0 shows its top line; every other row hides it, so a recycled holder
                // from row 0 does not keep it.
                if (position == 0) {
                    holder.getView(R.id.topLine).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.topLine).setVisibility(View.GONE);
                }

                // Rows map one-to-one to the entries of groupsInfo's group list, in the order that
                // list holds them.
                GroupsInfo.GroupsBean groupsBean = groupsInfo.getGroups().get(position);
                holder.getTextView(R.id.tvGroupName).setText(groupsBean.getGroupName());
                // The member-count resource is a format string filled with the count, so a group
                // of 3 shows that string with 3 in its placeholder.
                String memNumStr = String.format(getString(R.string.user_own_groups_member_num), groupsBean.getGroupMemCnt());
                holder.getTextView(R.id.tvGroupMemCnt).setText(memNumStr);

                Glide.with(UserGroupsActivity.this).asDrawable().load(groupsBean.getGroupAvatarUrl()).apply(new RequestOptions().placeholder(R.drawable.user_group_default_head).centerCrop())
                        .into(holder.getImageView(R.id.ivGroupImg));
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public int getItemCount() {
                if (groupsInfo == null)
                    return 0;
                return groupsInfo.getGroups().size();
            }
        }).setOnItemClickListener(this);//设置对应item的点击事件监听回调
        recyclerView.setAdapter(adapter);
    }

    private class RefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {

        @Override
        public void onHeaderRefresh(AlertPullToRefresh refreshView) {
            loadGroups();
        }
    }

    private class RefreshHeaderTextListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {

        @Override
        public void onHeaderUpdateText() {
            refreshLayout.setmHeaderTextId(R.string.alert_refresh_update_header_text);
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        Intent hintIntent = new Intent(UserGroupsActivity.this, UserGroupsDevicesActivity.class);
        // Both extras come from the tapped row's group. The id becomes a string by concatenating
        // it with an empty string.
        hintIntent.putExtra("USER_GROUP_NAME", groupsInfo.getGroups().get(position).getGroupName());
        hintIntent.putExtra("USER_GROUP_GROUPID", ""+groupsInfo.getGroups().get(position).getId());
        startActivity(hintIntent);
    }

    /**
     * Intent extra key for a group name, read by UserGroupsAssociateDevActivity for its title.
     */
    public static String createGroupNameKey = "CREATE_GROUP_NAME";

    /**
     * Shows a dialog with a text field. The left button only closes it, and the right button
     * creates the group.
     */
    private void showCreateGroupDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_create_group, null);
        final EditText inputText = (EditText)dialogView.findViewById(R.id.inputText);
        getHelper().showCustomDialog(dialogView, false, new DialogClickListener() {

            @Override
            public void onDialogLeftBtnClick(DialogView view) {
                view.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(DialogView view) {
                // The dialog is closed and the loading indicator shown before the name is checked,
                // so the empty-name path must dismiss the loading again before returning.
                view.dismiss();
                showLoading();
                // Leading and trailing spaces are trimmed, so input of only spaces counts as
                // empty. The name is kept in a field because the success callback reads it later.
                UserGroupsActivity.this.groupName = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(UserGroupsActivity.this.groupName)) {
                    getHelper().showToast(R.string.user_own_groups_create_group_empty);
                    dismissLoading();
                    return;
                }

                // On failure only the loading is cleared and a log line written. The user gets no
                // message.
                UserGroupsManager.getInstance().createGroup(UserGroupsActivity.this.groupName, new ApiResultCallback<CreateGroupResponse>() {
                    @Override
                    public void onResult(int errCode, Bundle data) {

                        dismissLoading();
                        AntsLog.d("UserGroupsActivity", "createGroup failure");
                    }

                    @Override
                    public void onSuccess(int cloudCode, final CreateGroupResponse response) {

                        dismissLoading();

                        // A response without a group opens nothing. With a group, its screen opens
                        // with the typed name and the id from the response.
                        if (response.getGroup() != null) { // 创建组成功
                            Intent intent = new Intent();
                            intent.putExtra("USER_GROUP_NAME", UserGroupsActivity.this.groupName);
                            intent.putExtra("USER_GROUP_GROUPID", ""+response.getGroup().getId());
                            intent.setClass(UserGroupsActivity.this, UserGroupsDevicesActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    private String groupName;

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        int itemID = view.getId();
        if (itemID == R.id.add) {
            showCreateGroupDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading here also refreshes the list after returning from a group's screen or after
        // creating a group.
        loadGroups();
    }

    /**
     * Both true flags are passed to UserGroupsManager as given. Both callbacks end with
     * onHeaderRefreshComplete, so a pull spinner stops on success and on failure, and a failure
     * leaves the old list on screen.
     */
    public void loadGroups() {

        UserGroupsManager.getInstance().getUserGroupInfo(true, true, new ApiResultCallback<GroupsInfo>() {

            @Override
            public void onResult(int errCode, Bundle data) {

                refreshLayout.onHeaderRefreshComplete();
            }

            @Override
            public void onSuccess(int cloudCode, GroupsInfo _groupsInfo) {

                // A response with a null group list is ignored, leaving groupsInfo and the empty
                // layout unchanged.
                if(_groupsInfo.getGroups() != null){

                    groupsInfo = _groupsInfo;

                    if(_groupsInfo.getGroups().size() == 0) {

                        // With no groups the empty layout appears only if a group could be
                        // created. Without suitable devices its visibility is left as it was.
                        if(hasDevices)
                            emptyLayout.setVisibility(View.VISIBLE);
                    } else {

                        emptyLayout.setVisibility(View.GONE);
                    }

                    // Redraws every row, since getItemCount and bindItem read groupsInfo directly.
                    adapter.notifyDataSetChanged();
                }

                refreshLayout.onHeaderRefreshComplete();
            }
        });
    }
}

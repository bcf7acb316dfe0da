/*
 * Shows a group's members as a read-only five-column grid of avatars and nicknames, with no
 * selection or editing. The activity's members list is shared with MemberListAdapter, whose
 * replaceMembers refills it with only the members whose state is 2. Loading starts in onCreate and
 * repeats on pull-to-refresh and on onRestart. A failed load shows the same error dialog as the
 * modify screen, which leads back to UserGroupsActivity.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GroupMembersInfo;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.alertui.R;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class UserGroupMemberOrdinaryActivity extends SimpleBarRootActivity {

    private String groupId;
    private RecyclerView memberRecyclerView;
    private MemberListAdapter memberAdapter;
    private AlertPullToRefresh refreshLayout;
    /**
     * Handed to the adapter as its backing list, so refills through replaceMembers are what the
     * grid draws.
     */
    List<GroupMembersInfo.MembersBean> members = new ArrayList<> ();
    private void initViews() {
        // The unqualified R here is the imported library R, while the other resources are named
        // through the app's R.
        memberRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (AlertPullToRefresh) findViewById(com.dorvania.yicamera.R.id.refreshLayout);
        GridLayoutManager layoutManager = new GridLayoutManager (this, 5);
        float spacing = 19.0F;
        memberRecyclerView.addItemDecoration(
            new GridSpacingItemDecoration(5, DensityUtil.dpToPx(spacing), true));
        memberRecyclerView.setHasFixedSize(true);
        memberRecyclerView.setLayoutManager(layoutManager);

        memberAdapter = new MemberListAdapter(com.dorvania.yicamera.R.layout.item_user_group_member_setting, members, this);
        memberRecyclerView.setAdapter(memberAdapter);
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setIsFooterLoad (false);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setmHeaderTextId(com.dorvania.yicamera.R.string.alert_refresh_load);
        refreshLayout.setmFooterTextId(com.dorvania.yicamera.R.string.alert_refresh_load);

        setupRefreshListener();
    }

    /**
     * The initial message id is replaced in every branch: 52302 gives the group-not-exist text,
     * 52301 and 52304 give member-not-exists, and any other code gives request_failed. Confirming
     * reopens UserGroupsActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void showRequestError(int errorCode) {
        int errMsgId=com.dorvania.yicamera.R.string.user_own_groups_member_not_exists;
        if (errorCode == 52302) {
            errMsgId=com.dorvania.yicamera.R.string.user_own_groups_not_exist;
        }else if (errorCode == 52304||errorCode==52301) {
            errMsgId=com.dorvania.yicamera.R.string.user_own_groups_member_not_exists;
        }else{
            errMsgId=com.dorvania.yicamera.R.string.request_failed;
        }
        getHelper().showMessageDialog(errMsgId, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                Intent mIntent = new Intent(UserGroupMemberOrdinaryActivity.this, UserGroupsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });

    }

    /**
     * Both callbacks end the header refresh; only onSuccess replaces the list, and the local
     * variable shadows the members field.
     */
    private void loadMembers(String groupId) {
        UserGroupsManager.getInstance().getUserGroupMembers(groupId, new ApiResultCallback<GroupMembersInfo> () {
            @Override
            public void onResult(int errorCode, Bundle msg) {
                refreshLayout.onHeaderRefreshComplete();
                showRequestError(errorCode);
            }

            @Override
            public void onSuccess(int responseid, GroupMembersInfo result) {
                refreshLayout.onHeaderRefreshComplete();
                List<GroupMembersInfo.MembersBean> members = result.getMembers();
                memberAdapter.replaceMembers(members);
            }

        });
    }

    private void setupRefreshListener() {
        refreshLayout.setOnHeaderRefreshListener(new AlertPullToRefresh.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AlertPullToRefresh view) {
                loadMembers(groupId);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group id must be read before loadMembers, which is called at the end of onCreate and
        // again on every refresh and restart.
        groupId = getIntent().getStringExtra("USER_GROUP_GROUPID");
        setContentView(com.dorvania.yicamera.R.layout.activity_user_group_member_modify);
        setTitle(com.dorvania.yicamera.R.string.user_own_groups_member_setting_title_member);
        initViews();
        loadMembers(groupId);
    }

    /**
     * Unlike the modify screen's adapter there is no trailing tile and no click handling, so the
     * item count equals the filtered list size.
     */
    static public class MemberListAdapter extends ItemClickAdapter{
        private List<GroupMembersInfo.MembersBean> members;
        private Context context;

        public MemberListAdapter(int layoutRes,List<GroupMembersInfo.MembersBean> members,Context context) {
            super(layoutRes);
            this.members=members;
            this.context=context;
        }

        @Override
        public void bindItem(final ViewHolder holder, final int position) {
            final GroupMembersInfo.MembersBean membersBean=members.get(position);
            holder.getTextView(com.dorvania.yicamera.R.id.tvNickName).setText(membersBean.getMemNickName());
            Glide.with(context)
                    .asDrawable()
                    .load(membersBean.getMemAvatarUrl())
                    .apply(new RequestOptions().placeholder(com.dorvania.yicamera.R.drawable.user_group_default_head).centerCrop())
                    .into(holder.getImageView(com.dorvania.yicamera.R.id.ivHead));


        }

        /**
         * A member is kept only when its state is 2; the whole list is redrawn after the refill.
         */
        public void replaceMembers(List<GroupMembersInfo.MembersBean> newMembers) {
            members.clear();
            for (GroupMembersInfo.MembersBean membersBean : newMembers) {
                if (membersBean.getMemState() == 2) {
                    members.add(membersBean);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return members.size();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadMembers(groupId);
    }
}

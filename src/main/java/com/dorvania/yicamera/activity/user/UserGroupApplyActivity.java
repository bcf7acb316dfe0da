/*
 * Shows the pending join requests of one group and lets the user accept or refuse each one. The
 * group id comes from the "USER_GROUP_GROUPID" extra, and UserGroupsManager fetches the members.
 * The adapter keeps only members whose state is 1, and these are the rows shown. Accepting sends
 * an update with state 2, and refusing deletes the member; after either succeeds the whole list is
 * fetched again. Pull-to-refresh fetches it as well. Any failed request shows a message dialog,
 * and confirming that dialog closes the screen.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GroupMembersInfo;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.dorvania.yicamera.view.CameraListDivider;
import com.bumptech.glide.Glide;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class UserGroupApplyActivity extends SimpleBarRootActivity {
    private RecyclerView recyclerView;
    private AlertPullToRefresh recyclerRefresh;
    private UserGroupApplyAdapter adapter;
    /**
     * This exact list object is handed to the adapter in initView, and refreshData clears and
     * refills it in place, so the activity and the adapter always see the same rows.
     */
    private List<GroupMembersInfo.MembersBean> mData = new ArrayList<>();
    private String groupId;

    // 删除成员，包括申请拒绝
    private void deleteMember(final String groupId,int memberId) {
        // The spinner shown here is hidden by whichever callback runs, before the error dialog or
        // the reload starts.
        showLoading();
        // The numeric id is turned into a string by concatenation, for example 42 becomes "42".
        UserGroupsManager.getInstance().deleteGroupMembers(groupId, memberId + "",new ResultCallback() {
            // The Bundle overload is handled as the failure path: it maps resultId to a dialog
            // instead of touching the list.
            @Override
            public void onResult(int resultId, Bundle bundle) {
                dismissLoading();
                handRequestError(resultId);
            }

            @Override
            public void onResult(int resultId, Object data) {
                dismissLoading();
                // The refused row is not removed locally; it disappears only when the reloaded
                // list comes back without it.
                getUserGroupMembers(groupId);
            }
        });
    }

    /**
     * Shows no spinner of its own, so it serves the first load, a pull and a reload after a
     * change; both branches stop the header animation so the pull indicator never stays stuck.
     */
    private void getUserGroupMembers(String groupId) {
        UserGroupsManager.getInstance().getUserGroupMembers(groupId, new ResultCallback<GroupMembersInfo>() {
            public void onResult(int resultId, Bundle bundle) {
                recyclerRefresh.onHeaderRefreshComplete();
                dismissLoading();
                handRequestError(resultId);
            }

            public void onResult(int resultId, GroupMembersInfo message) {
                recyclerRefresh.onHeaderRefreshComplete();
                List<GroupMembersInfo.MembersBean> members = message.getMembers();
                // The adapter filters the full member list down to pending requests; see
                // refreshData.
                adapter.refreshData(members);
                dismissLoading();
            }
        });
    }

    /**
     * Maps a server result code to a message: 52302 picks user_own_groups_not_exist, 52304 picks
     * user_own_groups_member_not_exists, and any other code falls back to request_failed.
     */
    private void handRequestError(int resultId) {
        int error = R.string.request_failed;
        if (resultId == 52302) {
            error = R.string.user_own_groups_not_exist;
        } else if (resultId == 52304) {
            error = R.string.user_own_groups_member_not_exists;
        } else {
            error = R.string.request_failed;
        }
        // Cancel leaves the user on this screen, while confirm finishes the activity.
        getHelper().showMessageDialog(error, new DialogButtonListener() {
            @Override
            public void onCancel(SimpleDialogFragment simpleDialogFragment) {

            }

            @Override
            public void onConfirm(SimpleDialogFragment simpleDialogFragment) {
                finish();
            }
        });
    }

    /**
     * Needs recyclerRefresh and adapter to exist already, which is why initView calls it last.
     */
    private void initListener() {
        recyclerRefresh.setOnHeaderRefreshListener(new AlertPullToRefresh.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AlertPullToRefresh alertPullToRefresh) {
                getUserGroupMembers(groupId);
            }
        });

        adapter.setOnImageClickListener(new UserGroupApplyAdapter.AdapterClickListener() {
            @Override
            public void onAccept(GroupMembersInfo.MembersBean membersBean) {
                // User id, nickname and type are sent back unchanged and only the state becomes 2,
                // so after the reload the member no longer passes the state-1 filter and leaves
                // the list.
                updateGroupMember(groupId, membersBean.getMemUserId(), membersBean.getMemNickName(), membersBean.getMemType(), 2);
            }

            @Override
            public void onRefuse(GroupMembersInfo.MembersBean membersBean) {
                deleteMember( groupId, membersBean.getMemUserId());
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(com.syvolin.babycam.R.id.recyclerView);
        recyclerRefresh = (AlertPullToRefresh) findViewById(R.id.refreshLayout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(
                new CameraListDivider(getResources().getColor(R.color.line_color)));
        // The adapter gets mData itself, not a copy, so later refreshData calls change what this
        // list holds.
        adapter = new UserGroupApplyAdapter(R.layout.item_user_group_apply, mData, this);
        recyclerView.setAdapter(adapter);
        // Only pulling down from the header reloads; footer loading is turned off because the list
        // is never paged.
        recyclerRefresh.setIsHeaderLoad(true);
        recyclerRefresh.setIsFooterLoad(false);
        recyclerRefresh.setPermitToRefreshNoChildView(true);
        recyclerRefresh.setmHeaderTextId(R.string.alert_refresh_load);
        recyclerRefresh.setmFooterTextId(R.string.alert_refresh_load);
        // Runs after the adapter is built, because initListener registers the accept and refuse
        // handlers on it.
        initListener();
    }

    private void updateGroupMember(  final String groupId,int updateMemUserId, String updateMemNickName,
                                   int updateMemType, int updateMemState){
        showLoading();
        // Every numeric field is sent as a string; on success the list is fetched again instead of
        // being edited locally.
        UserGroupsManager.getInstance().updateGroupMember(groupId, updateMemUserId + "", updateMemNickName,
                updateMemType + "", updateMemState + "",new ResultCallback() {
            public void onResult(int resultId, Bundle bundle) {
                dismissLoading();
                handRequestError(resultId);
            }

            public void onResult(int resultId, Object data) {
                dismissLoading();
                getUserGroupMembers(groupId);
            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_apply);
        // groupId is read before initView so that the refresh listener and the first load both use
        // it.
        groupId = getIntent().getStringExtra("USER_GROUP_GROUPID");
        setTitle(R.string.user_own_groups_setting_join_request);
        initView();
        // The first load starts right after the views exist; the pull animation is stopped when it
        // finishes even though no pull started it.
        getUserGroupMembers(groupId);
    }

    /**
     * Binds each pending member's avatar, nickname and memo, and passes accept and refuse taps to
     * the activity's listener.
     */
    public static class UserGroupApplyAdapter extends BaseRecyclerAdapter {
        List<GroupMembersInfo.MembersBean> mData;
        private Context mContext;
        private AdapterClickListener mListener;

        public UserGroupApplyAdapter(int layoutResId, List<GroupMembersInfo.MembersBean> data, Context context) {
            super(layoutResId);
            this.mData = data;
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewData(final AntsViewHolder holder, final int position) {
            holder.getImageView(R.id.ivHead);
            // Glide shows the default head drawable until the avatar URL loads, and crops the
            // image to fill the view.
            Glide.with(mContext).asDrawable().load(mData.get(position).getMemAvatarUrl()).placeholder(R.drawable.user_group_default_head).centerCrop().into(holder.getImageView(R.id.ivHead));
            holder.getTextView(R.id.tvNick).setText(mData.get(position).getMemNickName());
            holder.getTextView(R.id.tvDes).setText(mData.get(position).getMemMemo());

            // The listeners are set again on every bind and capture that bind's position, so each
            // tap reports the member shown in that row.
            holder.getImageView(R.id.ivRefuse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setOnImageClickListener has been called.
                    if (mListener != null) {
                        mListener.onRefuse(mData.get(position));
                    }
                }
            });
            holder.getImageView(R.id.ivAccept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAccept(mData.get(position));
                    }
                }
            });
        }

        /**
         * Replaces the rows with only the members whose state is 1; for example, members with
         * states 2, 1, 1 leave two rows.
         */
        public void refreshData(List<GroupMembersInfo.MembersBean> data) {
            mData.clear();

            for(GroupMembersInfo.MembersBean bean : data){
                if(bean.getMemState() == 1){
                    mData.add(bean);
                }
            }
            // The whole list is redrawn, because rows can be added or removed anywhere by the
            // filter.
            notifyDataSetChanged();

        }

        public void setOnImageClickListener(AdapterClickListener listener) {
            mListener = listener;
        }

        public interface AdapterClickListener {
            void onAccept(GroupMembersInfo.MembersBean membersBean);

            void onRefuse(GroupMembersInfo.MembersBean membersBean);
        }
    }


}

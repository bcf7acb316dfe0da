/*
 * Shows a group's members in a five-column grid and lets the user either remove members or hand
 * group ownership to one member, depending on the mode string passed in the launching intent. The
 * activity and MemberSelectAdapter share one members list: the adapter's replaceMembers refills it
 * after every load, and the activity reads the selection back from it by position. Loading starts
 * in onCreate and repeats on pull-to-refresh, on onRestart and after a successful removal. The top
 * menu button opens a confirm dialog, and its right button sends the removal or transfer request
 * for the current selection.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.gson.GroupMembersInfo;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.AlertPullToRefresh;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class UserGroupMemberModifyActivity extends SimpleBarRootActivity {
    /**
     * Read from the "USER_GROUP_GROUPID" intent extra in onCreate and passed to every load, remove
     * and transfer request.
     */
    private String groupId;
    /**
     * 群操作模式
     * "USER_GROUP_MEMBER_OPRATE" 组成员操作
     * "USER_GROUP_STTTING_HOLDER_TRANSFER" 转移群主操作
     */
    private String operateMode;
    private RecyclerView memberRecyclerView;
    private TextView removeButton;
    private MemberSelectAdapter memberAdapter;
    private AlertPullToRefresh refreshLayout;
    private TextView emptyText, groupHolderTip;
    /**
     * The same list instance is handed to the adapter, which clears and refills it, so the
     * activity's index lookups see the filtered member list.
     */
    private List<GroupMembersInfo.MembersBean> members = new ArrayList<>();

    /**
     * Must run after operateMode is read in onCreate, because both the button setup and the
     * adapter constructor branch on it.
     */
    private void initViews() {
        removeButton = (TextView) findViewById(R.id.remove);
        groupHolderTip=findViewById(R.id.tv_group_holder_tip);

        // In member mode the button stays hidden until the user taps the extra remove tile in the
        // grid. In transfer mode it is relabelled and its visibility is left unchanged.
        if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
            removeButton.setText (R.string.remove);
            removeButton.setVisibility (View.GONE);
            setTitle(R.string.user_own_groups_member_setting_title_member);
        } else if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
            removeButton.setText (R.string.finish);
            setTitle(R.string.user_own_groups_member_setting_title_group_holder);
            groupHolderTip.setVisibility (View.VISIBLE);
        }
        emptyText = findViewById(R.id.emptyText);
        memberRecyclerView = (RecyclerView) findViewById(com.syvolin.alertui.R.id.recyclerView);
        refreshLayout = (AlertPullToRefresh) findViewById(R.id.refreshLayout);
        // Five columns, with 19 dp converted to pixels for the spacing decoration built on the
        // same column count.
        GridLayoutManager layoutManager = new GridLayoutManager (this, 5);
        float spacing = 19.0F;
        memberRecyclerView.addItemDecoration(
                new GridSpacingItemDecoration(5, DensityUtil.dpToPx(spacing), true));
        memberRecyclerView.setHasFixedSize(true);
        memberRecyclerView.setLayoutManager(layoutManager);

        memberAdapter = new MemberSelectAdapter(R.layout.item_user_group_member_setting, operateMode,
            removeButton, members, this);
        memberRecyclerView.setAdapter(memberAdapter);
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setIsFooterLoad (false);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setmHeaderTextId(R.string.alert_refresh_load);
        refreshLayout.setmFooterTextId(R.string.alert_refresh_load);
        // At this point the shared list is still empty, so the adapter reports 0 items and the
        // empty text shows until the first load returns.
        if(memberAdapter.getItemCount () == 0) {
            emptyText.setVisibility (View.VISIBLE);
        } else {
            emptyText.setVisibility (View.GONE);
        }

        setupRefreshListener();
    }

    /**
     * isSimpleDialog chooses between the helper's two showConfirmDialog overloads; every caller
     * here passes true.
     */
    protected void showConfirmDialog(String message, boolean isSimpleDialog) {
        DialogButtonListener dialogClickListener = new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                // The left button does nothing. The right button acts on whatever is selected when
                // it is pressed, not when the dialog was opened.
                if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                    GroupMembersInfo.MembersBean membersBean = members.get(memberAdapter.getSelectedPosition());
                    User user = UserManager.getInstance().getUser();
                    // The current user's account and the chosen member's numeric id, sent as a
                    // string, are passed together with the group id.
                    transferGroupHolder(groupId, user.getUserAccount(), membersBean.getMemUserId() + "");
                } else if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
                    String selectedMemberIds = memberAdapter.getSelectedMemberIds();
                    removeMember (groupId, selectedMemberIds);
                }

            }
        };
        if (isSimpleDialog) {
            getHelper().showConfirmDialog(message, dialogClickListener);
        } else {
            getHelper().showConfirmDialog(message, 0, dialogClickListener);
        }
    }

    /**
     * Maps a server error code to a message. For example, 52302 selects the group-not-exist text,
     * 52301 or 52304 select the member-not-exists text, and any other code selects request_failed;
     * the initial value is always replaced. Confirming the dialog returns to UserGroupsActivity
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void showRequestError(int errorCode) {
        int errMsgId=R.string.user_own_groups_member_not_exists;
        if (errorCode == 52302) {
            errMsgId=R.string.user_own_groups_not_exist;
        }else if (errorCode == 52304||errorCode==52301) {
            errMsgId=R.string.user_own_groups_member_not_exists;
        }else{
            errMsgId=R.string.request_failed;
        }
        getHelper().showMessageDialog(errMsgId, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                Intent mIntent = new Intent(UserGroupMemberModifyActivity.this, UserGroupsActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Both callbacks end the header refresh animation first. onResult then shows the error dialog
     * for its code, and onSuccess hands the raw list to the adapter.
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
                // This local variable shadows the members field; the field is only updated through
                // replaceMembers.
                List<GroupMembersInfo.MembersBean> members = result.getMembers();
                memberAdapter.replaceMembers(members);
                // Checked after replaceMembers, because the adapter's count depends on the
                // filtered list (0 when it is empty).
                emptyText.setVisibility(memberAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

        });
    }

    /**
     * Shows the loading indicator before the request; both callbacks dismiss it, and any failure
     * only shows a delete-failed toast.
     */
    private void removeMember(final String groupId, String memberIds) {
        showLoading();
        UserGroupsManager.getInstance().deleteGroupMembers(groupId, memberIds, new ApiResultCallback<GroupMembersInfo> () {
            @Override
            public void onResult(int errorCode, Bundle msg) {
                dismissLoading();
                getHelper().showToast(R.string.delete_failed);
            }

            @Override
            public void onSuccess(int responseid, GroupMembersInfo result) {
                dismissLoading();
                // Leaves edit mode: the remove tile comes back, the remove button hides, and taps
                // on members open member info again before the list reloads.
                memberAdapter.getRemoveHead().setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
                memberAdapter.setEditing(false);
                loadMembers(groupId);
            }
        });
    }

    /**
     * Only the success path navigates; any failure code goes through showRequestError.
     */
    private void transferGroupHolder(String groupId, String memAccount, String membUserId) {
        UserGroupsManager.getInstance().transferOwner(groupId, memAccount, membUserId, new ApiResultCallback() {
            @Override
            public void onResult(int errorCode, Bundle msg) {
                showRequestError(errorCode);

            }

            @Override
            public void onSuccess(int responseid, Object result) {
                // Reuses the incoming intent, with its extras, but retargets it to
                // UserGroupsDevicesActivity and clears the activities above it.
                Intent mIntent = getIntent();
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.setClass(UserGroupMemberModifyActivity.this, UserGroupsDevicesActivity.class);
                startActivity(mIntent);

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
        // The mode and group id must be read before initViews and loadMembers, which both depend
        // on them.
        operateMode=getIntent().getStringExtra("USER_GROUP_SETTING_MEMBER_KEY");
        groupId = getIntent().getStringExtra("USER_GROUP_GROUPID");
        setContentView(R.layout.activity_user_group_member_modify);
        // Registers the menu item under R.id.remove, the same id that initViews looks up and
        // onMenuItemClick checks.
        addTextMenu(R.id.remove, R.string.remove, 17.0F, R.color.color_242424);
        initViews();
        loadMembers(groupId);
    }

    @Override
    public void onMenuItemClick(View v) {
        int removeBtnId = R.id.remove;
        if (v.getId() == removeBtnId) {
            String message;
            if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                int selectedPosition = memberAdapter.getSelectedPosition();
                // -1 means nothing is selected, which is the adapter's initial and post-reload
                // value.
                if (selectedPosition == -1) {
                    getHelper().showToast(R.string.user_own_groups_member_please_select);
                } else {
                    // Only a member whose type is 1 reaches the confirm dialog; type 3 and any
                    // other type return without feedback.
                    if (members.get(selectedPosition).getMemType() == 3) {
                        return;
                    } else if (members.get(selectedPosition).getMemType() != 1) {
                        return;
                    }
                    // The nickname is wrapped in literal double quotes before being formatted into
                    // the confirmation text.
                    message=getString(R.string.user_own_groups_member_update_group_holer_tip,
                        "\"" + members.get(selectedPosition).getMemNickName() + "\"");
                    showConfirmDialog(message, true);
                }
            } else if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
                String selectedMemberIds = memberAdapter.getSelectedMemberIds();
                // getSelectedMemberIds returns an empty string when no item is checked.
                if ("".equals(selectedMemberIds)) {
                    getHelper().showToast(R.string.user_own_groups_member_please_select);
                } else {
                    message=getString(R.string.user_own_groups_member_remove_tip);
                    showConfirmDialog(message, true);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadMembers(groupId);
    }

    /**
     * Grid adapter with one extra trailing tile. Member mode allows multi-select removal after the
     * tile is tapped, and transfer mode allows single selection from the start. Selection is kept
     * by list position in checkedStates.
     */
    static public class MemberSelectAdapter extends ItemClickAdapter{
        private String operateMode;
        private List<GroupMembersInfo.MembersBean> members;
        private Context context;
        /**
         * Maps each member position to whether its check mark is shown; it is rebuilt with all
         * false whenever the list changes.
         */
        private SparseArray<Boolean> checkedStates;
        /**
         * Single selection used only in transfer mode; -1 when nothing is selected.
         */
        private int selectedPosition = -1;

        /**
         * The trailing tile's head view, captured in member mode so the activity can show it again
         * after a removal.
         */
        private View removeHead;
        /**
         * While false, tapping a member opens its info screen; while true, tapping toggles its
         * check mark.
         */
        private boolean editing;

        /**
         * The check view of the currently selected item, so the next selection can uncheck it
         * without a rebind.
         */
        private ImageView selectedCheckView;
        /**
         * The activity's remove button, shown when the user enters edit mode from the trailing
         * tile.
         */
        private TextView tipView;

        /**
         * Keeps the visible check mark and the stored state in step; every toggle goes through
         * here.
         */
        private void setItemChecked(ImageView checkeImage,boolean isChecked,int position){
            checkeImage.setVisibility (isChecked ? View.VISIBLE : View.GONE);
            checkedStates.put (position, isChecked);
        }

        /**
         * Transfer mode first drops members of type 3 from the shared list, then marks every
         * remaining position unchecked. Member mode only does the marking.
         */
        private void initCheckStates(){
            checkedStates = new SparseArray<> ();
            if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                // the group holder cannot be chosen as the new holder
                for (int index = 0; index < members.size(); index++) {
                    if(members.get(index).getMemType () == 3){
                        members.remove(index);
                    }
                }
                for (int position = 0; position < members.size(); position++) {
                    checkedStates.put(position, false);
                }
            } else if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
                for (int position = 0; position < members.size(); position++) {
                    checkedStates.put(position, false);
                }
            }
        }

        /**
         * Transfer mode starts in editing state, so the first tap selects a member rather than
         * opening its info.
         */
        public MemberSelectAdapter(int layoutRes, String operateMode, TextView removeButton, List<GroupMembersInfo
            .MembersBean> members,
                                   Context context) {
            super(layoutRes);
            this.operateMode = operateMode;
            this.tipView = removeButton;
            this.members = members;
            this.context = context;
            if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                editing = true;
            }
            initCheckStates ();
        }

        public View getRemoveHead(){
            return removeHead;
        }

        /**
         * Rows below the last one (type 2) bind a member; the last row (type 1) is the extra tile.
         */
        @Override
        public void bindItem(final ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == 2) {
                final GroupMembersInfo.MembersBean membersBean = members.get(position);
                final ImageView checkView = holder.getImageView(R.id.ivCheck);
                setItemChecked(checkView,checkedStates.get(position),position);
                holder.getTextView(R.id.tvNickName).setText(membersBean.getMemNickName());
                Glide.with(context)
                    .asDrawable()
                    .load(membersBean.getMemAvatarUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.user_group_default_head).centerCrop())
                    .into(holder.getImageView(R.id.ivHead));
                // Re-captures the selected item's view on rebind, because RecyclerView may have
                // given that position a different holder.
                if (selectedPosition == position) {
                    selectedCheckView = checkView;
                }

                holder.getView(R.id.flHead).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads members.get(position) again when tapped instead of
                        // using the bound item.
                        if (editing) {
                            GroupMembersInfo.MembersBean membersBean=members.get(position);
                            // Members of type 3 cannot be checked in either mode.
                            if(membersBean.getMemType() == 3){
                                return;
                            }

                            if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
                                if (checkedStates.get(position)) {
                                    setItemChecked(checkView,false, position);
                                } else {
                                    setItemChecked(checkView,true, position);
                                }
                            } else if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                                // Unchecks the previous selection's view before toggling the
                                // tapped one, so at most one stays checked.
                                if (position != selectedPosition && selectedPosition >= 0 && selectedCheckView != null) {
                                    setItemChecked(selectedCheckView,false, selectedPosition);
                                }
                                if (checkedStates.get(position)) {
                                    setItemChecked(checkView,false, position);
                                } else {
                                    setItemChecked(checkView,true, position);
                                }
                                // Example: tapping position 2 checks it and sets selectedPosition
                                // to 2. Tapping 2 again unchecks it, and the check below resets
                                // selectedPosition to -1.
                                selectedPosition = position;
                                selectedCheckView = checkView;
                                if (position == selectedPosition && !checkedStates.get(position)) {
                                    selectedPosition = -1;
                                }
                            }
                        } else {
                            Intent intent = new Intent(context, UserGroupMemberInfoActivity.class);
                            GroupMembersInfo.MembersBean membersBean = members.get(position);
                            intent.putExtra("GROUP_MEMUSERID_KEY", membersBean.getMemUserId());
                            intent.putExtra("GROUP_ID_KEY", membersBean.getMemGroupId());
                            context.startActivity(intent);
                        }
                    }
                });
            }
            // Transfer mode hides the whole tile. Member mode turns it into a remove icon that
            // switches on editing and hides itself.
            if (viewType == 1) {
                if ("USER_GROUP_STTTING_HOLDER_TRANSFER".equals(operateMode)) {
                    holder.getTextView(R.id.tvNickName).setVisibility(View.GONE);
                    holder.getImageView(R.id.ivCheck).setVisibility(View.GONE);
                    holder.getView(R.id.flHead).setVisibility(View.GONE);
                } else if ("USER_GROUP_MEMBER_OPRATE".equals(operateMode)) {
                    holder.getTextView(R.id.tvNickName).setVisibility(View.GONE);
                    holder.getImageView(R.id.ivCheck).setVisibility(View.GONE);
                    holder.getImageView(R.id.ivHead).setVisibility(View.GONE);
                    holder.getImageView(R.id.ivEdit).setImageResource(R.drawable.user_member_remove);
                    holder.getImageView(R.id.ivEdit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editing = true;
                            holder.getView(R.id.flHead).setVisibility(View.GONE);
                            tipView.setVisibility(View.VISIBLE);
                        }
                    });
                    removeHead = holder.getView(R.id.flHead);
                }
            }

        }

        /**
         * Example: with 4 members the count is 5; positions 0 to 3 return type 2 and position 4
         * returns type 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 2;
        }

        /**
         * Refills the shared list with only members whose state is 2, then clears the selection
         * and check states before redrawing.
         */
        public void replaceMembers(List<GroupMembersInfo.MembersBean> newMembers) {
            members.clear();
            for (GroupMembersInfo.MembersBean membersBean : newMembers) {
                if (membersBean.getMemState() == 2) {
                    members.add(membersBean);
                }
            }
            selectedPosition = -1;
            selectedCheckView = null;
            initCheckStates ();
            notifyDataSetChanged();
        }


        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        /**
         * Joins the user ids of checked positions with a comma after each, e.g. "12,15,", or
         * returns "" when none is checked.
         */
        public String getSelectedMemberIds(){
            StringBuilder builder = new StringBuilder();
            for(int i =0;i<checkedStates.size ();i++){
                if(checkedStates.get(i)){
                    builder.append(members.get(i).getMemUserId()+",");
                }
            }
            return builder.toString();
        }

        /**
         * Returns 0 for an empty list so that no lone extra tile is shown; otherwise it adds one
         * for the trailing tile.
         */
        @Override
        public int getItemCount() {
            if(members.size() == 0){
                return 0;
            }
            return members.size() + 1;
        }

        public int getSelectedPosition(){
            return selectedPosition;
        }
    }

}

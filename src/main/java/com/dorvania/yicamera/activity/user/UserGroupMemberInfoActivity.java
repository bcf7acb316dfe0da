/*
 * Shows a group member's account nickname, group nickname and avatar, and lets the user change the
 * group nickname. The group id and member user id come as int extras and are sent to
 * UserGroupsManager as strings. The loaded info is kept in userGroupMemberInfo. A rename needs
 * that info, because it sends the member's current type and state back unchanged. A successful
 * rename updates the label directly. Failures show a dialog that closes the screen on confirm.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.UserGroupMemberInfo;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.view.CircularImageView;
import com.bumptech.glide.Glide;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleDialogFragment;

public class UserGroupMemberInfoActivity extends SimpleBarRootActivity {
    private CircularImageView ivHead;
    private TextView tvUserNickName;
    private TextView tvGroupNickName;
    private UserGroupMemberInfo userGroupMemberInfo;
    public static final String GROUP_ID_KEY = "GROUP_ID_KEY";
    public static final String GROUP_MEMUSERID_KEY = "GROUP_MEMUSERID_KEY";
    private int memUserId;
    private int groupId;
    private Context mContext;
    /**
     * Holds the name typed in the dialog so the update callback can display it after the server
     * accepts it.
     */
    String newGroupNickName;

    private void getGroupMemberInfo(int groupId, int memUserId){
        // Both ids are sent as strings, for example 7 becomes "7".
        UserGroupsManager.getInstance().getGroupMemberInfo("" + groupId, ""+memUserId, new ResultCallback() {
            @Override
            public void onResult(int code, Bundle bundle) {
                handRequestError(code);
            }

            @Override
            public void onResult(int code, Object data) {
                // Stops here once the activity is destroyed, so views are not touched after the
                // screen has closed.
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                userGroupMemberInfo = (UserGroupMemberInfo) data;
                // The fields are filled only when the reply contains member details; otherwise the
                // views keep their layout defaults.
                if(userGroupMemberInfo.getMember() != null){
                    tvUserNickName.setText(userGroupMemberInfo.getNickName());
                    tvGroupNickName.setText(userGroupMemberInfo.getMember().getMemNickName());
                    Glide.with(mContext).asDrawable().load(userGroupMemberInfo.getMember().getMemAvatarUrl()).placeholder(R.drawable.user_group_default_head).centerCrop().into(ivHead);

                }

            }
        });
    }

    private void handRequestError(int resultId) {
        int error = R.string.request_failed;
        if (resultId == 52302) {
            error = R.string.user_own_groups_not_exist;
        } else if (resultId == 52301 || resultId == 52304) {
            error = R.string.user_own_groups_member_not_exists;
        } else {
            error = R.string.request_failed;
        }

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

    private void initView(){
        ivHead = (CircularImageView)findView(R.id.ivHead);
        tvUserNickName = (TextView)findView(R.id.tvUserNickName);
        tvGroupNickName = (TextView)findView(R.id.tvGroupNickName);
        LinearLayout llModifyGroupNick = (LinearLayout)findView(R.id.llModifyGroupNick);
        llModifyGroupNick.setOnClickListener(this);

    }

    private void modifyGroupNick() {
        // Renaming is possible only after a load has returned member details, because the update
        // needs the current type and state.
        if (userGroupMemberInfo == null || userGroupMemberInfo.getMember() == null) {
            return;
        }
        View contentView = getLayoutInflater().inflate(R.layout.dialog_create_group, null);
        final EditText input = (EditText) contentView.findViewById(R.id.inputText);
        TextView title = (TextView)contentView.findViewById(R.id.mTitle);
        title.setText(R.string.user_own_groups_modify_nick);
        // The current group nickname appears as a hint, so the field starts empty.
        input.setHint(tvGroupNickName.getText().toString());

        getHelper().showCustomDialog(contentView, false, new DialogClickListener() {
            public void onDialogLeftBtnClick(DialogView dialogView) {
                dialogView.dismiss();
            }

            public void onDialogRightBtnClick(DialogView dialogView) {
                dialogView.dismiss();
                // Surrounding spaces are dropped: "  Dad " becomes "Dad", and a name made only of
                // spaces becomes empty, which shows a toast and sends nothing.
                newGroupNickName =input.getText().toString().trim();
                if(TextUtils.isEmpty(newGroupNickName)){
                    getHelper().showToast(R.string.user_own_groups_member_nick_empty);
                    return;
                }

                // Type and state are passed back as they are, so only the nickname changes.
                updateGroupMember(groupId, memUserId, newGroupNickName, userGroupMemberInfo.getMember().getMemType(), userGroupMemberInfo.getMember().getMemState());
            }
        });
    }


    private void updateGroupMember(  final int groupId,int updateMemUserId, String updateMemNickName,
                                     int updateMemType, int updateMemState){
        showLoading();
        UserGroupsManager.getInstance().updateGroupMember(groupId + "",updateMemUserId + "", updateMemNickName,
                updateMemType + "", updateMemState + "",new ResultCallback() {
                    public void onResult(int resultId, Bundle bundle) {
                        dismissLoading();
                        handRequestError(resultId);
                    }

                    public void onResult(int resultId, Object data) {
                        dismissLoading();
                        // The label is set from the stored name instead of reloading the member.
                        tvGroupNickName.setText(newGroupNickName);
                    }
                });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.llModifyGroupNick){
            modifyGroupNick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_member_info);
        setTitle(R.string.user_own_groups_member_setting_title_member);
        mContext = this;
        // A missing extra gives 0 for either id, and that 0 is then sent to the server.
        memUserId =  getIntent().getIntExtra(GROUP_MEMUSERID_KEY,0);
        groupId =  getIntent().getIntExtra(GROUP_ID_KEY,0);
        initView();
        getGroupMemberInfo(groupId, memUserId);
    }
}

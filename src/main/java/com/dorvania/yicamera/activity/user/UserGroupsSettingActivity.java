/*
 * Shows and edits one user group's settings, identified by the "USER_GROUP_GROUPID" extra of the
 * launching intent. onCreate reads that id and binds the label rows, and each onResume or
 * pull-to-refresh calls loadGroupInfo to fetch the settings. A successful fetch is stored in
 * groupInfo and rendered by showGroupInfo, which shows owner-only rows when the member type is 3.
 * Dialogs collect a new nickname or group name into fields that the server callbacks later read
 * back. Dissolving (owner) or leaving (other members) returns to MainActivity, and failed requests
 * map their error codes to a dialog that can jump back to the group list.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.gson.GetGroupSettingInfoResponse;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.EmojiUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.view.RefreshLayout;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserGroupsSettingActivity extends SimpleBarRootActivity implements View.OnClickListener ,RefreshLayout.OnRefreshListener{

    private RefreshLayout refreshLayout;
    /**
     * Group id taken from the launching intent in onCreate; every request and most row clicks do
     * nothing while it is null or empty.
     */
    private String groupId;
    /**
     * The launching intent itself, kept so that onClick can retarget it with setClass and start
     * the next screen with the group id extra still attached.
     */
    private Intent intent;
    //组信息
    private GetGroupSettingInfoResponse groupInfo;
    /**
     * Last nickname accepted by the nickname dialog; the update callback reads this field, not its
     * own argument, to refresh the row.
     */
    private String nickName;
    /**
     * Last group name accepted by the group-name dialog, read back by modifyGroup's success
     * callback.
     */
    private String groupName;


    private LabelLayout memberLayout;
    private LabelLayout nicknameLayout;
    private LabelLayout groupNameLayout;
    private LabelLayout businessNameLayout;
    private LabelLayout joinRequestLayout;
    private LabelLayout deviceManageLayout;
    private LabelLayout transferLayout;
    private LabelLayout authLayout;

    private TextView groupNameView;
    private TextView memberCountView;
    private TextView nicknameView;
    private TextView joinRequestCountView;

    private Button removeButton;

    /**
     * True until styleBadge first runs, so the badge is styled once even though every refresh
     * renders the group again.
     */
    private boolean isFirstBadge = true;

    /**
     * Maps a failed request's code to a message: 52302 gives the group-not-exist text, 52301 or
     * 52304 give the member-not-exist text, and any other code, such as 500, falls back to
     * request_failed. The right button opens UserGroupsActivity with CLEAR_TOP, which removes the
     * activities above an existing instance of it, this screen included; the left button only
     * closes the dialog.
     */
    private void showRequestError(int errorCode) {
        int stringId = R.string.request_failed;
        if(errorCode == 52302){
            stringId = R.string.user_own_groups_not_exist;
        }else if (errorCode == 52304 || errorCode == 52301) {
            stringId = R.string.user_own_groups_member_not_exists;
        }
        getHelper().showMessageDialog(stringId, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                Intent intent = new Intent(UserGroupsSettingActivity.this, UserGroupsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Turns the join-request description view into a 15dp round red badge with 9sp white centred
     * text. The flag is cleared after the first call, so later calls leave the view unchanged.
     */
    private void styleBadge(TextView badgeTextView){
        if(isFirstBadge){
            badgeTextView.setGravity(Gravity.CENTER);
            badgeTextView.setHeight(DensityUtil.dpToPx(15f));
            badgeTextView.setWidth(DensityUtil.dpToPx(15f));
            badgeTextView.setTextColor(getResources().getColor(R.color.white));
            badgeTextView.setBackgroundResource(R.drawable.bg_round_cloud_msg_red);
            badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        }
        isFirstBadge = false;
    }

    /**
     * Renders a fetched response. For member type 3 the join-request, device, transfer and auth
     * rows and the group-name arrow are shown; for any other type they are hidden and the remove
     * button is relabelled to exit. The member count fills the format string
     * user_own_groups_setting_num.
     */
    private void showGroupInfo(GetGroupSettingInfoResponse groupSettingInfoResponse){
        //类型3为群主
        if(groupSettingInfoResponse.getMember().getMemType() == 3){
            joinRequestLayout.setVisibility(View.VISIBLE);
            deviceManageLayout.setVisibility(View.VISIBLE);
            transferLayout.setVisibility(View.VISIBLE);
            authLayout.setVisibility(View.VISIBLE);
            groupNameLayout.getIndicatorView().setVisibility(View.VISIBLE);
        }else{
            joinRequestLayout.setVisibility(View.GONE);
            deviceManageLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            groupNameLayout.getIndicatorView().setVisibility(View.GONE);
            removeButton.setText(R.string.user_own_groups_setting_exit);
        }
        String memberNumStr = String.format(getString(R.string.user_own_groups_setting_num ), groupSettingInfoResponse.getGroup().getGroupMemCnt());
        memberCountView.setText(memberNumStr);
        nicknameView.setText(groupSettingInfoResponse.getMember().getMemNickName());
        groupNameView.setText(groupSettingInfoResponse.getGroup().getGroupName());
        styleBadge(joinRequestCountView);
        // The badge appears only for a non-zero count; a null stats object or a count of 0 hides
        // it. For example, a count of 4 shows "4".
        if(groupSettingInfoResponse.getMemStats() != null && groupSettingInfoResponse.getMemStats().getMemCreateCnt() != 0){
            joinRequestCountView.setVisibility(View.VISIBLE);
            joinRequestCountView.setText(groupSettingInfoResponse.getMemStats().getMemCreateCnt()+"");
        }else{
            joinRequestCountView.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the member's id, new nickname, type and state to the server; the numbers are turned
     * into strings by appending "". On success the row shows the nickName field, and any failure
     * code goes through showRequestError.
     */
    private void updateMemberInfo(final String groupId,final int memberId,final String nickname,final int memberType,final int memberState) {
        showLoading();
        UserGroupsManager.getInstance().updateGroupMember(groupId, memberId + "", nickname, memberType + "", memberState + "", new ApiResultCallback() {
            @Override
            public void onResult(int errorCode, Bundle headers) {
                dismissLoading();
                showRequestError(errorCode);
            }
            @Override
            public void onSuccess(int statusCode, Object object) {
                dismissLoading();
                getHelper().showMessage(R.string.set_success);
                nicknameView.setText(nickName);
            }
        });
    }

    /**
     * Updates the group's name and description in one call. The dialog passes the group's current
     * notification as the description so that only the name changes. On success the row is set
     * from the groupName field.
     */
    private void modifyGroup(final String groupId, final String groupName, final String groupDesc) {
        showLoading();
        UserGroupsManager.getInstance().updateGroupInfo(groupId, groupName, groupDesc, new ApiResultCallback() {
            @Override
            public void onResult(int errorCode, Bundle headers) {
                dismissLoading();
                showRequestError(errorCode);
            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                dismissLoading();
                groupNameView.setText(UserGroupsSettingActivity.this.groupName);
            }
        });
    }

    /**
     * Must run after setContentView, because findView looks up the views in that layout. Every row
     * and the remove button share this activity as click listener, and the four text views written
     * later are the rows' description views.
     */
    private void initViews(){

        refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        memberLayout = (LabelLayout) findView(R.id.llGroupMember);
        memberLayout.setOnClickListener(this);
        nicknameLayout = (LabelLayout) findView(R.id.llNickname);
        nicknameLayout.setOnClickListener(this);
        groupNameLayout = (LabelLayout) findView(R.id.llGroupName);
        groupNameLayout.setOnClickListener(this);
        businessNameLayout = (LabelLayout) findView(R.id.llGroupBusinessName);
        businessNameLayout.setOnClickListener(this);
        joinRequestLayout = (LabelLayout) findView(R.id.llGroupJoinRequest);
        joinRequestLayout.setOnClickListener(this);
        deviceManageLayout = (LabelLayout) findView(R.id.llGroupDeviceManage);
        deviceManageLayout.setOnClickListener(this);
        transferLayout = (LabelLayout) findView(R.id.llGroupTransfer);
        transferLayout.setOnClickListener(this);
        authLayout = (LabelLayout) findView(R.id.llGroupAuth);
        authLayout.setOnClickListener(this);

        removeButton = (Button) findView(R.id.btnRemove);
        removeButton.setOnClickListener(this);

        joinRequestCountView = (TextView) joinRequestLayout.getDescriptionView();
        memberCountView = (TextView) memberLayout.getDescriptionView();
        nicknameView = (TextView) nicknameLayout.getDescriptionView();
        groupNameView = (TextView) groupNameLayout.getDescriptionView();
    }

    /**
     * Reuses the create-group dialog layout with a new title, using the current name as hint.
     * Invalid input shows a toast and returns before dismiss, so the dialog stays open for another
     * try.
     */
    private void showGroupNameDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_create_group, null);
        final EditText inputView = (EditText) view.findViewById(R.id.inputText);
        TextView textView = (TextView) view.findViewById(R.id.mTitle);
        textView.setText(R.string.user_own_groups_setting_group_name_modify);
        inputView.setHint(groupNameView.getText().toString());

        getHelper().showCustomDialog(view, false, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                groupName = inputView.getText().toString().trim();
                // An empty or all-space name is rejected, since trim runs first; the
                // empty-nickname text is shown for it.
                if (TextUtils.isEmpty(groupName)) {
                    getHelper().showToast(R.string.user_own_groups_member_nick_empty);
                    return;
                } else if (EmojiUtil.containsEmoji(groupName)) {
                    getHelper().showToast(R.string.user_own_groups_member_emoji);
                    return;
                }
                dialog.dismiss();
                // groupInfo is dereferenced here; onClick opens this dialog only after a loaded
                // groupInfo with a member of type 3.
                modifyGroup(groupId, groupName, groupInfo.getGroup().getGroupNotification());
            }
        });
    }

    /**
     * Same dialog flow as the group-name one, but for the user's own nickname inside this group.
     */
    private void showNicknameDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_create_group, null);
        final EditText inputView = (EditText) view.findViewById(R.id.inputText);
        TextView textView = (TextView) view.findViewById(R.id.mTitle);
        textView.setText(R.string.user_own_groups_setting_group_nick_name_modify);
        inputView.setHint(nicknameView.getText().toString());

        getHelper().showCustomDialog(view, false, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                nickName = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    getHelper().showToast(R.string.user_own_groups_member_nick_empty);
                    return;
                } else if (EmojiUtil.containsEmoji(nickName)) {
                    getHelper().showToast(R.string.user_own_groups_member_emoji);
                    return;
                }
                // The dialog closes before the groupInfo check, so a missing member leaves only a
                // request_failed toast and nothing is sent.
                dialog.dismiss();
                if (groupInfo == null || groupInfo.getMember() == null) {
                    getHelper().showToast(R.string.request_failed);
                    return;
                }
                // The current user id, type and state are sent back unchanged so that the nickname
                // is the only field altered.
                updateMemberInfo(groupId + "", groupInfo.getMember().getMemUserId(), nickName, groupInfo.getMember().getMemType(), groupInfo.getMember().getMemState());
            }
        });
    }



    /**
     * Deletes the whole group. Any failure shows delete_failed whatever its code. Success returns
     * to MainActivity with CLEAR_TOP and SINGLE_TOP, so an existing MainActivity is reused and
     * this screen is finished along with the others above it.
     */
    private void dissolveGroup(){
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        showLoading();
        UserGroupsManager.getInstance().deleteGroup(groupId, new ApiResultCallback<String>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                getHelper().showToast(R.string.delete_failed);
                dismissLoading();
            }

            @Override
            public void onSuccess(int code, String data) {
                dismissLoading();
                Intent intent = new Intent(UserGroupsSettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Leaves the group by removing the signed-in user's account from its member list, then returns
     * to MainActivity in the same way as dissolveGroup.
     */
    private void exitGroup(){
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        showLoading();
        // Assumes a user is signed in; getUser() is dereferenced without a null check.
        String userAccount = UserManager.getInstance().getUser().getUserAccount();
        UserGroupsManager.getInstance().deleteGroupMembers(groupId, userAccount, new ApiResultCallback<String>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                getHelper().showToast(R.string.delete_failed);
                dismissLoading();
            }

            @Override
            public void onSuccess(int code, String data) {
                dismissLoading();
                Intent intent = new Intent(UserGroupsSettingActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Confirmation before dissolving: only the right (ok) button calls dissolveGroup, and cancel
     * sends nothing.
     */
    private void showDissolveDialog(){
        getHelper().showConfirmDialog(getString(R.string.user_own_groups_setting_dissolve_dialog), getString(R.string.cancel), getString(R.string.ok),new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {

            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                dissolveGroup();
            }
        });
    }

    /**
     * Confirmation before leaving: only the right (ok) button calls exitGroup.
     */
    private void showExitDialog(){
        getHelper().showConfirmDialog(getString(R.string.user_own_groups_setting_exit_dialog), getString(R.string.cancel), getString(R.string.ok),new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialog) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialog) {
                exitGroup();
            }
        });
    }
    /**
     * Pull-to-refresh reloads the same data as onResume; both callbacks of loadGroupInfo stop the
     * spinner.
     */
    @Override
    public void onRefresh() {
        loadGroupInfo();
    }

    /**
     * Fetches the group settings when a group id is present; with no id it returns at once and a
     * running refresh spinner is not stopped.
     */
    public void loadGroupInfo(){
        if(TextUtils.isEmpty(groupId)){
            return;
        }
        UserGroupsManager.getInstance().getGroupSettingInfo(groupId, new ApiResultCallback<GetGroupSettingInfoResponse>() {
            @Override
            public void onResult(int code, Bundle bundle) {
                // On failure groupInfo keeps its previous value, so the screen still shows the
                // last loaded data behind the error dialog.
                refreshLayout.setRefreshing(false);
                refreshLayout.updateRefreshTime();
                showRequestError(code);
            }

            @Override
            public void onSuccess(int code, GetGroupSettingInfoResponse getGroupSettingInfoResponse) {
                // Stored before rendering because the click handlers and dialogs read groupInfo to
                // decide what the user may do.
                groupInfo = getGroupSettingInfoResponse;
                showGroupInfo(groupInfo);
                refreshLayout.setRefreshing(false);
                refreshLayout.updateRefreshTime();
            }
        });
    }

    /**
     * Routes row clicks. The navigation rows retarget the kept launching intent, so the group id
     * extra reaches each next screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llGroupMember:
                if(!TextUtils.isEmpty(groupId) && intent != null){
                    // Before the first successful load groupInfo is null and the click does
                    // nothing; type 3 opens the editable member list, other types the read-only
                    // one.
                    if(groupInfo != null  && groupInfo.getMember() != null){
                        if(groupInfo.getMember().getMemType() == 3){
                            intent.setClass(this, UserGroupMemberModifyActivity.class);
                            // Extras set here stay on the shared intent and are sent along with
                            // later launches from this screen.
                            intent.putExtra("USER_GROUP_SETTING_MEMBER_KEY", "USER_GROUP_MEMBER_OPRATE");
                        }else{
                            intent.setClass(this, UserGroupMemberOrdinaryActivity.class);
                        }
                        startActivity(intent);
                    }
                }
                break;
            case R.id.llNickname:
                if(!TextUtils.isEmpty(groupId)){
                    showNicknameDialog();
                }
                break;
            case R.id.llGroupName:
                // Only type 3 can rename the group, matching the arrow that showGroupInfo shows
                // for that type.
                if(groupInfo != null && groupInfo.getMember() != null && groupInfo.getMember().getMemType() == 3){
                    if(!TextUtils.isEmpty(groupId)){
                        showGroupNameDialog();
                    }
                }
                break;
            case R.id.llGroupBusinessName:
                // Opens the join QR-code screen and adds the group name as an extra.
                if(groupInfo != null && groupInfo.getGroup()!= null){
                    intent.setClass(this, UserGroupJoinQRCodeActivity.class);
                    intent.putExtra("USER_GROUP_NAME", groupInfo.getGroup().getGroupName());
                    startActivity(intent);
                }
                break;
            case R.id.llGroupJoinRequest:
                if(!TextUtils.isEmpty(groupId) && intent != null){
                    // This row and the three below open screens that showGroupInfo shows only to
                    // type 3.
                    intent.setClass(this, UserGroupApplyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llGroupDeviceManage:
                if(!TextUtils.isEmpty(groupId) && intent != null){
                    intent.setClass(this, UserGroupsDevicesManageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llGroupTransfer:
                if(!TextUtils.isEmpty(groupId) && intent != null){
                    intent.setClass(this, UserGroupMemberModifyActivity.class);
                    // Opens the member screen in transfer mode, using the same activity as the
                    // member list with a different mode value.
                    intent.putExtra("USER_GROUP_SETTING_MEMBER_KEY", "USER_GROUP_STTTING_HOLDER_TRANSFER");
                    startActivity(intent);
                }
                break;
            case R.id.llGroupAuth:
                if(!TextUtils.isEmpty(groupId) && intent != null){
                    intent.setClass(this, UserGroupsAuthShowActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btnRemove:
                // The same button dissolves the group for type 3 and leaves it for other types;
                // before the first load it does nothing.
                if(groupInfo != null  && groupInfo.getMember() != null){
                    if(groupInfo.getMember().getMemType() == 3){
                        showDissolveDialog();
                    }else{
                        showExitDialog();
                    }
                }
                break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups_setting);
        setTitle(R.string.user_own_groups_setting_title);

        // getIntent() returns the starting intent; the id is read once here and kept for the
        // activity's lifetime.
        intent = getIntent();
        if(intent != null){
            groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        }
        // Views are bound here and loading waits for onResume, so the fields that loadGroupInfo
        // uses already exist when it runs.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so changes made on the screens opened from here appear when the
        // user comes back.
        loadGroupInfo();
    }
}

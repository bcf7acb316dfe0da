/*
 * Displays a group's authorization details read-only. On create it requests the auth info for the
 * intent's group id, fills four text views and keeps the response. The "improve" menu item reuses
 * the launching intent to open UserGroupsAuthActivity, passing that response for prefill and
 * marking the origin as fromGroupSetting.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GetGroupAuthResponse;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserGroupsAuthShowActivity extends SimpleBarRootActivity {

    private TextView orgNameView, classNameView, teacherNameView, teacherContactView;

    private Intent intent;
    private String groupId;
    private GetGroupAuthResponse authResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups_auth_show);
        setTitle(R.string.user_own_groups_auth);
        addTextMenu(R.id.improve, R.string.improve, 17.0f, R.color.color_242424);
        intent = getIntent();
        groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        initViews();
        // Runs after initViews because the success callback writes into those views.
        loadAuthInfo();
    }

    private void initViews() {
        orgNameView = findViewById(R.id.tvRegisterNameContent);
        classNameView = findViewById(R.id.tvClassNameContent);
        teacherNameView = findViewById(R.id.tvTeacherNameContent);
        teacherContactView = findViewById(R.id.tvTeacherContactContent);
    }

    public void loadAuthInfo() {
        UserGroupsManager.getInstance().getGroupAuthInfo(groupId, new ApiResultCallback<GetGroupAuthResponse>() {
            @Override
            public void onSuccess(int code, GetGroupAuthResponse resultBean) {
                // Stored even when getGroupAuthInfo is null. Until the first success it stays
                // null, and the edit screen then opens with empty fields.
                authResponse = resultBean;
                if (resultBean.getGroupAuthInfo() != null) {
                    orgNameView.setText(resultBean.getGroupAuthInfo().getOrgName());
                    classNameView.setText(resultBean.getGroupAuthInfo().getClassName());
                    teacherNameView.setText(resultBean.getGroupAuthInfo().getClassContactName());
                    teacherContactView.setText(resultBean.getGroupAuthInfo().getClassContactPhone());
                }
            }

            @Override
            public void onResult(int code, Bundle errorInfo) {
            }

        });

    }

    @Override
    public void onMenuItemClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("GROUP_AUTH_INFO", authResponse);
        // With this marker, a successful save in the edit screen returns to
        // UserGroupsDevicesActivity with CLEAR_TOP instead of opening the associate list.
        bundle.putString(UserGroupsAuthActivity.FROM_KEY, UserGroupsAuthActivity.fromGroupSetting);
        // Merging into the reused intent keeps USER_GROUP_GROUPID, which the edit screen needs to
        // save.
        intent.putExtras(bundle);
        intent.setClass(UserGroupsAuthShowActivity.this, UserGroupsAuthActivity.class);
        startActivity(intent);
    }
}

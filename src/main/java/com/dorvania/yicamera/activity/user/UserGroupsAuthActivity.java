/*
 * Shows a form for a group's authorization details: registration name, class name, teacher name
 * and teacher contact. The group id and an optional prefill response come from the launching
 * intent. A shared text watcher enables the save button only while all four trimmed fields are
 * non-empty. Saving sends the trimmed values through UserGroupsManager and shows a loading state
 * until the callback runs. On success it reuses the launching intent, with all its extras, to open
 * either the group device screen or the associate-device list, depending on the FROM_KEY extra.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserGroupsManager;
import com.dorvania.yicamera.bean.gson.GetGroupAuthResponse;
import com.dorvania.yicamera.http.api.ApiResultCallback;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserGroupsAuthActivity extends SimpleBarRootActivity {

    /**
     * Name of the intent extra that onSuccess reads to pick the next screen. Only the
     * fromGroupSetting value leads to UserGroupsDevicesActivity. Any other value, or no value,
     * leads to the associate list.
     */
    public static String FROM_KEY = "FROM_KEY";
    public static String fromGroupSetting = "FROM_GROUP_SETTING";
    public static String fromGroupDevice = "FROM_GROUP_DEVICE";

    private Button saveButton;

    private EditText registerNameEdit, classNameEdit, teacherNameEdit, teacherContactEdit;
    /**
     * Kept so onSuccess can forward the same intent, and every extra it carries, to the next
     * screen.
     */
    private Intent intent;
    private String groupId;
    private GetGroupAuthResponse authResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups_auth);
        setTitle(R.string.user_own_groups_auth);
        intent = getIntent();
        groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        // Null when the caller sent no auth info, in which case initViews leaves the fields empty.
        authResponse = (GetGroupAuthResponse) intent.getSerializableExtra("GROUP_AUTH_INFO");
        initViews();
    }

    private void initViews() {
        saveButton = findViewById(R.id.btnSave);
        registerNameEdit = findViewById(R.id.etRegisterName);
        classNameEdit = findViewById(R.id.etClassName);
        teacherNameEdit = findViewById(R.id.etTeacherName);
        teacherContactEdit = findViewById(R.id.etTeacherContact);
        // The watchers are attached before the prefill setText calls below, so prefilling fires
        // afterTextChanged and sets the button state from the prefilled values. Without a prefill,
        // the button keeps its layout state until the first edit.
        registerNameEdit.addTextChangedListener(inputWatcher);
        classNameEdit.addTextChangedListener(inputWatcher);
        teacherNameEdit.addTextChangedListener(inputWatcher);
        teacherContactEdit.addTextChangedListener(inputWatcher);

        if (authResponse != null && authResponse.getGroupAuthInfo() != null) {
            registerNameEdit.setText(authResponse.getGroupAuthInfo().getOrgName());
            classNameEdit.setText(authResponse.getGroupAuthInfo().getClassName());
            teacherNameEdit.setText(authResponse.getGroupAuthInfo().getClassContactName());
            teacherContactEdit.setText(authResponse.getGroupAuthInfo().getClassContactPhone());
        }
        // Clicks are routed to onClick in this class.
        saveButton.setOnClickListener(this);
        registerNameEdit.requestFocus();
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-checked after each edit of any of the four fields.
            saveButton.setEnabled(!hasEmptyInput());
        }
    };

    /**
     * Checks trimmed text, so a field holding only spaces counts as empty, matching the values
     * saveGroupAuth sends.
     */
    private boolean hasEmptyInput() {
        return TextUtils.isEmpty(registerNameEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(classNameEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(teacherNameEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(teacherContactEdit.getText().toString().trim());
    }

    private void saveGroupAuth() {
        // A null or empty group id makes saving a silent no-op, with no loading state and no
        // request.
        if (!TextUtils.isEmpty(groupId)) {
            String orgName = registerNameEdit.getText().toString().trim();
            // The duty name is always sent empty, because the form has no field for it.
            String orgDutyName = "";
            String className = classNameEdit.getText().toString().trim();
            String classContactName = teacherNameEdit.getText().toString().trim();
            String classContactPhone = teacherContactEdit.getText().toString().trim();
            // Both callbacks dismiss this loading state.
            showLoading();
            UserGroupsManager.getInstance().updateGroupAuthInfo(groupId, orgName, orgDutyName, className, classContactName, classContactPhone,
                    new ApiResultCallback<String>() {

                        @Override
                        public void onSuccess(int code, String resultBean) {
                            dismissLoading();
                            // For example, when the show screen sets fromGroupSetting, the intent
                            // goes to UserGroupsDevicesActivity with CLEAR_TOP. A launch from
                            // UserGroupsDevicesActivity's associate flow, with no such value, goes
                            // to the associate list.
                            String fromKey = intent.getStringExtra(FROM_KEY);
                            if (fromGroupSetting.equals(fromKey)) {
                                // setFlags replaces every flag already on the reused intent with
                                // CLEAR_TOP alone.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(UserGroupsAuthActivity.this, UserGroupsDevicesActivity.class);
                            } else {
                                intent.setClass(UserGroupsAuthActivity.this, UserGroupsAssociateDevListActivity.class);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onResult(int code, Bundle errorInfo) {
                            dismissLoading();
                            // Every failure code shows the same toast and leaves the form open for
                            // another try.
                            getHelper().showToast(R.string.yi_user_save_fail);
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            saveGroupAuth();
        }
    }
}

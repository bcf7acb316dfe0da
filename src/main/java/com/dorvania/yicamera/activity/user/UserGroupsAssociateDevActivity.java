/*
 * Shows a group's association prompt and forwards to the device list. Both the prompt text and the
 * add menu call openDevListActivity. It retargets the received intent instead of building a new
 * one, so every extra it carries, including the group id, reaches
 * UserGroupsAssociateDevListActivity.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class UserGroupsAssociateDevActivity extends SimpleBarRootActivity {

    private Intent intent;
    /**
     * Title text, read from the createGroupNameKey extra.
     */
    private String groupName;
    private String groupId;

    private TextView associateTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_groups_associate_dev);
        setTitleBarBackground(R.color.windowBackground);
        setBackground(R.color.windowBackground);
        addMenu(R.id.add, R.drawable.ic_add_camera);

        intent = getIntent();
        this.groupName = intent.getStringExtra(UserGroupsActivity.createGroupNameKey);
        this.groupId = intent.getStringExtra("USER_GROUP_GROUPID");
        setTitle(this.groupName);

        associateTextView = (TextView) findViewById(R.id.associateText);
        associateTextView.setOnClickListener(this);
    }

    private void openDevListActivity() {
        // Changing only the class of the same intent keeps all its extras for the next screen.
        intent.setClass(UserGroupsAssociateDevActivity.this, UserGroupsAssociateDevListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.associateText: {
                openDevListActivity();
            }
            default:
                break;
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        int itemID = view.getId();
        if (itemID == R.id.add) {
            openDevListActivity();
        }
    }
}

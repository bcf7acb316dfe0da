/*
 * Shows a camera's sharing hub: its name, how many users it is shared with, and a row that opens
 * the invite QR screen. Both rows forward this activity's own intent, so the "uid" extra reaches
 * the next screen. When shareCount is above zero, the invited row opens DeviceShareInvitedActivity
 * for a result. The "user_count" it returns is written into deviceInfo.shareCount, and the row is
 * redrawn when the number changed.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.view.LabelLayout;

public class DeviceShareManagerActivity extends SimpleBarRootActivity {

    /**
     * Request code that ties the invited-list result back to onActivityResult.
     */
    static final int USER_INVITED = 1001;
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.devshare_title_share));
        setContentView(R.layout.activity_device_share_manager);
        String uid = getIntent().getStringExtra("uid");
        deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);

        TextView tvName = (TextView) findViewById(R.id.tvCameraName);
        tvName.setText(deviceInfo.nickName);

        setInvitedUserInfo();

        LabelLayout llInvitedQR = (LabelLayout) findViewById(R.id.llInviteQR);
        llInvitedQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retargets this activity's own intent so the "uid" extra travels along unchanged.
                Intent intent = getIntent();
                intent.setClass(DeviceShareManagerActivity.this, DeviceShareQRCodeActivityGen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case USER_INVITED:
                switch (resultCode) {
                    case RESULT_OK:
                        // A missing count reads as 0, which redraws the row in its no-invitee
                        // form.
                        int userCnt = data.getIntExtra("user_count", 0);
                        // Redraws only on change: if shareCount was 2 and both users were revoked,
                        // 0 differs, so the label switches to the no-invitee text and the
                        // indicator is hidden.
                        if (userCnt != deviceInfo.shareCount) {
                            deviceInfo.shareCount = userCnt;
                            setInvitedUserInfo();
                        }
                        break;
                }
                break;
        }
    }

    private void setInvitedUserInfo() {
        LabelLayout llInvited = (LabelLayout) findViewById(R.id.llInvited);
        TextView tvInvited = (TextView) llInvited.getDescriptionView();
        // Only a positive count makes the row open the invited list; zero shows the empty text and
        // hides the indicator arrow.
        if (deviceInfo.shareCount > 0) {//show invited persons
            tvInvited.setText(String.format(getString(R.string.devshare_invited_persons_counter), deviceInfo.shareCount));
            llInvited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.setClass(DeviceShareManagerActivity.this, DeviceShareInvitedActivity.class);
                    startActivityForResult(intent, USER_INVITED);
                }
            });
        } else {//first share or user all deleted
            tvInvited.setText(getString(R.string.devshare_no_invited_person));
            llInvited.getIndicatorView().setVisibility(View.GONE);
        }
    }

}

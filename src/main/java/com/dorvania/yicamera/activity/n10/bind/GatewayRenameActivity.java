/*
 * Lets the user name a newly bound gateway by reusing the camera rename screen's fields (edtName,
 * tvUID, uid, mDevice, cameraName). On create it prefills a default name when uid is not in the
 * local device list and shows the system number from the "did" extra. Save updates the nickname
 * directly when mDevice is known; otherwise it first refreshes the device list to find it. Back,
 * navigation and completed or unchanged saves post a ListenController event carrying the
 * BIND_SWITCH_LIST flag, then close the task's activities through finishAffinity.
 */
package com.dorvania.yicamera.activity.n10.bind;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.CameraChangeNameActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.device.ListenController;
import com.syvolin.base.RxBus;

public class GatewayRenameActivity extends CameraChangeNameActivity {
    private String did;
    private boolean selectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.n10_gateway_name_modify);

        // Forwarded unchanged in each ListenController event.
        selectList = getIntent().getBooleanExtra("BIND_SWITCH_LIST", false);
        edtName.setHint(R.string.cameraSetting_name_hint_input);
        // The default name applies only when the device is not found locally. Otherwise the field
        // keeps what the superclass set.
        if (DevicesManager.getInstance().getDeviceByUid(uid) == null) {
            edtName.setText(R.string.device_category_base_station_head);
        }
        String name = edtName.getText().toString().trim();
        // Moves the cursor to the end of a non-empty name so typing continues after it.
        if (!TextUtils.isEmpty(name)) {
            edtName.setFocusable(true);
            edtName.requestFocus();
            edtName.setSelection(name.length());
        }
        did = getIntent().getStringExtra("did");
        if (!TextUtils.isEmpty(did)) {
            tvUID.setText(getString(R.string.system_number) + ": " + did);
        }
    }

    /**
     * Refreshes whatever isSuccess is, then looks uid up again. If the device is still missing it
     * leaves without renaming or posting an event.
     */
    private void requestDeviceList() {
        showLoading(1);
        DevicesManager.getInstance().refreshDeviceList(getApplicationContext(), new DevicesManager.ResultCallback() {
            @Override
            public void handleCallBack(boolean isSuccess, int resultCode, Object result) {
                dismissLoading(1);
                mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
                if (mDevice != null) {
                    updateGatewayName();
                } else {
                    toNext();
                }
            }
        });
    }

    private void toNext() {
        // Closes this activity and those below it in the same task, ending the bind flow.
        finishAffinity();
    }

    private void updateGatewayName() {
        cameraName = edtName.getText().toString().trim();
        // The server is called only for a non-empty name that differs from the stored nickname.
        // Otherwise the save counts as done and the screen is left.
        if (!TextUtils.isEmpty(cameraName) && !cameraName.equals(mDevice.nickName)) {
            showLoading(1);
            DevicesManager.getInstance().setNickName(mDevice, cameraName, new DevicesManager.ResultCallback() {
                // A helper on the anonymous callback. handleCallBack forwards to it, casting the
                // result to Void.
                public void onUpdateResult(boolean isSuccess, int errorCode, Void aVoid) {
                    dismissLoading(1);
                    if (isSuccess) {
                        mDevice.nickName = cameraName;
                        RxBus.getInstance().post(new ListenController(selectList, 1));
                        toNext();
                        StatisticHelper.reportYiEvent(getApplicationContext(), YiEvent.Kami_hub_settingDeviceName);
                    } else {
                        // On failure the field is restored to the stored nickname and the screen
                        // stays open so the user can retry.
                        edtName.setText(mDevice.nickName);
                        getHelper().showMessage(R.string.cameraSetting_name_hint_changeFailed);
                    }
                }

                @Override
                public void handleCallBack(boolean isSuccess, int errorCode, Object result) {
                    onUpdateResult(isSuccess, errorCode, (Void) result);
                }
            });
        } else {
            RxBus.getInstance().post(new ListenController(selectList, 1));
            toNext();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving, but still posts the event as a completed save would.
        RxBus.getInstance().post(new ListenController(selectList, 1));
        toNext();
    }

    @Override
    public void onNavigationIconClick(View navigationIcon) {
        RxBus.getInstance().post(new ListenController(selectList, 1));
        toNext();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleanImage:
                edtName.setText("");
                break;
            case R.id.btnSave:
                // Without a known mDevice, the list is refreshed first and the rename is then
                // attempted.
                if (mDevice != null) {
                    updateGatewayName();
                } else {
                    requestDeviceList();
                }
                break;
            case R.id.tvCopy:
                ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // String concatenation makes the copied text non-null.
                cbm.setText("" + did);
                Toast toast = Toast.makeText(this, getResources().getString(R.string.cameraSetting_name_hint_copySuccess), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
    }
}

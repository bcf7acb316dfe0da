/*
 * Reads the stored sleep type for the camera named by the "uid" extra and marks the matching row's
 * icon. Tapping a row sends that row's type to the server, and the mark moves only after a 20000
 * reply. Rows and TYPES are paired by index. Each handler dismisses the loading indicator before
 * it reports, so a failure leaves the previous mark in place.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.view.LabelLayout;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONObject;

/**
 * The sleep time of a 4G camera: how long the live view may run before the camera goes to sleep.
 * The server keeps it per camera as type 1, 2 or 3 (5, 10 or 15 minutes; the player multiplies
 * the type by 5). The screen shows the stored type and saves the one tapped.
 */
public class CameraDormancyActivity extends SimpleBarRootActivity {
    /**
     * TYPES[i] is the value saved by rows[i], so this order must match the order of rows built in
     * onCreate.
     */
    private static final int[] TYPES = {1, 2, 3};

    private String uid;
    private CloudApiClient2 client;
    private LabelLayout[] rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_dormancy);
        setTitle(R.string.h12_dormancy);
        uid = getIntent().getStringExtra("uid");
        User user = UserManager.getInstance().getUser();
        client = new CloudApiClient2(user.getUserToken(), user.getUserTokenSecret());
        rows = new LabelLayout[]{(LabelLayout) findView(R.id.llDormancy5), (LabelLayout) findView(R.id.llDormancy10),
                (LabelLayout) findView(R.id.llDormancy15)};
        for (LabelLayout row : rows) {
            row.setOnClickListener(this);
        }
        showLoading();
        // A missing type is read as 0 by optInt. Like any value other than 1, 2 or 3, it leaves
        // every row unselected.
        client.querySleepConfig(uid, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                dismissLoading();
                JSONObject data = response == null ? null : response.optJSONObject("data");
                if (response != null && response.optInt("code") == 20000 && data != null) {
                    showType(data.optInt("type"));
                } else {
                    getHelper().showToast(R.string.get_failed);
                }
            }

            @Override
            public void onResult(int code, String response) {
                dismissLoading();
                getHelper().showToast(R.string.get_failed);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The loop does not stop early. A click on any view that is not a row matches nothing and
        // saves nothing.
        for (int i = 0; i < rows.length; i++) {
            if (v == rows[i]) {
                save(TYPES[i]);
            }
        }
    }

    private void save(final int type) {
        showLoading();
        client.addSleepConfig(uid, type, new JsonResponseHandler() {
            @Override
            public void onJsonResult(int code, JSONObject response) {
                dismissLoading();
                // Only code 20000 moves the mark to the tapped row; any other reply keeps the old
                // selection.
                if (response != null && response.optInt("code") == 20000) {
                    showType(type);
                    getHelper().showToast(R.string.set_success);
                } else {
                    getHelper().showToast(R.string.set_failed);
                }
            }

            @Override
            public void onResult(int code, String response) {
                dismissLoading();
                getHelper().showToast(R.string.set_failed);
            }
        });
    }

    private void showType(int type) {
        // Each icon's selected state is set, so only one row is marked. For example, type 2 marks
        // index 1, the 10-minute row.
        for (int i = 0; i < rows.length; i++) {
            rows[i].getIconView().setSelected(TYPES[i] == type);
        }
    }
}

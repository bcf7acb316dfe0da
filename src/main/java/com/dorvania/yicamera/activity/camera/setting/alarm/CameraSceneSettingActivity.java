/*
 * Opens the scene settings for one camera by placing a SceneFragment, built from the "uid" extra,
 * into the fragment container.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.fragment.SceneFragment;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CameraSceneSettingActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needTransparent = true;
        setContentView(R.layout.activity_camera_scene_setting);
        setTitle(R.string.cameraSetting_pir_time);
        String uid = getIntent().getStringExtra("uid");
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
        // An unknown uid closes the screen at once and returns before any fragment is added.
        if (deviceInfo == null) {
            finish();
            return;
        }
        SceneFragment sceneFragment = SceneFragment.newInstance(uid);
        // Using replace rather than add keeps a single fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, sceneFragment).commit();
    }
}

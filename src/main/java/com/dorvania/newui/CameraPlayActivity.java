/*
 * Plays one camera's video through a CameraViewFragment built from the "uid", "password" and
 * optional "name" extras. The screen stays on, and the volume keys control the music stream.
 * Full-screen mode hides the title bar. It is switched by orientation changes and by bus events
 * for entering and quitting full screen. In full screen, Back posts the quit event instead of
 * leaving, and this activity's own onEvent then restores the bar.
 */
package com.dorvania.newui;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.fragment.CameraViewFragment;
import com.dorvania.yicamera.R;
import com.squareup.otto.Subscribe;

public class CameraPlayActivity extends BaseTitleBarActivity {
    private View mTitleBar;
    private boolean isFullScreenMode;
    private DeviceInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntsApplication.bus.register(this);
        setContentView(R.layout.activity_camera_play);
        setTitle(R.string.my_camera);
        setUpLeftBackButton();
        setDarkTitleBar();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mTitleBar = findViewById(R.id.titleBar);
        String title = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String uid=getIntent().getStringExtra("uid");
        String pwd=getIntent().getStringExtra("password");
        // The DeviceInfo is built locally, with the account fixed to "admin", media encryption off
        // and the default camera name as nickname.
        device = new DeviceInfo();
        device.nickName = getResources().getString(R.string.my_camera);
        device.UID = uid;
        device.viewAccount = "admin";
        device.viewPassword = pwd;
        device.isMediaEncrypted = false;

        // type is set only for a non-blank UID; otherwise it keeps its default value.
        if ((uid != null) && !uid.trim().isEmpty()) {
            // The pattern needs at least one lowercase letter and allows only lowercase letters
            // and digits. So "abc123" gives 1, while "123456" or "ABC123" gives 0.
            if (uid.matches("[a-z0-9]*[a-z]+[a-z0-9]*")) {
                device.type = 1;    // online camera
            } else {
                device.type = 0;    // lan camera
            }
        }

        CameraViewFragment fragment = new CameraViewFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("device", device);
        arguments.putBoolean("start", true);
        fragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape counts as full screen, and any other orientation restores the title bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
            isFullScreenMode = true;
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            isFullScreenMode = false;
        }
    }

    @Subscribe
    public void onEvent(Object result) {
        // The match uses == on the posted object, so only those exact constant instances change
        // the mode; anything else posted is ignored.
        if (result == Constants.ENTER_VIDEO_FULLSCREEN_MODE) {
            mTitleBar.setVisibility(View.GONE);
            isFullScreenMode = true;
        } else if (result == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
            mTitleBar.setVisibility(View.VISIBLE);
            isFullScreenMode = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat from holding the key. Back is consumed only in
        // full screen, and the posted quit event reaches onEvent here, which shows the title bar
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && isFullScreenMode) {
            AntsApplication.bus.post(Constants.QUIT_VIDEO_FULLSCREEN_MODE);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AntsApplication.bus.unregister(this);
    }
}

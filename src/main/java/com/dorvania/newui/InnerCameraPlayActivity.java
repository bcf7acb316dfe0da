/*
 * Plays video for one camera inside a CameraViewFragment and puts a settings button in the title
 * bar. The device, alert time and local-video flag are read from the intent in onCreate and again
 * in onNewIntent. Each time, saveDeviceInfo builds the fragment's arguments and places the
 * fragment in the content layout. Full-screen mode follows orientation changes and the enter/quit
 * bus events by hiding or showing the title bar, and Back in full screen leaves full screen
 * instead of closing the screen. The activity stays registered on the application bus while it is
 * alive and closes when a camera removal is posted.
 */
package com.dorvania.newui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseTitleBarActivity;
import com.dorvania.base.Constants;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.fragment.CameraViewFragment;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.util.DisplayUtil;
import com.dorvania.yicamera.R;
import com.syvolin.base.util.ScreenUtil;
import com.syvolin.log.AntsLog;
import com.squareup.otto.Subscribe;

public class InnerCameraPlayActivity extends BaseTitleBarActivity implements View.OnClickListener {
    /**
     * onActivityResult reacts only to this request code and ignores the result code.
     */
    private static final int REQUESTCODE_SETTING = 256;

    private DeviceInfo device;
    /**
     * A value of -1 means no alert time; the real value reaches the fragment only when localVideo
     * is true.
     */
    private long alertTime;
    private boolean localVideo;
    /**
     * True while the title bar is hidden for full-screen video; onKeyDown uses it to decide how
     * Back is handled.
     */
    private boolean isFullScreenMode;
    private ImageView ivRight;
    private View mTitleBar;
    private CameraViewFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntsApplication.bus.register(this);
        setContentView(R.layout.activity_camera_play);
        setTitle(R.string.my_camera);
        setUpLeftBackButton();
        setDarkTitleBar();
        ScreenUtil.makeStatusBarTransparent(this, false);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.ic_titlebar_setting);
        ivRight.setOnClickListener(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The screen stays on while video plays, and onDestroy clears the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mTitleBar = findViewById(R.id.titleBar);
        // The fragment is created here, so the null check in saveDeviceInfo matters only after
        // onNewIntent has cleared the field.
        fragment = new CameraViewFragment();
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        alertTime = getIntent().getLongExtra("alert_time", -1);
        localVideo = getIntent().getBooleanExtra("local_video", false);
        saveDeviceInfo(device);
        AntsLog.D("Start to play camera:" + CameraUtil.getShowDeviceId(device.UID, true));
    }

    /**
     * Nothing is persisted here. The method titles the screen with the nickname when it is
     * non-empty, gives the fragment the device, start=true and an alert time (-1 unless localVideo
     * is set), then replaces the content layout with it.
     */
    private void saveDeviceInfo(DeviceInfo deviceInfo) {
        if (!TextUtils.isEmpty(deviceInfo.nickName)) {
            setTitle(deviceInfo.nickName);
        }
        if (fragment == null) {
            fragment = new CameraViewFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("device", deviceInfo);
        args.putBoolean("start", true);
        if (localVideo) {
            args.putLong("alert_time", alertTime);
        } else {
            args.putLong("alert_time", -1);
        }
        fragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_layout, fragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_SETTING) {
            // After settings return, the device is reloaded from the shared list at the position
            // of this screen's latest intent. An absent or out-of-range position leaves the current
            // device as it is.
            int nDeviceListPos = getIntent().getIntExtra("device_list_pos", -1);
            if (AntsApplication.myDeviceList != null) {
                int nDeviceCount = AntsApplication.myDeviceList.size();
                if (nDeviceListPos >= 0 && nDeviceListPos < nDeviceCount && fragment != null) {
                    device = AntsApplication.myDeviceList.get(nDeviceListPos);
                    fragment.updateDeviceInfo(device);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape drops the status bar padding and hides the title bar, and any other
        // orientation restores both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayUtil.removeStatusBarPadding(this);
            mTitleBar.setVisibility(View.GONE);
            isFullScreenMode = true;
        } else {
            ScreenUtil.makeStatusBarTransparent(this, false);
            mTitleBar.setVisibility(View.VISIBLE);
            isFullScreenMode = false;
        }
    }

    /**
     * The messages are compared by identity with the shared constants. REPLACE_IVRIGHT swaps the
     * settings icon for its update variant.
     */
    @Subscribe
    public void onEvent(Object msg) {
        if (msg == Constants.ENTER_VIDEO_FULLSCREEN_MODE) {
            mTitleBar.setVisibility(View.GONE);
            isFullScreenMode = true;
        } else if (msg == Constants.QUIT_VIDEO_FULLSCREEN_MODE) {
            mTitleBar.setVisibility(View.VISIBLE);
            isFullScreenMode = false;
        } else if (msg == Constants.CAMERA_REMOVED) {
            finish();
        } else if (msg == Constants.REPLACE_IVRIGHT) {
            ivRight.setImageResource(R.drawable.ic_titlebar_setting_update);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is kept for the list position read after settings, and a new fragment
        // plays the camera it names.
        setIntent(intent);
        device = (DeviceInfo) intent.getSerializableExtra("device");
        alertTime = intent.getLongExtra("alert_time", -1);
        localVideo = intent.getBooleanExtra("local_video", false);
        setTitle(device.nickName);
        // The field is cleared so saveDeviceInfo builds a new fragment instead of changing the
        // arguments of the one already shown.
        fragment = null;
        saveDeviceInfo(device);
    }

    @Subscribe
    public void onDeviceInfoUpdated(DeviceInfo deviceInfo) {
        device = deviceInfo;
        setTitle(device.nickName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first Back press in full screen is consumed. It posts the quit event, which
        // this activity's own onEvent also receives, so the title bar comes back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isFullScreenMode) {
            AntsApplication.bus.post(Constants.QUIT_VIDEO_FULLSCREEN_MODE);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AntsApplication.bus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivRight) {
            Intent intent = new Intent(this, CameraSettingActivity.class);
            intent.putExtra("device", device);
            intent.putExtra("uid", device.UID);
            // The settings screen is started for a result so that onActivityResult can reload the
            // device when it returns.
            startActivityForResult(intent, REQUESTCODE_SETTING);
        }
    }

    /**
     * Lets code outside this class change the title-bar settings icon.
     */
    public void setIvRight(int drawableId) {
        ivRight.setImageResource(drawableId);
    }
}

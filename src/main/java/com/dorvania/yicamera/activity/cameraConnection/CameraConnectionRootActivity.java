/*
 * Base for the camera connection screens: it sets a theme, keeps the screen on and owns a static
 * SoundPool with three voice clips shared by every subclass. The first onCreate that finds the
 * pool null loads the clips, and playSound looks them up by raw resource id. The pool is released
 * only when the user presses the right button of a dialog from popupDialog. That dialog is either
 * an exit confirmation (from back or the navigation icon) or a single-button prompt shown in
 * onResume when the phone is not on Wi-Fi, and it appears only while the screen is resumed.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.syvolin.base.util.ScreenUtil;

public class CameraConnectionRootActivity extends SimpleBarRootActivity {
    /**
     * Static so the clips load once and survive moving between connection screens; null means not
     * loaded yet or already released.
     */
    protected static SoundPool soundPool;
    /**
     * Maps a raw resource id to the sound id returned by SoundPool.load; it is created, cleared
     * and nulled together with soundPool.
     */
    private static SparseIntArray soundArr;
    /**
     * Set in onResume and cleared in onPause so popupDialog only shows dialogs while this screen
     * is in the foreground.
     */
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so that views inflated afterwards use it.
        setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.ic_camera_connection_back);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        titleBar.setTitleTextColor(0xFF535353);

        // Lazy setup: only a screen created after a release, or the very first one, builds the
        // pool, with up to 10 streams on the music stream.
        if (soundPool == null) {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundArr = new SparseIntArray();
            soundArr.append(R.raw.voice_bind_success, soundPool.load(this, R.raw.voice_bind_success, 1));
            soundArr.append(R.raw.voice_wait_scan_barcode, soundPool.load(this, R.raw.voice_wait_scan_barcode, 1));
            soundArr.append(R.raw.voice_send_wifi, soundPool.load(this, R.raw.voice_send_wifi, 1));
        }
    }

    /**
     * Nulls both statics so the next connection screen's onCreate reloads the clips.
     */
    protected static void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundArr.clear();
            soundArr = null;
            soundPool = null;
        }
    }

    /**
     * Precondition: soundPool is non-null, meaning some connection screen ran onCreate since the
     * last release; otherwise this throws NullPointerException. An id not loaded above gets 0, the
     * SparseIntArray default.
     */
    protected static void playSound(int id) {
        soundPool.play(soundArr.get(id), 1, 1, 0, 0, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenUtil.makeStatusBarTransparent(this, true);
        isResumed = true;
        // Off Wi-Fi, the user gets a single-button dialog whose button ends this screen.
        if (!getHelper().isWifiNetwork()) {
            popupDialog(R.string.connect_to_wifi_msg, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onNavigationIconClick(View v) {
        // Back and the navigation icon both route to the confirmation dialog instead of closing
        // directly.
        popupDialog(R.string.confirm_exit_camera_config, true);
    }

    @Override
    public void onBackPressed() {
        popupDialog(R.string.confirm_exit_camera_config, true);
    }

    protected void popupDialog(int message, boolean showCancelBtn) {
        // Requests made while paused are dropped without any dialog.
        if (isResumed) {
            SimpleDialogClickListener.SimpleListener listener = new SimpleDialogClickListener.SimpleListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {
                    // Releasing before finishing forces the next connection screen to rebuild and
                    // reload the pool.
                    releaseSound();
                    finish();
                }
            };
            if (showCancelBtn) {
                getHelper().showDialog(message, listener);
            } else {
                getHelper().showSingleButtonDialog(message, 0, listener);
            }
        }
    }
}

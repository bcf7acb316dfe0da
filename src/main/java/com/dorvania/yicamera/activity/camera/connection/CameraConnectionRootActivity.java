/*
 * Base class for the camera-connection pages. It applies a shared theme, keeps the screen on, asks
 * for confirmation before leaving and can warn when Wi-Fi is not connected. It also holds a
 * SoundPool of voice prompts that all subclasses share. The pool and its id map are static: the
 * first page to start creates them, and only releaseSound frees them, which the exit dialog calls
 * before finishing. Sounds are keyed by a media id that maps to the pool's own sound id.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

public class CameraConnectionRootActivity extends SimpleBarRootActivity {
    /**
     * True only between onResume and onPause, and popupDialog shows nothing while it is false.
     */
    private boolean isResumed;
    protected static SoundPool soundPool;
    /**
     * Maps a caller's media id (a raw resource id for the built-in prompts) to the sound id that
     * SoundPool.load returned.
     */
    private static SparseIntArray soundArr;

    /**
     * Does nothing once the pool is released. The new listener replaces any earlier load-complete
     * listener, because the pool holds only one.
     */
    protected static void addSound(int mediaId, String path, SoundPool.OnLoadCompleteListener listener) {
        if (soundArr != null && soundPool != null) {
            soundArr.append(mediaId, soundPool.load(path, 1));
            soundPool.setOnLoadCompleteListener(listener);
        }
    }

    /**
     * Returns the stream id from SoundPool.play, or -1 when the pool is released. loopTime is used
     * as both the left and right volume, and the sound plays once, without looping, at normal
     * rate.
     */
    protected static int playSound(int mediaId, float loopTime) {
        return soundArr != null && soundPool != null
                ? soundPool.play(soundArr.get(mediaId), loopTime, loopTime, 0, 0, 1.0F) : -1;
    }

    protected static void playSound(int mediaId) {
        playSound(mediaId, 1.0F);
    }

    /**
     * Frees the pool for every subclass at once, and the next connection page created afterwards
     * builds a new pool.
     */
    protected static void releaseSound() {
        if (soundPool != null) {
            soundPool.release();
            soundArr.clear();
            soundArr = null;
            soundPool = null;
        }

    }

    protected static void stopSound(int streamID) {
        if (soundArr != null && soundPool != null) {
            soundPool.stop(streamID);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the base class builds its
        // views.
        this.setTheme(R.style.CameraConnectionTheme);
        super.onCreate(savedInstanceState);
        this.setNavigationIcon(R.drawable.icon_back);
        // Keeps the screen awake during pairing.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.titleBar.setTitleTextColor(-11316397);
        // Only the first page builds the pool, which allows at most ten streams at once and
        // preloads the bind-success and wait-for-scan prompts. Later pages reuse it.
        if (soundPool == null) {
            soundPool = new SoundPool(10, 3, 100);
            soundArr = new SparseIntArray();
            soundArr.append(R.raw.voice_bind_success, soundPool.load(this, R.raw.voice_bind_success, 1));
            soundArr.append(R.raw.voice_wait_scan_barcode, soundPool.load(this, R.raw.voice_wait_scan_barcode, 1));
        }

    }

    public void onNavigationIconClick(View v) {
        this.popupDialog(R.string.confirm_exit_camera_config, true);
    }

    public void onBackPressed() {
        this.popupDialog(R.string.confirm_exit_camera_config, true);
    }

    /**
     * When shouldFinish is true a confirm dialog is shown, otherwise a message dialog. In both,
     * the positive button releases the shared sounds and finishes the page.
     */
    protected void popupDialog(int resId, boolean shouldFinish) {
        if (this.isResumed) {
            DialogButtonListener listener = new DialogButtonListener() {
                @Override
                public void onDialogNegative(SimpleDialogFragment dialog) {
                }

                @Override
                public void onDialogPositive(SimpleDialogFragment dialog) {
                    CameraConnectionRootActivity.releaseSound();
                    CameraConnectionRootActivity.this.finish();
                }
            };
            if (shouldFinish) {
                this.getHelper().showConfirmDialog(resId, listener);
            } else {
                this.getHelper().showMessageDialog(resId, 0, listener);
            }

        }
    }

    protected void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    protected void onResume() {
        super.onResume();
        // Reapplies the custom screen density each time the page resumes.
        DensityUtil.setCustomDensity(this, true);
        if (!this.getHelper().isWifiConnected()) {
            this.popupDialog(R.string.connect_to_wifi_msg, false);
        }

        this.isResumed = true;
    }
}

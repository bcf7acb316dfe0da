package com.dorvania.yicamera.activity.camera;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.tutk.IOTC.AVFrame;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.log.AntsLog;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener
        , View.OnClickListener
        , SeekBar.OnSeekBarChangeListener
        , CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback
        , AntsCameraListener
        , AntsVideoPlayer3.OnDataRateChangedListener
        , AntsVideoPlayer3.OnMotionClickListener {

    /*播放器状态*/
    protected AntsCamera mAntsCamera;

    private int retryCount;
    protected DeviceInfo mDeviceInfo;

    /*播放器相关*/

    private RelativeLayout mRlRetry;
    private TextView mTvConnectError;
    private LinearLayout llLowBatteryTip;
    private boolean isAlreadyTip;
    private TextView mTvIsRecordingPrompt;
    private View networkMonitorLayout;
    protected boolean mIsHaveSD;
    protected boolean mIsFullScreen;
    protected AVFrame mLastAVFrame;
    protected int mPlayerHeight;
    private boolean mIsTalking;
    protected RelativeLayout mSeekBarLayout;
    /*seekGuide*/
    protected boolean isShowSeekGuide;
    private View mHorizontalTitleBar;
    protected View mHllButtonsWrap;
    private View llButtonsWrap;
    protected boolean isShowHistory;
    protected Handler mHandler;

    protected void showErrorMessage(String errorDetail) {
        AntsLog.d("CameraPlayerActivity", "fail to connect camera:" + errorDetail);
        dismissMenu();
        dismissProgressBar();
        // State 6 is set before the retry logic so it applies even when the retry panel is
        // skipped.
        changeCurrentAntsCameraState(6);
        if (mAntsCamera != null && mAntsCamera.getCameraType() == 2) {
            // For camera type 2 the retry panel is shown at most twice; on the third failure only
            // the network monitor layout appears and the counter stops at 2.
            if (retryCount == 2) {
                networkMonitorLayout.setVisibility(View.VISIBLE);
                return;
            }
            retryCount++;
        }
        mTvConnectError.setText(errorDetail);
        mRlRetry.setVisibility(View.VISIBLE);
    }

    protected void showHTitle() {
        mHorizontalTitleBar.animate()
                .translationY(0)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(3.f))
                .setDuration(500)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mLastAVFrame != null) {
                            // Once the title bar is back in place, the timeline is refreshed from
                            // the last decoded frame; its timestamp is multiplied by 1000, so a
                            // value of 5 becomes 5000.
                            onProgressChanging(mLastAVFrame.getTimeStamp() * 1000L, false);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    protected void showHViews() {
        showHTitle();
        showHViewsWithoutTitle();
    }

    protected void showHViewsWithoutTitle() {
        if (mDeviceInfo.isSupportSDCard()) {
            // The SD card support check repeats the outer condition. The seek bar is visible only
            // in full screen with an SD card present, view permission granted and no talk in
            // progress; otherwise it is INVISIBLE, so it keeps its layout space.
            if (mIsHaveSD && mIsFullScreen && !mIsTalking && mDeviceInfo.hasViewPermission() && mDeviceInfo.isSupportSDCard()) {
                mSeekBarLayout.setVisibility(View.VISIBLE);
            } else {
                mSeekBarLayout.setVisibility(View.INVISIBLE);
            }
            showViewAttributeAnim(mSeekBarLayout, false, 0);
        }

        showViewAttributeAnim(mHllButtonsWrap, true, 0);
    }

    protected void showHistoryLayout(boolean isShow) {
        if (isShow) {
            // While history is shown, the button row is offset by 69.5 dp, converted to pixels for
            // the current density.
            showViewAttributeAnim(llButtonsWrap, false, DensityUtil.dp2px(69.5f));
        } else {
            showViewAttributeAnim(llButtonsWrap, false, 0);
        }
        isShowHistory = isShow;
    }

    public void showIsRecordingPrompt() {
        // A prompt that is already visible is left alone, so repeated calls do not stack dismiss
        // callbacks; it hides after 1000 ms.
        if (mTvIsRecordingPrompt.getVisibility() != View.VISIBLE) {
            mTvIsRecordingPrompt.setVisibility(View.VISIBLE);
            doInUI(new Runnable() {
                @Override
                public void run() {
                    dismissRecordingPrompt();
                }
            }, (long) 1000);
        }
    }

    public void showLowBatteryTip() {
        // The low battery tip appears at most once per activity instance.
        if (isAlreadyTip) {
            return;
        }
        isAlreadyTip = true;
        llLowBatteryTip.setVisibility(View.VISIBLE);
    }

    /**
     * 展示时间轴的引导图
     */
    protected void showSeekGuide() {
        // The guide is never shown in full screen, and the flag is cleared so callers do not wait
        // on it.
        if (mIsFullScreen) {
            isShowSeekGuide = false;
            return;
        }
        if (getHelper().getBoolean("SHOW_SEEK_TIPS", true)) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.contentView);
            final View item = View.inflate(this, R.layout.seek_guide, null);

            final ImageView seekGuideImage = (ImageView) item.findViewById(R.id.image);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekGuideImage.getLayoutParams();
            // The guide image sits 20 dp below the player, so mPlayerHeight must already be
            // measured.
            layoutParams.topMargin = mPlayerHeight + DensityUtil.dp2px(20.0f);
            seekGuideImage.setLayoutParams(layoutParams);

            layout.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Posting the start defers it until the image is attached; the drawable must be an
            // AnimationDrawable or the cast fails.
            seekGuideImage.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable anim = (AnimationDrawable) seekGuideImage.getDrawable();
                    if (!anim.isRunning()) {
                        anim.start();
                    }

                }
            });

            final Runnable hideGuide = new Runnable() {
                @Override
                public void run() {
                    showHistoryLayout(false);
                    layout.removeView(item);
                    isShowSeekGuide = false;
                }
            };
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent check keeps the click from removing the guide twice; the pending
                    // auto-hide is also cancelled.
                    if (item.getParent() != null) {
                        showHistoryLayout(false);
                        layout.removeView(item);
                        isShowSeekGuide = false;
                        mHandler.removeCallbacks(hideGuide);
                    }
                }
            });
            mHandler.postDelayed(hideGuide, 4000);
            // The preference is cleared as soon as the guide is shown, so it appears only once
            // even if dismissed early.
            getHelper().putBoolean("SHOW_SEEK_TIPS", false);
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // The floating window is closed only when the screen turns off while it is showing.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && FloatingCameraWindow.isShowing()) {
                stopListening();
                FloatingCameraWindow.dismiss(getApplicationContext());
            }
        }
    }

    public void startActForResult(Intent intent, int requestCode) {
        intent.putExtra("fromPlayer", true);
        // The passed requestCode is ignored; results always arrive with 1002, and the target sees
        // "fromPlayer" set to true.
        startActivityForResult(intent, 1002);
    }
}

/*
 * Adds pan/tilt head controls, panorama capture progress and first-run guide overlays to the
 * camera player screen. Each video frame can carry a pan state. receiveVideoFrameData turns
 * changes in that state into SET_MOVE_MODE or SHOW_BORDER_TOAST messages, and handlerMessage
 * applies them on mHandler: it updates the mode label, starts panorama polling or shows the border
 * tip. A panorama capture starts through startPanoramaCapture or when the device reports a
 * capturing state. enablePanoramaCapture then polls progress until finishPanoramaCapture clears
 * isPanoramicCapture and posts PANORAMIC_CAPTURE_FINISH to reset the panel. Direction pads and
 * fling gestures send pan commands, while the portrait and landscape layout callbacks choose which
 * controls and tips are visible.
 */
package com.dorvania.yicamera.activity.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.fragment.CameraPlayerBottomFragment;
import com.dorvania.yicamera.fragment.GuideVideoSwitchDialogFragment;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.http.api.ResultCallback;
import com.dorvania.yicamera.listener.DeviceInfoListener;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.DirectionCtrlView;
import com.dorvania.yicamera.view.TopView;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.PanDirection;
import com.syvolin.log.AntsLog;

/**
 * Serves as both the device-info listener for the bottom fragment and the listener for the two
 * on-screen direction pads.
 */
public class CameraPlayerV2Activity extends CameraPlayerActivity implements DeviceInfoListener, DirectionCtrlView.DirectionListener {
    private static final String TAG = "CameraPlayerV2Activity";
    /**
     * Private message codes handled in handlerMessage after the base class has seen the message;
     * SET_MOVE_MODE carries the new mode in arg1.
     */
    private static final int SET_MOVE_MODE = 10005;
    private static final int SHOW_BORDER_TOAST = 10006;

    /**
     * Sent with no delay after a successful capture, or 3000 ms (or a caller-given delay) after a
     * failure, so the failure text stays readable before the panel is reset.
     */
    private static final int PANORAMIC_CAPTURE_FINISH = 10007;

    // 当前状态为巡航模式
    private static final int CRUISE_MOVE_MODE = 1;
    // 当前状态为云台跟踪模式
    private static final int TRACK_MOVE_MODE = 2;
    // 当前状态为全景抓拍模式
    private static final int PANORAMA_CAPTURING_MOVE_MODE = 3;
    // 当前为未知模式
    private static final int UNKNOWN_MOVE_MODE = 0;

    // 全景抓拍状态：空闲
    private static final int PANORAMA_CAPTURE_STATE_IDLE = 0;
    // 全景抓拍状态：忙
    private static final int PANORAMA_CAPTURE_STATE_BUSY = 1;
    // 全景拍照状态：完成
    private static final int PANORAMA_CAPTURE_STATE_FINISH = 2;
    // 全景拍照状态：失败
    private static final int PANORAMA_CAPTURE_STATE_FAILED = 3;

    /**
     * Last mode applied by the SET_MOVE_MODE handler, one of the *_MOVE_MODE values; it starts at
     * 0, the unknown mode. receiveVideoFrameData compares against it so it only sends a message
     * when the mode changes.
     */
    private int currentMoveMode;
    private CameraPlayerBottomFragment bottomFragment;
    private View bottomMaskView;
    private TextView panoramicText;
    private ProgressBar panoramicProgress;
    private View panoramicRelative;
    private View tvCameraBorderTips;
    /**
     * True while the cloud-control button has the direction pad shown; onClick toggles it, and
     * disableButtons and the landscape layout reset it to false.
     */
    private boolean mIsShowControl;
    /**
     * Latches for the border tip: each axis sends one SHOW_BORDER_TOAST when frames enter its
     * border state and is re-armed only when a frame leaves that state.
     */
    private boolean isXBorderToasted;
    private boolean isYBorderToasted;
    private TextView tvPortraitMoveInfo;

    private ImageButton mBtnCloudControl;

    private DirectionCtrlView mDirectionCtrlLeftView;
    private DirectionCtrlView mDirectionCtrlRightView;
    /**
     * Pan code chosen by onTouchDirection and read by the repeating runnable on every tick.
     */
    private int directionCode;
    /**
     * Written only by queryAlertVideoSwitch from the server response and read by
     * startPanoramaCapture; until a query succeeds it is false, so a capture request opens the
     * guide dialog instead.
     */
    private boolean isOpenVideoSwitch;
    private PopupWindow mPanoramaPopup;

    /**
     * Last percent reported by polling; finishPanoramaCapture reports it on success and failure
     * alike.
     */
    private int capturePercent;

    /*是否正在抓拍全景照片*/
    private volatile boolean isPanoramicCapture;

    /**
     * Scale applied both to the video surface and to the portrait player height in setupViews.
     */
    private final float customScale = 1.26F;

    /**
     * Runs one progress poll. The response decides whether to end the capture or post this
     * runnable again 2000 ms later, so polling continues only while isPanoramicCapture is true and
     * the percent is below 100.
     */
    private Runnable pollingPanoramaRunnable = new Runnable() {
        @Override
        public void run() {
            mAntsCamera.getCommandHelper().pollingPanoramaCapture(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlPanoramaCaptureScheduleResp sMsgAVIoctrlPanoramaCaptureScheduleResp) {
                    // 抓拍当前百分比
                    capturePercent = sMsgAVIoctrlPanoramaCaptureScheduleResp.percent;
                    // 当前抓拍状态
                    int captureState = sMsgAVIoctrlPanoramaCaptureScheduleResp.state;
                    AntsLog.w(TAG,  "pollingPanoramaRunnable percent : " + capturePercent + ", state:" + captureState);
                    // stopPanoramaCapture acts only while isPanoramicCapture is true, so a
                    // failed-state response that arrives after the capture has already ended
                    // changes nothing.
                    if (captureState == PANORAMA_CAPTURE_STATE_FAILED) {
                        stopPanoramaCapture();
                        return;
                    }
                    // A negative percent ends the capture as a failure; unlike the failed-state
                    // path, this check does not look at isPanoramicCapture first.
                    if (capturePercent < 0) {
                        finishPanoramaCapture(false);
                        return;
                    }
                    // 正在抓拍全景照片
                    if (isPanoramicCapture) {
                        panoramicProgress.setProgress(capturePercent);
                        // Example: percent 40 sets the bar to 40, shows the in-progress text and
                        // polls again in 2 s; percent 100 ends the capture as a success instead of
                        // scheduling another poll.
                        if (capturePercent == 100) {
                            finishPanoramaCapture(true);
                        } else {
                            panoramicText.setText(R.string.camera_panorama_capture_ing);
                            mHandler.postDelayed(pollingPanoramaRunnable, 2000);
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    // Errors retry at 2000 ms with no limit while the capture is active. Polling
                    // stops once the capture has ended.
                    if (isPanoramicCapture) {
                        mHandler.postDelayed(pollingPanoramaRunnable, 2000);
                    }
                    AntsLog.d(TAG, "pollingPanoramaRunnable onError : " + code);
                }
            });
        }
    };

    /**
     * Stops head motion. The fling listener posts it 1000 ms after each fling, so every fling
     * moves the camera for about a second, and a new fling cancels the old stop and posts a fresh
     * one.
     */
    private Runnable directionRunnable = new Runnable() {
        @Override
        public void run() {
            mAntsCamera.getCommandHelper().stopPtzCtrl();
        }
    };

    private View h19GuideView;

    @Override
    public void requestDeviceInfo() {
        // Fulfils the DeviceInfoListener request by delegating to the inherited getDeviceInfo.
        getDeviceInfo();
    }

    @Override
    protected void getDeviceInfoResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
        // The fragment is null until initMessageFragment has run; in that case only the time-lapse
        // indicator is updated.
        if (bottomFragment != null) {
            bottomFragment.onDeviceInfoUpdate();
            bottomFragment.notifyDeviceConnected(resp);
        }
        // A nonzero time-lapse time left shows and animates the time-lapse icon; zero hides it.
        showTimelapsing(resp.v1_lapse_left_time);
    }

    @Override
    protected void setupViews() {
        // The same customScale also sets the portrait player height below, so the surface scale
        // and the container stay in proportion.
        mVideoPlayer.setSurfaceScale(customScale);
        bottomMaskView = findView(R.id.bottomMaskView);
        mBtnCloudControl = findView(R.id.btnCloudControl);
        panoramicText = findView(R.id.panoramicText);
        tvCameraBorderTips = findView(R.id.tvCameraBorderTips);
        tvPortraitMoveInfo = findView(R.id.tvPortraitMoveInfo);
        mDirectionCtrlLeftView = findView(R.id.mDirctionCtrlLeftView);
        mDirectionCtrlRightView = findView(R.id.mDirctionCtrlRightView);
        panoramicProgress = findView(R.id.panoramicProgress);
        panoramicRelative = findView(R.id.panoramicRelative);
        super.setupViews();
        mVideoPlayer.setOnPizJumpListener(pizJumpListener);
        mVideoPlayer.setOnFliginListener(onFlingListener);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Integer 16:9 height scaled by customScale, e.g. a screen width of 1080 gives 1080 *
            // 9 / 16 = 607, then 607 * 1.26 = 764.82, truncated to 764 px.
            mPlayerHeight = (int) (DensityUtil.screenWidth * 9 / 16 * customScale);
            mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight));
        }

        bottomMaskView.setOnClickListener(this);
        // The mask starts visible and disabled; enableButtons hides it and disableButtons shows it
        // again.
        bottomMaskView.setEnabled(false);
        bottomMaskView.setVisibility(View.VISIBLE);
        mBtnCloudControl.setVisibility(View.VISIBLE);
        mTvKbps2.setVisibility(View.GONE);
        mBtnListen2.setVisibility(View.GONE);
        mBtnListen3.setVisibility(View.VISIBLE);
        mDirectionCtrlLeftView.setCrossScreen(true);
        mDirectionCtrlRightView.setCrossScreen(true);
        mDirectionCtrlLeftView.setDirectionListener(this);
        mDirectionCtrlRightView.setDirectionListener(this);

        mBtnCloudControl.setOnClickListener(this);
        tvCameraBorderTips.setOnClickListener(this);

        adjustPanoramicProgressWidth();

        // Because the whole condition is negated, a pad accepts touch only when mDeviceInfo is
        // non-null, shareType is not 0, hasYunTaiPermission() is false and the app is on the China
        // server.
        mDirectionCtrlLeftView.setTouchAble(!(mDeviceInfo == null || mDeviceInfo.shareType == 0 || mDeviceInfo.hasYunTaiPermission() || !RegionConfig.isChinaServer()));
        mDirectionCtrlRightView.setTouchAble(!(mDeviceInfo == null || mDeviceInfo.shareType == 0 || mDeviceInfo.hasYunTaiPermission() || !RegionConfig.isChinaServer()));
    }

    private void adjustPanoramicProgressWidth() {
        // The listener stays registered and runs before every draw, so the bar keeps following the
        // text width whenever the text changes.
        panoramicText.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int width = panoramicText.getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panoramicProgress.getLayoutParams();
            // Layout params are reassigned only when the width really differs, so frames where it
            // already matches do not request a new layout; returning true lets the draw go ahead.
            if (layoutParams.width != width) {
                layoutParams.width = width;
                panoramicProgress.setLayoutParams(layoutParams);
            }
            return true;
        }
    };

    @Override
    protected void initMessageFragment(int requestCode) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The fragment is created once and reused on later calls; mDeviceInfo must already be set
        // here because its pincode flag is passed in.
        if (bottomFragment == null) {
            bottomFragment = CameraPlayerBottomFragment.newInstance(uid, requestCode, mDeviceInfo.isSetPincode == 1);
        }
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, where a plain commit would throw.
        supportFragmentManager.beginTransaction().replace(R.id.message_content, bottomFragment).commitAllowingStateLoss();
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case SET_MOVE_MODE:
                currentMoveMode = msg.arg1;
                AntsLog.w(TAG, " currentMoveMode: " + currentMoveMode + " mIsLive: " + mIsLive);
                // In playback both panorama and mode labels are hidden; live with a capture
                // running shows the panorama panel and locks the history seek bar.
                if (!mIsLive) {
                    panoramicRelative.setVisibility(View.GONE);
                    tvPortraitMoveInfo.setVisibility(View.GONE);
                } else if (isPanoramicCapture) {
                    panoramicRelative.setVisibility(View.VISIBLE);
                    tvPortraitMoveInfo.setVisibility(View.GONE);
                    setHistorySeekBarEnable(false);
                }
                //巡航模式
                if (currentMoveMode == CRUISE_MOVE_MODE && mIsLive) {
                    tvPortraitMoveInfo.setText(R.string.device_cruising);
                    tvPortraitMoveInfo.setBackgroundResource(R.drawable.shape_move_mode_background);
                } else if (currentMoveMode == TRACK_MOVE_MODE && mIsLive) {
                    // 云台跟随状态
                    tvPortraitMoveInfo.setText(R.string.device_moving_trace);
                    tvPortraitMoveInfo.setBackgroundResource(R.drawable.shape_move_mode_background);
                } else if (currentMoveMode == PANORAMA_CAPTURING_MOVE_MODE && !isPanoramicCapture && mIsLive) {
                    enablePanoramaCapture();
                } else if (currentMoveMode == UNKNOWN_MOVE_MODE) {
                    // 当前状态未知
                    tvPortraitMoveInfo.setText("");
                    tvPortraitMoveInfo.setBackgroundDrawable(null);
                }
                // The mode label is shown only when live, in portrait, with no capture running and
                // with the label not already visible.
                if (!mIsLive || mIsFullScreen || isPanoramicCapture || tvPortraitMoveInfo.getVisibility() == View.VISIBLE) {
                    break;
                }
                // If the panorama panel is still showing, e.g. during the failure display, the
                // label waits 5000 ms and then appears only if no new capture has started
                // meanwhile.
                if ((panoramicRelative.getVisibility() == View.VISIBLE)) {
                    AntsLog.w(TAG, " show delay...");
                    tvPortraitMoveInfo.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPanoramicCapture) {
                                tvPortraitMoveInfo.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 5000);
                } else {
                    AntsLog.w(TAG, " show now...");
                    tvPortraitMoveInfo.setVisibility(View.VISIBLE);
                }
                break;
            case PANORAMIC_CAPTURE_FINISH:
                // The reset uses the same shareType 0 condition as enablePanoramaCapture;
                // INVISIBLE keeps the panel's space in the layout.
                if (mDeviceInfo.shareType == 0) {
                    panoramicProgress.setProgress(0);
                    panoramicProgress.setSecondaryProgress(0);
                    panoramicRelative.setVisibility(View.INVISIBLE);
                    bottomFragment.setPanoramaEnable(true);
                }
                break;
            case SHOW_BORDER_TOAST:
                showCameraBorderTips();
                break;
            default:
                break;
        }
    }

    private void enablePanoramaCapture() {
        // Only devices with shareType 0 get the capture UI. runOnUiThread lets the command
        // callback call this as well as the handler; on the UI thread it runs at once.
        if (mDeviceInfo.shareType == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isPanoramicCapture = true;
                    setHistorySeekBarEnable(false);
                    bottomFragment.setPanoramaEnable(false);
                    tvPortraitMoveInfo.setVisibility(View.GONE);
                    panoramicRelative.setVisibility(View.VISIBLE);
                    panoramicText.setText(R.string.camera_panorama_capture_ready);
                    panoramicProgress.setProgress(0);
                    panoramicProgress.setSecondaryProgress(0);
                    // The first poll comes 500 ms after start and later ones every 2000 ms.
                    mHandler.postDelayed(pollingPanoramaRunnable, 500);
                }
            });
        }
    }

    private void finishPanoramaCapture(boolean isSuccess) {
        // The default 3000 ms delay keeps the failure text on screen before
        // PANORAMIC_CAPTURE_FINISH resets the panel.
        finishPanoramaCapture(isSuccess, 3000);
    }

    private void finishPanoramaCapture(boolean isSuccess, long delayMillis) {
        // Cancelling the pending poll and clearing the flag together ensures that a response
        // already in flight will not post another poll.
        mHandler.removeCallbacks(pollingPanoramaRunnable);
        isPanoramicCapture = false;
        setHistorySeekBarEnable(true);
        if (isSuccess) {
            // Success opens the album popup and resets at once; failure shows the fail text with a
            // full secondary bar and resets after the delay.
            showPanoramaCapturePopupWindow(false);
            mHandler.sendEmptyMessageDelayed(PANORAMIC_CAPTURE_FINISH, 0);
        } else {
            panoramicText.setText(R.string.camera_panorama_capture_fail);
            panoramicProgress.setProgress(0);
            panoramicProgress.setSecondaryProgress(100);
            mHandler.sendEmptyMessageDelayed(PANORAMIC_CAPTURE_FINISH, delayMillis);
        }
        // 记录抓拍结果
        StatisticHelper.reportPanoramaShootingResult(this, capturePercent);
    }

    private void showCameraBorderTips() {
        // The border tip appears only during live view and hides itself after 1500 ms; tapping it
        // hides it sooner.
        if (!mIsLive) {
            return;
        }
        tvCameraBorderTips.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCameraBorderTips();
            }
        }, 1500);
    }

    @Override
    protected void enableButtons() {
        super.enableButtons();
        mBtnCloudControl.setEnabled(true);
        mBtnCloudControl.setSelected(false);
        bottomMaskView.setVisibility(View.GONE);
        // With view permission the button is then re-enabled only in live view, overriding the
        // unconditional enable above.
        if (mDeviceInfo.hasViewPermission()) {
            if (mIsLive) {
                mBtnCloudControl.setEnabled(true);
            } else {
                mBtnCloudControl.setEnabled(false);
            }
        }
        // 横屏下，如果设备支持摇头并且支持云台控制，则显示方向按钮

        if (mDeviceInfo.isHeadMachine() && mDeviceInfo.isSupportMove_control()) {
            // In landscape on the China server the left pad appears as soon as controls are
            // enabled; elsewhere the pads appear through the cloud button and taps.
            if (mIsFullScreen && RegionConfig.isChinaServer()) {
                mDirectionCtrlLeftView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void disableButtons() {
        super.disableButtons();
        // Resetting the toggle means the next cloud-button click shows the pad again instead of
        // hiding it.
        mIsShowControl = false;
        mBtnCloudControl.setEnabled(false);
        mDirectionCtrlLeftView.setVisibility(View.GONE);
        mDirectionCtrlRightView.setVisibility(View.GONE);
        bottomMaskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCloudControl:
                // When the pad is shown, the click restores the other views and hides both pads;
                // otherwise it hides the other views and shows the right pad, which onMotionClick
                // may later swap to the left.
                if (mIsShowControl) {
                    showHViewsWithoutTitle();
                    mDirectionCtrlLeftView.setVisibility(View.GONE);
                    mDirectionCtrlRightView.setVisibility(View.GONE);
                    mBtnCloudControl.setSelected(false);
                } else {
                    hideHViewWithoutTitle();
                    mDirectionCtrlRightView.setVisibility(View.VISIBLE);
                    mBtnCloudControl.setSelected(true);
                }
                mIsShowControl = !mIsShowControl;
                break;
            case R.id.tvCameraBorderTips:
                hideCameraBorderTips();
                break;
        }
    }

    private void hideCameraBorderTips() {
        tvCameraBorderTips.setVisibility(View.GONE);
    }

    @Override
    public void onTouchDirection(int direction) {
        // Removing before posting keeps a single repeating chain: the command goes out at once and
        // then every 500 ms until onTouchUp.
        directionCode = getDirectionCode(direction);
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }

    /**
     * Repeats the current pan command every 500 ms by posting itself again; only removeCallbacks
     * in onTouchDirection or onTouchUp ends the chain.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mAntsCamera.getCommandHelper().sendPanDirection(directionCode, 0);
            AntsLog.d("DirectionCtrlFragment", "directionCode :" + directionCode);
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    public void onTouchUp() {
        // The pending repeat is removed before the stop command, so no pan command follows the
        // stop.
        mHandler.removeCallbacks(runnable);
        mAntsCamera.getCommandHelper().stopPtzCtrl();
    }

    /**
     * Maps pad index 0 to left, 1 to right, 2 to up and 3 to down; any other index returns 0
     * unchanged.
     */
    private int getDirectionCode(int direction) {
        int code = 0;
        switch (direction) {
            case 0:
                code = PanDirection.PTZ_DIRECTION_LEFT.getDirectionCode();
                break;
            case 1:
                code = PanDirection.PTZ_DIRECTION_RIGHT.getDirectionCode();
                break;
            case 2:
                code = PanDirection.PTZ_DIRECTION_UP.getDirectionCode();
                break;
            case 3:
                code = PanDirection.PTZ_DIRECTION_DOWN.getDirectionCode();
                break;
            default:
                break;
        }
        return code;
    }

    private AntsVideoPlayer3.OnFlingListener onFlingListener = new AntsVideoPlayer3.OnFlingListener() {
        @Override
        public void onFingDirection(final int directionCode) {
            // Flings pan the head only in full screen and are stopped by directionRunnable 1000 ms
            // later; in portrait they are only logged.
            if (mIsFullScreen) {
                mAntsCamera.getCommandHelper().sendPanDirection(directionCode, 0);
                AntsLog.d("DirectionCtrlFragment", "directionCode :" + directionCode);
                mHandler.removeCallbacks(directionRunnable);
                mHandler.postDelayed(directionRunnable, 1000);
            } else {
                AntsLog.e(TAG, "protrait mode, ignore fling");
            }
        }
    };

    private AntsVideoPlayer3.OnPizJumpListener pizJumpListener = new AntsVideoPlayer3.OnPizJumpListener() {

        @Override
        public void jumpToPosition(final int x, final int y) {
            // Tap-to-point is ignored without view permission and on devices where isDeviceY25 is
            // true; otherwise the player's x and y go straight to moveToPoint.
            if (!mDeviceInfo.hasViewPermission()) {
                return;
            }

            if (mDeviceInfo.isDeviceY25()) {
                return;
            }

            AntsLog.d(TAG, "jumpToPosition x : " + x + " --y : " + y);
            mAntsCamera.getCommandHelper().moveToPoint(x, y);
        }
    };

    @Override
    public void onProgressChanged(long nowTime) {
        super.onProgressChanged(nowTime);
        // Keeps the bottom fragment's selected message in step with the playback position.
        bottomFragment.onSelectMessageByTime(nowTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only these device kinds query the video switch, so for all others isOpenVideoSwitch
        // stays false and capture requests always open the guide dialog.
        if (mDeviceInfo.isDeviceH20() || mDeviceInfo.isDeviceY19() || mDeviceInfo.isDeviceCM()) {
            queryAlertVideoSwitch();
        }
        // In playback, the fragment reselects the message at the initial seek time after returning
        // to the screen.
        if (!mIsLive) {
            bottomFragment.onSelectMessageByTime(mInitSeekTime);
        }
    }

    @Override
    public void onMotionClick(View view, MotionEvent motionEvent) {
        // Off the China server, in full screen with the control toggled on, a tap chooses the pad
        // side: with screenHeight 1920 a tap at x 700 shows the left pad and one at x 1200 the
        // right; other taps go to the base handler.
        if (mIsFullScreen && mIsShowControl && !RegionConfig.isChinaServer()) {
            if (motionEvent.getX() < DensityUtil.screenHeight / 2) {
                mDirectionCtrlLeftView.setVisibility(View.VISIBLE);
                mDirectionCtrlRightView.setVisibility(View.GONE);
            } else {
                mDirectionCtrlLeftView.setVisibility(View.GONE);
                mDirectionCtrlRightView.setVisibility(View.VISIBLE);
            }
        } else {
            super.onMotionClick(view, motionEvent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tvCameraBorderTips.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorMessage(String msg) {
        super.showErrorMessage(msg);
        // A player error during a capture ends it as a failure and posts the reset with no delay.
        if (isPanoramicCapture) {
            finishPanoramaCapture(false, 0);
            AntsLog.d(TAG, "showErrorMessage msg : " + msg);
        }
    }

    @Override
    protected void setUpLandLandscapeLayout() {
        super.setUpLandLandscapeLayout();
        // Portrait-only labels are hidden in landscape; setupPortraitLayout restores them.
        tvPortraitMoveInfo.setVisibility(View.GONE);
        panoramicRelative.setVisibility(View.GONE);
        if (!RegionConfig.isChinaServer()) {
            showH19ControlGuide();
        }

        mIsShowControl = false;
        mBtnCloudControl.setSelected(false);
        // A device with a movable head that supports move control shows the left pad directly on
        // the China server and the toggle button elsewhere; other devices get neither.
        if (mDeviceInfo.isHeadMachine() && mDeviceInfo.isSupportMove_control()) {
            if (RegionConfig.isChinaServer()) {
                mDirectionCtrlLeftView.setVisibility(View.VISIBLE);
                mBtnCloudControl.setVisibility(View.GONE);
            } else {
                mBtnCloudControl.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnCloudControl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupPortraitLayout() {
        super.setupPortraitLayout();
        // Back in portrait, the mode label returns only in live view without a capture, and the
        // panorama panel returns only while a capture runs.
        if (mIsLive && !isPanoramicCapture) {
            tvPortraitMoveInfo.setVisibility(View.VISIBLE);
        }
        if (isPanoramicCapture) {
            panoramicRelative.setVisibility(View.VISIBLE);
        }
        hideH19ControlGuide();
        mDirectionCtrlLeftView.setVisibility(View.GONE);
        mDirectionCtrlRightView.setVisibility(View.GONE);
    }

    @Override
    protected void setCameraBackground(boolean isCloseCamera) {
        super.setCameraBackground(isCloseCamera);
        // The close prompt is never shown for CM devices; for others it follows isCloseCamera.
        if (mDeviceInfo.isDeviceCM()){
            findView(R.id.llClosePromptLayout).setVisibility(View.GONE);
        }else {
            findView(R.id.llClosePromptLayout).setVisibility(isCloseCamera ? View.VISIBLE : View.GONE);
        }
        // With the camera not open, the mask is removed and the bottom fragment shows messages
        // only.
        if (!mIsOpenCamera) {
            bottomMaskView.setVisibility(View.GONE);
            bottomFragment.setOnlyMessageMode(true);
        }
    }

    @Override
    public void receiveVideoFrameData(AVFrame avFrame) {
        super.receiveVideoFrameData(avFrame);
        // Frames without a pan state, and all frames on devices where isDeviceY25 is true, are
        // skipped; border tips are checked only when the head is neither cruising nor tracking.
        if (avFrame.panState != null && !mDeviceInfo.isDeviceY25()) {
            if (!avFrame.panState.isCuriseState() && !avFrame.panState.isMoveTrackState()) {
                if (avFrame.panState.isXBorderState()) {
                    if (!isXBorderToasted) {
                        isXBorderToasted = true;
                        mHandler.sendMessage(mHandler.obtainMessage(SHOW_BORDER_TOAST));
                    }
                } else {
                    isXBorderToasted = false;
                }
                if (avFrame.panState.isYBorderState()) {
                    if (!isYBorderToasted) {
                        isYBorderToasted = true;
                        mHandler.sendMessage(mHandler.obtainMessage(SHOW_BORDER_TOAST));
                    }
                } else {
                    isYBorderToasted = false;
                }
            }
            //巡航状态优先级最高
            if (avFrame.panState.isCuriseState() && (currentMoveMode != CRUISE_MOVE_MODE || tempLineOn != mIsLive)) {
                sendIntMessage(SET_MOVE_MODE, CRUISE_MOVE_MODE);
            } else if (avFrame.panState.isMoveTrackState() && (currentMoveMode != TRACK_MOVE_MODE || tempLineOn != mIsLive)) {
                sendIntMessage(SET_MOVE_MODE, TRACK_MOVE_MODE);
            } else if (avFrame.panState.isPanoramaCapturingState() && (currentMoveMode != PANORAMA_CAPTURING_MOVE_MODE || tempLineOn != mIsLive)) {
                sendIntMessage(SET_MOVE_MODE, PANORAMA_CAPTURING_MOVE_MODE);
            } else if (!avFrame.panState.isMoveTrackState() && !avFrame.panState.isCuriseState() && !avFrame.panState.isPanoramaCapturingState() && (currentMoveMode != UNKNOWN_MOVE_MODE || tempLineOn != mIsLive)) {
                sendIntMessage(SET_MOVE_MODE, UNKNOWN_MOVE_MODE);
            }
            // Records the live flag seen with this frame for the comparison on the next frame.
            tempLineOn = mIsLive;
        }
    }

    /**
     * Starts true, so the first pan-state frame seen during playback forces a mode message even if
     * the mode is unchanged.
     */
    private boolean tempLineOn = true;

    /**
     * Queues a message with the given what and arg1 on mHandler, so handlerMessage applies it in
     * order after earlier messages.
     */
    private void sendIntMessage(int msgType, int arg) {
        Message message = mHandler.obtainMessage();
        message.what = msgType;
        message.arg1 = arg;
        mHandler.sendMessage(message);
    }

    @Override
    public void receiveVideoInfoChanged(AVFrame avFrame) {
        super.receiveVideoInfoChanged(avFrame);
        // Tap-to-point and fling listeners are attached only in live view, and the bottom fragment
        // switches to message-only mode in playback.
        if (mIsLive) {
            mVideoPlayer.setOnPizJumpListener(pizJumpListener);
            mVideoPlayer.setOnFliginListener(onFlingListener);
        } else {
            mVideoPlayer.setOnFliginListener(null);
            mVideoPlayer.setOnPizJumpListener(null);
        }
        if (bottomFragment != null) {
            bottomFragment.setOnlyMessageMode(!mIsLive);
        }
    }

    public AntsVideoPlayer3 getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Animates the snapshot from the top-left corner along a curve. Example: with screen width
     * 1080, tab2 at x 700 and y 1500, width 200: videoHeight is 607, the end point is (350, 0) and
     * the control point is (700 - 540 + 100, 1500 - 303) = (260, 1197).
     */
    public void onPresetSnapSuccess(String imagePath) {
        TopView topView = TopView.attachTo(this);
        int[] location = new int[]{0, 0};
        int[] tab2Location = bottomFragment.getTab2Location();
        View tab2 = bottomFragment.getTab2();
        int videoHeight = DensityUtil.screenWidth * 9 / 16;
        PointF startPoint = new PointF(location[0], location[1]);
        PointF endPoint = new PointF(tab2Location[0] / 2, location[1]);
        PointF controlPoint = new PointF(tab2Location[0] - DensityUtil.screenWidth / 2 + tab2.getWidth() / 2, tab2Location[1] - videoHeight / 2);
        TopView.TopItem topItem = new TopView.TopItem.Builder().setListener(new TopView.OnDismissListener() {
            @Override
            public void onDismissed() {
            }
        }).setImageUrl(imagePath).setStartPoint(startPoint).setEndPoint(endPoint).setControlPoint(controlPoint).build();
        topView.addItem(topItem);
    }

    public AVFrame getmLastAVFrame() {
        return mLastAVFrame;
    }

    public void notifyTimeLapseFinish() {
        // Shows the album popup in its time-lapse form.
        showPanoramaCapturePopupWindow(true);
    }

    /**
     * 显示全景相册的入口提示
     *
     * @param isTimelapsed 是否是缩时相册
     */
    private void showPanoramaCapturePopupWindow(final boolean isTimelapsed) {
        // No popup in full screen. The popup is built once and then reused, so its texts and the
        // album flag put on click come from the first call's isTimelapsed.
        if (mIsFullScreen) {
            return;
        }
        if (mPanoramaPopup == null) {
            View popupView = View.inflate(this, R.layout.pop_panorama_capture, null);
            Button mBtnEnterPanorama = popupView.findViewById(R.id.btnEnterPanorama);
            // 延时摄影制作完成
            if (isTimelapsed) {
                ImageView imageView = popupView.findViewById(R.id.ivProcessing);
                TextView textView = popupView.findViewById(R.id.tvSaveMsg);
                imageView.setImageResource(R.drawable.ic_tab_timelapsed_nor);
                textView.setText(R.string.camera_player_timelapsed_tips_finish);
                mBtnEnterPanorama.setText(R.string.timelapsed_title);
            }
            mBtnEnterPanorama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CameraPlayerV2Activity.this, AlbumActivity.class);
                    if (isTimelapsed) {
                        intent.putExtra("IS_TIMELAPSED", true);
                    } else {
                        intent.putExtra("IS_PANORAMA", true);
                    }
                    startActivity(intent);
                    StatisticHelper.reportPanoramaListEntry(CameraPlayerV2Activity.this, StatisticHelper.EntryPanoramaEvent.FROM_PLAYER_ACTIVITY);
                }
            });
            // Focusable and outside-touchable with a background drawable, so a tap outside the
            // popup dismisses it.
            mPanoramaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPanoramaPopup.setFocusable(true);
            mPanoramaPopup.setOutsideTouchable(true);
            mPanoramaPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        if (mPanoramaPopup != null && !mPanoramaPopup.isShowing()) {
            int[] location = new int[2];
            mSeekBarLayout.getLocationOnScreen(location);
            // Placed 60 dp above the top of the seek bar and dismissed through doInUI after 5000
            // ms.
            mPanoramaPopup.showAtLocation(mSeekBarLayout, Gravity.NO_GRAVITY, 0, location[1] - DensityUtil.dip2px(60));
            doInUI(new Runnable() {
                @Override
                public void run() {
                    mPanoramaPopup.dismiss();
                }
            }, 5000L);
        }
    }

    private void showH19ControlGuide() {
        // Shown once, since the preference flag is cleared below, and only for shareType 0 on
        // non-CM non-Y25 devices or on CM devices with a movable head; a tap removes it.
        if (getHelper().getBoolean("SHOW_YUNTAI_TIPS", true) && mDeviceInfo.shareType == 0 && ((!mDeviceInfo.isDeviceCM() && !mDeviceInfo.isDeviceY25() ) || (mDeviceInfo.isDeviceCM() && mDeviceInfo.isHeadMachine()))) {
            h19GuideView = View.inflate(this, R.layout.camera_player_control_tip, null);
            final RelativeLayout contentLayout = findView(R.id.contentView);
            h19GuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentLayout.removeView(h19GuideView);
                }
            });
            // -1, -1 is MATCH_PARENT for width and height, so the guide covers the whole content
            // layout.
            contentLayout.addView(h19GuideView, -1, -1);
            getHelper().putBoolean("SHOW_YUNTAI_TIPS", false);
        }
    }

    private void hideH19ControlGuide() {
        // Removes the guide only while it is still attached, since a tap may already have removed
        // it.
        if (h19GuideView != null && h19GuideView.getParent() != null) {
            ((ViewGroup) h19GuideView.getParent()).removeView(h19GuideView);
        }
    }

    @Override
    protected void showSeekGuide() {
        // Skipped in full screen. Otherwise shown once per preference flag, as a chain: seek
        // guide, then preset tip, then, for some devices, panorama tip.
        if (mIsFullScreen) {
            isShowSeekGuide = false;
            return;
        }
        if (getHelper().getBoolean("SHOW_SEEK_TIPS", true)) {
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.contentView);
            final View seekGuideView = View.inflate(this, R.layout.seek_guide, null);
            final View presetTipView = View.inflate(this, R.layout.camera_preset_tip, null);
            final View panoramaTipView = View.inflate(this, R.layout.camera_panorama_tip, null);
            final ImageView seekGuideImage = (ImageView) seekGuideView.findViewById(R.id.image);
            final ImageView presetRectView = (ImageView) presetTipView.findViewById(R.id.tip_rect2);
            final ImageView panoramaTipImage = (ImageView) panoramaTipView.findViewById(R.id.ivTipsPanorama);
            // Y19 devices and CM devices with panorama but no preset reuse the preset tip layout
            // with the panorama text.
            if (mDeviceInfo.isDeviceY19() ||
                    (mDeviceInfo.isDeviceCM() && mDeviceInfo.isSupportPanorama_photo() && !mDeviceInfo.isSupportPreset())) {
                TextView presetTeacher = (TextView) presetTipView.findViewById(R.id.presetTeacherText);
                presetTeacher.setText(R.string.tip_add_panorama);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The guide image sits 20 dp below the player, and the two tip rectangles reach 75 dp
            // and 125 dp below its bottom.
            params.topMargin = mPlayerHeight + DensityUtil.dip2px(20);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            seekGuideImage.setLayoutParams(params);
            presetRectView.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight + DensityUtil.dip2px(75))));
            panoramaTipImage.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPlayerHeight + DensityUtil.dip2px(125))));
            layout.addView(seekGuideView, -1, -1);

            // Posting defers the animation start until the guide view has been attached.
            seekGuideImage.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable drawable = (AnimationDrawable) seekGuideImage.getDrawable();
                    if (!drawable.isRunning()) {
                        drawable.start();
                    }
                }
            });
            // Runs after 4000 ms with the same steps as tapping the seek guide: it removes the
            // seek guide and, for shareType 0, adds the preset tip when the device qualifies.
            final Runnable hideGuideRunnable = new Runnable() {
                @Override
                public void run() {
                    showHistoryLayout(false);
                    layout.removeView(seekGuideView);
                    if (mDeviceInfo.shareType == 0) {
                        if (mDeviceInfo.isDeviceCM()) {
                            if (mDeviceInfo.isSupportPreset() || (mDeviceInfo.isSupportPanorama_photo() && !mDeviceInfo.isSupportPreset())) {
                                layout.addView(presetTipView);
                            }
                        } else {
                            layout.addView(presetTipView);
                        }
                    }
                    isShowSeekGuide = false;
                }
            };

            seekGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The parent check makes the tap act only while the guide is attached; it also
                    // cancels the timed hide so the preset tip is not added twice.
                    if (seekGuideView.getParent() != null) {
                        showHistoryLayout(false);
                        layout.removeView(seekGuideView);
                        if (mDeviceInfo.shareType == 0) {
                            if (mDeviceInfo.isDeviceCM()) {
                                if (mDeviceInfo.isSupportPreset() || (mDeviceInfo.isSupportPanorama_photo() && !mDeviceInfo.isSupportPreset())) {
                                    layout.addView(presetTipView);
                                }
                            } else {
                                layout.addView(presetTipView);
                            }
                        }

                        isShowSeekGuide = false;
                        mHandler.removeCallbacks(hideGuideRunnable);
                    }
                }
            });

            presetTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.removeView(presetTipView);
                    // The panorama tip follows only on H20 devices or CM devices with both
                    // panorama and preset; other devices end the chain here.
                    if (mDeviceInfo.isDeviceH20() || ( mDeviceInfo.isDeviceCM() &&
                    mDeviceInfo.isSupportPanorama_photo() && mDeviceInfo.isSupportPreset())) {
                        layout.addView(panoramaTipView);
                    }
                }
            });

            panoramaTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layout.removeView(panoramaTipView);
                }
            });
            getHelper().putBoolean("SHOW_SEEK_TIPS", false);
            // CM devices with neither panorama nor preset get no timed hide, so the seek guide
            // stays until tapped.
            if (mDeviceInfo.isDeviceCM() && !mDeviceInfo.isSupportPanorama_photo() && !mDeviceInfo.isSupportPreset()) {
            } else {
                mHandler.postDelayed(hideGuideRunnable, 4000);
            }
        }
    }

    @Override
    public void getDeviceAbilityOk() {
        super.getDeviceAbilityOk();
        // Lets the bottom fragment rebuild its ability-dependent UI once the base class has the
        // device abilities.
        bottomFragment.setDeviceAbilityUI();
    }

    public void showTimelapsing(int timelapsing) {
        // Assumes the time-lapse icon's drawable is an AnimationDrawable; a nonzero value shows
        // and starts it, zero hides and stops it.
        AnimationDrawable anim = (AnimationDrawable) ivTimelapsing.getDrawable();
        if (timelapsing != 0) {
            ivTimelapsing.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            ivTimelapsing.setVisibility(View.GONE);
            anim.stop();
        }
    }

    /**
     * 开启全景抓拍任务
     */
    public void startPanoramaCapture() {
        // With the video switch on, the command is sent: status 0 starts the capture UI and
        // polling, any other status shows the too-short-period message, and an error shows the
        // fail message. Each outcome is reported to StatisticHelper. With the switch off, the
        // guide dialog opens instead.
        if (isOpenVideoSwitch) {
            mAntsCamera.getCommandHelper().startPanoramaCapture(new CameraCommandHelper.OnCommandResponse<Integer>() {
                @Override
                public void onResult(Integer status) {
                    AntsLog.w(TAG, " startPanoramaCapture: " + status);
                    if (status == 0) {
                        enablePanoramaCapture();
                        StatisticHelper.reportPanoramaLaunchResult(CameraPlayerV2Activity.this, true);
                    } else {
                        getHelper().showMessage(getString(R.string.capture_peroid_too_short));
                        StatisticHelper.reportPanoramaLaunchResult(CameraPlayerV2Activity.this, false);
                    }
                }

                @Override
                public void onError(int code) {
                    AntsLog.w(TAG, " startPanoramaCapture onError: " + code);
                    getHelper().showMessage(getString(R.string.camera_panorama_capture_fail));
                    StatisticHelper.reportPanoramaLaunchResult(CameraPlayerV2Activity.this, false);
                }
            });
        } else {
            showGuidePopupWindow();
        }
    }

    private void showGuidePopupWindow() {
        // Going to settings reuses this activity's intent with only the class changed, so its
        // extras carry over; while MP4Recorder is encoding, the recording prompt is shown instead.
        GuideVideoSwitchDialogFragment.newInstance(new GuideVideoSwitchDialogFragment.SwitchDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onToSetting() {
                if (!MP4Recorder.getInstance().isEncoding()) {
                    Intent intent = getIntent();
                    intent.setClass(CameraPlayerV2Activity.this, CameraSettingActivity.class);
                    startActivity(intent);
                } else {
                    showIsRecordingPrompt();
                }
            }
        }).show(getSupportFragmentManager());
    }

    /**
     * 终止全景抓拍
     */
    public void stopPanoramaCapture() {
        // Acts only during a capture and ends it as a failure with the default 3000 ms reset
        // delay.
        if (isPanoramicCapture) {
            finishPanoramaCapture(false);
            AntsLog.d(TAG, "stopPanoramaCapture");
        }
    }

    private void queryAlertVideoSwitch() {
        // The switch counts as on only when mIsVideo equals "1"; the error callback leaves the
        // previous value in place.
        HttpClientFactory.getClient(mDeviceInfo.isH18OrM20Mi()).getAlertSwitch(mDeviceInfo.DID, UserManager.getInstance().getUser().getUserAccount(), new ResultCallback<AlertSwitchInfo>() {
            @Override
            public void onResult(int opentype, AlertSwitchInfo info) {
                CameraPlayerV2Activity.this.isOpenVideoSwitch = info.mIsVideo.equals("1");
            }

            @Override
            public void onResult(int errorCode, Bundle bundle) {

            }
        });
    }

}

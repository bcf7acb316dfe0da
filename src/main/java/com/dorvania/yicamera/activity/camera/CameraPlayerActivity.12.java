package com.dorvania.yicamera.activity.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.base.HdModelChecker;
import com.dorvania.yicamera.base.FloatingCameraWindow;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.region.RuntimeFlags;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBar;
import com.dorvania.yicamera.view.CameraProgressView;
import com.dorvania.yicamera.view.VerticalSeekBar;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.log.AntsLog;
import java.util.GregorianCalendar;

public class CameraPlayerActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        CameraHistorySeekBar.HistorySeekBarListener, CameraHistorySeekBar.HistorySeekBarCallback, AntsCameraListener,
        AntsVideoPlayer3.OnDataRateChangedListener, AntsVideoPlayer3.OnMotionClickListener {

    protected AntsVideoPlayer3 mVideoPlayer;

    protected RelativeLayout mRlPlayer;
    protected RelativeLayout mSeekBarLayout;
    private RelativeLayout mRlRetry;

    protected int mPlayerHeight;
    protected DeviceInfo mDeviceInfo;
    protected String uid;
    private CameraProgressView mCameraProgressBar;
    private RelativeLayout rlCameraProgressLayout;

    private CameraHistorySeekBar mHorizontalVideoSeekBar;
    private TextView mTvHorizontalTitle;
    private View mRecLayout;
    private View mTvNoSDCardInfo;
    private View mIvRecordPoint;
    private TextView mTvRecTime;
    private RelativeLayout verticalTitle;

    private View llSeekTip;
    private ImageView ivSeekLeft;
    private ImageView ivSeekRight;
    private TextView tvSeek;

    private View ivZoomIn;
    private View ivZoomOut;
    private VerticalSeekBar scaleSeekBar;
    private ImageView imageSuspend;
    private ImageView ivCameraCloud;

    private ImageButton mBtnTalk;
    private ImageButton mBtnTalk2;
    private ImageButton mBtnListen;
    private ImageButton mBtnSnapShot;
    private ImageButton mBtnRecord;
    private ImageButton mBtnFullScreen;
    private ImageButton mBtnSpeak;
    private ImageButton mBtnQuitFullScreen;
    private ImageButton mBtnGoLive;
    protected ImageButton mBtnListen2;

    protected ImageButton mBtnListen3;
    private ImageButton mBtnSpeak2;
    private ImageButton mBtnSnapShot2;
    private ImageButton mBtnRecord2;
    private ImageButton mBtnGoLive2;
    private ImageView iv_rotate_player;
    private TextView mTvKbps;
    protected TextView mTvKbps2;
    private ImageView mIvAlarmRing;
    private View llButtonsWrap;
    protected View mHllButtonsWrap;
    private View mHorizontalTitleBar;
    private View mllPortraitInfo;
    private TextView mTvConnectError;
    private ImageButton ivE911;
    private View llDebugOverlayInfo;

    private RelativeLayout flowRelative;
    private ProgressBar flowProgress;
    private TextView flowText;
    private TextView flowMonitor;
    private View networkMonitorLayout;
    private TextView simExpired;

    private ImageView ivLight;
    private ImageView ivWindowLight;
    private PopupWindow mLightPopWindow;
    private TextView mTvLightAuto;
    private TextView mTvLightOn;
    private TextView mTvLightOff;
    private TextView mTvSpeedPortrait;
    private TextView mTvSpeedLandscape;
    protected ImageView ivTimelapsing;

    private View mTvSpeed1x;
    private View mTvSpeed4x;
    private View mTvSpeed8x;
    private PopupWindow mSpeedPopWindow;
    private int mUIResolution;
    private PopupWindow mResolutionPopWindow;
    private TextView mRlResolutionPortrait;
    private TextView mRlResolutionLandscape;
    private View mTvNormalVertical;
    private View mTvHighVertical;
    private View mTvAutoVertical;

    private ImageView mIvSignal;
    private ImageView mIvBattery;
    private ImageView mIvPlug;
    private LinearLayout llLowBatteryTip;
    private ImageView ivCloseLowBatteryTip;

    private LinearLayout llFlowTip;
    private ImageView ivCloseFlowTip;
    private TextView tvFlowTip;
    private LinearLayout llLiveLongTime;
    private TextView tvLiveLongTime;
    private ImageView ivCloseLiveTimeTip;

    private TextView mTvIsRecordingPrompt;
    private TextView tvTalking;
    private TextView tvTimeHalf;
    private TextView tvTitleHalf;
    private ImageView ivMenuHalf;
    private TextView tvDebugInfo;
    private TextView mTvProgressTime2;

    protected boolean mIsFullScreen;
    protected boolean isShowHistory;
    private int mNetworkStateType;
    private View networkLayout;

    protected AntsCamera mAntsCamera;
    private View.OnClickListener mSpeedOnClickListener;
    private View.OnClickListener mLightOnClickListener;
    private View.OnClickListener mResolutionOnClickListener;
    private View.OnTouchListener mSpeakTouchListener;
    private DecodeOneVideoFrameCallback mDecodeOneVideoFrameCallback;
    private HardDecodeExceptionCallback callback;

    /**
     * Switches the screen back to the non-fullscreen layout. It relies on the views bound in
     * setupViews, so it must not run before that method.
     */
    protected void setupPortraitLayout() {
        // The rotate button follows the same server-region rule as in setupViews, because this
        // layout pass can run again after fullscreen.
        iv_rotate_player.setVisibility(RegionConfig.isChinaServer() ? View.GONE : View.VISIBLE);
        mIsFullScreen = false;
        hideNetworkLayout();
        showNetWork(mNetworkStateType);
        // The landscape button row is hidden; portrait uses llButtonsWrap instead.
        mHllButtonsWrap.setVisibility(View.GONE);
        // Clearing FLAG_FULLSCREEN brings the status bar back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The container returns to the height computed in setupViews, not to MATCH_PARENT, so the
        // area below stays visible.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight);
        mRlPlayer.setLayoutParams(lp);
        verticalTitle.setVisibility(View.VISIBLE);
        mVideoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mVideoPlayer.layOutPortrait();
        AntsLog.d("CameraPlayerActivity", "setupPortraitLayout mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DensityUtil.screenWidth);

        mHorizontalTitleBar.setVisibility(View.VISIBLE);
        mllPortraitInfo.setVisibility(View.VISIBLE);
        mRlResolutionPortrait.setVisibility(View.VISIBLE);

        mHorizontalVideoSeekBar.setVisibility(View.VISIBLE);
        // Resets any vertical offset left on the seek bar so it sits at its laid-out position.
        mHorizontalVideoSeekBar.setTranslationY(0f);
        mHorizontalVideoSeekBar.setMode(0);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
        mHorizontalVideoSeekBar.setLayoutParams(llp);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(70.0F));
        // Anchors the 70 dp seek bar area directly under the player container.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.rlPlayer);
        layoutParams.setMargins(0, 0, 0, 0);
        mSeekBarLayout.setLayoutParams(layoutParams);
        mSeekBarLayout.setVisibility(View.VISIBLE);
        resetAnim();

        // The wrap is 140 dp tall with a -70 dp top margin, so its upper half overlaps the 70 dp
        // seek bar area above it. setupViews sets the same values, and both places must stay in
        // step.
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(140.0F));
        llLp.setMargins(0, DensityUtil.dp2px(-70.0F), 0, 0);
        llButtonsWrap.setLayoutParams(llLp);
        // Portrait always starts with the history view flagged as not shown.
        isShowHistory = false;
    }

    protected void setupViews() {
        // Inflated with no parent, so this view is not attached to the window here.
        networkLayout = View.inflate(this, R.layout.network, null);
        iv_rotate_player = (ImageView) findView(R.id.iv_rotate_player);
        // Hidden on China servers, shown elsewhere.
        iv_rotate_player.setVisibility(RegionConfig.isChinaServer() ? View.GONE : View.VISIBLE);
        iv_rotate_player.setOnClickListener(view -> rotatePlayer());
        int checked = HdModelChecker.getInstance().checkModel();
        // The saved "isHardDecode" choice wins. It only falls back to the model check result
        // (checked == 1) when nothing has been stored yet.
        boolean historyPref = PreferenceHelper.getInstance().getBoolean("isHardDecode", (checked==1));
        // The decoder mode passed to init comes from both the model check and the stored
        // preference, not from the preference alone.
        boolean matched = HdModelChecker.getInstance().matchesFlag(checked,historyPref);
        // mVideoPlayer, mDeviceInfo and mAntsCamera must already be set before setupViews runs.
        // They are dereferenced here before any view lookup.
        mVideoPlayer.init(this, matched, mDeviceInfo.model, callback, mDecodeOneVideoFrameCallback);
        // Camera type 2 gets frame flow pattern 5; every other type gets pattern 1.
        if (mAntsCamera.getCameraType() == 2) {
            mVideoPlayer.setFrameFlowPattern(5);
        } else {
            mVideoPlayer.setFrameFlowPattern(1);
        }
        mVideoPlayer.setOnMotionClickListener(this);
        mVideoPlayer.setOnDataRateChangedListener(this);
        // The player container is looked up only after the player is initialised. Its height is
        // then forced to mPlayerHeight instead of the layout's own value.
        mRlPlayer = (RelativeLayout) findViewById(R.id.rlPlayer);
        rlCameraProgressLayout = (RelativeLayout) findViewById(R.id.rlCameraProgressLayout);
        // Integer division runs before the float factor, so the fraction is dropped early. For a
        // 1080 px width: 1080 * 9 / 16 = 607 (not 607.5), and 607 * 1.5638f ≈ 949.2, which
        // truncates to 949 px. setupPortraitLayout reuses this height when returning to portrait.
        mPlayerHeight = (int) (DensityUtil.screenWidth * 9 / 16 * 1.5638f);
        mRlPlayer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mPlayerHeight));
        AntsLog.d("CameraPlayerActivity", "setupViews mPlayerHeight : " + mPlayerHeight + ", ScreenUtil.screenWidth : " + DensityUtil.screenWidth);
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.seekBarLayout);
        mHorizontalVideoSeekBar = (CameraHistorySeekBar) findViewById(R.id.horizontalVideoSeekBar);
        // The history seek bar starts positioned at the current wall-clock time.
        setHistorySeekProgress(new GregorianCalendar().getTimeInMillis());
        mHorizontalVideoSeekBar.setOnProgressChangeListener(this);
        mHorizontalVideoSeekBar.setScaleStatsListener(this);
        mTvHorizontalTitle = (TextView) findViewById(R.id.horizontalTitle);
        mTvHorizontalTitle.setText(mDeviceInfo.nickName);

        mTvNoSDCardInfo = findViewById(R.id.tvNoSDCardInfo);
        mTvNoSDCardInfo.setOnClickListener(this);
        initStringRes();

        mCameraProgressBar = new CameraProgressView(this, rlCameraProgressLayout);
        mRlRetry = (RelativeLayout) findViewById(R.id.rlRetry);
        mTvConnectError = (TextView) findViewById(R.id.tvConnectError);
        findViewById(R.id.ivConnectRetry).setOnClickListener(this);
        networkMonitorLayout = findView(R.id.networkMonitorLayout);
        TextView flowMonitorButton = (TextView) findView(R.id.networkMonitorText);
        // Underlines the monitor link text; anti-aliasing smooths the glyphs.
        flowMonitorButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        flowMonitorButton.getPaint().setAntiAlias(true);//抗锯齿
        flowMonitorButton.setOnClickListener(this);

        mTvProgressTime2 = (TextView) findViewById(R.id.tvProgressTime2);

        mRecLayout = findViewById(R.id.recLayout);
        mIvRecordPoint = findViewById(R.id.ivRecordPoint);
        mTvRecTime = (TextView) findViewById(R.id.tvRecTime);
        imageSuspend = (ImageView) findView(R.id.imageSuspend);
        // The suspend button is removed on China servers. Its click listener is still attached
        // below.
        if (RegionConfig.isChinaServer()) {
            imageSuspend.setVisibility(View.GONE);
        }
        ivCameraCloud = findView(R.id.ivCameraCloud);

        // The cloud toggle appears only when the first-launch flag is set and the device supports
        // cloud. Otherwise it keeps its layout visibility and gets no click listener.
        if (RuntimeFlags.firstLaunchFlag && mDeviceInfo.isSupportCloudDevice()) {
            ivCameraCloud.setVisibility(View.VISIBLE);
            ivCameraCloud.setOnClickListener(this);
            ivCameraCloud.setSelected(mDeviceInfo.isShowCloud);
        }
        llSeekTip = findViewById(R.id.llseekTip);
        ivSeekLeft = (ImageView) findViewById(R.id.ivSeekLeft);
        ivSeekRight = (ImageView) findViewById(R.id.ivSeekRight);
        tvSeek = (TextView) findViewById(R.id.tvSeek);
        ivLight = (ImageView) findViewById(R.id.ivLight);
        ivZoomIn = findViewById(R.id.ivZoomIn);
        ivZoomOut = findViewById(R.id.ivZoomOut);
        scaleSeekBar = (VerticalSeekBar) findViewById(R.id.scaleSeekBar);
        ivZoomIn.setOnClickListener(this);
        ivZoomOut.setOnClickListener(this);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        mBtnTalk = (ImageButton) findViewById(R.id.btnTalk);
        mBtnTalk2 = (ImageButton) findViewById(R.id.btnTalk2);
        mBtnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        mBtnListen = (ImageButton) findViewById(R.id.btnListen);
        mBtnSnapShot = (ImageButton) findViewById(R.id.btnSnapshot);
        mBtnRecord = (ImageButton) findViewById(R.id.btnRecord);
        mBtnGoLive = (ImageButton) findViewById(R.id.btnGoLive);
        mBtnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
        mBtnQuitFullScreen = (ImageButton) findViewById(R.id.btnQuitFullScreen);
        mllPortraitInfo = findViewById(R.id.llPortraitInfo);
        mTvKbps = (TextView) findViewById(R.id.tvKbps);
        mIvAlarmRing = (ImageView) findView(R.id.ivAlarmRing);
        mBtnListen.setOnClickListener(this);
        mBtnSnapShot.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);
        mBtnGoLive.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);
        mBtnQuitFullScreen.setOnClickListener(this);
        mBtnSpeak.setOnTouchListener(mSpeakTouchListener);
        mBtnTalk.setOnClickListener(this);
        mBtnTalk2.setOnClickListener(this);
        imageSuspend.setOnClickListener(this);
        mHllButtonsWrap = findViewById(R.id.hllButtonsWrap);
        mBtnListen2 = (ImageButton) findViewById(R.id.btnListen2);
        mBtnListen3 = (ImageButton) findViewById(R.id.btnListen3);
        mBtnSpeak2 = (ImageButton) findViewById(R.id.btnSpeak2);
        mBtnSnapShot2 = (ImageButton) findViewById(R.id.btnSnapshot2);
        mBtnRecord2 = (ImageButton) findViewById(R.id.btnRecord2);
        mBtnGoLive2 = (ImageButton) findViewById(R.id.btnGoLive2);
        mTvKbps2 = (TextView) findViewById(R.id.tvKbps2);
        mRlResolutionLandscape = findView(R.id.rlResolutionLandscape);
        mRlResolutionPortrait = findView(R.id.rlResolutionPortrait);
        mIvSignal = (ImageView) findViewById(R.id.ivSignal);
        mIvBattery = (ImageView) findViewById(R.id.ivBattery);
        // The battery icon is only ever made visible here. Mains-powered devices keep whatever
        // visibility the layout declares.
        if(mDeviceInfo.poweredByBattery()) {
            mIvBattery.setVisibility(View.VISIBLE);
        }
        mIvPlug = (ImageView) findViewById(R.id.ivPlug);
        llLowBatteryTip = (LinearLayout) findViewById(R.id.llLowBatteryTip);
        ivCloseLowBatteryTip = (ImageView) findViewById(R.id.ivCloseLowBatteryTip);
        // The close icon only hides the tip. Tapping the tip itself goes to the shared onClick
        // handler.
        ivCloseLowBatteryTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llLowBatteryTip.setVisibility(View.GONE);
            }
        });
        llLowBatteryTip.setOnClickListener(this);
        llFlowTip = (LinearLayout)findViewById(R.id.llFlowTip);
        ivCloseFlowTip = (ImageView)findViewById(R.id.ivCloseFlowTip);
        tvFlowTip =(TextView)findViewById(R.id.tvFlowTip);
        ivCloseFlowTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llFlowTip.setVisibility(View.GONE);
            }
        });
        // Opens the traffic screen for this camera, identified by uid.
        llFlowTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent camera4GTraffic = new Intent(getBaseContext(),Camera4GTrafficNewActivity.class);
                camera4GTraffic.putExtra("uid",uid);
                startActivity(camera4GTraffic);
            }
        });
        llLiveLongTime = (LinearLayout)findViewById(R.id.llLiveLongTime);
        tvLiveLongTime =(TextView)findViewById(R.id.tvLiveLongTime);
        ivCloseLiveTimeTip = (ImageView) findViewById(R.id.ivCloseLiveTimeTip);
        ivCloseLiveTimeTip.setOnClickListener(this);
        llDebugOverlayInfo = findViewById(R.id.llOverlayInfo);
        tvDebugInfo = (TextView) findViewById(R.id.tvDebugInfo);
        mBtnListen2.setOnClickListener(this);
        mBtnListen3.setOnClickListener(this);
        mBtnSnapShot2.setOnClickListener(this);
        mBtnRecord2.setOnClickListener(this);
        mBtnGoLive2.setOnClickListener(this);
        mBtnSpeak2.setOnTouchListener(mSpeakTouchListener);
        // Group-live devices cannot change resolution. Both selectors are disabled and get no
        // listener, and the UI resolution is fixed at 1.
        if (mDeviceInfo.isSupportGroupLive()) {

            mRlResolutionLandscape.setEnabled(false);
            mRlResolutionLandscape.setClickable(false);
            mRlResolutionPortrait.setEnabled(false);
            mRlResolutionPortrait.setClickable(false);

            mUIResolution = 1;
        } else {
            mRlResolutionLandscape.setOnClickListener(this);
            mRlResolutionPortrait.setOnClickListener(this);
        }
        mHorizontalTitleBar = findViewById(R.id.horizontalTitleBar);
        ivE911 = (ImageButton) findView(R.id.ivE911);
        ivE911.setOnClickListener(this);
        // The E911 button appears only when E911 is expired and shareType is 0.
        if (E911Manager.INSTANCE.isExpired() && mDeviceInfo.shareType == 0) {
            ivE911.setVisibility(View.VISIBLE);
        } else {
            ivE911.setVisibility(View.GONE);
        }

        findViewById(R.id.btnQuitHalf).setOnClickListener(this);
        ivMenuHalf = (ImageView) findViewById(R.id.ivCameraSetting);
        ivMenuHalf.setOnClickListener(this);
        tvTitleHalf = (TextView) findViewById(R.id.tvTitleHalf);
        tvTimeHalf = (TextView) findViewById(R.id.tvTimeHalf);
        verticalTitle = (RelativeLayout) findViewById(R.id.verticalTitleBar);
        llButtonsWrap = findViewById(R.id.seekBarInnerLayout);
        mTvIsRecordingPrompt = (TextView) findViewById(R.id.tvIsRecordingPrompt);
        mTvIsRecordingPrompt.setOnClickListener(this);
        tvTalking = (TextView) findViewById(R.id.tvTalking);
        mTvSpeedPortrait = findView(R.id.rlSpeedPortrait);
        mTvSpeedPortrait.setOnClickListener(this);
        mTvSpeedLandscape = findView(R.id.rlSpeedLandscape);
        mTvSpeedLandscape.setOnClickListener(this);
        View resolutionView = View.inflate(this, R.layout.widget_resolution_select, null);
        mTvNormalVertical = resolutionView.findViewById(R.id.tvNormal);
        mTvHighVertical = resolutionView.findViewById(R.id.tvHigh);
        mTvAutoVertical = resolutionView.findViewById(R.id.tvAuto);

        mTvNormalVertical.setOnClickListener(mResolutionOnClickListener);
        mTvHighVertical.setOnClickListener(mResolutionOnClickListener);
        mTvAutoVertical.setOnClickListener(mResolutionOnClickListener);
        // Focusable plus outside-touchable lets a tap outside close the popup.
        mResolutionPopWindow = new PopupWindow(resolutionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mResolutionPopWindow.setFocusable(true);
        mResolutionPopWindow.setOutsideTouchable(true);
        // A transparent background is set because, on older platform versions, PopupWindow only
        // dismisses on an outside touch when a background drawable is present.
        mResolutionPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View lightView = View.inflate(this, R.layout.layout_light, null);
        mTvLightAuto = (TextView) lightView.findViewById(R.id.tvLightAuto);
        mTvLightOn = (TextView) lightView.findViewById(R.id.tvLightOpen);
        mTvLightOff = (TextView) lightView.findViewById(R.id.tvLightClose);
        ivWindowLight = (ImageView) lightView.findViewById(R.id.ivWindowLight);
        mTvLightOn.setOnClickListener(mLightOnClickListener);
        mTvLightOff.setOnClickListener(mLightOnClickListener);
        mTvLightAuto.setOnClickListener(mLightOnClickListener);
        ivLight.setOnClickListener(this);
        // Unlike the resolution and speed popups, this one gets no background drawable.
        mLightPopWindow = new PopupWindow(lightView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLightPopWindow.setFocusable(true);
        mLightPopWindow.setOutsideTouchable(true);
        // Re-shows the light icon whenever the popup closes, by any path.
        mLightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivLight.setVisibility(View.VISIBLE);
            }
        });

        View speedView = View.inflate(this, R.layout.widget_speed_select, null);
        mTvSpeed1x = speedView.findViewById(R.id.tv1X);
        mTvSpeed4x = speedView.findViewById(R.id.tv4X);
        mTvSpeed8x = speedView.findViewById(R.id.tv8X);
        mTvSpeed1x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed4x.setOnClickListener(mSpeedOnClickListener);
        mTvSpeed8x.setOnClickListener(mSpeedOnClickListener);

        mSpeedPopWindow = new PopupWindow(speedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeedPopWindow.setFocusable(true);
        mSpeedPopWindow.setOutsideTouchable(true);
        mSpeedPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ivTimelapsing = findView(R.id.ivTimelapsing);

        // Same 140 dp height and -70 dp overlap as in setupPortraitLayout.
        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(140.0F));
        llLp.setMargins(0, DensityUtil.dp2px(-70.0F), 0, 0);
        llButtonsWrap.setLayoutParams(llLp);

        flowRelative = findView(R.id.flowRelative);
        flowProgress = findView(R.id.flowProgress);
        flowText = findView(R.id.flowText);
        flowMonitor = findView(R.id.flowMonitor);
        simExpired = findView(R.id.sim_expired);

        // Kept last so that every view field bound above exists before orientation handling runs.
        setOrientation();
    }

    /**
     * Closes the floating camera window when the screen turns off.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The last received action is kept in the field, so it reflects only the most recent
            // broadcast.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Nothing happens unless the floating window is showing.
                if (FloatingCameraWindow.isShowing()) {
                    // Listening stops before the window is dismissed.
                    stopListening();
                    FloatingCameraWindow.dismiss(getApplicationContext());
                }
            }
        }
    }
}

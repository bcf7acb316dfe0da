/*
 * Plays an alert's video clip and shows its snapshot images in one horizontal pager, with playback
 * controls that sit in a panel under the pager in portrait and float over the video in landscape.
 * Subclasses set videoPath, the image and dot lists and the device uid in initInfo(). onCreate
 * calls it after binding views and before attaching the pager adapter, so the page count sees that
 * data. A self-reposting runnable on mHandler polls the player to move the seek bar; pause, page
 * changes, completion and seek drags stop or restart it. When the device is known, a camera
 * connection reads its SD status, which the completion step later uses to pick the full-video or
 * buy button.
 */
package com.dorvania.yicamera.activity.message;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.album.VideoClipActivity;
import com.dorvania.yicamera.activity.service.OneKeyAlarmActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.bean.gson.AdsInfo;
import com.dorvania.yicamera.bean.gson.SplashConfig;
import com.dorvania.yicamera.db.AdsManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.region.AdAlertDeviceCache;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.MediaUtils;
import com.dorvania.yicamera.util.ScreenBrightnessUtil;
import com.dorvania.yicamera.view.SlideLockView;
import com.dorvania.yicamera.view.TouchImageView;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.google.gson.Gson;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * T is the alert record type held in info. Subclasses supply the record, its timestamp, the device
 * uid and the save, share and delete behaviour through the abstract methods.
 */
public abstract class BaseAlertVideoPlayActivity<T>
        extends SimpleBarRootActivity
        implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener, ViewPager.OnPageChangeListener, UnifiedBannerADListener {
    protected static final String TAG = "BaseAlertVideoPlayActivity";

    /**
     * Message code the save callback sends to mHandler, so the success toast is shown through the
     * handler's looper instead of from the callback's thread.
     */
    private static final int VIDEO_SAVE_SUCCESS = 1000;

    /**
     * Lives inside antsVideoLayout, which is inflated on its own and added to the pager as page 0
     * only when videoPath is set.
     */
    private IjkVideoView mAlertVideoView;
    /**
     * Image entries filled by the subclass. When the list is non-empty, its size adds that many
     * pages after the video page and turns on dot highlighting in onPageSelected.
     */
    protected List<Pair<String, String>> mAlertImagePasswordPairList;
    /**
     * Image page views in the same order as the pair list. The adapter indexes them by page
     * position minus one when a video page comes first, and by the page position itself otherwise.
     */
    protected List<TouchImageView> mAlertImageViews;
    /**
     * One dot per page. onPageSelected highlights the dot whose index equals the selected page and
     * resets the rest.
     */
    protected List<ImageView> mNaviDotImageViews;
    private ViewPager mAlertVideoImagesViewPager;

    private TextView videoTotalTime;
    private TextView videoPlayTime;

    private SeekBar alertSeekBar;
    /**
     * Furthest playback position in milliseconds seen so far. Polling only moves it forward, so a
     * player that briefly reports an earlier position does not make the bar jump back. Only a
     * seek, a replay reset or completion sets it directly.
     */
    private int mVideoCurrentTime;
    /**
     * Clip duration in milliseconds. The runnable reads it lazily, because the player reports no
     * positive duration until it is prepared.
     */
    private int mVideoTotalLength;

    private ImageView alertPlay;
    private ImageView alertFullScreen;
    private View vMarginTop;

    private View videoRelative;
    private View alertControlLayout;
    private ViewGroup videoControlLayout;
    private View antsVideoLayout;
    private View videoProgressRelative;
    private View llAlertVideoComplete;
    private RelativeLayout rlAd;
    protected RelativeLayout tvAlertBuy;

    protected TextView tvSubtitle;
    protected ImageView alertVoice;

    /**
     * True while the landscape overlay is on screen. Landscape setup sets it, portrait setup
     * clears it, and each tap on the video flips it.
     */
    private boolean isShowProgress;
    /**
     * Suppresses both the full-video and buy buttons. onCreate reads it before initInfo runs, and
     * isShowBuyorFullVideo reads it again after completion.
     */
    protected boolean isTimelapsedAlertVideoPlay;

    protected LinearLayout llNavigationDots;

    protected TextView e911RegisterTip;

    private ViewGroup bannerContainer;
    private UnifiedBannerView bv;
    private boolean clickTip;
    protected RelativeLayout tvFullVideo;
    /**
     * Tracks the current layout so the full-screen button knows which orientation to request; the
     * layout methods set it, not the button.
     */
    private boolean isFullScreen;
    protected String videoPath;
    protected T info;
    /**
     * Starts true, matching the mute applied on the first prepare. The play and page-change paths
     * read it to decide whether to unmute again.
     */
    private boolean isVoiceOff = true;
    protected SlideLockView slideLockView;
    protected View rl_e911;

    protected TextView e911Tip;
    protected TextView e911AlertSuccessTip;
    protected ImageView alertEdit;

    /**
     * Set in onCreate and cleared on the first prepare, so only the initial prepare forces mute;
     * later prepares keep the user's sound choice.
     */
    private boolean isOnCreate = false;
    protected ImageView alertDelete;
    protected ImageView alertShare;
    /**
     * Created as a field on the activity's thread. It handles the save-success message and also
     * schedules the progress runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == VIDEO_SAVE_SUCCESS) {
               getHelper().showMessage(R.string.save_success);
            }
        }
    };

    protected ImageView alertSos;

    // Updates total length and seek bar progress every 100 ms while playing
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Before prepare the duration is zero or negative, so each tick retries until it is
            // positive. The bar is then sized in whole seconds: 15400 ms gives max 15 and a total
            // label of 00:15.
            if (mVideoTotalLength <= 0) {
                mVideoTotalLength = mAlertVideoView.getDuration();
                alertSeekBar.setMax(mVideoTotalLength / 1000);
                videoTotalTime.setText(length2time(mVideoTotalLength / 1000));
            }

            if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
            }
            int cT = mVideoCurrentTime / 1000;
            // Queues the next tick 100 ms out. The loop lasts until removeCallbacks runs on pause,
            // completion, seek drag, page change or destroy.
            mHandler.postDelayed(runnable, 100);
            // Progress is in seconds; the seek bar listener turns each change into the
            // elapsed-time label.
            alertSeekBar.setProgress(cT);
        }
    };
    protected DeviceInfo mDevice;
    private int lightValue = -1;
    private AntsCamera mAntsCamera;

    /**
     * Formats a count of seconds as mm:ss, for example 125 as 02:05. Minutes are taken modulo 60,
     * so only the part below one hour appears in the text.
     */
    private String length2time(long time) {
        long tTime = time;
        long second = tTime % 60;
        tTime = tTime / 60;
        long minute = tTime % 60;
        tTime = tTime / 60;
        long hour = tTime % 24;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * On the first prepare, mutes before starting; every prepare then starts playback straight
     * away.
     */
    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (isOnCreate) {
                isOnCreate = false;
                closeSpeaker();
            }
            mAlertVideoView.start();
        }
    }

    private final class ErrorListener implements IMediaPlayer.OnErrorListener {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            // Defaults to the generic invalid-video message. A path that is set but names a
            // missing file switches to the deleted-video message and drops the gallery record
            // stored under that path.
            int errorStrId = R.string.video_is_invalid;
            if (!TextUtils.isEmpty(videoPath) && !(new File(videoPath).exists())) {
                errorStrId = R.string.cloud_video_download_video_deleted;
                GalleryDbManager.getInstance().getVideoInfoDao();
                GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_path", videoPath);
            }
            // Only the positive button finishes the activity; the negative handler is empty.
            getHelper().showAlertDialog(errorStrId, new DialogButtonListener() {
                @Override
                public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                }

                @Override
                public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                    finish();
                }
            });
            // Returning true tells the player the error has been handled here.
            return true;
        }
    }

    /**
     * Runs once the clip reaches its end. It stops polling, pins the bar to the end, shows the
     * completion panel, posts a task request to the cloud API and decides which follow-up button
     * to show.
     */
    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // deleteVideo's cancel path reads this so a finished clip is not restarted when the
            // user declines deletion.
            isPlayComplete = true;
            alertPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
            if (mVideoTotalLength > 0) {
                // Making current equal total is what lets the play button spot a finished clip and
                // reset the counter for a replay.
                mVideoCurrentTime = mVideoTotalLength;
                alertSeekBar.setProgress(mVideoTotalLength / 1000);
            }
            if (!isTimelapsedAlertVideoPlay) {
                llAlertVideoComplete.setVisibility(View.VISIBLE);
            }
            llAlertVideoComplete.setVisibility(View.VISIBLE);
            requestTaskReceive();
            isShowBuyorFullVideo();
            AntsLog.d(TAG, "video play completion mVideoTotalLength : " + mVideoTotalLength);
        }

    }

    /**
     * Once a banner arrives, a task five seconds later removes it from its container, destroys it
     * and hides the container.
     */
    @Override
    public void onADReceive() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bv != null) {
                    bannerContainer.removeView(bv);
                    bv.destroy();
                }
                bannerContainer.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClosed() {
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    private boolean isPlayComplete;

    /**
     * Called once from onCreate after all views are bound and before the pager adapter is set. The
     * adapter, the voice button and onPageSelected read videoPath and the image lists right after
     * it returns.
     */
    protected abstract void initInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        needTransparent = false;
        MediaUtils.setScreenOrientation(this, 1);
        setContentView(R.layout.activity_alert_video_player);
        setNavigationIcon(R.drawable.icon_back_white);
        setTitleTextColor(getResources().getColor(R.color.white));
        setTitle(getResources().getString(R.string.tab_message));
        setBaseLineTitleBarColor(getResources().getColor(R.color.activity_title_bar_text_color));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both layouts are inflated without a parent. antsVideoLayout becomes pager page 0, and
        // the two layout setup methods move videoProgressRelative between the portrait controls
        // and the video overlay.
        antsVideoLayout = getLayoutInflater().inflate(R.layout.alert_ants_video, null);
        videoProgressRelative = getLayoutInflater().inflate(R.layout.video_progress, null);
        tvSubtitle = findView(R.id.tvSubtitle);
        mAlertVideoImagesViewPager = findViewById(R.id.vpAlertVideoImages);
        alertVoice = findView(R.id.alertVoice);
        alertSos = findView(R.id.alertSos);
        alertShare = findView(R.id.alertShare);
        ImageView alertSave = findView(R.id.alertSave);
        alertDelete = findView(R.id.alertDelete);
        videoRelative = findView(R.id.videoRelative);
        alertControlLayout = findView(R.id.alertControllLayout);
        videoControlLayout = (ViewGroup) findView(R.id.videoControllLayout);
        tvFullVideo = antsVideoLayout.findViewById(R.id.tvAlertFullVideo);
        alertPlay = videoProgressRelative.findViewById(R.id.albumPlay);
        alertFullScreen = videoProgressRelative.findViewById(R.id.albumFullScreen);
        ImageView alertAdClose = findViewById(R.id.ivAdClose);
        Button btUnderstandProduct = findViewById(R.id.btUnderstandProduct);
        videoPlayTime = videoProgressRelative.findViewById(R.id.videoPlayTime);
        videoTotalTime = videoProgressRelative.findViewById(R.id.videoTotalTime);
        alertSeekBar = videoProgressRelative.findViewById(R.id.videoSeekBar);
        vMarginTop = findView(R.id.vMarginTop);
        alertEdit = findView(R.id.alertEdit);
        llNavigationDots = findView(R.id.llNavigationDots);
        llAlertVideoComplete = antsVideoLayout.findViewById(R.id.rlAlertVideoComplete);
        tvAlertBuy = antsVideoLayout.findViewById(R.id.tvAlertBuy);
        tvAlertBuy.setOnClickListener(this);
        // Read before initInfo, so it only hides these buttons if the flag is already set when
        // onCreate reaches this line.
        if (isTimelapsedAlertVideoPlay) {
            tvFullVideo.setVisibility(View.GONE);
            tvAlertBuy.setVisibility(View.GONE);
        }

        rlAd = findViewById(R.id.rlAd);
        mAlertVideoView = antsVideoLayout.findViewById(R.id.antsVideoView);
        // The inflated video view gets a fixed id so onClick can match taps on it under
        // R.id.videoView and toggle the overlay.
        mAlertVideoView.setId(R.id.videoView);
        mAlertVideoView.setOnClickListener(this);
        mAlertVideoView.setOnCompletionListener(new CompletionListener());
        mAlertVideoView.setOnErrorListener(new ErrorListener());
        mAlertVideoView.setOnPreparedListener(new PreparedListener());
        rlAd.setOnClickListener(this);
        btUnderstandProduct.setOnClickListener(this);
        tvFullVideo.setOnClickListener(this);
        alertAdClose.setOnClickListener(this);
        alertPlay.setOnClickListener(this);
        alertFullScreen.setOnClickListener(this);
        alertVoice.setOnClickListener(this);
        alertEdit.setOnClickListener(this);
        alertSos.setOnClickListener(this);
        alertSave.setOnClickListener(this);
        alertShare.setOnClickListener(this);
        alertDelete.setOnClickListener(this);
        alertSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler());

        slideLockView = (SlideLockView) findView(R.id.slideLock);
        e911Tip = (TextView) findView(R.id.tvE911Tip);
        e911RegisterTip = (TextView) findView(R.id.tvE911RegisterTip);
        e911AlertSuccessTip = (TextView) findView(R.id.tvE911SuccessTip);

        initInfo();

        // The adapter reads videoPath and the image lists on every call, so they must already be
        // filled here.
        mAlertVideoImagesViewPager.setAdapter(new AlertImagePagerAdapter());
        mAlertVideoImagesViewPager.setCurrentItem(0);
        mAlertVideoImagesViewPager.addOnPageChangeListener(this);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still kept alive.
        mAlertVideoImagesViewPager.setOffscreenPageLimit(0);

        AntsLog.d(TAG, "videoPath:" + videoPath);
        // Without a video there is nothing to play or hear, so the player gets no path and the
        // voice button is hidden.
        if (!TextUtils.isEmpty(videoPath)) {
            mAlertVideoView.setVideoPath(videoPath);
            mAlertVideoView.requestFocus();
        } else {
            alertVoice.setVisibility(View.GONE);
        }
        // Polling starts before prepare. Until then the duration check keeps retrying each tick.
        mHandler.post(runnable);

        // A missing device skips the camera connection and the statistics event. It also makes
        // isShowBuyorFullVideo hide both follow-up buttons.
        mDevice = DevicesManager.getInstance().getDeviceByDid(getUid());
        if (mDevice != null) {
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onError(int i) {
                    AntsLog.d(TAG, "get device info return error:" + i);
                }

                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp smsgAVIoctrlDeviceInfoResp) {
                    AntsLog.d(TAG, "get device info return success.");
                    // The device-info reply arrives later through this callback; only a successful
                    // reply updates the device's SD status.
                    handleDeviceInfo(smsgAVIoctrlDeviceInfoResp);
                }
            });
            StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.WATCH_ALERT_VIDEO);
        }
        e911Tip.setText(R.string.smart_service_connect_noonlight);
        e911Tip.setBackgroundResource(R.drawable.bg_round_corners_stroke);
        e911Tip.setGravity(Gravity.CENTER);
        e911Tip.setPadding(DensityUtil.dip2px(20), 0, DensityUtil.dip2px(50), 0);
        if (mDevice != null && mDevice.isSupportHighLight()) {
            ScreenBrightnessUtil.setBrightness(this);
        }
    }

    /**
     * Stores the card status that isShowBuyorFullVideo reads on completion. The button choice
     * therefore uses whatever status has arrived by the time playback ends.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
        mDevice.sdStatus = deviceInfoResp.tfstat;
        if (RegionConfig.isChinaCountry()) {
            checkAdShow();
        }
    }

    /**
     * Looks up the framework dimen for the navigation bar in the given orientation and returns 0
     * when the platform has no such resource.
     */
    private int getNavigationBarHeight(int orientation) {
        int resId = getResources().getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        int height = 0;
        if (resId > 0) {
            height = getResources().getDimensionPixelSize(resId);
        }
        return height;
    }

    /**
     * Passed to startLive by the full-video button.
     */
    protected abstract long getInfoTimestamp();

    /**
     * Used to find this alert's device for the camera connection, statistics and ad disabling.
     */
    protected abstract String getUid();

    // Shifts the alert timestamp back by the model-specific pre-record offset
    protected long getDeviceSeekTime(DeviceInfo device, long infoTimestamp) {
        // A missing device or a non-positive timestamp gives 0. For 50000, an H21 gives 47000 and
        // an H18 gives 44000; other models get the timestamp unchanged.
        if (device == null || infoTimestamp <= 0) {
            return 0;
        }

        long deviceSeekSeconds = infoTimestamp;
        if (device.isDeviceH21()) {
            deviceSeekSeconds = infoTimestamp - 3000L;
        } else if (device.isDeviceH18()) {
            deviceSeekSeconds = infoTimestamp - 6000L;
        }
        return deviceSeekSeconds;
    }

    private void checkAdShow() {
    }

    /**
     * Hides the banner first, then shows it only if the stored config JSON parses and its ad flag
     * is on. Unparsable JSON leaves config null, so the banner stays hidden.
     */
    private void loadBannerAD() {
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        bannerContainer.setVisibility(View.GONE);
        String splashAdInfo = PreferenceHelper.getInstance().getString("SPLASH_AD_INFO");
        if (!TextUtils.isEmpty(splashAdInfo)) {
            SplashConfig config = null;
            try {
                config = new Gson().fromJson(splashAdInfo, SplashConfig.class);
            } catch (Exception e) {
                // malformed config: no banner
            }
            if (config != null && config.adIsShow != null && config.adIsShow.tencent) {
                if (bv != null) {
                    bannerContainer.removeView(bv);
                    bv.destroy();
                }
                // Banner height keeps a 6.4:1 ratio to screen width; a 1080 px wide screen gives
                // round(168.75) = 169 px.
                bannerContainer.addView(bv, new FrameLayout.LayoutParams(DensityUtil.screenWidth, Math.round(DensityUtil.screenWidth / 6.4F)));
                bv.loadAD();
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In landscape, back first returns to portrait; only a back press in portrait leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAd:
                StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.ALERT_AD_BAR);
                break;
            case R.id.btUnderstandProduct:
                AdsInfo info = AdsManager.getInstance().getCardAd();
                // Opens the card ad only when one exists, has a non-empty URL and reports itself
                // valid.
                if (info != null && !TextUtils.isEmpty(info.adsUrl) && info.isValid()) {
                    AdsManager.startActivity(this, info.adsUrl);
                }
                break;
            case R.id.tvAlertFullVideo:
                StatisticHelper.reportEvent(this, "cloudChannel_alerts_fullVideo", (HashMap<String, String>) null);
                // startLive is a hook that does nothing here unless a subclass overrides it.
                startLive(getInfoTimestamp());
                break;
            case R.id.ivAdClose:
                // Records in the ad cache that this device should not show the ad. INVISIBLE hides
                // the bar but keeps its space in the layout.
                AdAlertDeviceCache.getInstance().disableDevice(DevicesManager.getInstance().getDeviceByDid(getUid()));
                rlAd.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvAlertBuy:
                CloudManager.getInstance().openCloudPurchase("B3", null);
                StatisticHelper.reportEvent(this, "Message_cloud_Click", new HashMap<String, String>());
                break;
            case R.id.albumPlay: {
                // Toggles play and pause. Pausing keeps the furthest position and stops polling;
                // playing clears the completion state and restarts polling.
                if (mAlertVideoView.isPlaying()) {
                    mAlertVideoView.pause();
                    // 视频停止的时候，显示当前位置
                    if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                        mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
                    }
                    mHandler.removeCallbacks(runnable);
                    alertPlay.setImageResource(R.drawable.video_play);
                } else {
                    isPlayComplete = false;
                    llAlertVideoComplete.setVisibility(View.INVISIBLE);
                    // After completion current equals total. Resetting to 0 lets the forward-only
                    // update in the runnable follow the restarted position; otherwise the bar
                    // would stay at the end.
                    if (mVideoCurrentTime == mVideoTotalLength) {
                        mVideoCurrentTime = 0;
                    }
                    //显示时间计时
                    mAlertVideoView.start();
                    mHandler.post(runnable);
                    alertPlay.setImageResource(R.drawable.video_pause);
                    // Restores sound, including the audio focus request, when the user had it on
                    // before pausing.
                    if (!isVoiceOff) {
                        openSpeaker();
                    }
                }
                break;
            }
            case R.id.albumFullScreen: {
                // Only requests the orientation. The layout itself changes in
                // onConfigurationChanged, which sets isFullScreen.
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            }
            case R.id.videoView: {
                // In landscape, a tap on the video slides the control overlay out or back in.
                showSeekProgressAnimation();
                break;
            }
            case R.id.alertVoice: {
                if (isVoiceOff) {
                    openSpeaker();
                } else {
                    closeSpeaker();
                }
                break;
            }
            case R.id.alertEdit:
                // Only clips whose reported duration is at least 3000 open the clip editor. The
                // screen's own intent is reused with the class swapped, so the editor also
                // receives every extra this screen was started with.
                if (MediaUtils.getVideoDuration(videoPath) >= 3000) {
                    Intent intent = getIntent();
                    VideoInfo info1 = new VideoInfo();
                    info1.filePath = videoPath;
                    intent.putExtra("videoInfo", info1);
                    intent.setClass(this, VideoClipActivity.class);
                    startActivity(intent);
                } else {
                    getHelper().showMessage(R.string.video_clip_too_short);
                }
                break;
            case R.id.alertSos:
                toActivity(OneKeyAlarmActivity.class);
                break;
            case R.id.alertSave:
                // Save and share pass the current page, so the subclass can tell the video page
                // from an image page.
                saveAlertInfo(mAlertVideoImagesViewPager.getCurrentItem());
                break;
            case R.id.alertShare:
                // On the China server the share dialog gets the video path directly; elsewhere the
                // subclass decides from the page position.
                if (RegionConfig.isChinaServer()) {
                    AlbumShareDialogFragment.Companion.newInstance(true, videoPath).show(this);
                } else {
                    shareAlertInfo(mAlertVideoImagesViewPager.getCurrentItem());
                }
                break;
            case R.id.alertDelete:
                deleteVideo();
                break;
        }
    }

    /**
     * Copies the current video into the user media directory under a name built from the given
     * time. Saving the same alert twice maps to the same file and reports it as already saved.
     * After a copy, the file is scanned into the media store, registered with the gallery, and the
     * success toast comes through mHandler.
     */
    protected void saveAlertVideo(long time) {
        String saveDir = FileUtils2.getUserMediaDir() + "/";
        File file = new File(saveDir);
        // The directory is created on first use so the copy has somewhere to write.
        if (!file.exists()) {
            file.mkdirs();
        }
        String newPath = saveDir + AppDateUtil.formatCompactTimestamp(time) + ".mp4";
        if (AlbumUtil.getInstance().isVideoSaved(newPath, true)) {
            getHelper().showMessage(R.string.video_is_saved);
            return;
        }
        if (FileUtils2.copyFile(videoPath, newPath)) {
            AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), newPath);
            AlbumUtil.getInstance().notifyVideoSuccess(newPath, true, new AlbumUtil.SuccessCallback() {
                @Override
                public void onSuccess(String path) {
                    mHandler.sendEmptyMessage(VIDEO_SAVE_SUCCESS);
                }
            });
            AntsLog.d(TAG, "saveAlertVideo newPath=" + newPath);
            AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), newPath);
        } else {
            getHelper().showMessage(R.string.save_failed);
        }
        AntsLog.d(TAG, "newPath : " + newPath);
    }

    /**
     * Checks in order. No device or a timelapse hides both buttons. A device that isn't the
     * user's, with card status 5 and no cloud video, also hides both. An active bound cloud shows
     * full video. Otherwise full video shows when the card status isn't 5, or when there is no
     * bound cloud and any cloud service info exists; the buy button shows in the remaining case.
     */
    public void isShowBuyorFullVideo() {
        if (mDevice != null) {
            DeviceCloudInfo cloud = CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID);

            if (isTimelapsedAlertVideoPlay) {
                tvFullVideo.setVisibility(View.GONE);
                tvAlertBuy.setVisibility(View.GONE);
                return;
            }
            if (!mDevice.isMyDevice() && mDevice.sdStatus == 5) {
                if (cloud == null || !cloud.hasVideo()) {
                    tvFullVideo.setVisibility(View.GONE);
                    tvAlertBuy.setVisibility(View.GONE);
                    return;
                }
            }
            if (cloud != null && cloud.isInService() && cloud.hasBind()) {
                tvFullVideo.setVisibility(View.VISIBLE);
                tvAlertBuy.setVisibility(View.GONE);
                return;
            }
            if (mDevice.sdStatus != 5 || ((cloud == null || !cloud.hasBind()) && CloudManager.getInstance().getCloudServiceInfo() != null)) {
                tvFullVideo.setVisibility(View.VISIBLE);
                tvAlertBuy.setVisibility(View.GONE);
            } else {
                tvFullVideo.setVisibility(View.GONE);
                tvAlertBuy.setVisibility(View.VISIBLE);
            }

        } else {
            tvFullVideo.setVisibility(View.GONE);
            tvAlertBuy.setVisibility(View.GONE);
        }

    }

    /**
     * Hook for the full-video button, given the alert timestamp; the base version does nothing.
     */
    protected void startLive(long timestamp) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // While the keyguard restricts input, the layout is not reapplied here; onResume reapplies
        // it from the current configuration when the activity comes back.
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
        if (flag) {
            return;
        }
        configLayout(newConfig, isNaviBarHide());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration configuration = getResources().getConfiguration();
        // Reapplies the layout on every resume, so a rotation that happened while away still takes
        // effect.
        configLayout(configuration, isNaviBarHide());
    }

    /**
     * Chooses the layout from the orientation alone; the nav-bar flag only matters for landscape
     * width.
     */
    private void configLayout(Configuration newConfig, boolean naviBarHide) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //landscape
            setupViewInLandscapeLayout(naviBarHide);
        } else {  //portrait
            setupViewInPortraitLayout();
        }

    }

    /**
     * Reads the decor view's current flags to tell whether the navigation bar is hidden.
     */
    private boolean isNaviBarHide() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        return ((uiOptions & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    /**
     * Re-lays out on every system bar change, so the landscape video widens when the navigation
     * bar hides and narrows when it returns.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            configLayout(getResources().getConfiguration(), false);
        } else {
            configLayout(getResources().getConfiguration(), true);
        }
    }

    protected void setupViewInLandscapeLayout(boolean naviBarHide) {
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.black);
        isFullScreen = true;
        isShowProgress = true;
        hideTitleBar(true);
        alertFullScreen.setImageResource(R.drawable.album_video_fullscreen2);
        alertControlLayout.setVisibility(View.GONE);
        // Fits a 16:9 box to the long side, capped by the short side. With 1080x1920 and a hidden
        // 126 px bar, width 2046 gives height 1150, which exceeds 1080, so height becomes 1080,
        // width 1920 and topMargin 0.
        int width = DensityUtil.screenHeight;
        if (naviBarHide) {
            width = width + getNavigationBarHeight(Configuration.ORIENTATION_LANDSCAPE);
        }
        int height = width * 9 / 16;
        if (height > DensityUtil.screenWidth) {
            height = DensityUtil.screenWidth;
            width = height * 16 / 9;
        }
        int topMargin = (DensityUtil.screenWidth - height) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = topMargin;
        videoRelative.setLayoutParams(layoutParams);

        // The overlay can sit under either parent, so it is removed from both before being
        // re-added; removing from a non-parent does nothing. Adding a view that still has a parent
        // would throw.
        videoControlLayout.removeView(videoProgressRelative);
        ((ViewGroup) videoRelative).removeView(videoProgressRelative);
        videoProgressRelative.setBackgroundResource(R.color.black30);

        llNavigationDots.setVisibility(View.INVISIBLE);
        // Pins the controls to the bottom edge of the video so the slide animation can push them
        // below it.
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) videoRelative).addView(videoProgressRelative, bottomParams);
    }

    protected void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setBackground(R.color.videoview_bg);
        isFullScreen = false;
        isShowProgress = false;
        hideTitleBar(false);
        alertControlLayout.setVisibility(View.VISIBLE);
        alertFullScreen.setImageResource(R.drawable.album_video_fullscreen);
        // Portrait video height is 9/16 of the screen width, for example 607 px on a 1080 px
        // screen.
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth * 9 / 16);
        videoRelative.setLayoutParams(linearLayoutparams);

        videoControlLayout.removeView(videoProgressRelative);
        ((ViewGroup) videoRelative).removeView(videoProgressRelative);
        // Clears any offset left by the landscape hide animation, so the controls are not drawn
        // shifted in portrait.
        videoProgressRelative.setTranslationY(0);
        videoProgressRelative.setBackgroundResource(R.color.transparent);

        llNavigationDots.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Inserted at index 1 so the controls sit in a fixed slot among the control layout's
        // children.
        videoControlLayout.addView(videoProgressRelative, 1, parmas);

        // Without a video there is nothing to seek, so the portrait controls stay hidden.
        if (TextUtils.isEmpty(videoPath)) {
            videoProgressRelative.setVisibility(View.GONE);
        }
    }

    /**
     * Works only in landscape. Hiding slides the overlay down by its own height over 500 ms;
     * showing slides it back to 0 over 300 ms. The flag flips after each call.
     */
    private void showSeekProgressAnimation() {
        if (!isFullScreen) {
            return;
        }
        if (isShowProgress) {
            videoProgressRelative.animate()
                    .setStartDelay(0)
                    .translationY(videoProgressRelative.getHeight())
                    .setInterpolator(new DecelerateInterpolator(3))
                    .setDuration(500)
                    .start();
        } else {
            videoProgressRelative.animate()
                    .setStartDelay(0)
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(3))
                    .setDuration(300)
                    .start();
        }
        isShowProgress = !isShowProgress;
    }

    /**
     * Requests audio focus before unmuting so the clip's sound can be heard; the state flag and
     * icon follow.
     */
    private void openSpeaker() {
        getHelper().requestAudioFocus(this, true);
        mAlertVideoView.setMute(false);
        alertVoice.setImageResource(R.drawable.alert_switch_voice_on_pre2);
        isVoiceOff = false;
    }

    /**
     * Mutes the player and records the state so later play and page changes keep it muted.
     */
    private void closeSpeaker() {
        mAlertVideoView.setMute(true);
        alertVoice.setImageResource(R.drawable.alert_switch_voice_on_nor2);
        isVoiceOff = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the furthest position and stops polling, so onRestart can return to the same
        // frame.
        if (mAlertVideoView.isPlaying()) {
            mAlertVideoView.pause();
            // 视频停止的时候，显示当前位置
            if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
            }
            alertPlay.setImageResource(R.drawable.video_play);
            mHandler.removeCallbacks(runnable);
        }
        AntsLog.d(TAG, "onPause mVideoCurrentTime = " + mVideoCurrentTime);
    }

    /**
     * After returning to the screen, a delayed task seeks to the saved position and starts the
     * player. A second delayed task pauses it again, so the frame at that position is drawn while
     * playback stays paused.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        doInUI(new Runnable() {
            @Override
            public void run() {
                mAlertVideoView.seekTo(mVideoCurrentTime);
                mAlertVideoView.start();
                doInUI(new Runnable() {
                    @Override
                    public void run() {
                        mAlertVideoView.pause();
                    }
                }, 100);
            }
        }, 100);
        AntsLog.d(TAG, "onRestart mVideoCurrentTime = " + mVideoCurrentTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops before the player is released, so no queued tick reads a released player.
        mHandler.removeCallbacks(runnable);
        mAlertVideoView.release();
    }

    /**
     * Seek bar progress is in whole seconds; these callbacks convert it to milliseconds for the
     * player.
     */
    private final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            videoPlayTime.setText(length2time(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops polling while the thumb is dragged, so ticks don't overwrite the position the
            // user is choosing.
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress 12 seeks to 12000 ms. A progress of 0 is sent as 1 instead.
            mVideoCurrentTime = seekBar.getProgress() * 1000;
            if (seekBar.getProgress() == 0) {
                mVideoCurrentTime = 1;
            }
            mAlertVideoView.seekTo(mVideoCurrentTime);
            // Polling resumes only if the player is still playing; a paused clip stays paused at
            // the new spot.
            if (mAlertVideoView.isPlaying()) {
                mAlertVideoView.start();
                mHandler.post(runnable);
            }
        }
    }


    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        view.getId();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        AntsLog.d(TAG, "onPageSelected is called, position=" + position);
        // Dots are only updated when there are image entries; with a lone video no dots exist.
        if (mAlertImagePasswordPairList != null && mAlertImagePasswordPairList.size() > 0) {
            for (int i = 0; i < mNaviDotImageViews.size(); ++i) {
                if (i == position) {
                    mNaviDotImageViews.get(i).setImageResource(R.drawable.alert_navigation_dot_highlight);
                } else {
                    mNaviDotImageViews.get(i).setImageResource(R.drawable.alert_navigation_dot_normal);
                }
            }
        }
        if (mAlertVideoView != null && videoProgressRelative != null) {
            // Page 0 is the video only when videoPath is set. Selecting it restarts playback,
            // polling and the voice button, and restores sound if it was on.
            if (position == 0 && !TextUtils.isEmpty(videoPath)) {
                vMarginTop.setVisibility(View.GONE);
                videoProgressRelative.setVisibility(View.VISIBLE);
                llAlertVideoComplete.setVisibility(View.INVISIBLE);
                mAlertVideoView.start();
                mHandler.post(runnable);
                alertPlay.setImageResource(R.drawable.video_pause);
                speakerEnabled(true);
                if (!isVoiceOff) {
                    openSpeaker();
                }
            } else {
                // Any image page disables the voice button, hides the controls and pauses the
                // video, saving the furthest position for later.
                speakerEnabled(false);
                vMarginTop.setVisibility(View.VISIBLE);
                videoProgressRelative.setVisibility(View.GONE);
                mAlertVideoView.pause();
                // 视频停止的时候，显示当前位置
                if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                    mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
                }
                alertPlay.setImageResource(R.drawable.video_play);
                mHandler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Video page first when a path exists, then one page per image view. Pages are views that are
     * reused and never rebuilt.
     */
    private final class AlertImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A video plus 3 images gives 4 pages; 3 images alone give 3.
            int count = 0;
            if (!TextUtils.isEmpty(videoPath)) {
                count += 1;
            }
            if (mAlertImagePasswordPairList != null && mAlertImagePasswordPairList.size() > 0) {
                count += mAlertImagePasswordPairList.size();
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup views, int position, Object o) {
            views.removeView((View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup views, final int position) {
            AntsLog.d(TAG, "position=" + position);
            if (!TextUtils.isEmpty(videoPath)) {
                if (position == 0) {
                    // A reused view may still be attached from earlier, so it is only added when
                    // it has no parent; adding it again would throw.
                    if (antsVideoLayout.getParent() == null) {
                        views.addView(antsVideoLayout);
                    }
                    return antsVideoLayout;
                } else {
                    if (mAlertImageViews.get(position - 1).getParent() == null) {
                        views.addView(mAlertImageViews.get(position - 1));
                    }
                    return mAlertImageViews.get(position - 1);
                }
            } else {
                if (mAlertImageViews.get(position).getParent() == null) {
                    views.addView(mAlertImageViews.get(position));
                }
                return mAlertImageViews.get(position);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be re-created whenever the data set changes.
            return POSITION_NONE;
        }
    }

    /**
     * Receives the current pager position, so the subclass can save either the video or the image
     * on that page.
     */
    protected abstract void saveAlertInfo(int pagerPosition);

    /**
     * Shares the file through a content URI from FileUriUtils. Any failure, such as no app
     * handling the share, is caught and printed, so the screen keeps running.
     */
    protected void shareAlertVideo(String videoPath) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Uri videoUri = FileUriUtils.getShareUri(this, new File(videoPath));
            intent.putExtra(Intent.EXTRA_STREAM, videoUri);
            intent.setType("video/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void shareAlertInfo(int pagerPosition);

    protected abstract void deleteVideo();

    protected abstract void deleteInfo();

    /**
     * Pauses playback and shows the helper's confirm dialog for the given id. Cancelling resumes
     * playback unless the clip had finished; confirming hands off to the subclass's deleteInfo.
     */
    protected void deleteVideo(int first) {
        if (mAlertVideoView.isPlaying()) {
            mAlertVideoView.pause();
        }
        getHelper().showConfirmDialog(first, new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment simpleDialogFragment) {
                if (!mAlertVideoView.isPlaying() && !isPlayComplete ) {
                    mAlertVideoView.start();
                }
            }

            @Override
            public void onPositiveClick(SimpleDialogFragment simpleDialogFragment) {
                deleteInfo();
            }
        });
    }


    /**
     * Builds a cloud client from the current user's token and secret after each playback
     * completion. The reply is only logged and changes nothing on screen.
     */
    private void requestTaskReceive() {
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient2.receiveTask("70", new JsonResponseHandler() {
            @Override
            public void onResult(int code, String data) {
                AntsLog.e("===", "requestTaskReceive：" + data + "+++" + code);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                AntsLog.e("===", "requestTaskReceive：" + response.toString());
                try {
                    String code = response.getString("code");
                    TextUtils.equals(code, "20000");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Enables or disables the voice button; onPageSelected turns it off for image pages and back
     * on for the video page.
     */
    private void speakerEnabled(boolean enabled) {
        alertVoice.setEnabled(enabled);
    }
}

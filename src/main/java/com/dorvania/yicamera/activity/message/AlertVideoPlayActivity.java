/*
 * Plays a camera alert's local video clip and shows the alert's images in one ViewPager, where
 * page 0 is the video and page n shows image n-1. onCreate wires the views, starts the clip muted
 * and, when the device is known, connects to the camera to fetch device info that can reveal an ad
 * bar. Rotation drives the layout: applyOrientation switches between full screen and the portrait
 * layout, moving the shared progress bar between two parents. Save and share act on whichever page
 * is current. The full-video button leads to cloud playback or the live player at a time adjusted
 * for pre-recording.
 */
package com.dorvania.yicamera.activity.message;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.cloud.CloudIntroductionActivity;
import com.dorvania.yicamera.activity.cloud.CloudVideoActivity;
import com.dorvania.yicamera.region.AdAlertListConfig;
import com.dorvania.yicamera.config.AdManager;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.config.FeatureFlags;
import com.dorvania.yicamera.base.PageNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.cloud.CameraCloudApi;
import com.dorvania.yicamera.cloud.CloudAlertApi;
import com.dorvania.yicamera.image.ThumbnailLoader;
import com.dorvania.yicamera.util.DateUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.LocalFileManager;
import com.dorvania.yicamera.view.AntsVideoView;
import com.dorvania.yicamera.view.TouchImageView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch, keyed on view ids, handles the buttons registered in onCreate. The activity
 * also listens for page changes and system UI visibility changes.
 */
public class AlertVideoPlayActivity extends SimpleBarRootActivity implements OnPageChangeListener,
        OnClickListener, OnSystemUiVisibilityChangeListener {
    private final static String TAG = "AlertVideoPlayActivity";

    /**
     * Local file path from the "path" intent extra. It is the playback source and the source for
     * video save and share, and a non-null value counts as one pager page.
     */
    private String videoPath;
    /**
     * Holds one zoomable view per image URL, in the same order as imageUrls, so photoViews[i] is
     * shown at pager position i + 1. It stays null when the alert has no images.
     */
    List<TouchImageView> photoViews;
    /**
     * Pairs from the alert: first is the remote URL and second the main URL, both handed to
     * ThumbnailLoader for non-cloud alerts.
     */
    List<Pair<String, String>> imageUrls;
    private ViewPager viewPager;
    AlertInfo alertInfo;
    private View alertVideoView;
    private View progressLayout;
    AntsVideoView videoView;
    private ImageView voiceButton;
    private ImageView shareButton;
    private ImageView saveButton;
    // true while the video is muted
    private boolean voiceOn = true;
    /**
     * Set only by enterFullScreen and exitFullScreen. Read by toggleControls and by the
     * full-screen button to pick the orientation to request.
     */
    private boolean fullScreen;
    /**
     * Becomes true on entering full screen while the progress bar is still shown. toggleControls
     * slides the bar out when this is true and back in when it is false, then flips it.
     */
    private boolean controlsHidden;
    private ImageView fullVideoButton;
    private ImageView replayButton;
    private LinearLayout completeLayout;
    private ImageView playButton;
    private ImageView fullScreenButton;
    private TextView playTimeText;
    TextView totalTimeText;
    SeekBar seekBar;
    /**
     * Playback position in milliseconds, recorded on every pause and seek.
     */
    int videoCurrentTime;
    int videoTotalLength;
    /**
     * Set by the completion listener; cleared when replay or play starts the clip again.
     */
    boolean playbackCompleted;
    private LinearLayout dotsLayout;
    /**
     * One dot per pager page, so it holds imageUrls.size() + 1 entries; index 0 stands for the
     * video page.
     */
    private List<ImageView> dotViews;

    /**
     * playRunnable is posted whenever playback starts or resumes here, and removed on pause,
     * completion, seek-bar touch and destroy, so at most the posts made here are pending.
     */
    Handler playHandler = new PlayHandler(this);
    Runnable playRunnable = new PlayRunnable(this);

    private View videoContainer;
    private View marginTopView;
    private View controlLayout;
    private ViewGroup videoControlLayout;

    private RelativeLayout adLayout;
    private ImageView adCloseButton;
    private Button understandButton;
    private DeviceInfo deviceInfo;
    private AntsCamera antsCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_video_player);
        addMenuItem(R.id.delete, R.drawable.alert_video_delete);
        setNavigationIcon(R.drawable.ic_back_player);
        setTitleBarBackgroundColor(getResources().getColor(R.color.white));
        setTitleTextColor(getResources().getColor(R.color.activity_title_bar_text_color));
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Both layouts are inflated without a parent. The pager adds alertVideoView as page 0, and
        // progressLayout is first attached when onResume calls applyOrientation.
        alertVideoView = getLayoutInflater().inflate(R.layout.alert_ants_video, null);
        progressLayout = getLayoutInflater().inflate(R.layout.video_progress, null);
        viewPager = (ViewPager) findViewById(R.id.vpAlertVideoImages);
        voiceButton = (ImageView) findView(R.id.alertVoice);
        shareButton = (ImageView) findView(R.id.alertShare);
        saveButton = (ImageView) findView(R.id.alertSave);
        videoContainer = findView(R.id.videoRelative);
        controlLayout = findView(R.id.alertControllLayout);
        videoControlLayout = (ViewGroup) findView(R.id.videoControllLayout);

        replayButton = (ImageView) alertVideoView.findViewById(R.id.ivAlertReplay);
        fullVideoButton = (ImageView) alertVideoView.findViewById(R.id.ivAlertFullVideo);
        playButton = (ImageView) progressLayout.findViewById(R.id.albumPlay);
        fullScreenButton = (ImageView) progressLayout.findViewById(R.id.albumFullScreen);

        adCloseButton = (ImageView) findViewById(R.id.ivAdClose);
        understandButton = (Button) findViewById(R.id.btUnderstandProduct);

        playTimeText = (TextView) progressLayout.findViewById(R.id.videoPlayTime);
        totalTimeText = (TextView) progressLayout.findViewById(R.id.videoTotalTime);
        seekBar = (SeekBar) progressLayout.findViewById(R.id.videoSeekBar);
        marginTopView = findView(R.id.vMarginTop);
        dotsLayout = (LinearLayout) findView(R.id.llNavigationDots);
        completeLayout = (LinearLayout) alertVideoView.findViewById(R.id.llAlertVideoComplete);
        adLayout = (RelativeLayout) findViewById(R.id.rlAd);

        videoView = (AntsVideoView) alertVideoView.findViewById(R.id.antsVideoView);
        // Gives the video view a fixed id so that onClick's R.id.videoView case can toggle the
        // full-screen controls.
        videoView.setId(R.id.videoView);
        videoView.setActivity(this);

        videoView.setOnClickListener(this);

        videoView.setOnCompletionListener(new CompletionListener());
        adLayout.setOnClickListener(this);
        understandButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        fullVideoButton.setOnClickListener(this);
        adCloseButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        videoPath = getIntent().getStringExtra("path");
        // alertInfo is dereferenced right away, so the launching intent must supply the
        // "alertInfo" extra.
        alertInfo = getIntent().getParcelableExtra("alertInfo");
        imageUrls = alertInfo.getImageUrls();
        getIntent().getStringExtra("nickname");
        setTitle(getResources().getString(R.string.tab_message));

        // Alerts that cannot be deleted keep the delete menu icon but disable it.
        if (!alertInfo.canDelete) {
            ((ImageView) getMenuItemView(R.id.delete)).setEnabled(false);
        }

        if (imageUrls != null && imageUrls.size() > 0) {
            photoViews = new ArrayList<>(alertInfo.getImageUrls().size());

            // Each view is added before loadImage(i) runs, because loadImage reads
            // photoViews.get(index).
            for (int i = 0; i < alertInfo.getImageUrls().size(); i++) {
                photoViews.add(new TouchImageView(getApplicationContext()));
                photoViews.get(i).setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                loadImage(i);
            }

            dotsLayout.setVisibility(View.VISIBLE);
            // The extra dot is for the video page. For example, three image URLs give four dots,
            // and dot 0 is highlighted below because page 0 is selected first.
            dotViews = new ArrayList<>(imageUrls.size() + 1);

            for (int i = 0; i < imageUrls.size() + 1; i++) {
                dotViews.add(new ImageView(this));
            }

            for (ImageView view : dotViews) {
                view.setImageResource(R.drawable.alert_navigation_dot_normal);
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = DisplayUtil.dpToPx(5.0F);
                layoutParams.rightMargin = DisplayUtil.dpToPx(5.0F);
                dotsLayout.addView(view, layoutParams);
            }

            dotViews.get(0).setImageResource(R.drawable.alert_navigation_dot_highlight);
        }
        // The video source is set before the adapter is installed, so page 0 already holds a
        // prepared view when the pager first lays out.
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();

        viewPager.setAdapter(new AlertPagerAdapter());
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(this);
        // The support ViewPager raises any limit below 1 to 1, so neighbouring pages are still
        // kept.
        viewPager.setOffscreenPageLimit(0);

        // Playback starts at once but muted, so the clip begins silent until the voice button is
        // pressed.
        videoView.start();
        turnOffVoice();

        playHandler.post(playRunnable);

        // Looks up the cached device by the alert's uid. When none is found the camera is not
        // contacted and the ad bar is never evaluated.
        deviceInfo = CameraCloudApi.getInstance().getDevice(alertInfo.uid);
        if (deviceInfo != null) {
            antsCamera = AntsCameraManage.getAntsCamera(deviceInfo.getCameraInfo());
            antsCamera.connect();
            // The camera's device-info reply is delivered to DeviceInfoCallback, which holds this
            // activity.
            antsCamera.getCommandHelper().getDeviceInfo(new DeviceInfoCallback(this));
        }
        StatisticHelper.logClickEvent(this, StatisticHelper.ClickEvent.WATCH_ALERT_VIDEO);
    }

    /**
     * Copies the TF card status from the camera reply into the cached DeviceInfo before the ad
     * decision reads that object.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
        deviceInfo.tfStatus = deviceInfoResp.tfstat;
        if (FeatureFlags.isAdsEnabled()) {
            updateAdBar();
        }
    }

    /**
     * Shows the ad bar only when the ad switch is on for this device and the configured picture
     * path is non-empty and names an existing regular file. For example, an empty path or a
     * directory hides it. INVISIBLE rather than GONE keeps its space in the layout.
     */
    private void updateAdBar() {
        boolean isAdSwitchOn = AdManager.getInstance().isAdEnabled(deviceInfo);
        File adPic = new File(ConfigStore.getAdsAlertPic());
        boolean isAdPicExist = !TextUtils.isEmpty(ConfigStore.getAdsAlertPic()) && adPic.exists() && adPic.isFile();
        AntsLog.d(TAG, "getAdsAlertPicPath=" + ConfigStore.getAdsAlertPic());
        if (isAdSwitchOn && isAdPicExist) {
            adLayout.setBackgroundDrawable(Drawable.createFromPath(ConfigStore.getAdsAlertPic()));
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Audio focus is requested before unmuting, so sound plays only after focus is asked for. The
     * button icon and voiceOn are updated so that the next voice click mutes again.
     */
    private void turnOnVoice() {
        getHelper().requestAudioFocus(AlertVideoPlayActivity.this,true);
        videoView.unmute();
        voiceButton.setImageResource(R.drawable.ic_alert_switch_voice_on_nor_select);
        voiceOn = false;
    }

    /**
     * Only mutes and swaps the icon; no audio focus call is made here.
     */
    private void turnOffVoice() {
        videoView.mute();
        voiceButton.setImageResource(R.drawable.ic_alert_switch_voice_off_select);
        voiceOn = true;
    }

    /**
     * The voice button is disabled on image pages and enabled again on the video page.
     */
    private void setVoiceEnabled(boolean enabled) {
        voiceButton.setEnabled(enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the full-screen or portrait layout for the current orientation. On the first
        // resume this also attaches progressLayout to a parent.
        applyOrientation(getResources().getConfiguration(), isSystemUiVisible());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a playing clip is paused and its position stored; an already paused or completed
        // clip keeps its earlier videoCurrentTime.
        if (videoView.isPlaying()) {
            videoView.pause();
            videoCurrentTime = videoView.getCurrentPosition();
            playButton.setImageResource(R.drawable.video_play);
            playHandler.removeCallbacks(playRunnable);
        }
        AntsLog.d(TAG, "onPause mVideoCurrentTime = " + videoCurrentTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restart handling runs 100 ms after onRestart returns, through a RestartRunnable that
        // holds this activity.
        postDelayed(new RestartRunnable(this), 100L);
        AntsLog.d(TAG, "onRestart mVideoCurrentTime = " + videoCurrentTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending playRunnable posts are removed before the video view is released, so none of
        // them runs against a released view.
        playHandler.removeCallbacks(playRunnable);
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait and the activity stays open. The BACK event
        // is logged on both paths.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
        StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.BACK);
    }

    @Override
    public void onNavigationIconClick(View view) {
        StatisticHelper.logWatchAlertVideoAction(this,
                StatisticHelper.WatchAlertVideoActionEvent.BACK);
        super.onNavigationIconClick(view);
    }

    /**
     * Turns whole seconds into "mm:ss", taking minutes modulo 60. For example, 125 gives mm = 2
     * and ss = 5, which prints "02:05". An input of 3725 prints "02:05" as well, since 62 % 60 =
     * 2.
     */
    private String formatTime(long second) {
        long hh = second / 3600;
        long mm = second / 60;
        long ss = second % 60;

        String strHour = String.format("%02d:%02d", mm % 60, ss);
        return strHour;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Passes true exactly when the hide-navigation flag is set, the same test
        // isSystemUiVisible applies, so the layout is recomputed each time the navigation bar
        // shows or hides.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            applyOrientation(getResources().getConfiguration(), false);
        } else {
            applyOrientation(getResources().getConfiguration(), true);
        }
    }

    /**
     * Returns true when SYSTEM_UI_FLAG_HIDE_NAVIGATION is set on the decor view.
     */
    private boolean isSystemUiVisible() {
        return (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Chooses the layout from the orientation alone. It logs FULL or QUIT_FULL on each call,
     * including calls from onResume and from visibility changes.
     */
    private void applyOrientation(Configuration newConfig, boolean isSystemUiVisible) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen(isSystemUiVisible);
            StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.FULL);
        } else {
            exitFullScreen();
            StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.QUIT_FULL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig, isSystemUiVisible());
    }

    /**
     * Reads the framework's navigation bar height dimen by name, picking the landscape dimen for
     * any orientation other than portrait. It returns 0 when the platform does not define that
     * dimen.
     */
    private int getNavigationBarHeight(int orientation) {
        int resourceId = getResources().getIdentifier(
                orientation == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
        return (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Hides the title bar and the bottom control row and sizes the video to 16:9.
     * DisplayUtil.screenHeight is used as the width and screenWidth for vertical centring. For
     * example, with 1920 and 1080 and the flag false: width 1920, height 1920 * 9 / 16 = 1080, top
     * margin (1080 - 1080) / 2 = 0.
     */
    private void enterFullScreen(boolean systemUiVisible) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRootBackgroundResource(R.color.black);

        fullScreen = true;
        controlsHidden = true;
        setTitleBarHidden(true);

        fullScreenButton.setImageResource(R.drawable.album_video_fullscreen2);
        controlLayout.setVisibility(View.GONE);
        int width = DisplayUtil.screenHeight;
        if (systemUiVisible) {
            // With the flag set, the navigation bar's landscape height is added to the width. For
            // example, 1920 + 144 = 2064 gives a height of 1161 and a top margin of -40.
            width += getNavigationBarHeight(Configuration.ORIENTATION_LANDSCAPE);
        }
        int height = width * 9 / 16;
        int topMargin = (DisplayUtil.screenWidth - height) / 2;

        LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.topMargin = topMargin;
        videoContainer.setLayoutParams(params);

        // A view can have only one parent, and addView throws if it already has one.
        // progressLayout is therefore removed from both places it may sit; removing it from the
        // other parent does nothing.
        videoControlLayout.removeView(progressLayout);
        ((ViewGroup) videoContainer).removeView(progressLayout);

        progressLayout.setBackgroundResource(R.color.black30);
        dotsLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom alignment inside videoContainer lays the semi-transparent progress bar over the
        // lower edge of the video.
        fullScreenParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) videoContainer).addView(progressLayout, fullScreenParams);
    }

    /**
     * Restores the portrait layout: title bar and control row are shown, and the video spans the
     * full width at 16:9 with a 100 dp top margin. For example, a screenWidth of 1080 gives a
     * height of 1080 * 9 / 16 = 607.
     */
    private void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRootBackgroundResource(R.color.videoview_bg);

        fullScreen = false;
        controlsHidden = false;
        setTitleBarHidden(false);

        controlLayout.setVisibility(View.VISIBLE);
        fullScreenButton.setImageResource(R.drawable.album_video_fullscreen);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.screenWidth * 9 / 16);
        videoParams.topMargin = DisplayUtil.dpToPx(100.0F);
        videoContainer.setLayoutParams(videoParams);

        videoControlLayout.removeView(progressLayout);
        ((ViewGroup) videoContainer).removeView(progressLayout);

        // Clears any slide-out offset left by toggleControls, so the bar is visible again in
        // portrait.
        progressLayout.setTranslationY(0);
        progressLayout.setBackgroundResource(R.color.transparent);
        dotsLayout.setVisibility(View.VISIBLE);
        LayoutParams smallParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 1 places the progress bar after the first child of videoControlLayout.
        videoControlLayout.addView(progressLayout, 1, smallParams);
    }

    /**
     * Acts only in full screen. It slides the progress bar down by its own height over 500 ms, or
     * back to 0 over 300 ms, and then flips controlsHidden.
     */
    private void toggleControls() {
        if (fullScreen) {
            if (controlsHidden) {
                progressLayout.animate()
                        .setStartDelay(0)
                        .translationY(progressLayout.getHeight())
                        .setInterpolator(new DecelerateInterpolator(3.f))
                        .setDuration(500)
                        .start();
            } else {
                progressLayout.animate()
                        .setStartDelay(0)
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(3.f))
                        .setDuration(300)
                        .start();
            }
            controlsHidden = !controlsHidden;
        }
    }

    /**
     * Page 0 saves the video. Page n saves image n - 1, but only if its cached file already exists
     * locally; otherwise a failure toast is shown.
     */
    private void saveCurrent() {
        int item = viewPager.getCurrentItem();
        if (item == 0) {
            saveVideo();
        } else if (item > 0) {
            String path = alertInfo.getImagePath(getApplicationContext(), item - 1);
            if (new File(path).exists()) {
                saveImage(path, item - 1);
            } else {
                getHelper().showToast(R.string.save_failed);
            }
        }
    }

    private void saveVideo() {
        // The save folder is created on demand. mkdirs' result is not checked; a missing folder
        // surfaces later as a failed copy.
        String folder = FileUtil.getSaveDirectory() + "/";
        File destinationFolder = new File(folder);
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }
        // The file name is derived from the alert time, so saving the same alert twice yields the
        // same path, and isVideoSaved then stops a second copy.
        String newPath = folder + DateUtil.formatFileName(alertInfo.time) + ".mp4";
        if (LocalFileManager.getInstance().isVideoSaved(newPath)) {
            getHelper().showToast(R.string.video_is_saved);
            return;
        }
        // After a successful copy, the media scanner broadcast makes the file visible to gallery
        // apps. The success feedback is left to SaveVideoCallback, unlike saveImage, which toasts
        // directly.
        if (FileUtil.copyFile(videoPath, newPath)) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(newPath)));
            sendBroadcast(scanIntent);
            LocalFileManager.getInstance().addFile(newPath, true, new SaveVideoCallback(this));
        } else {
            getHelper().showToast(R.string.save_failed);
        }
        AntsLog.d(TAG, "newPath : " + newPath);
    }

    private void saveImage(String path, int index) {
        String folder = FileUtil.getSaveDirectory() + "/";
        File destinationFolder = new File(folder);
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }
        // The image index is appended so that images of one alert do not collide. For example,
        // index 0 and index 2 become "<time>_0.jpg" and "<time>_2.jpg".
        String newPath = folder + DateUtil.formatFileName(alertInfo.time) + "_" + index + ".jpg";
        if (LocalFileManager.getInstance().isImageSaved(newPath)) {
            getHelper().showToast(R.string.image_is_saved);
            return;
        }
        if (FileUtil.copyFile(path, newPath)) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(newPath)));
            sendBroadcast(scanIntent);
            getHelper().showToast(R.string.save_success);
        } else {
            getHelper().showToast(R.string.save_failed);
        }
        AntsLog.d(TAG, "newPath : " + newPath);
    }

    private void shareVideo(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setType("video/*");
        startActivity(intent);
    }

    private void shareImage(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.setType("image/*");
        startActivity(intent);
    }

    /**
     * Uses the same page-to-content mapping as saveCurrent: 0 is the video and n is image n - 1.
     */
    private void shareCurrent() {
        int item = viewPager.getCurrentItem();
        if (item == 0) {
            shareVideo(videoPath);
        } else if (item > 0) {
            shareImage(alertInfo.getImagePath(getApplicationContext(), item - 1));
        }
    }

    /**
     * A cloud services state of 2 opens cloud playback at the adjusted alert time. Otherwise an
     * online camera is opened live at that time, and an offline camera only shows a message.
     */
    private void jumpToLiveOrCloud() {
        int cloudServicesState = deviceInfo.getCloudServicesState();
        AntsLog.d(TAG, "cloudServicesState=" + cloudServicesState);
        if (deviceInfo != null) {
            if (cloudServicesState == 2) {
                long seekTime = adjustSeekTime(deviceInfo, alertInfo.time);
                Intent cloudIntent = new Intent(AlertVideoPlayActivity.this, CloudVideoActivity.class);
                cloudIntent.putExtra("uid", deviceInfo.uid);
                cloudIntent.putExtra("cloudServiceType",deviceInfo.cloudServiceType);
                cloudIntent.putExtra("chooseDeviceNickname", deviceInfo.nickname);
                cloudIntent.putExtra("CLOUD_SEEK_TIME", seekTime);
                cloudIntent.putExtra("is_need_pin_code", true);
                AntsLog.d(TAG, "seekTime = " + seekTime);
                startActivity(cloudIntent);
                StatisticHelper.logEvent(this, "EnterCloud", "UserpageCloud");
            } else {
                if (deviceInfo.online) {
                    // When launched from a player, the activity returns the uid and adjusted time
                    // to that player with RESULT_CANCELED and finishes, instead of opening a new
                    // player.
                    boolean fromPlayer = getIntent().getBooleanExtra("fromPlayer", false);
                    long seekTime = adjustSeekTime(deviceInfo, alertInfo.time);
                    if (fromPlayer) {
                        Intent data = new Intent();
                        data.putExtra("uid", deviceInfo.uid);
                        data.putExtra("alert_time", seekTime);
                        setResult(RESULT_CANCELED, data);
                        finish();
                    } else {
                        AntsLog.d(TAG, "Jump  to camera:" + alertInfo.uid + ", at time:" + DateUtil.formatToNormalStyle(alertInfo.time));
                        Intent jumpIntent = null;
                        // V2 and V2-plus devices open CameraPlayerV2Activity; all other devices
                        // open CameraPlayerActivity.
                        if (deviceInfo.isPlayerV2Device() || deviceInfo.isPlayerV2PlusDevice()) {
                            jumpIntent = new Intent(AlertVideoPlayActivity.this, CameraPlayerV2Activity.class);
                        } else {
                            jumpIntent = new Intent(AlertVideoPlayActivity.this, CameraPlayerActivity.class);
                        }
                        jumpIntent.putExtra("uid", deviceInfo.uid);
                        jumpIntent.putExtra("alert_time", seekTime);
                        startActivity(jumpIntent);
                    }
                } else {
                    AntsLog.d(TAG, "device is offline");
                    getHelper().showMessage(R.string.camera_not_connection);
                }
            }
        } else {
            getHelper().showToast(R.string.device_not_exist);
        }
    }

    /**
     * Returns the alert time in milliseconds moved back by the device's pre-record length. For
     * example, 1,000,000 with three-second pre-record gives 997,000 and with six-second pre-record
     * gives 994,000. A null device or a time of 0 or less returns 0.
     */
    private long adjustSeekTime(DeviceInfo info, long seekTime) {
        if (info != null && seekTime > 0) {
            // only the older models step back, by 3 s or 6 s
            if (!info.isPlayerV2Device() && !info.isPlayerV2PlusDevice() && !info.isNoPreRecordDevice()
                    && !info.isNoPreRecordPlusDevice() && !info.isNoPreRecordMiniDevice()){
                if (info.hasThreeSecondPreRecord()) {
                    seekTime -= 3 * 1000;
                } else if (info.hasSixSecondPreRecord()) {
                    seekTime -= 6 * 1000;
                }
            }
        } else {
            seekTime = 0;
        }
        return seekTime;
    }

    /**
     * Pauses before the confirm dialog, so the clip stands still while the user decides. The
     * actual delete happens in DeleteConfirmListener.
     */
    private void deleteAlert() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        getHelper().showConfirmDialog(R.string.alert_video_delete, new DeleteConfirmListener(this));
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        // Only the delete menu item is handled here; other ids fall through to the superclass
        // handling above.
        switch (view.getId()) {
            case R.id.delete:
                deleteAlert();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the ad bar itself is only logged.
            case R.id.rlAd: {
                AntsLog.d(TAG, "rlAd");
                StatisticHelper.logClickEvent(AlertVideoPlayActivity.this, StatisticHelper.ClickEvent.ALERT_AD_BAR);
                break;
            }
            case R.id.ivAdClose: {
                AntsLog.d(TAG, "ivAdClose");
                // The device is looked up again by the alert's uid, so the close is recorded even
                // if deviceInfo was not cached in onCreate.
                AdManager.getInstance().closeAd(CameraCloudApi.getInstance().getDevice(alertInfo.uid));
                adLayout.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.btUnderstandProduct: {
                AntsLog.d(TAG, "btUnderstandProduct");
                AdAlertListConfig adConfig = ConfigStore.loadAdsAlert();
                // Ad config item 4, when present and pointing anywhere other than the in-app cloud
                // storage product link, is opened as a URL. Otherwise the cloud introduction page
                // is opened for this device.
                if (adConfig.getItemByPosition(4) != null && !adConfig.getItemByPosition(4).getAdsUrl().equals("yihomecn://cloudstorage/product")) {
                    PageNavigator.openUrl(this, adConfig.getItemByPosition(4).getAdsUrl());
                } else {
                    Intent intent = new Intent(this, CloudIntroductionActivity.class);
                    intent.putExtra("uid", deviceInfo.uid);
                    startActivity(intent);
                }
                break;
            }
            case R.id.alertVoice: {
                // voiceOn is true while muted, so this branch unmutes and the other mutes.
                if (voiceOn) {
                    turnOnVoice();
                } else {
                    turnOffVoice();
                }
                break;
            }
            case R.id.alertSave: {
                saveCurrent();
                StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.SAVE);
                break;
            }
            case R.id.alertShare: {
                shareCurrent();
                break;
            }
            case R.id.videoView: {
                toggleControls();
                break;
            }
            case R.id.ivAlertReplay: {
                AntsLog.d(TAG, "ivAlertReplay");
                // Replay resets the completion state, hides the completion overlay, restarts from
                // 0 and posts playRunnable again. It also unmutes when voiceOn is false, keeping
                // the sound state the user had chosen.
                playbackCompleted = false;
                completeLayout.setVisibility(View.INVISIBLE);
                videoView.seekTo(0);
                videoView.start();
                playHandler.post(playRunnable);
                playButton.setImageResource(R.drawable.video_pause);
                if (!voiceOn) {
                    turnOnVoice();
                }
                StatisticHelper.logClickEvent(this, StatisticHelper.ClickEvent.ALERT_REPLAY);
                break;
            }
            case R.id.ivAlertFullVideo: {
                AntsLog.d(TAG, "ivAlertFullVideo");
                jumpToLiveOrCloud();
                StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.LIVE);
                break;
            }
            case R.id.albumPlay: {
                // Pausing stores the position and stops the periodic runnable. Playing resumes
                // from the current position and re-applies unmuted sound when voiceOn is false.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoCurrentTime = videoView.getCurrentPosition();
                    playHandler.removeCallbacks(playRunnable);
                    playButton.setImageResource(R.drawable.video_play);
                    StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.PAUSE);
                } else {
                    playbackCompleted = false;
                    completeLayout.setVisibility(View.INVISIBLE);
                    videoView.start();
                    playHandler.post(playRunnable);
                    playButton.setImageResource(R.drawable.video_pause);
                    if (!voiceOn) {
                        turnOnVoice();
                    }
                    StatisticHelper.logWatchAlertVideoAction(this, StatisticHelper.WatchAlertVideoActionEvent.PLAY);
                }
                break;
            }
            case R.id.albumFullScreen: {
                // Only the orientation is requested here. The layout then changes in
                // applyOrientation, reached through onConfigurationChanged or onResume.
                if (fullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Synchronised on the activity. A cached local file at destPath is shown at once and nothing
     * is downloaded. A null URL pair leaves the view empty. Cloud alerts show destPath and ask
     * CloudAlertApi, under the stored USER_NAME, to fetch the image into it. Other alerts let
     * ThumbnailLoader fetch the remote or main URL into destPath and the view.
     */
    private void loadImage(final int index) {
        synchronized (this) {
            final String destPath = alertInfo.getImagePath(getApplicationContext(), index);
            if (new File(destPath).exists()) {
                com.bumptech.glide.i.b(getApplicationContext()).a(destPath).h().a(R.drawable.img_camera_pic_def).a().a(photoViews.get(index));
                return;
            }

            Pair<String, String> urls = imageUrls.get(index);
            if (urls == null) {
                return;
            }
            final String remoteUrl = urls.first;
            final String mainUrl = urls.second;

            if (alertInfo.isCloudAlert()) {
                com.bumptech.glide.i.b(getApplicationContext()).a(destPath).h().a(R.drawable.img_camera_pic_def).a().a(photoViews.get(index));
                CloudAlertApi.getInstance().loadAlertImage(getHelper().getPreferenceString("USER_NAME"), alertInfo, new PhotoLoadCallback(this, index, destPath));
            } else {
                new ThumbnailLoader().load(getApplicationContext(), remoteUrl, mainUrl, destPath, photoViews.get(index), new ThumbnailLoadCallback(this));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights the dot matching the new page. Returning to page 0 resumes playback, restarts the
     * runnable and re-enables the voice button. Any image page pauses the clip, records its
     * position, hides the progress bar and disables the voice button.
     */
    @Override
    public void onPageSelected(int position) {
        AntsLog.d(TAG, "onPageSelected is called, position=" + position);
        if (imageUrls != null && imageUrls.size() > 0) {
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(i).setImageResource(R.drawable.alert_navigation_dot_highlight);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.alert_navigation_dot_normal);
                }
            }
        }

        if (videoView != null && progressLayout != null) {
            if (position == 0) {
                marginTopView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.INVISIBLE);
                videoView.start();
                playHandler.post(playRunnable);
                playButton.setImageResource(R.drawable.video_pause);
                setVoiceEnabled(true);
                if (!voiceOn) {
                    turnOnVoice();
                }
            } else {
                setVoiceEnabled(false);
                marginTopView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                videoView.pause();
                videoCurrentTime = videoView.getCurrentPosition();
                playButton.setImageResource(R.drawable.video_play);
                playHandler.removeCallbacks(playRunnable);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the same view objects each time instead of creating new ones. A view is added only
     * while it has no parent, so a page kept by the pager is not added twice.
     */
    private final class AlertPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            AntsLog.d(TAG, "info.mCategory=" + alertInfo.category + ",position=" + position);
            if (position == 0) {
                if (alertVideoView.getParent() == null) {
                    container.addView(alertVideoView);
                }
                view = alertVideoView;
            } else {
                if (photoViews.get(position - 1).getParent() == null) {
                    container.addView(photoViews.get(position - 1));
                }
                view = photoViews.get(position - 1);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Counts one page for the video plus one for each image URL. For example, a non-null
         * videoPath with three URLs gives 4 pages.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (videoPath != null) {
                count++;
            }
            if (imageUrls != null && imageUrls.size() > 0) {
                count += imageUrls.size();
            }
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }

    /**
     * Seek-bar progress is in whole seconds. Dragging pauses the periodic runnable, and releasing
     * seeks the video to progress * 1000 ms.
     */
    private final class SeekBarListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The time label follows every progress change, whether from the user or from code.
            playTimeText.setText(formatTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            playHandler.removeCallbacks(playRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoView.seekTo(seekBar.getProgress() * 1000);
            videoCurrentTime = seekBar.getProgress() * 1000;
            // A seek to the very start stores 1 ms rather than 0, so videoCurrentTime stays
            // non-zero after any seek.
            if (seekBar.getProgress() == 0) {
                videoCurrentTime = 1;
            }
            if (videoView.isPlaying()) {
                videoView.start();
                playHandler.post(playRunnable);
            }
        }

    }

    /**
     * On completion the runnable is stopped, the play icon is shown, the bar jumps to the last
     * whole second when the total length is known, and the completion overlay appears.
     */
    private final class CompletionListener implements OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            playbackCompleted = true;
            playButton.setImageResource(R.drawable.video_play);
            playHandler.removeCallbacks(playRunnable);
            if (videoTotalLength > 0) {
                seekBar.setProgress(videoTotalLength / 1000);
            }
            completeLayout.setVisibility(View.VISIBLE);
            AntsLog.d(TAG, "video play completion mVideoTotalLength : " + videoTotalLength);
        }

    }

}

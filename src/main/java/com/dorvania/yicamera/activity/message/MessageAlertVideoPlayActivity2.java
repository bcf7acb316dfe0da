/*
 * Plays one motion alert, either as a downloaded video at videoPath or as still images, and lists
 * recent alerts below it so the user can switch between them. onCreate wires the views, builds a
 * date-grouped alert list on an IO thread in loadAlertList, then calls initInfo, which picks
 * video, images, blur or an upsell panel from cloud, 4G and VIP state. Tapping a row runs
 * onAlertClicked, which may download a video in doDownloadVideo and then call resetPlayView,
 * rerunning initInfo for the new alert. A shared runnable on mHandler polls playback progress and
 * must be removed whenever playback stops. The full-video buttons route through startLive or
 * startLive2 either to a live view or back to the calling player.
 */
package com.dorvania.yicamera.activity.message;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.camera.setting.Camera4GTrafficNewActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraPincodeSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.adapter.MessageAlertPlayAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.MiPushHelper;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.SimInfo;
import com.dorvania.yicamera.bean.TypedData;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bus.event.AlertPlayerExitEvent;
import com.dorvania.yicamera.bus.event.EnterLiveEvent;
import com.dorvania.yicamera.constants.AppConstants;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.dorvania.yicamera.db.AlertManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.task.AlertVideoDownload;
import com.dorvania.yicamera.task.ImageDownloader;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUriUtils;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.util.ScreenBrightnessUtil;
import com.dorvania.yicamera.util.StatusBarUtil;
import com.dorvania.yicamera.view.TouchImageView;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.model.CloudPlan;
import com.syvolin.cloud.model.DeviceStatus;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.fragment.ChinaPurchaseDialogFragment;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ad.CloudAlarmCache;
import com.syvolin.yiplayer.ad.VipStatus;
import com.syvolin.yiplayer.ui.AlbumShareDialogFragment;
import com.syvolin.yiplayer.view.CloudAlarmStatusView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity is its own click, system-UI-visibility and page-change listener, so onClick,
 * onSystemUiVisibilityChange and onPageSelected receive the events of the views wired in onCreate.
 * State is kept in plain fields that initInfo, the playback controls and the lifecycle callbacks
 * all read and write on the main thread, apart from the few noted as touched from background work.
 */
public class MessageAlertVideoPlayActivity2 extends BaseActivity implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener, ViewPager.OnPageChangeListener {
    protected static final String TAG = "MessageAlertVideoPlayActivity2";
    /**
     * Message code sent to mHandler by the save-video callback, so the success toast is shown by
     * the handler on the main thread instead of on whatever thread the album callback runs on.
     */
    private static final int VIDEO_SAVE_SUCCESS = 1000;
    /**
     * Records which upsell layout updateUpsell last applied: true for the variant with a cancel
     * button and a right-aligned confirm button, false for a single centered confirm button.
     */
    private boolean isUpsellFree = false;
    /**
     * Set by videoCompletion and cleared by play or replay; the play button and the cancel branch
     * of the delete dialog read it to decide whether playback should start again.
     */
    private boolean isPlayComplete;
    private boolean isFullScreen;
    /**
     * Starts true, so the first playback is muted. openSpeaker and closeSpeaker are the only
     * methods that change it, and play, replay and page selection reapply it after starting the
     * player.
     */
    private boolean isVoiceOff = true;
    private IjkVideoView mAlertVideoView;
    /**
     * info is the alert being shown and is replaced by resetPlayView. latestAlertInfo is the alert
     * most recently tapped for download; download callbacks compare ids against it to drop results
     * that belong to an earlier tap.
     */
    private Alert info, latestAlertInfo;
    /**
     * Video duration in milliseconds. It stays 0 until the polling runnable reads it from the
     * player, and resetPlayView puts it back to 0 so the next video's duration is fetched again.
     */
    private int mVideoTotalLength;
    /**
     * Playback position in milliseconds. The polling runnable and the pause paths only move it
     * forward, so seeks, replay and resetPlayView assign it directly; onRestart seeks back to it.
     */
    private int mVideoCurrentTime;
    private ImageView alertPlay, alertFullScreen;
    protected ImageView alertVoice;
    private LinearLayout videoProgressLayout;
    private TextView videoPlayTime;
    private TextView videoTotalTime;
    private SeekBar alertSeekBar;
    private View llAlertVideoComplete, llComplete;
    private View rlAlertVideo;
    private View tvReplay, tvFull;
    protected RelativeLayout tvAlertBuy;
    protected RelativeLayout tvFullVideo;

    /**
     * Local file path of the alert video. An empty value means no video, which sends initInfo,
     * onPageSelected and the save and share handlers to their image paths.
     */
    protected String videoPath;
    private ImageView ivBlur;
    /**
     * True from onCreate until the first onPrepared callback, which uses it to mute the player
     * exactly once.
     */
    private boolean isOnCreate = false;
    protected ImageView alertShare, alertSave, alertDelete, ivE911;

    /**
     * When true, onCreate hides the full-video and buy buttons, and videoCompletion skips its
     * first show of the completion panel.
     */
    protected boolean isTimelapsedAlertVideoPlay;

    private ViewPager mAlertVideoImagesViewPager;
    /**
     * One pair per image of a multi-image alert, with the file URL in first and its key in second,
     * indexed the same way as mAlertImageViews; recording alerts replace the list with the
     * server's refreshed copy.
     */
    protected List<Pair<String, String>> mAlertImagePasswordPairList;
    /**
     * One TouchImageView per image pair, created in initInfo and served to the pager by
     * ImageViewPagerAdapter; while it is null or empty the pager has zero pages.
     */
    protected List<TouchImageView> mAlertImageViews;
    private View rlAlertImg;
    private ImageView ivAlertImg;
    private ImageView alertFullScreen2;
    private CloudAlarmStatusView casv;
    private View cloudView;
    private View ll4GCloudBuyTip;
    /**
     * Device that owns the alert, looked up by getUid() in initInfo and possibly null when the
     * lookup finds nothing; handleDeviceInfo writes the camera's reported card status into its
     * sdStatus.
     */
    private DeviceInfo mDevice;
    /**
     * Camera connection opened in initInfo; here it is used only to ask the camera for its device
     * info.
     */
    private AntsCamera mAntsCamera;
    private View videoRelative;
    private TextView albumTitle;
    private MessageAlertPlayAdapter messageAlertPlayAdapter;
    private RecyclerView alertRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Time of the last accepted messageClick, used to ignore a second tap that arrives within 800
     * ms.
     */
    private long mClickTime;
    /**
     * Adapter positions of the previously and currently played alert, counting the date header
     * rows; set by loadAlertList and by row clicks, -1 before either has run.
     */
    private int mLastSelectIndex = -1;
    private int mSelectIndex = -1;
    /**
     * Pixel height of a date header row, used by AlertOnScrollListener to push the floating title
     * up as the next header reaches it.
     */
    private int headerHeight = 0;
    /**
     * Read on an IO thread inside createBlurFrame; stopBlur clears it so frames still being
     * produced fall back to the default blur image.
     */
    private boolean startBlur = false;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    private Disposable blurDisposable;
    /**
     * Device UID from the intent. When empty, loadAlertList loads alerts for every visible device
     * the user owns or may view; checkPincode also uses it to build its preference keys.
     */
    private String uid;
    LinearLayout llfacelist;
    int facecount = 0;
    /**
     * Created during field initialization, so it is bound to the main thread's looper; it shows
     * the save-success toast and also runs the progress runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VIDEO_SAVE_SUCCESS:
                    getHelper().showToast(R.string.save_success);
                    break;
            }
        }
    };

    /**
     * Reruns configLayout whenever the navigation bar is shown or hidden, so the landscape video
     * width can include or drop the bar's space.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            configLayout(getResources().getConfiguration(), false);
        } else {
            configLayout(getResources().getConfiguration(), true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout is skipped while the keyguard restricts input; otherwise the new orientation is
        // applied with the current navigation bar state read from the decor view.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        configLayout(newConfig, isNaviBarHide());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnCreate = true;
        needTransparent = true;
        StatusBarUtil.setStatusBarMode(this, 1);
        setContentView(R.layout.activity_alert_video_player2);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible, so the screen
        // does not dim during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cloudView = findView(R.id.upsell);
        tvTitle = findView(R.id.tvUpsellTitle);
        tvContent = findView(R.id.tvContent);
        // tvCancel is looked up with an id from a different R class, and onClick matches it with
        // that same id, so both places have to change together.
        tvCancel = findView(com.syvolin.babycam.R.id.tvCancel);
        tvConfirm = findView(R.id.tvConfirm);

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        alertShare = findView(R.id.alertShare);
        alertSave = findView(R.id.alertSave);
        alertDelete = findView(R.id.alertDelete);
        View ivNavigation = findView(R.id.ivNavigation);
        ivE911 = findView(R.id.ivE911);
        videoRelative = findView(R.id.videoRelative);

        alertSave.setOnClickListener(this);
        alertShare.setOnClickListener(this);
        alertDelete.setOnClickListener(this);
        ivE911.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);

        // Reads the uid, the parcelable alert and the local video path from the intent. A missing
        // alert makes initInfo finish the activity.
        uid = getIntent().getStringExtra("uid");
        info = getIntent().getParcelableExtra("alertInfo");
        videoPath = getIntent().getStringExtra("path");
        // The E911 button is visible whenever E911Manager reports expired; the E911 info query
        // runs only when the alert also supports E911.
        ivE911.setVisibility(E911Manager.instance.isExpired() ? View.VISIBLE : View.GONE);
        if (E911Manager.instance.isExpired() && info.isE911Supported()) {
            E911Manager.instance.queryE911Info().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new BaseObserver() {
                @Override
                public void onNext(Object o) {
                    handleE911Info((E911Info) o);
                }

                private void handleE911Info(E911Info o) {

                }
            });
        }

        rlAlertVideo = findView(R.id.rlAlertVideo);
        tvFullVideo = findViewById(R.id.tvAlertFullVideo);
        tvFullVideo.setOnClickListener(this);
        videoProgressLayout = findView(R.id.videoProgressLayout);

        alertPlay = findViewById(R.id.albumPlay);
        alertPlay.setOnClickListener(this);
        alertVoice = findViewById(R.id.alertVoice);
        alertVoice.setOnClickListener(this);
        alertFullScreen = findViewById(R.id.albumFullScreen);
        alertFullScreen.setOnClickListener(this);
        videoPlayTime = findViewById(R.id.videoPlayTime);
        videoTotalTime = findViewById(R.id.videoTotalTime);
        alertSeekBar = findViewById(R.id.videoSeekBar);
        // SeekBarListener converts between seconds on the bar and milliseconds in the player.
        alertSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        llAlertVideoComplete = findViewById(R.id.rlAlertVideoComplete);
        llComplete = findView(R.id.llComplete);
        tvReplay = findView(R.id.tvAlertReplay);
        tvFull = findView(R.id.tvAlertFull);
        tvReplay.setOnClickListener(this);
        tvFull.setOnClickListener(this);
        tvAlertBuy = findViewById(R.id.tvAlertBuy);
        tvAlertBuy.setOnClickListener(this);

        if (isTimelapsedAlertVideoPlay) {
            tvFullVideo.setVisibility(View.GONE);
            tvAlertBuy.setVisibility(View.GONE);
        }

        mAlertVideoView = findViewById(R.id.antsVideoView);
        // Completion shows the end panel, errors show a dialog, and preparation starts playback;
        // all three are inner classes further down.
        mAlertVideoView.setOnCompletionListener(new CompletionListener());
        mAlertVideoView.setOnErrorListener(new ErrorListener());
        mAlertVideoView.setOnPreparedListener(new PreparedListener());
        ivBlur = findViewById(R.id.ivBlur);
        mAlertVideoImagesViewPager = findViewById(R.id.vpAlertVideoImages);
        // The pager's pages come from mAlertImageViews, which stays empty until initInfo fills it
        // in image mode.
        mAlertVideoImagesViewPager.setAdapter(new ImageViewPagerAdapter());
        mAlertVideoImagesViewPager.setCurrentItem(0);
        mAlertVideoImagesViewPager.addOnPageChangeListener(this);
        mAlertVideoImagesViewPager.setOffscreenPageLimit(0);
        rlAlertImg = findViewById(R.id.rlAlertImg);
        ivAlertImg = findViewById(R.id.ivAlertImg);
        alertFullScreen2 = findView(R.id.albumFullScreen2);
        alertFullScreen2.setOnClickListener(this);
        casv = findViewById(R.id.casv);
        // toService forwards the status code and device name from the cloud alarm view to
        // toCloudService.
        casv.setListener(new CloudAlarmStatusView.OnCloudServiceListener() {
            @Override
            public void toService(int status, String deviceName) {
                toCloudService(status, deviceName);
            }

            @Override
            public void fold(boolean visible) {

            }
        });
        ll4GCloudBuyTip = findViewById(R.id.ll4GCloudBuyTip);
        ll4GCloudBuyTip.setOnClickListener(this);

        albumTitle = findView(R.id.albumTitle);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.height_40dp);
        alertRecyclerView = findView(R.id.alertRecyclerView);
        alertRecyclerView.addOnScrollListener(new AlertOnScrollListener());
        linearLayoutManager = new LinearLayoutManager(this);
        alertRecyclerView.setLayoutManager(linearLayoutManager);
        messageAlertPlayAdapter = new MessageAlertPlayAdapter(this);
        // Only type 1 rows, the alerts, respond. A playing video is paused, its position kept and
        // the poller removed before onAlertClicked runs, and mLastSelectIndex keeps the previously
        // selected row.
        messageAlertPlayAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TypedData item = messageAlertPlayAdapter.getItem(position);
                if (item != null && item.getType() == 1) {
                    if (mAlertVideoView != null && mAlertVideoView.isPlaying()) {
                        mAlertVideoView.pause();
                        if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                            mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
                        }

                        mHandler.removeCallbacks(runnable);
                        alertPlay.setImageResource(R.drawable.alert_video_play);
                    }
                    mLastSelectIndex = mSelectIndex;
                    mSelectIndex = position;
                    final Alert alert = (Alert) item.getData();
                    onAlertClicked(alert);
                }
            }
        });

        alertRecyclerView.setAdapter(messageAlertPlayAdapter);
        // loadAlertList is asynchronous, so initInfo normally runs before the list arrives; the
        // pincode check runs after initInfo because it reads mDevice, and only when not on the
        // China server.
        loadAlertList();

        initInfo();
        if (!RegionConfig.isChinaServer()) {
            checkPincode();
        }
        registerRxBus();
    }

    /**
     * Maps the status code reported by CloudAlarmStatusView to a CloudManager entry point, passing
     * a source code string and getUid(). Code 3 instead opens ChinaPurchaseDialogFragment with the
     * device nickname, and any code other than 1 to 5 behaves like 2.
     */
    public void toCloudService(int clickEvent, String deviceNickName) {
        switch (clickEvent) {
            case 5:
                CloudManager.getInstance().openService("C26", this.getUid());
                break;
            case 4:
                CloudManager.getInstance().openCloud(this.getUid());
                break;
            case 1:
                CloudManager.getInstance().openCloudPurchase("C39", this.getUid());
                break;
            case 2:
                CloudManager.getInstance().openCloudPurchase("C27", this.getUid());
                break;
            case 3:
                ChinaPurchaseDialogFragment.Companion.getInstance("C31", this.getUid(), deviceNickName)
                        .show(this);
                break;
            default:
                CloudManager.getInstance().openCloudPurchase("C27", this.getUid());
                break;
        }
    }

    /**
     * Picks one of three purchase routes for a 4G device from its SIM info, and requires mDevice
     * to be non-null, which the onClick case checks first.
     */
    private void buy4GService() {
        SimInfo simInfo = mDevice.getSimInfo();
        // A system card with a pay URL either opens the in-app payment page, whose path is payUrl
        // plus iccid, uid, nickname and packageType=3, or hands the raw pay URL to ACTION_VIEW.
        if (simInfo != null && simInfo.isSystemCard == 1
                && !TextUtils.isEmpty(simInfo.payUrl)) {
            Intent intent;
            if (simInfo.usePaymentPage()) {
                intent = new Intent(this, ChinaPurchaseActivity.class);
                intent.putExtra("path", new StringBuilder().append(simInfo.payUrl)
                        .append("?iccid=").append(simInfo.iccid)
                        .append("&uid=").append(mDevice.UID)
                        .append("&name=").append(mDevice.nickName)
                        .append("&packageType=3")
                        .toString());
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(simInfo.payUrl));
            }
            startActivity(intent);
        } else if (simInfo != null && !TextUtils.isEmpty(simInfo.iccid)) {
            Intent intent = new Intent(this, ChinaPurchaseActivity.class);
            intent.putExtra("path", new StringBuilder(AppUrls.trafficQueryUrl)
                    .append("?queryCode=").append(simInfo.iccid)
                    .append("&iccidSource=").append(simInfo.iccidSource)
                    .append("&packageType=3")
                    .toString());
            startActivity(intent);
        } else {
            // With no SIM info or no iccid, the 4G traffic screen for the device opens instead.
            Intent intent = new Intent(this, Camera4GTrafficNewActivity.class);
            intent.putExtra("uid", mDevice.getUid());
            startActivity(intent);
        }
    }

    /**
     * Each DeviceStatus event on RxBus refreshes the cloud alarm tip on the main thread;
     * AutoDispose ends the subscription with the activity's scope.
     */
    private void registerRxBus() {
        RxBus.getInstance().toObservable(DeviceStatus.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<DeviceStatus>() {
            @Override
            public void accept(DeviceStatus deviceStatus) throws Exception {
                handleDeviceStatus(deviceStatus);
            }

            private void handleDeviceStatus(DeviceStatus deviceStatus) {
                setCloudDeviceTipStatus();
            }
        });
    }


    /**
     * Called at video completion to choose between the upsell panel and the completion panel.
     * Outside China, with a known device whose cloud info is missing or not in service, the upsell
     * is shown and the completion panel hidden unless it was dismissed within the last seven days.
     */
    public void isShowBuyorFullVideo() {
        if (!RegionConfig.isChinaCountry() && mDevice != null &&
                (!(CloudManager.getInstance().getCloudServiceInfo() != null) ||
                        CloudManager.getInstance().getCloudServiceInfo() != null)) {
            DeviceCloudInfo cloudInfo = CloudManager.getInstance()
                    .getDeviceCloudInfo(mDevice.UID);
            if (cloudInfo == null || !cloudInfo.isInService()) {
                long showTime = PreferenceHelper.getInstance().getLong(MiPushHelper.getPushAccount()
                        + "UPSELL_SHOW_TIME", 0);
                // 7 * 24 * 3600 * 1000L is 604,800,000 ms; the trailing L makes the last
                // multiplication long. A stored time of 0 means the upsell was never dismissed, so
                // it shows at once.
                if (showTime == 0 || System.currentTimeMillis() - showTime > 7 * 24 * 3600 * 1000L) {
                    cloudView.setVisibility(View.VISIBLE);
                    updateUpsell(true);
                    llAlertVideoComplete.setVisibility(View.GONE);
                    return;
                }
            } else {
                AppLog.debug(TAG, "has cloud, ignore upsell");
            }
        }
        llAlertVideoComplete.setVisibility(View.VISIBLE);
        // On the China server the panel shows only the full-video button; elsewhere it shows
        // llComplete, which holds the replay and full buttons, and the buy button stays hidden
        // either way.
        if (RegionConfig.isChinaServer()) {
            llComplete.setVisibility(View.GONE);
            tvFullVideo.setVisibility(View.VISIBLE);
            tvAlertBuy.setVisibility(View.GONE);
        } else {
            llComplete.setVisibility(View.VISIBLE);
            tvFullVideo.setVisibility(View.GONE);
            tvAlertBuy.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the cancel button and moves confirm to the right edge; false centers confirm and
     * hides cancel. Both variants hide the progress bar, since the panel covers the player.
     */
    private void updateUpsell(boolean isFreeOrder) {
        isUpsellFree = isFreeOrder;
        if (isUpsellFree) {
            tvTitle.setText(R.string.title_free_6);
            ((RelativeLayout.LayoutParams) tvConfirm.getLayoutParams())
                    .removeRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) tvConfirm.getLayoutParams())
                    .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(R.string.title_watch_video);
            ((RelativeLayout.LayoutParams) tvConfirm.getLayoutParams())
                    .addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) tvConfirm.getLayoutParams())
                    .removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvCancel.setVisibility(View.GONE);
        }
        videoProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs through doInUI and reads mDevice, so it relies on initInfo having run first. A device
     * with a pincode opens the pincode screen for request 1001; onActivityResult finishes this
     * activity unless that screen returns RESULT_OK.
     */
    private void checkPincode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (mDevice != null && mDevice.isSetPincode == 1) {
                    Intent intent = new Intent(MessageAlertVideoPlayActivity2.this,
                            CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                    // startFromPincode makes onPause add a delayed pause and onRestart restart the
                    // video from 0 after the pincode screen closes.
                    startFromPincode = true;
                    AppLog.debug(TAG, "start from pincode");
                } else {
                    AntsLog.d(TAG, "checkPinCode uid=" + uid);
                    // Without a pincode, the freeze counters for this uid go back to their
                    // defaults, one try and start time -1, if either differs; stored tries of 3
                    // are rewritten to 1.
                    int freezeTryTimes = PreferenceHelper.getInstance().getInt("freeze_try_times" + uid, 1);
                    long lastFreezeTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + uid, -1L);
                    if ((lastFreezeTime >= 0) || (freezeTryTimes > 1)) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + uid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + uid, 1);
                    }
                }
            }
        });

    }

    /**
     * Returns the alert's getTimezone() value, which this class uses as the device key for lookups
     * and cloud calls; it needs info to be non-null.
     */
    private String getUid() {
        return info.getTimezone();
    }

    /**
     * Turns seconds into "mm:ss" with minutes taken modulo 60; 125 gives minute 2 and second 5,
     * printed as "02:05".
     */
    private String length2time(long mCurrentSeekBarMax) {
        long minute = mCurrentSeekBarMax / 60;
        long hour = minute / 60;
        long second = mCurrentSeekBarMax % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * True while the decor view's UI flags hide the navigation bar.
     */
    private boolean isNaviBarHide() {
        return (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Leaves fullscreen and sizes the video container to full width by screenHeight * 9 / 16, so a
     * 1920 px tall screen gives 1080 px; the title bar and the alert list become visible again.
     */
    protected void setupViewInPortraitLayout() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = false;
        alertFullScreen.setImageResource(R.drawable.alert_video_fullscreen);
        alertFullScreen2.setImageResource(R.drawable.alert_video_fullscreen);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.screenHeight * 9 / 16);
        videoRelative.setLayoutParams(params);
        findView(R.id.barTitle).setVisibility(View.VISIBLE);
        findView(R.id.rlAlertView).setVisibility(View.VISIBLE);
    }

    /**
     * Fits a 16:9 box into the landscape screen. With screenWidth 2340 and screenHeight 1080,
     * height 2340 * 9 / 16 = 1316 exceeds 1080, so height is clamped to 1080, width becomes 1920
     * and the top margin is 0.
     */
    protected void setupViewInLandscapeLayout(boolean naviBarHide) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;
        alertFullScreen.setImageResource(R.drawable.album_video_fullscreen2);
        alertFullScreen2.setImageResource(R.drawable.album_video_fullscreen2);

        int realWidth = DensityUtil.screenWidth;
        if (naviBarHide) {
            // A hidden navigation bar frees its space, so its landscape height is added to the
            // usable width before the box is computed.
            realWidth += getNavigationBarHeight(Configuration.ORIENTATION_LANDSCAPE);
        }
        int realHeight = realWidth * 9 / 16;

        if (realHeight > DensityUtil.screenHeight) {
            realHeight = DensityUtil.screenHeight;
            realWidth = realHeight * 16 / 9;
        }
        int top = (DensityUtil.screenHeight - realHeight) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realWidth, realHeight);
        params.gravity = Gravity.CENTER;
        params.topMargin = top;
        videoRelative.setLayoutParams(params);
        findView(R.id.barTitle).setVisibility(View.GONE);
        findView(R.id.rlAlertView).setVisibility(View.GONE);
    }

    /**
     * Looks up the platform dimension by name for the given orientation and returns 0 when the
     * resource id is not found.
     */
    private int getNavigationBarHeight(int orientation) {
        Resources resources = getResources();
        int id = orientation == Configuration.ORIENTATION_PORTRAIT ?
                resources.getIdentifier("navigation_bar_height",
                        "dimen", "android") :
                resources.getIdentifier("navigation_bar_height_landscape",
                        "dimen", "android");
        int height = 0;
        if (id > 0) {
            height = resources.getDimensionPixelSize(id);
        }
        return height;
    }

    /**
     * Shared by onResume, onConfigurationChanged and onSystemUiVisibilityChange; any orientation
     * other than landscape uses the portrait layout.
     */
    private void configLayout(Configuration newConfig, boolean naviBarHide) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupViewInLandscapeLayout(naviBarHide);

        } else {
            setupViewInPortraitLayout();
        }
    }

    /**
     * Loads alerts on an IO thread, turns them into header and alert rows, then hands the rows to
     * the adapter on the main thread. AutoDispose drops the result if the activity scope has
     * ended.
     */
    private void loadAlertList() {
        Single.create(new SingleOnSubscribe<List<Alert>>() {
            @Override
            public void subscribe(SingleEmitter<List<Alert>> emitter) throws Exception {
                String userAccount = UserManager.getInstance().getUser().getUserAccount();
                List<String> uidList = new ArrayList<>();
                if (TextUtils.isEmpty(uid)) {
                    for (DeviceInfo device : DevicesManager.getInstance().getVisibleDevices()) {
                        if (device.isMyDevice() || device.hasViewPermission()) {
                            uidList.add(device.getUid());
                        }
                    }
                } else {
                    uidList.add(uid);
                }

                long endTime = System.currentTimeMillis();
                // The window runs from RetentionPeriods.retentionMillis before now up to now.
                long startTime = endTime - RetentionPeriods.retentionMillis;
                emitter.onSuccess(AlertRepo.Companion.loadAllAlertList(userAccount, uidList.toArray(new String[0]), startTime, endTime));
            }
        }).map(new Function<List<Alert>, List<TypedData>>() {
            @Override
            public List<TypedData> apply(List<Alert> alerts) throws Exception {
                return buildAlertList(alerts);
            }

            // mSelectIndex is the alert's index plus the headers inserted so far. For alerts A and
            // B on one day and C on the next with info equal to C, the rows are H1, A, B, H2, C
            // and C's index is 2 + 2 = 4.
            private List<TypedData> buildAlertList(List<Alert> alerts) {
                List<TypedData> alertList = new ArrayList<>();
                int extraCount = 0;
                Alert lastAlert = null;
                for (int i = 0; i < alerts.size(); i++) {
                    Alert alert = alerts.get(i);
                    // The start of the alert's day is stored on it so the header check can compare
                    // consecutive alerts by day.
                    alert.setDayTime(AppDateUtil.getStartOfDay(alert.getTime()));
                    // buildAlertList inserts a type-0 date header before the first alert of each
                    // new day, and each alert follows as a type-1 item.
                    if (lastAlert == null || lastAlert != null && lastAlert.getDayTime() != alert.getDayTime()) {
                        extraCount++;
                        alertList.add(new TypedData(0, AppDateUtil.formatDisplayDate(
                                MessageAlertVideoPlayActivity2.this, alert.getDayTime())));
                    }
                    alertList.add(new TypedData(1, alert));
                    // Needs info to be non-null. mSelectIndex is written here on the IO thread and
                    // read on the main thread by showAlertList.
                    if (info.getId().equals(alert.getId())) {
                        mSelectIndex = i + extraCount;
                    }
                    lastAlert = alert;
                }
                mLastSelectIndex = mSelectIndex;
                return alertList;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<List<TypedData>>() {
            @Override
            public void accept(List<TypedData> typedData) throws Exception {
                showAlertList(typedData);
            }

            // The first row sets the floating title, then the highlight and list are applied and
            // the list scrolls so the playing row sits 120 px from the top. It reads index 0
            // without a check, so the list needs at least one row.
            private void showAlertList(List<TypedData> alertList) {
                TypedData firstData = alertList.get(0);
                if (firstData.getType() == 0) {
                    albumTitle.setText((String) firstData.data);
                }
                messageAlertPlayAdapter.setPlayIndex(mSelectIndex);
                messageAlertPlayAdapter.setAlertList(alertList);
                linearLayoutManager.scrollToPositionWithOffset(mSelectIndex, 120);
            }
        });
    }

    /**
     * Moves the jump time earlier by a per-model lead: 3000 ms for H21 and 6000 ms for H18, so
     * 100000 becomes 97000 or 94000. Other models keep the time, and a null device or a time of 0
     * or less gives 0.
     */
    protected long getDeviceSeekTime(DeviceInfo deviceInfo, long time) {
        if (deviceInfo != null && time > 0) {
            if (deviceInfo.isDeviceH21()) {
                time = time - 3 * 1000;
            } else if (deviceInfo.isDeviceH18()) {
                time = time - 6 * 1000;
            }
        } else {
            time = 0;
        }
        return time;
    }

    /**
     * Posts EnterLiveEvent first, then routes by device kind, card status and cloud binding. Each
     * path that proceeds either returns the uid and jump time to a calling player or opens the
     * live view.
     */
    protected void startLive(final long time) {
        RxBus.getInstance().post(new EnterLiveEvent());
        if (mDevice != null) {
            final DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID);
            // For a 4G device with sdStatus 5, only a confirm dialog appears and neither button
            // goes further; otherwise it jumps with the model lead applied.
            if(mDevice.isSupport4G()) {
                AntsLog.e(TAG, "4g device");
                if (mDevice.sdStatus == 5) {
                    AntsLog.e(TAG, "has no sdcard");
                    getHelper().showConfirmDialog(R.string.camera_alert_4g_fullvideo, R.string.system_confirm2, new DialogButtonListener() {
                        @Override
                        public void onRightClick(SimpleDialogFragment fragment) {

                        }

                        @Override
                        public void onLeftClick(SimpleDialogFragment fragment) {
                        }
                    });
                } else {
                    AntsLog.e(TAG, "has sdcard");
                    // The fromPlayer extra marks an activity opened by the player; the uid and
                    // alert_time go back through setResult and this activity finishes instead of
                    // stacking a new live screen.
                    boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                    long jumpTime = getDeviceSeekTime(mDevice, time);
                    if (fromLive) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mDevice.UID);
                        intent.putExtra("alert_time", jumpTime);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(jumpTime));
                        toLive(mDevice, false, jumpTime, false, true);
                    }
                }
            } else if(mDevice.isOthers()){
                AntsLog.e(TAG, "other devices");
                boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                long jumpTime = getDeviceSeekTime(mDevice, time);
                if ( !mDevice.hasViewPermission()) {
                    jumpTime = -1;
                }
                if (fromLive) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("alert_time", jumpTime);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                    toLive(mDevice, false, jumpTime);
                }
            }else if (mDevice.sdStatus == 5) {
                AntsLog.e(TAG, "has no sdcard");
                if (cloudInfo != null && cloudInfo.hasBind()) {
                    AntsLog.e(TAG, "has cloud info");
                    boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                    long jumpTime = getDeviceSeekTime(mDevice, time);
                    if (fromLive) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mDevice.UID);
                        intent.putExtra("alert_time", jumpTime);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                        toLive(mDevice, mDevice.isSetPincode == 1, jumpTime);
                    }
                } else {
                    AntsLog.e(TAG, "no cloud info");
                    if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                        AntsLog.e(TAG, "has bind service");
                        getHelper().showConfirmDialog(R.string.cloud_associate_remind2, R.string.system_confirm2, new DialogButtonListener() {
                            @Override
                            public void onRightClick(SimpleDialogFragment fragment) {
                                if (!RegionConfig.isChinaCountry()) {
                                    startActivity(new Intent(MessageAlertVideoPlayActivity2.this, CloudManagementActivity.class));
                                } else {
                                    CloudManager.getInstance().openCloudManagement();
                                }
                            }

                            @Override
                            public void onLeftClick(SimpleDialogFragment fragment) {
                            }
                        });
                    } else {
                        AntsLog.e(TAG, "no bind service, go to buy");
                        CloudManager.getInstance().openCloudPurchase(null, mDevice.getUid());
                    }
                }
            } else {
                AntsLog.e(TAG, "has sdcard");
                if (cloudInfo != null && cloudInfo.hasBind()) {
                    AntsLog.e(TAG, "has cloud info ");
                    boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                    long jumpTime = getDeviceSeekTime(mDevice, time);
                    if (fromLive) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mDevice.UID);
                        intent.putExtra("alert_time", jumpTime);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                        toLive(mDevice, mDevice.isSetPincode == 1, jumpTime);
                    }
                } else {
                    AntsLog.e(TAG, "no cloud info ");
                    if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                        AntsLog.e(TAG, "has bind service");
                        getHelper().showConfirmDialog(R.string.camera_play_alert_end, R.string.system_confirm2, new DialogButtonListener() {
                            @Override
                            public void onRightClick(SimpleDialogFragment fragment) {
                                if (!RegionConfig.isChinaCountry()) {
                                    startActivity(new Intent(MessageAlertVideoPlayActivity2.this, CloudManagementActivity.class));
                                } else {
                                    CloudManager.getInstance().openCloudManagement();
                                }
                            }

                            @Override
                            public void onLeftClick(SimpleDialogFragment fragment) {
                            }
                        });
                    } else {
                        boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                        long jumpTime = getDeviceSeekTime(mDevice, time);
                        if (fromLive) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", mDevice.UID);
                            intent.putExtra("alert_time", jumpTime);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                            toLive(mDevice, mDevice.isSetPincode == 1, jumpTime, false, true);
                        }
                    }
                }
            }
        } else {
            // No device was found for the alert, so only a toast appears.
            getHelper().showToast(R.string.device_not_exist);
        }
    }

    /**
     * Variant of startLive used on the China server. An own cloud-capable device without an
     * in-service cloud goes straight to purchase; cloud counts only while in service; and in China
     * the dialog's right button opens purchase, not management.
     */
    protected void startLive2(final long time) {
        RxBus.getInstance().post(new EnterLiveEvent());
        if (mDevice != null) {
            final DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(mDevice.UID);
            if(mDevice.isSupport4G()) {
                AntsLog.e(TAG, "4g device");
                if (mDevice.sdStatus == 5) {
                    AntsLog.e(TAG, "has no sdcard");
                    getHelper().showConfirmDialog(R.string.camera_alert_4g_fullvideo, R.string.system_confirm2, new DialogButtonListener() {
                        @Override
                        public void onRightClick(SimpleDialogFragment fragment) {

                        }

                        @Override
                        public void onLeftClick(SimpleDialogFragment fragment) {
                        }
                    });
                } else {
                    AntsLog.e(TAG, "has sdcard");
                    boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                    long jumpTime = getDeviceSeekTime(mDevice, time);
                    if (fromLive) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", mDevice.UID);
                        intent.putExtra("alert_time", jumpTime);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                        AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(jumpTime));
                        toLive(mDevice, false, jumpTime, false, true);
                    }
                }
            } else if(mDevice.isOthers()){
                AntsLog.e(TAG, "other devices");
                boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                long jumpTime = getDeviceSeekTime(mDevice, time);
                if ( !mDevice.hasViewPermission()) {
                    jumpTime = -1;
                }
                if (fromLive) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", mDevice.UID);
                    intent.putExtra("alert_time", jumpTime);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                    toLive(mDevice, false, jumpTime);
                }
            }else {
                // The purchase shortcut is decided on a second device lookup, by getDeviceByUid,
                // not on mDevice.
                DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(info.getTimezone());
                if (device != null && device.isSupportCloudDevice() && device.isMyDevice() &&
                        (cloudInfo == null || (cloudInfo == null || !cloudInfo.isInService()))) {
                    CloudManager.getInstance().openCloudPurchase(null, mDevice.getUid());
                    return;
                }
                if (mDevice.sdStatus == 5) {
                    AntsLog.e(TAG, "has no sdcard");
                    // This condition holds when cloudInfo is non-null and in service.
                    if (cloudInfo != null && (cloudInfo == null || cloudInfo.isInService())) {
                        AntsLog.e(TAG, "has cloud info");
                        boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                        long jumpTime = getDeviceSeekTime(mDevice, time);
                        if (fromLive) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", mDevice.UID);
                            intent.putExtra("alert_time", jumpTime);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                            toLive(mDevice, mDevice.isSetPincode == 1, jumpTime);
                        }
                    } else {
                        AntsLog.e(TAG, "no cloud info");
                        if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                            AntsLog.e(TAG, "has bind service");
                            getHelper().showConfirmDialog(R.string.cloud_associate_remind2, R.string.system_confirm2, new DialogButtonListener() {
                                @Override
                                public void onRightClick(SimpleDialogFragment fragment) {
                                    if (!RegionConfig.isChinaCountry()) {
                                        startActivity(new Intent(MessageAlertVideoPlayActivity2.this, CloudManagementActivity.class));
                                    } else {
                                        CloudManager.getInstance().openCloudPurchase(null, mDevice.getUid());
                                    }
                                }

                                @Override
                                public void onLeftClick(SimpleDialogFragment fragment) {
                                }
                            });
                        } else {
                            AntsLog.e(TAG, "no bind service, go to buy");
                            CloudManager.getInstance().openCloudPurchase(null, mDevice.getUid());
                        }
                    }
                } else {
                    AntsLog.e(TAG, "has sdcard");
                    if (cloudInfo != null && (cloudInfo == null || cloudInfo.isInService())) {
                        AntsLog.e(TAG, "has cloud info ");
                        boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                        long jumpTime = getDeviceSeekTime(mDevice, time);
                        if (fromLive) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", mDevice.UID);
                            intent.putExtra("alert_time", jumpTime);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                            toLive(mDevice, mDevice.isSetPincode == 1, jumpTime);
                        }
                    } else {
                        AntsLog.e(TAG, "no cloud info ");
                        if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                            AntsLog.e(TAG, "has bind service");
                            // Same flow as the card-less branch, with camera_play_alert_end as the
                            // message.
                            getHelper().showConfirmDialog(R.string.camera_play_alert_end, R.string.system_confirm2, new DialogButtonListener() {
                                @Override
                                public void onRightClick(SimpleDialogFragment fragment) {
                                    if (!RegionConfig.isChinaCountry()) {
                                        startActivity(new Intent(MessageAlertVideoPlayActivity2.this, CloudManagementActivity.class));
                                    } else {
                                        CloudManager.getInstance().openCloudPurchase(null, mDevice.getUid());
                                    }
                                }

                                @Override
                                public void onLeftClick(SimpleDialogFragment fragment) {
                                }
                            });
                        } else {
                            // With no cloud service at all, the jump happens anyway, with the
                            // model lead and the pincode flag.
                            boolean fromLive = getIntent().getBooleanExtra("fromPlayer", false);
                            long jumpTime = getDeviceSeekTime(mDevice, time);
                            if (fromLive) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", mDevice.UID);
                                intent.putExtra("alert_time", jumpTime);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                AntsLog.d(TAG, "Jump  to camera:" + getUid() + ", at time:" + AppDateUtil.formatToNormalStyle(time));
                                toLive(mDevice, mDevice.isSetPincode == 1, jumpTime, false, true);
                            }
                        }
                    }
                }
            }
        } else {
            getHelper().showToast(R.string.device_not_exist);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alertSave:
                saveAlertInfo();
                break;
            case R.id.alertShare:
                // On the China server the share dialog gets the video when a path exists and the
                // device is 4G, its cloud is in service or VIP has not expired; otherwise it gets
                // the alert image.
                if (RegionConfig.isChinaServer()) {
                    DeviceCloudInfo cloudInfo = CloudManager.getInstance().
                            getDeviceCloudInfo(info.getTimezone());
                    if (!TextUtils.isEmpty(videoPath) && ((mDevice != null && mDevice.isSupport4G())
                            || (cloudInfo != null && cloudInfo.isInService())
                            || !VipStatus.getInstance().isVipExpired())) {
                        AlbumShareDialogFragment.Companion.newInstance(true, videoPath)
                                .show(this);
                    } else {
                        AlbumShareDialogFragment.Companion.newInstance(false, info.getImagePath(this))
                                .show(this);
                    }
                } else {
                    // Elsewhere shareAlertInfo decides between video and image, given the pager's
                    // current page.
                    shareAlertInfo(mAlertVideoImagesViewPager.getCurrentItem());
                }
                break;
            case R.id.albumPlay:
                // When playing, pauses, keeps the furthest position and stops the poller.
                // Otherwise clears the completion state, hides the end panel and starts the player
                // and poller, reapplying sound if it was on.
                if (!isPlayComplete && mAlertVideoView.isPlaying()) {
                    mAlertVideoView.pause();
                    if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                        mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
                    }
                    mHandler.removeCallbacks(runnable);
                    alertPlay.setImageResource(R.drawable.alert_video_play);
                } else {
                    isPlayComplete = false;
                    llAlertVideoComplete.setVisibility(View.INVISIBLE);
                    // mVideoCurrentTime equals the total only after videoCompletion, so resuming
                    // after the end resets the counter to 0 while the player starts without a
                    // seek.
                    if (mVideoCurrentTime == mVideoTotalLength) {
                        mVideoCurrentTime = 0;
                    }
                    mAlertVideoView.start();
                    mHandler.post(runnable);
                    alertPlay.setImageResource(R.drawable.alert_video_pause);
                    if (!isVoiceOff) {
                        openSpeaker();
                    }
                }
                break;
            case R.id.alertVoice:
                if (isVoiceOff) {
                    openSpeaker();
                } else {
                    closeSpeaker();
                }
                break;

            // Only the requested orientation changes here; the layout follows from
            // onConfigurationChanged once the system rotates.
            case R.id.albumFullScreen:
            case R.id.albumFullScreen2:
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            // Both branches make the same purchase call; the click is then reported with an empty
            // parameter map.
            case R.id.tvAlertBuy:
                if (RegionConfig.isChinaServer()) {
                    CloudManager.getInstance().openCloudPurchase("B3", mDevice.getUid());
                } else {
                    CloudManager.getInstance().openCloudPurchase("B3", mDevice.getUid());
                }
                HashMap<String, String> map = new HashMap<>();
                StatisticHelper.reportEvent(this, "Message_cloud_Click", map);
                break;
            // Both full-video buttons jump from the alert's start timestamp, through startLive2 on
            // the China server and startLive elsewhere.
            case R.id.tvAlertFullVideo:
            case R.id.tvAlertFull:
                StatisticHelper.reportEvent(this, "cloudChannel_alerts_fullVideo", null);
                if(RegionConfig.isChinaServer()) {
                    startLive2(getInfoTimestamp());
                } else {
                    startLive(getInfoTimestamp());
                }
                break;
            // Replay has to reset mVideoCurrentTime to 0 itself, because the poller never moves it
            // backward; it seeks to 0, restarts the poller and logs the replay event.
            case R.id.tvAlertReplay:
                isPlayComplete = false;
                llAlertVideoComplete.setVisibility(View.INVISIBLE);
                mVideoCurrentTime = 0;
                mAlertVideoView.seekTo(0);
                mAlertVideoView.start();
                mHandler.post(runnable);
                alertPlay.setImageResource(R.drawable.video_pause);
                if (!isVoiceOff) {
                    openSpeaker();
                }
                StatisticHelper.reportYiEvent(this, YiEvent.MessageReplayClick);
                break;
            case R.id.alertDelete:
                deleteVideo();
                break;
            case R.id.ivE911:
                jumpE911Info();
                break;
            case R.id.ivNavigation:
                finish();
                break;
            case R.id.ll4GCloudBuyTip:
                if (mDevice != null) {
                    buy4GService();
                }
                break;
            // Stores the dismissal time that isShowBuyorFullVideo checks to hide the upsell for
            // seven days. With no cloud service info, it also opens the cancel page with the uid
            // and closeType=10.
            case com.syvolin.babycam.R.id.tvCancel:
                PreferenceHelper.getInstance().putLong(MiPushHelper.getPushAccount() +
                        "UPSELL_SHOW_TIME", System.currentTimeMillis());
                if (!(CloudManager.getInstance().getCloudServiceInfo() != null)) {
                    Intent intent = new Intent(this, InternationalPurchaseActivity.class);
                    intent.putExtra("path", new StringBuilder().append(AppConstants.userDebugEnabled ? "http://test-h5.example/apph5/#/newCancel" : "https://h5.example/apph5/#/newCancel")
                            .append("?uid=").append(uid)
                            .append("&closeType=10")
                            .toString());
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
                cloudView.setVisibility(View.GONE);
                break;
            // With cloud service info it opens cloud management; otherwise it routes to the cloud
            // introduction with the device UID and CAN_BACK, which needs mDevice to be non-null.
            case R.id.tvConfirm:
                if (CloudManager.getInstance().getCloudServiceInfo() != null) {
                    toActivity(CloudManagementActivity.class);
                } else {
                    ARouter.getInstance().build("/system/cloud_introduction")
                            .withString("uid", mDevice.UID)
                            .withBoolean("CAN_BACK", true)
                            .navigation();
                }
                break;
        }
    }

    private void deleteVideo() {
        deleteVideo(R.string.alert_video_delete);
    }

    /**
     * Disables the sound button while an image page is selected in the pager.
     */
    private void speakerEnabled(boolean enabled) {
        alertVoice.setEnabled(enabled);
    }

    /**
     * Switches the audio mode through the helper before unmuting; closeSpeaker only mutes and
     * updates the icon.
     */
    private void openSpeaker() {
        getHelper().setAudioMode(this, true);
        mAlertVideoView.setMute(false);
        alertVoice.setImageResource(R.drawable.alert_switch_voice_on_pre3);
        isVoiceOff = false;
    }

    private void closeSpeaker() {
        mAlertVideoView.setMute(true);
        alertVoice.setImageResource(R.drawable.alert_switch_voice_on_nor3);
        isVoiceOff = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AntsLog.d(TAG, "onResume");
        // The layout is reapplied on every resume, since orientation or bar state may have changed
        // while the activity was hidden.
        configLayout(getResources().getConfiguration(), isNaviBarHide());
        DensityUtil.setLayoutFullscreen(this, false);
        if (!RegionConfig.isChinaCountry()) {
            // Outside China the upsell is hidden once cloud service info exists and the device's
            // cloud is in service; failures while reading that state are printed and leave the
            // panel as it was.
            try {
                DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo
                        (mDevice.UID);
                if ((CloudManager.getInstance().getCloudServiceInfo() != null)
                        && cloudInfo != null && cloudInfo.isInService()) {
                    cloudView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            cloudView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait and a second press leaves.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a one-element list with the current alert to uploadAlerts. On success it sets the
     * isDeleteAlertVideo preference, reports the deletion and finishes with RESULT_CANCELED; on
     * failure the screen stays and a toast appears.
     */
    protected void deleteInfo() {
        showLoading();
        List<Alert> alerts = new ArrayList<>();
        alerts.add(info);
        User user = UserManager.getInstance().getUser();
        AlertManager.getInstance().uploadAlerts(user.getUserAccount(), alerts, new ResultCallback<Boolean>() {
            @Override
            public void onFailure() {
                dismissLoading();
                getHelper().showToast(R.string.delete_failed);
            }

            @Override
            public void onSuccess(Boolean result) {
                dismissLoading();
                PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", true);
                getHelper().showToast(R.string.delete_success);
                StatisticHelper.reportDeleteAlertVideoInPlay(MessageAlertVideoPlayActivity2.this);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * Pauses before asking. Cancel resumes the player unless playback had already completed, and
     * confirm hands over to deleteInfo.
     */
    protected void deleteVideo(int msgId) {
        if (mAlertVideoView.isPlaying()) {
            mAlertVideoView.pause();
        }
        getHelper().showConfirmDialog(msgId, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment fragment) {
                if (!mAlertVideoView.isPlaying() && !isPlayComplete) {
                    mAlertVideoView.start();
                }
            }

            @Override
            public void onRightClick(SimpleDialogFragment fragment) {
                deleteInfo();
            }
        });
    }

    private long getInfoTimestamp() {
        return info.getStartTimestamp();
    }

    /**
     * A video is saved when a path exists and the device is 4G, the cloud is in service, the user
     * is not a VIP user, or a VIP user has days left. For example, a non-4G device without cloud
     * whose VIP user has getDay() 0 saves image 0 instead.
     */
    private void saveAlertInfo() {
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getTimezone());
        if (!TextUtils.isEmpty(videoPath) && ((mDevice != null && mDevice.isSupport4G())
                || (cloudInfo != null && cloudInfo.isInService())
                || (!VipStatus.getInstance().isUser())
                || (VipStatus.getInstance().isUser() && VipStatus.getInstance().getDay() > 0))) {
            saveAlertVideo(getInfoTimestamp());
        } else {
            saveAlertImage(info.getImagePath(this), 0);
        }
    }

    protected void shareAlertVideo(String videoPath) {
        try {
            Uri uri = FileUriUtils.getShareUri(this, new File(videoPath));
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("video/*");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same video-or-image test as saveAlertInfo; multiIndex is not used to choose the
     * image.
     */
    private void shareAlertInfo(int multiIndex) {
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getTimezone());
        if (!TextUtils.isEmpty(videoPath) && ((mDevice != null && mDevice.isSupport4G())
                || (cloudInfo != null && cloudInfo.isInService())
                || (!VipStatus.getInstance().isUser())
                || (VipStatus.getInstance().isUser() && VipStatus.getInstance().getDay() > 0))) {
            shareAlertVideo(videoPath);
        } else {
            shareAlertImage(info.getImagePath(this));
        }
    }

    /**
     * Copies the video into the user media directory, creating the directory if needed, as
     * formatCompactTimestamp(alertTime) plus ".mp4". An existing copy only shows a toast; a
     * successful copy is scanned, announced to the album and added to the gallery.
     */
    protected void saveAlertVideo(long alertTime) {
        String path = FileUtils2.getUserMediaDir() + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String newPath = path + AppDateUtil.formatCompactTimestamp(alertTime) + ".mp4";
        if (AlbumUtil.getInstance().isVideoSaved(newPath, true)) {
            getHelper().showToast(R.string.video_is_saved);
        } else {
            if (FileUtils2.copyFile(videoPath, newPath)) {
                AlbumUtil.getInstance().scanMediaFile(getApplicationContext(), newPath);
                AlbumUtil.getInstance().notifyVideoSuccess(newPath, true, new AlbumUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(String path) {
                        // The album callback may run off the main thread, so the toast goes
                        // through mHandler.
                        mHandler.sendEmptyMessage(VIDEO_SAVE_SUCCESS);
                    }
                });
                AntsLog.d(TAG, "saveAlertVideo newPath=" + newPath);
                AlbumUtil.getInstance().sendGalleryAddOperation(getApplicationContext(), newPath);
            } else {
                getHelper().showToast(R.string.save_failed);
            }
            AntsLog.d(TAG, "newPath : " + newPath);
        }

    }

    /**
     * Local alerts use the image already on disk when the file exists. Otherwise, and for remote
     * alerts, the URL and key pair from getWifiInfo is downloaded. A recording alert is first
     * refreshed with updateAlertFromServer, and a null pair loads nothing.
     */
    private void loadAlertImageFromServer(final Alert mAlert, final ImageView ivAlert) {
        if (mAlert.isLocal()) {
            String localPath = mAlert.getImagePath(this);
            File localFile = new File(localPath);
            if (localFile.exists()) {
                GlideUtils.loadWithPlaceholderOnly(MessageAlertVideoPlayActivity2.this, localPath,
                        ivAlert, R.drawable.ic_message_pic);
            } else {
                Pair<String, String> pair = mAlert.getWifiInfo();
                if (pair != null) {
                    if (mAlert.isRecording()) {
                        Log.d("AlertViewHolder", " update alert: + " + mAlert.getId());
                        AlertRepo.Companion.updateAlertFromServer(mAlert)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(getScopeProvider()))
                                .subscribe(new BaseObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        loadImageFromAlert((Alert) o);
                                    }

                                    private void loadImageFromAlert(Alert alert) {
                                        if (alert == null) {
                                            return;
                                        }
                                        Pair<String, String> pair = alert.getWifiInfo();
                                        if (pair != null) {
                                            String fileUrl = pair.first;
                                            String fileKey = pair.second;
                                            String localPath = mAlert.getImagePath
                                                    (MessageAlertVideoPlayActivity2.this);
                                            // Local alerts download through an ImageDownloader
                                            // built with the alert's cache directory, using the
                                            // fallback-aware loader.
                                            new ImageDownloader(mAlert.getCacheDir()).loadImageOrFallback
                                                    (MessageAlertVideoPlayActivity2.this, fileUrl, fileKey,
                                                            localPath, ivAlert, alert, null);
                                        }
                                    }
                                });
                    } else {
                        String fileUrl = pair.first;
                        String fileKey = pair.second;
                        String localPath2 = mAlert.getImagePath(this);
                        new ImageDownloader(mAlert.getCacheDir()).loadImageOrFallback(this, fileUrl, fileKey,
                                localPath2, ivAlert, mAlert, null);
                    }
                }
            }
        } else {
            Pair<String, String> pair = mAlert.getWifiInfo();
            if (pair != null) {
                if (mAlert.isRecording()) {
                    AlertRepo.Companion.updateAlertFromServer(mAlert)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(getScopeProvider()))
                            .subscribe(new BaseObserver() {
                                @Override
                                public void onNext(Object o) {
                                    loadImageFromAlert((Alert) o);
                                }

                                private void loadImageFromAlert(Alert alert) {
                                    if (alert == null) {
                                        return;
                                    }
                                    Pair<String, String> pair = alert.getWifiInfo();
                                    if (pair != null) {
                                        String fileUrl = pair.first;
                                        String fileKey = pair.second;
                                        String localPath = alert.getImagePath(MessageAlertVideoPlayActivity2.this);
                                        // Remote alerts use a default ImageDownloader and save to
                                        // the refreshed alert's image path.
                                        new ImageDownloader().loadImage(MessageAlertVideoPlayActivity2.this, fileUrl,
                                                fileKey, localPath, ivAlert);
                                    }
                                }
                            });
                } else {
                    String fileUrl = pair.first;
                    String fileKey = pair.second;
                    String localPath = mAlert.getImagePath(this);
                    new ImageDownloader().loadImage(this, fileUrl, fileKey, localPath, ivAlert);
                }
            }
        }
    }

    /**
     * Rebuilds the whole player for info and is rerun by resetPlayView for every newly selected
     * alert. It may return early for the upsell or for a face alert with no faces, and in those
     * cases the device connection, the tip and the statistics steps do not run.
     */
    private void initInfo() {
        if (info == null) {
            finish();
            return;
        }
        // mDevice is found with getDeviceByDid using getUid(), so a change of alert also changes
        // the device.
        mDevice = DevicesManager.getInstance().getDeviceByDid(getUid());
        isPlayComplete = false;
        AntsLog.d(TAG, "videoPath:" + videoPath);
        // Stops the poller from the previous alert before deciding the new mode.
        mHandler.removeCallbacks(runnable);
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getTimezone());
        // A restricted user without an in-service cloud, viewing an alert older than
        // VIEW_ALERT_HOURS_FOR_FREE hours (default 24, which is 86,400,000 ms), sees the
        // watch-video upsell and nothing loads. The product is computed in int, which stays exact
        // up to 596 hours.
        if (UserManager.getInstance().getUser().shouldRestricAlert() &&
                ((cloudInfo == null || !cloudInfo.isInService()) &&
                        (System.currentTimeMillis() - info.getStartTimestamp() > PreferenceHelper.getInstance().getInt("VIEW_ALERT_HOURS_FOR_FREE", 24)
                                * 60 * 60 * 1000))) {
            updateUpsell(false);
            cloudView.setVisibility(View.VISIBLE);
            // Save and share are hidden only when there is no cloud service info at all.
            if (!(CloudManager.getInstance().getCloudServiceInfo() != null)) {
                alertSave.setVisibility(View.GONE);
                alertShare.setVisibility(View.GONE);
            }
            return;
        } else {
            cloudView.setVisibility(View.GONE);
            alertSave.setVisibility(View.VISIBLE);
            alertShare.setVisibility(View.VISIBLE);
        }
        // Video mode needs a local path plus a 4G device, an in-service cloud or
        // isVipRestricted(); otherwise the image branch below runs.
        if (!TextUtils.isEmpty(videoPath) && ((mDevice != null && mDevice.isSupport4G())
                || (cloudInfo != null && cloudInfo.isInService())
                || VipStatus.getInstance().isVipRestricted())) {
            mAlertVideoView.setVideoPath(videoPath);
            mAlertVideoView.requestFocus();
            mAlertVideoView.start();
            if (isVoiceOff) {
                closeSpeaker();
            } else {
                openSpeaker();
            }
            llAlertVideoComplete.setVisibility(View.GONE);
            alertPlay.setImageResource(R.drawable.alert_video_pause);
            rlAlertVideo.setVisibility(View.VISIBLE);
            mAlertVideoImagesViewPager.setVisibility(View.GONE);
            rlAlertImg.setVisibility(View.GONE);
            mHandler.post(runnable);
            ivBlur.setVisibility(View.VISIBLE);
            // A non-4G device without an in-service cloud, with VIP expired, plays under an
            // animated blur with save and share hidden; any other case stops the blur.
            if (mDevice != null && !mDevice.isSupport4G() && (cloudInfo == null || (cloudInfo != null && !cloudInfo.isInService()))
                    && VipStatus.getInstance().isVipExpired()) {
                startBlur();
                alertShare.setVisibility(View.GONE);
                alertSave.setVisibility(View.GONE);
            } else {
                stopBlur();
                alertShare.setVisibility(View.VISIBLE);
                alertSave.setVisibility(View.VISIBLE);
            }
            if (messageAlertPlayAdapter != null) {
                messageAlertPlayAdapter.setPlanIsPic(false);
            }
            ll4GCloudBuyTip.setVisibility(View.GONE);
        } else {
            // Image mode creates one TouchImageView per URL and key pair and starts each load; the
            // pager rebuilds its pages because its adapter returns POSITION_NONE. With no pairs
            // the pager is left as it was.
            mAlertImageViews = new ArrayList<TouchImageView>();
            mAlertImagePasswordPairList = info.getMultiImageUrlPasswords();
            if (mAlertImagePasswordPairList != null
                    && mAlertImagePasswordPairList.size() > 0) {
                for (int i = 0; i < info.getMultiImageUrlPasswords().size(); i++) {
                    mAlertImageViews.add(new TouchImageView(getApplicationContext()));
                    mAlertImageViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    loadAlertImageByIndex(i);
                }
                mAlertVideoImagesViewPager.getAdapter().notifyDataSetChanged();
                rlAlertVideo.setVisibility(View.GONE);
                mAlertVideoImagesViewPager.setVisibility(View.VISIBLE);
                rlAlertImg.setVisibility(View.GONE);
            }
            alertShare.setVisibility(View.VISIBLE);
            alertSave.setVisibility(View.VISIBLE);
            if (!info.isVideo() || ((mDevice != null && mDevice.isSupport4G() && mDevice.isSupport4gCloud() // 4G & 4G云版本 (不管有没有订阅都要获取图片)
                    && !mDevice.isAlarmValid())
                    ||
                    ((info.getBatteryLevel() == Alert.STATUS.getDefaultStatus())
                            || !VipStatus.getInstance().isVipRestricted()
                            || (VipStatus.getInstance().isUser() && !VipStatus.getInstance().isNotUserType())))) {
                // The single image view then replaces the pager, loading from local storage or the
                // server.
                loadAlertImageFromServer(info, ivAlertImg);
                rlAlertVideo.setVisibility(View.GONE);
                mAlertVideoImagesViewPager.setVisibility(View.GONE);
                rlAlertImg.setVisibility(View.VISIBLE);
            }
            // The 4G buy tip appears for a 4G, alarm-capable device whose alarm is not valid.
            if (mDevice != null && mDevice.isSupport4G() && mDevice.isSupportAlarm() && !mDevice.isAlarmValid()) {
                ll4GCloudBuyTip.setVisibility(View.VISIBLE);
            } else {
                ll4GCloudBuyTip.setVisibility(View.GONE);
            }
            if (messageAlertPlayAdapter != null) {
                messageAlertPlayAdapter.setPlanIsPic(true);
            }
            stopBlur();
        }
        // For a face alert with faceCount2 of 0, the method returns here, skipping the delete
        // button, the camera connection and the later steps. Each face is a 50 dp square with an 8
        // dp right margin.
        llfacelist = (LinearLayout) findView(R.id.facelist);
        if (info.isFaceType()) {
            facecount = info.getFaceCount2();
            if (facecount == 0) {
                return;
            }
            findView(R.id.llAlarmFace).setVisibility(View.VISIBLE);
            TextView tvFaceDes = (TextView) findView(R.id.face_des);
            tvFaceDes.setText(getString(R.string.alert_video_face, facecount));
            final int w = DensityUtil.dpToPx(50.0F);
            final int h = w;
            int margin = DensityUtil.dpToPx(8.0F);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);
            ll.rightMargin = margin;
            for (int i = 0; i < facecount; i++) {
                TouchImageView face = new TouchImageView(getApplicationContext());
                face.setLayoutParams(new LinearLayout.LayoutParams(
                        w, h));
                face.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                loadFaceImageByIndex(face);
                llfacelist.addView(face, ll);
            }
        }
        findView(R.id.llAlarmFace).setVisibility(View.GONE);
        if (mDevice != null) {
            // Delete is offered only for devices marked isMy.
            alertDelete.setVisibility(mDevice.isMy ? View.VISIBLE : View.GONE);
            // Connects to the camera only to read its device info; handleDeviceInfo stores the
            // reported card status for the startLive branches.
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            mAntsCamera.connect();
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse() {
                @Override
                public void onError(int error) {
                    AntsLog.d(TAG, "get device info return error:" + error);
                }

                @Override
                public void onResult(Object o) {
                    AntsLog.d(TAG, "get device info return success.");
                    handleDeviceInfo((AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) o);
                }
            });
            StatisticHelper.reportClickEvent(this, StatisticHelper.ClickEvent.WATCH_ALERT_VIDEO);
            // Screen brightness follows whether the device supports high light.
            boolean isAutoBrightness = mDevice.isSupportHighLight();
            ScreenBrightnessUtil.adjustBrightness(this, isAutoBrightness);
        }
        setCloudDeviceTipStatus();
        // VIP users report one pair of events for the normal type and another pair for any other
        // type.
        if(VipStatus.getInstance().isUser()){
            if(VipStatus.getInstance().isNormalType()){
                StatisticHelper.reportEvent(this,"NEW-message_inform",new HashMap<String,String>());
                StatisticHelper.reportEvent(this,"NEW-message_sm_pic",new HashMap<String,String>());
            }else {
                StatisticHelper.reportEvent(this,"NEW-message_inform_2",new HashMap<String,String>());
                StatisticHelper.reportEvent(this,"NEW-message_sm_short_video",new HashMap<String,String>());
            }
        }
    }

    /**
     * Loads the ic_message_pic drawable with a placeholder and 22 dp rounded corners; the logged
     * text is the alert image path cut at ".png".
     */
    private void loadFaceImageByIndex(ImageView ivImg) {
        Log.i("VideoPlayActivity", "loadFaceImageByIndex: " + info.getImagePath(getApplicationContext()).split(".png")[0]);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.img_camera_pic_def).transform(new RoundedCorners(DensityUtil.dpToPx(22.0F)));
        GlideUtils.loadWithOptions(this, R.drawable.ic_message_pic, ivImg, options, null);
    }

    /**
     * Holds the activity's lock while choosing a source. An image already on disk is shown
     * directly; otherwise its URL and key pair is downloaded into the same path, and a null pair
     * loads nothing.
     */
    private void loadAlertImageByIndex(int index) {
        synchronized (this) {
            String imagePath = info.getImagePath(getApplicationContext(), index);
            if (new File(imagePath).exists()) {
                GlideUtils.loadWithPlaceholderOnly(getApplicationContext(), imagePath, mAlertImageViews.get(index),
                        R.drawable.img_camera_pic_def);
            } else {
                Pair<String, String> pair = mAlertImagePasswordPairList.get(index);
                if (pair != null) {
                    String fileUrl = pair.first;
                    String fileKey = pair.second;
                    // A recording alert first shows whatever is at the local path, then refreshes
                    // from the server, replaces the whole pair list and loads this index from the
                    // new list. The subscription has no observeOn, so the load starts on the
                    // thread that emits the refreshed alert.
                    if (info.isRecording()) {
                        GlideUtils.loadWithPlaceholderOnly(getApplicationContext(), imagePath, mAlertImageViews.get(index),
                                R.drawable.img_camera_pic_def);
                        AlertRepo.Companion.updateAlertFromServer(info)
                                .as(AutoDispose.autoDisposable(getScopeProvider()))
                                .subscribe(new Consumer<Alert>() {
                                    @Override
                                    public void accept(Alert alert) throws Exception {
                                        loadPasswordsAndImage(alert);
                                    }

                                    private void loadPasswordsAndImage(Alert alert) {
                                        mAlertImagePasswordPairList = alert.getMultiImageUrlPasswords();
                                        if (mAlertImagePasswordPairList != null
                                                && mAlertImagePasswordPairList.size() > 0) {
                                            Pair<String, String> pair = mAlertImagePasswordPairList.get(index);
                                            if (pair != null) {
                                                String fileUrl = pair.first;
                                                String fileKey = pair.second;
                                                new ImageDownloader(info.getCacheDir())
                                                        .loadFaceOrImage(getApplicationContext(), fileUrl, fileKey,
                                                                imagePath, mAlertImageViews.get(index), null);
                                            }
                                        }
                                    }
                                });
                    } else {
                        new ImageDownloader(info.getCacheDir()).loadFaceOrImage(getApplicationContext(),
                                fileUrl, fileKey, imagePath, mAlertImageViews.get(index), null);
                    }
                }
            }
        }
    }

    /**
     * Keeps the camera's reported card status, tfstat, in mDevice.sdStatus, which startLive and
     * startLive2 compare with 5.
     */
    private void handleDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        mDevice.sdStatus = deviceInfo.tfstat;
    }

    /**
     * Copies the image as the formatted start timestamp plus "_" and the index plus ".jpg", so
     * index 0 ends in "_0.jpg". An existing copy only shows a toast; a new one is announced with
     * ACTION_MEDIA_SCANNER_SCAN_FILE so gallery apps index it.
     */
    private void saveAlertImage(String imagePath, int index) {
        String path = FileUtils2.getUserMediaDir() + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String newPath = path + AppDateUtil.formatCompactTimestamp(info.getStartTimestamp()) + "_" + index + ".jpg";
        if (AlbumUtil.getInstance().isPhotoSaved(newPath)) {
            getHelper().showToast(R.string.image_is_saved);
            return;
        }

        if (FileUtils2.copyFile(imagePath, newPath)) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(newPath));
            intent.setData(uri);
            sendBroadcast(intent);
            getHelper().showToast(R.string.save_success);
        } else {
            getHelper().showToast(R.string.system_saveFailed);
        }
    }

    /**
     * Saves the image at the given index only if it is already on disk; otherwise it shows the
     * save-failed toast.
     */
    private void saveAllImage(final int index) {
        String imagePath = info.getImagePath(getApplicationContext(), index);
        if (new File(imagePath).exists()) {
            saveAlertImage(imagePath, index);
        } else {
            getHelper().showToast(R.string.system_saveFailed);
        }
    }

    private void shareAlertImage(String localPath) {

        Uri uri = FileUriUtils.getShareUri(this, new File(localPath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(intent);
    }

    /**
     * Shows the cloud alarm view only for an own, cloud-capable device with at least one cached
     * alarm for getUid(); every other case hides it.
     */
    private void setCloudDeviceTipStatus() {
        if (mDevice != null && mDevice.isMyDevice() && mDevice.isSupportCloudDevice()) {
            List<CloudAlarmStatus> cloudAlarms = CloudAlarmCache.getInstance().getAlarms(getUid());
            if (cloudAlarms != null && cloudAlarms.size() > 0) {
                casv.setVisibility(View.VISIBLE);
                casv.setCloudAlarmStatus(1, mDevice.UID, cloudAlarms);
                return;
            }
        }
        casv.setVisibility(View.GONE);
    }

    /**
     * Set when checkPincode opens the pincode screen, and cleared by onRestart after it restarts
     * playback.
     */
    private boolean startFromPincode = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the pincode check; any result other than RESULT_OK leaves the activity.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                AppLog.debug(TAG, "pincode verify success");
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses a playing video, keeps the furthest position and stops the poller, so onRestart
        // can seek back to mVideoCurrentTime.
        if (mAlertVideoView.isPlaying()) {
            AppLog.debug(TAG, "pause play");
            mAlertVideoView.pause();
            if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
            }
            alertPlay.setImageResource(R.drawable.alert_video_play);
            mHandler.removeCallbacks(runnable);
        }
        // While the pincode screen opens, a second pause runs 300 ms later, besides the one above.
        if (startFromPincode) {
            try {
                AppLog.debug(TAG, "pause for pincode");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertVideoView.pause();
                        AppLog.debug(TAG, "really pause for pincode");
                    }
                }, 300);
                mHandler.removeCallbacks(runnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AntsLog.d(TAG, "onPause mVideoCurrentTime = " + mVideoCurrentTime);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After the pincode screen the video restarts from 0 with the poller running.
        if (startFromPincode) {
            AppLog.debug(TAG, "restart from pincode");
            startFromPincode = false;
            mAlertVideoView.seekTo(0);
            mAlertVideoView.start();
            mHandler.post(runnable);
        } else {
            // Otherwise, after 100 ms it seeks to the saved position and starts, then pauses 100
            // ms later, leaving that frame on screen with the play icon set by onPause.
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
        }
        AntsLog.d(TAG, "onRestart mVideoCurrentTime = " + mVideoCurrentTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poller is removed before the player is released, since it reads the player every 100
        // ms; AlertPlayerExitEvent tells listeners that the player has closed.
        mHandler.removeCallbacks(runnable);
        mAlertVideoView.release();
        RxBus.getInstance().post(new AlertPlayerExitEvent());
        stopBlur();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 with a video path resumes playback and enables sound; any other page pauses it, keeps
     * the position, disables sound and shows the second fullscreen button.
     */
    @Override
    public void onPageSelected(int position) {
        AntsLog.d(TAG, "onPageSelected is called, position=" + position);
        if (mAlertVideoView != null) {
            if (position == 0 && !TextUtils.isEmpty(videoPath)) {
                llAlertVideoComplete.setVisibility(View.INVISIBLE);
                mAlertVideoView.start();
                mHandler.post(runnable);
                alertPlay.setImageResource(R.drawable.alert_video_pause);
                speakerEnabled(true);
                if (!isVoiceOff) {
                    openSpeaker();
                }
                alertFullScreen2.setVisibility(View.GONE);
            } else {
                speakerEnabled(false);
                mAlertVideoView.pause();
                if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                    mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
                }
                alertPlay.setImageResource(R.drawable.alert_video_play);
                mHandler.removeCallbacks(runnable);
                alertFullScreen2.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Offers to open settings: devices with shareType 1 go to shared settings, others to camera
     * settings with is_need_pin_code set.
     */
    private void showVideoImageCloseDialog(final DeviceInfo d) {
        getHelper().showDialog(R.string.alert_hint_noPicVideo, R.string.cancel,
                R.string.system_goSet, new DialogButtonListener() {
                    @Override
                    public void onLeftClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onRightClick(SimpleDialogFragment fragment) {
                        Intent intent = new Intent();
                        intent.putExtra("uid", d.UID);
                        if (d.shareType == 1) {
                            intent.setClass(MessageAlertVideoPlayActivity2.this,
                                    CameraSharedSettingActivity.class);
                        } else {
                            intent.putExtra("is_need_pin_code", true);
                            intent.setClass(MessageAlertVideoPlayActivity2.this,
                                    CameraSettingActivity.class);
                        }
                        startActivity(intent);
                    }
                });
    }


    /**
     * Serves the prepared TouchImageViews as pages and has zero pages while the list is null or
     * empty.
     */
    private final class ImageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (mAlertImageViews != null && mAlertImageViews.size() > 0) {
                count += mAlertImageViews.size();
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            AntsLog.d(TAG, "position=" + position);
            // A view that still has a parent is returned without being added again, which would
            // otherwise throw.
            if (mAlertImageViews.get(position).getParent() == null) {
                view.addView(mAlertImageViews.get(position));
            }
            return mAlertImageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page after initInfo
            // replaces the image views.
            return POSITION_NONE;
        }
    }

    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            videoCompletion();
        }
    }

    /**
     * Marks the end: stops the poller, moves the position and bar to the end, shows the panel,
     * claims the task and lets isShowBuyorFullVideo choose between the upsell and completion
     * panels.
     */
    private void videoCompletion() {
        isPlayComplete = true;
        alertPlay.setImageResource(R.drawable.alert_video_play);
        mHandler.removeCallbacks(runnable);
        if (mVideoTotalLength > 0) {
            mVideoCurrentTime = mVideoTotalLength;
            // The bar counts whole seconds, so a 15,500 ms video ends at progress 15.
            alertSeekBar.setProgress(mVideoTotalLength / 1000);
        }
        if (!isTimelapsedAlertVideoPlay) {
            llAlertVideoComplete.setVisibility(View.VISIBLE);
        }
        llAlertVideoComplete.setVisibility(View.VISIBLE);
        requestTaskReceive();
        isShowBuyorFullVideo();
        AntsLog.d(TAG, "video play completion mVideoTotalLength : " + mVideoTotalLength);
        // On the China server the list highlight is cleared once playback ends.
        if (RegionConfig.isChinaServer()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAlertPlayAdapter.setPlayIndex(-1);
                    messageAlertPlayAdapter.notifyItemChanged(mSelectIndex);
                }
            });
        }
    }

    /**
     * Calls receiveTask with task id "70" using the user's token and secret; both the raw and JSON
     * results are only logged.
     */
    private void requestTaskReceive() {
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(UserManager.getInstance().getUser().getUserToken(), UserManager.getInstance().getUser().getTokenSecret());
        cloudApiClient2.receiveTask("70", new JsonResponseHandler() {
            @Override
            public void onResult(int status, String response) {
                AntsLog.e("===", "requestTaskReceive：" + response + "+++" + status);
            }

            @Override
            public void onJsonResult(int status, JSONObject res) {
                AntsLog.e("===", "requestTaskReceive：" + res.toString());
                try {
                    String code = res.getString("code");
                    if (TextUtils.equals(code, "20000")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The bar holds seconds while the player takes milliseconds. A drag ends by seeking to
     * progress * 1000; progress 0 maps to 1 ms.
     */
    private final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVideoCurrentTime = seekBar.getProgress() * 1000;
            if (seekBar.getProgress() == 0) {
                mVideoCurrentTime = 1;
            }
            mAlertVideoView.seekTo(mVideoCurrentTime);
            // The poller is restarted only while the player is playing, so after a drag in the
            // paused state the bar stays where it was dropped.
            if (mAlertVideoView.isPlaying()) {
                mAlertVideoView.start();
                mHandler.post(runnable);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the poller during a drag so it cannot move the thumb under the finger.
            mHandler.removeCallbacks(runnable);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The elapsed label follows the thumb, including drags, because progress is already in
            // seconds.
            videoPlayTime.setText(length2time(progress));
        }
    }

    /**
     * Polls every 100 ms while posted. It fetches the duration once it is known and keeps the
     * furthest position seen, so 7,300 ms shows as progress 7, then reposts itself until a
     * removeCallbacks call stops it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("MessageAlertVideoPlay", "---------------1----------- mVideoTotalLength = " + mVideoTotalLength);
            if (mVideoTotalLength <= 0) {
                mVideoTotalLength = mAlertVideoView.getDuration();
                alertSeekBar.setMax(mVideoTotalLength / 1000);
                videoTotalTime.setText(length2time(((mVideoTotalLength) / 1000)));
            }
            if (mAlertVideoView.getCurrentPosition() >= mVideoCurrentTime) {
                mVideoCurrentTime = mAlertVideoView.getCurrentPosition();
            }
            Log.d("MessageAlertVideoPlay", "---------------2----------- mVideoCurrentTime = " + mVideoCurrentTime);
            int mCurrentSeekBarProgress = mVideoCurrentTime / 1000;
            mHandler.postDelayed(runnable, 100);
            Log.d("MessageAlertVideoPlay", "---------------3----------- mCurrentSeekBarProgress = " + mCurrentSeekBarProgress);
            alertSeekBar.setProgress(mCurrentSeekBarProgress);
            videoProgressLayout.setVisibility(View.VISIBLE);
        }
    };

    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Mutes only on the first preparation after onCreate; later videos keep their sound
            // state.
            if (isOnCreate) {
                isOnCreate = false;
                closeSpeaker();
            }
            mAlertVideoView.start();
        }
    }

    private final class ErrorListener implements IMediaPlayer.OnErrorListener {

        /**
         * When the local file is gone, the message changes and the gallery record for that path is
         * deleted. Returning true marks the error as handled; the dialog's right button closes the
         * activity.
         */
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            int messageResId = R.string.video_is_invalid;
            if (!TextUtils.isEmpty(videoPath) && !new File(videoPath).exists()) {
                messageResId = R.string.cloud_video_download_video_deleted;

                GalleryDbManager.getInstance().getVideoInfoDao();
                GalleryDbManager.getInstance().getVideoInfoDao().deleteByColumn("video_file_path", videoPath);
            }
            getHelper().showDialog(messageResId, new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment fragment) {

                }

                @Override
                public void onRightClick(SimpleDialogFragment fragment) {
                    finish();
                }
            });
            return true;
        }
    }

    /**
     * Hands the alert's device key and mode 1 to E911Manager; success shows a single-button,
     * cancelable dialog and failure a two-button, non-cancelable one, each dismissing the loading
     * indicator.
     */
    private void jumpE911Info() {
        E911Manager.instance.jumpE911Info(MessageAlertVideoPlayActivity2.this, info.getTimezone(), new E911Manager.E911AlertListener() {
            @Override
            public void alertSuccess() {
                SimpleDialogFragment.newInstance()
                        .setMessage(getString(R.string.e911_send_success))
                        .setContentGravity(Gravity.NO_GRAVITY)
                        .setRightButtonText(getString(R.string.ok))
                        .singleButton().cancelable(true)
                        .show(getSupportFragmentManager());
                dismissLoading();
            }

            @Override
            public void alertFail() {
                SimpleDialogFragment.newInstance()
                        .setMessage(getString(R.string.e911_send_fail))
                        .setContentGravity(Gravity.NO_GRAVITY)
                        .setRightButtonText(getString(R.string.ok))
                        .setLeftButtonText(getString(R.string.system_cancel))
                        .cancelable(false)
                        .show(getSupportFragmentManager());
                dismissLoading();
            }
        }, 1);
    }

    /**
     * Runs AlertVideoDownload from the alert's video URL to path. Both callbacks update the status
     * of the tapped alert and the callback's alert, but only a result whose id matches
     * latestAlertInfo, while the activity is not finishing, reports, switches to live or plays the
     * video.
     */
    private void doDownloadVideo(final Alert alert, String path) {
        new AlertVideoDownload(alert, this, new AlertVideoDownload.VideoDownCallback() {
            @Override
            public void downFail(Alert alertInfo) {
                latestAlertInfo.setStatus(Alert.AlertStatus.downloadFailed());
                alertInfo.setStatus(Alert.AlertStatus.downloadFailed());
                AlertRepo.Companion.updateAlerts(alertInfo);
                if (alertInfo.getId().equals(latestAlertInfo.getId()) && !isFinishing()) {
                    getHelper().showToast(R.string.alert_hint_loadFailed);
                    toLivePage(alertInfo);
                    StatisticHelper.reportDownloadAlertVideo(MessageAlertVideoPlayActivity2.this, StatisticHelper.DownloadAlertVideoEvent.FAILURE);
                    downloadAlertVideoStatistic(alertInfo, false);
                }
            }

            @Override
            public void downSucceed(Alert alertInfo, String resultPath) {
                latestAlertInfo.setStatus(Alert.AlertStatus.downloaded());
                alertInfo.setStatus(Alert.AlertStatus.downloaded());
                AlertRepo.Companion.updateAlerts(alertInfo);
                if (alertInfo.getId().equals(latestAlertInfo.getId()) && !isFinishing()) {
                    StatisticHelper.reportDownloadAlertVideo(MessageAlertVideoPlayActivity2.this, StatisticHelper.DownloadAlertVideoEvent.SUCCESS);
                    downloadAlertVideoStatistic(alertInfo, true);
                    resetPlayView(alertInfo, path);
                }
            }
        }).execute(alert.getVideoUrl(), path);
    }

    /**
     * Uses the stored flag under "DOWNLOAD_ALERT_VIDEO" plus the URL to report a first attempt; a
     * second check reports SUCCESS_AFTER_FAILURE when the value stored under the bare URL is 0 and
     * the download succeeded. The flag is then stored as 1 or 0.
     */
    private void downloadAlertVideoStatistic(Alert alert, boolean isSuccess) {
        if (alert == null || TextUtils.isEmpty(alert.getVideoUrl())) {
            return;
        }

        if (getHelper().getInt("DOWNLOAD_ALERT_VIDEO" + alert.getVideoUrl(), -1) == -1) {
            StatisticHelper.reportDownloadAlertVideo(this, isSuccess ? StatisticHelper.DownloadAlertVideoEvent.SUCCESS :
                    StatisticHelper.DownloadAlertVideoEvent.FAILURE);
        } else if (getHelper().getInt(alert.getVideoUrl(), -1) == 0 && isSuccess) {
            StatisticHelper.reportDownloadAlertVideo(this, StatisticHelper.DownloadAlertVideoEvent.SUCCESS_AFTER_FAILURE);
        }

        getHelper().putInt("DOWNLOAD_ALERT_VIDEO" + alert.getVideoUrl(),
                isSuccess ? 1 : 0);
    }

    /**
     * Opens the live view at the alert's time with the pincode flag set, or shows a toast when the
     * device is unknown.
     */
    private void toLivePage(Alert alert) {
        final DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(alert.getTimezone());
        if (device == null) {
            getHelper().showToast(R.string.device_not_exist);
            return;
        }
        toLive(device, true, alert.getTime());
    }

    /**
     * Offline taps are refused unless the video is already downloaded. The alert is marked
     * clicked; a picture alert without a video password offers settings, one with a password shows
     * images, and videos go to messageClick or videoClick by isFaceAlert.
     */
    private void onAlertClicked(final Alert alert) {
        if (!getHelper().isNetworkConnected() && alert.getStatus() != Alert.AlertStatus.downloaded()) {
            getHelper().showHint(R.string.network_connectNetworkFailed);
            return;
        }
        StatisticHelper.reportYiEvent(this, YiEvent.MessageListClick);
        alert.setClicked(1);
        AlertRepo.Companion.updateAlerts(alert);
        if (!alert.isVideo()) {
            final DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(alert.getDid());
            if (TextUtils.isEmpty(alert.getVideoPassword())) {
                getHelper().showDialog(R.string.alert_list_detial_picvideooff_2, R.string.cancel,
                        R.string.system_goSet, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment fragment) {
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment fragment) {
                                Intent intent = new Intent();
                                intent.putExtra("uid", device.UID);
                                if (device.shareType == 1) {
                                    intent.setClass(MessageAlertVideoPlayActivity2.this, CameraSharedSettingActivity.class);
                                } else {
                                    intent.putExtra("is_need_pin_code", true);
                                    intent.setClass(MessageAlertVideoPlayActivity2.this, CameraSettingActivity.class);
                                }
                                startActivity(intent);
                            }
                        });
            } else {
                // An empty video path makes initInfo choose its image mode.
                resetPlayView(alert, "");
            }
        } else {
            if (!alert.isFaceAlert()) {
                messageClick(alert);
                StatisticHelper.reportAlertMessageClick(this, true);
            } else {
                videoClick(alert);
                StatisticHelper.reportAlertMessageClick(this, false);
            }
        }
    }

    /**
     * Replaces the current alert and path and zeroes the counters so the poller fetches the new
     * duration, then runs initInfo on the main thread because download callbacks may call it from
     * elsewhere.
     */
    public void resetPlayView(Alert info, String videoPath) {
        this.info = info;
        this.videoPath = videoPath;
        mVideoTotalLength = 0;
        mVideoCurrentTime = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initInfo();
                closeSpeaker();
                messageAlertPlayAdapter.setPlayIndex(mSelectIndex);
                messageAlertPlayAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Finds the device, refuses when it is offline and ignores taps within 800 ms of the last one.
     * A bound, in-service cloud posts a CloudPlan at the alert time; otherwise it goes live when
     * videoAlertFlag is set, or offers settings.
     */
    private void messageClick(Alert alert) {
        final DeviceInfo d = DevicesManager.getInstance().getDeviceByDid(alert.getDid());
        if (d == null) {
            getHelper().showToast(R.string.device_not_exist);
            return;
        }
        if (!d.online) {
            AntsLog.d(TAG, "device is offline");
            getHelper().showHint(R.string.camera_hint_noConnection);
            return;
        }
        if (System.currentTimeMillis() - mClickTime < 800) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(d.UID);
        if (cloudInfo != null && cloudInfo.isInService() && cloudInfo.hasBind()) {
            RxBus.getInstance().post(new CloudPlan(d.nickName, d.UID, alert.getTime(), true));
            AntsLog.d(TAG, "seekTime = " + alert.getTime());
        } else {
            if (d.videoAlertFlag) {
                AntsLog.d(TAG, "Jump  to camera:" + d.UID + ", at time:" +
                        AppDateUtil.formatToNormalStyle(alert.getTime()));
                toLive(d, d.isSetPincode == 1, alert.getTime());
            } else {
                showVideoImageCloseDialog(d);
            }
        }
    }

    /**
     * Without an in-service cloud or isVipRestricted() the alert is shown in image mode. Otherwise
     * latestAlertInfo is set before any download, so its callbacks can tell whether their result
     * is still wanted.
     */
    private void videoClick(final Alert alert) {
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.getTimezone());
        if ((cloudInfo != null && cloudInfo.isInService()) || VipStatus.getInstance().isVipRestricted()) {
            latestAlertInfo = alert;
            String videoPath = alert.getVideoLocalPath(this);
            // A connected alert downloads now; a recording one is first refreshed, and a refreshed
            // copy equal to the original counts as a failed download and opens the live view
            // instead.
            if (alert.isConnected()) {
                showLoading();
                if (alert.isRecording()) {
                    alert.setStatus(Alert.AlertStatus.downloading());
                    getHelper().showToast(R.string.alert_camera_hint_loading1);
                    AlertRepo.Companion.updateAlertFromServer(alert)
                            .as(AutoDispose.autoDisposable(getScopeProvider()))
                            .subscribe(new BaseObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleFetchedAlert((Alert) o);
                                }

                                private void handleFetchedAlert(Alert alertInfo) {
                                    if (alertInfo.equals(alert)) {
                                        dismissLoading();
                                        alert.setStatus(Alert.AlertStatus.downloadFailed());
                                        AlertRepo.Companion.updateAlerts(alert);
                                        StatisticHelper.reportDownloadAlertVideo(MessageAlertVideoPlayActivity2.this, StatisticHelper.DownloadAlertVideoEvent.FAILURE);
                                        downloadAlertVideoStatistic(alert, false);
                                        toLivePage(alert);
                                    } else {
                                        alertInfo.setStatus(Alert.AlertStatus.startDownload());
                                        AlertRepo.Companion.updateAlerts(alertInfo);
                                        doDownloadVideo(alertInfo, alertInfo.getVideoLocalPath
                                                (MessageAlertVideoPlayActivity2.this));
                                    }
                                }
                            });
                } else {
                    alert.setStatus(Alert.AlertStatus.startDownload());
                    getHelper().showToast(R.string.alert_camera_hint_loading1);
                    doDownloadVideo(alert, alert.getVideoLocalPath(this));
                }
            } else if (alert.getStatus() == Alert.AlertStatus.startDownload()) {
                getHelper().showToast(R.string.alert_camera_hint_loading2);
            } else if (alert.getStatus() == Alert.AlertStatus.downloaded()) {
                File file = new File(videoPath);
                if (file.exists()) {
                    resetPlayView(alert, videoPath);
                } else {
                    alert.setStatus(Alert.AlertStatus.notDownloaded());
                    AlertRepo.Companion.updateAlerts(alert);
                    videoClick(alert);
                }
            }
        } else {
            resetPlayView(alert, "");
        }
    }

    /**
     * Starts a stream that, after a 50 ms delay, snapshots the player on an IO thread, blurs each
     * snapshot with radius 40 and shows it. Without a snapshot, or once startBlur is cleared, the
     * default blur drawable is decoded instead.
     */
    private void startBlur() {
        startBlur = true;
        ivBlur.setImageResource(R.drawable.img_camera_blur_pic_def);
        blurDisposable = Observable.interval(50L, 0L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(new Function<Long, Bitmap>() {
                    @Override
                    public Bitmap apply(Long aLong) throws Exception {
                        return createBlurFrame(aLong);
                    }

                    private Bitmap createBlurFrame(Long aLong) {
                        if (mAlertVideoView != null && startBlur) {
                            Bitmap bitmap = mAlertVideoView.getSnapshot();
                            if (bitmap != null) {
                                return FileUtils2.blurBitmap(bitmap, 40);
                            }
                        }
                        return BitmapFactory.decodeResource(getResources(),
                                R.drawable.img_camera_blur_pic_def);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (bitmap != null) {
                            ivBlur.setImageBitmap(bitmap);
                            ivBlur.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Clearing the flag first makes frames still in flight use the default image; the stream is
     * then disposed and the overlay hidden.
     */
    private void stopBlur() {
        startBlur = false;
        ivBlur.setVisibility(View.GONE);
        if (blurDisposable != null && !blurDisposable.isDisposed()) {
            blurDisposable.dispose();
        }
    }

    /**
     * Keeps the floating date title in step with the list: its text comes from the first visible
     * row, and it slides up as the next date header approaches.
     */
    public class AlertOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // The row after the first visible one decides whether the title must be pushed.
            int viewType = messageAlertPlayAdapter.getItemViewType(firstVisibleItemPosition + 1);

            View nextView = linearLayoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            TypedData firstData = messageAlertPlayAdapter.getItem(firstVisibleItemPosition);
            if (firstData != null && firstData.getType() == 0) {
                albumTitle.setText((String) firstData.getData());
            } else if (firstData != null && firstData.getType() == 1) {
                albumTitle.setText(AppDateUtil.formatDisplayDate(MessageAlertVideoPlayActivity2.this, ((Alert) firstData.getData()).getDayTime()));
            }

            if (viewType == 0) {
                int estimatedHeight = 0;
                if (nextView != null) {
                    estimatedHeight = nextView.getTop();
                }
                // When the next header's top is above headerHeight, the title is pushed up by the
                // difference; with headerHeight 120 and a top of 80 it moves to -40, and otherwise
                // it stays at 0.
                if (estimatedHeight > headerHeight) {
                    albumTitle.setY(0);
                } else {
                    albumTitle.setY(-(headerHeight - estimatedHeight));
                }
            } else {
                albumTitle.setY(0);
            }
        }
    }
}

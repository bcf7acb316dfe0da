/*
 * Shows the home device list as a pull-to-refresh RecyclerView. Its rows are the top banner,
 * notice, camera title, shared and owned cameras, hotspot title and hotspot devices, bottom banner
 * and, outside China, a last row. They are rebuilt into deviceRecyclerItemList from DevicesManager
 * and ViewModel data, and floating camera and hotspot headers are kept in step with them while
 * scrolling. In onCreate the fragment subscribes to DeviceListViewModel streams and RxBus;
 * emissions update the shared lists and then either rebuild the rows or redraw the adapter, which
 * receives rows on the fragment handler. onViewCreated binds the title bar, region-dependent
 * entries and the list, starts a 30-second network probe and requests data. Taps lead to live
 * view, the hotspot flow (after location checks), cloud pages, arming state and app or firmware
 * upgrade dialogs, and onPause and onDestroy clear handler work, the receiver and the probe.
 */
package com.dorvania.yicamera.fragment;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.ap.ApConnectActivity;
import com.dorvania.yicamera.activity.ap.ApDownloadFirmwareActivity;
import com.dorvania.yicamera.activity.ap.HotSearchActivity;
import com.dorvania.yicamera.activity.camera.connection.ApDirectActivity;
import com.dorvania.yicamera.activity.camera.connection.AppVersionQRCodeScanActivity;
import com.dorvania.yicamera.activity.camera.connection.ChoiceModeActivity;
import com.dorvania.yicamera.adapter.DeviceListAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.base.ActivityStackManager;
import com.dorvania.yicamera.base.DiagnosisNavigator;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.RecyclerItem;
import com.dorvania.yicamera.bean.SubTitleInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.braze.BrazeManager;
import com.dorvania.yicamera.bus.event.ApDeviceChangedEvent;
import com.dorvania.yicamera.bus.event.DeviceListLoadedEvent;
import com.dorvania.yicamera.bus.event.DeviceListRefreshedEvent;
import com.dorvania.yicamera.bus.event.DeviceStatusEvent;
import com.dorvania.yicamera.bus.event.EnterLiveEvent;
import com.dorvania.yicamera.bus.event.HomeListScrollEvent;
import com.dorvania.yicamera.bus.event.PausePreviewEvent;
import com.dorvania.yicamera.bus.event.RefreshRequestEvent;
import com.dorvania.yicamera.bus.event.RefreshThemeEvent;
import com.dorvania.yicamera.bus.event.ScrollToTopEvent;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.constants.FirmwareUtil;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.flutter.FlutterChannelHandler;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.listener.DeviceListTouchCallBack;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.permission.PermissionCallback;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.region.AdAnimationConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.ActivityChecker;
import com.dorvania.yicamera.util.ApkUpgrader;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.NetworkUtil;
import com.dorvania.yicamera.util.NewYearThemeHelper;
import com.dorvania.yicamera.util.PackageUtil;
import com.dorvania.yicamera.util.ToastUtil;
import com.dorvania.yicamera.view.AnniversaryDialog;
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh;
import com.dorvania.yicamera.viewmodel.DeviceListViewModel;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.base.view.ItemTouchCallBack;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.TaskActivity;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ad.LiveAdTitleUtil;
import com.syvolin.yiplayer.ad.VipStatus;
import com.syvolin.yiplayer.ui.MultiPlayerFragment2;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for header and title views, the pull-to-refresh listener
 * for recyclerRefresh and the item listener for the adapter, so onClick, onHeaderRefresh and
 * onItemClick are the three entry points for user actions.
 */
public class DeviceListFragment extends BaseFragment implements View.OnClickListener, RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "DeviceListFragment";
    private String userid;
    private String uid;
    private RecyclerViewPullToRefresh recyclerRefresh;
    private View rlHotspotTitle;
    private RecyclerView recyclerView;
    /**
     * Snapshot of DevicesManager's sorted visible devices, refilled by resetDeviceList; the row
     * builder and the header index sums all read its size, so changing it without rebuilding
     * leaves rows and header math out of step.
     */
    private List<DeviceInfo> deviceList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    private DeviceListAdapter adapter;

    /**
     * The hotspot section starts folded, so its device rows are left out until the user expands
     * it; cameraSpotFold below starts expanded.
     */
    private boolean spotFold = true;
    private TextView ivSpotExpand;
    private View rlCameraHeader;
    private TextView ivCameraExpand;
    private TextView tvCameraCount;
    private boolean cameraSpotFold = false;
    private View rlDisarmed;
    private TextView disarmed;
    private View rlArmed;
    private TextView armed;
    private View rlNetwork;
    private View cloud_activate_remind;
    private View barTitle;
    private TextView tvTitleMall;
    private TextView tvTitleMulti;
    private TextView tvWelcomeTitle;
    private ImageView ivAddCamera;
    private View llTitleCloud;
    private View llTitleaAttend;
    private TextView tvSubDailyTitle;
    private TextView tvSubPlayBackTitle;
    private ImageView ivSubCloudTitle;
    private ImageView ivSubDailyTitle;
    private TextView tvTitleaAttend;
    private TextView tvAlarmVideo;
    private TextView tvTitleCloud;
    private ImageView ivView_choose;
    /**
     * Grid or list mode, read from the DEVICE_LIST_STYLE_GRID preference in onCreate and written
     * back on each toggle; it picks row types 8 and 9 instead of 2 and 4 for devices and shared
     * devices.
     */
    private boolean isShowGrid = false;
    /**
     * Set when switching into grid mode, so that the next scroll-state change zeroes mDy after
     * goToTop.
     */
    private boolean isSwitchUI = false;
    //数据源 数据
    private List<InvitationInfoInvitee> shareDeviceList = new ArrayList<>();
    /**
     * Watched AP devices from DevicesManager; when empty, no hotspot title row is built and the
     * floating hotspot header stays hidden.
     */
    private List<DeviceInfo> spotDeviceList = new ArrayList<>();

    /**
     * Rows handed to the adapter; only resetDeviceRecyclerItemList clears and refills it, always
     * in full.
     */
    private List<RecyclerItem> deviceRecyclerItemList = new ArrayList<>();
    private CloudApiClient httpClient;
    private boolean manulClose = false;

    private static boolean showCloudGuide = true;
    /**
     * Height in pixels of the floating camera header, used for the push-up effect; starts at 150
     * and is replaced by the height_50dp dimension on each resetDeviceList call.
     */
    private int cameraHeaderHeight = 150;

    private TextView tvTitleRecharge;
    private View llOneKeyRenew;
    private TextView tvOneKeyRenew;
    private ImageView tvOneKeyRenewTitle;
    /**
     * Set when the user is sent to system location settings; onResume then re-runs validLocation
     * once and clears it.
     */
    private boolean goToSettings;
    private final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True once an installer was launched for a downloaded APK; onResume then calls checkUpdateApp
     * instead of its normal work.
     */
    private boolean downLoadApkUninstall = false;
    private AnniversaryDialog newUserAnniversaryDialog = null;
    /**
     * Running vertical scroll offset summed from onScrolled deltas; goToTop resets it to 0, and a
     * value of 0 also hides the floating camera header.
     */
    private int mDy = 0;
    private String apkPath;
    private int updateType;
    private String updateAppCode;
    private TextView tvBabyService;
    private ImageView iv_e911;
    private ImageView tv_e911;
    private boolean unAutoRenewal = false;
    /**
     * Whether the notice row (type 10) may be built; cleared outside China in onViewCreated and
     * when the user closes the notice, and never set back to true here.
     */
    public boolean showNotice = true;
    private NearlysevendayBean mNearlysevendayBean = null;
    private AnniversaryDialog bannerAnniversaryDialog = null;
    private DeviceListViewModel deviceListViewModel;
    private BannerDetailInfo bannerDetailInfo;
    private volatile boolean loadingSlot;
    /**
     * Shared callback for PermissionUtil requests: code 110, used by validLocation and
     * showPermissionWarnDialog, continues to next(), code 103 opens the QR scan screen, and
     * denials do nothing.
     */
    private PermissionCallback permissionRequestListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 110) {
                next();
            } else if (requestCode == 103) {
                Intent scanIntent = new Intent(getActivity(), AppVersionQRCodeScanActivity.class);
                scanIntent.putExtra("INTENT_FROM", 2);
                startActivity(scanIntent);
            }
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        }
    };

    private String cloudText;
    /**
     * Ad subtitle values copied from LiveAdTitleUtil in getHomeAdSubTitle and reapplied on theme
     * refreshes; they stay empty until that method fills them.
     */
    private String cloudGifUrl = "";
    private String diaryGifUrl = "";
    private String diaryGifUrl2 = "";
    private String storeUrl;

    /**
     * Result of the last DNS probe from checkNetworkRunnable, written on an io thread and read on
     * the main thread by checkNetworkState; defaults to true, so the offline bar depends only on
     * system connectivity until the first probe finishes.
     */
    private boolean isNetworkAvailable = true;
    private Disposable checkNetworkRunnable = null;

    /**
     * Permission launcher whose granted result opens the QR scan screen with INTENT_FROM 2, the
     * same target as request code 103 in permissionRequestListener.
     */
    private ActivityResultLauncher mScancodeLauncher;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_list, container, false);
    }

    /**
     * Runs before any view exists: creates the ViewModel scoped to this fragment, loads the grid
     * preference, subscribes to the streams in initSubject, then starts the banner and app-version
     * requests. The activity-result launcher is registered here because registerForActivityResult
     * has to be called before the fragment reaches STARTED.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化VIewModel
        deviceListViewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        isShowGrid = PreferenceHelper.getInstance().getBoolean("DEVICE_LIST_STYLE_GRID", false);

        BannerUpgradeManager.getInstance().register();

        // Subscriptions are made before refreshBanner and the version request, so results that
        // come back through the ViewModel subjects find a subscriber.
        initSubject();
        refreshBanner();
        /**
         * 获取app更新信息
         */
        deviceListViewModel.getAppVersion();

        /**
         * 扫码注册
         */
        mScancodeLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                if (result) {
                    Intent scanIntent = new Intent(getActivity(), AppVersionQRCodeScanActivity.class);
                    scanIntent.putExtra("INTENT_FROM", 2);
                    startActivity(scanIntent);
                }
            }
        });

        // Resets the flag that showDialogWindow clears while a banner window is open, so a false
        // value left from an earlier session cannot block banner windows now.
        PreferenceHelper.getInstance().putBoolean("SHOW_ANNIVERSARY", true);
    }

    /**
     * 新设备引导已展示过，且没有其他弹窗正在显示、当前在设备页时，才可以弹窗
     */
    private boolean canShowDialog() {
        // All conditions must hold: the new-device guide preference is false (its default true
        // means not yet shown), neither anniversary dialog is currently showing, and the host is a
        // MainActivity on its device tab. A dialog object whose getDialog() is null counts as not
        // showing.
        return !PreferenceHelper.getInstance().getBoolean("SHOW_NEW_DEVICE_GUIDE", true)
                && (bannerAnniversaryDialog == null || bannerAnniversaryDialog.getDialog() == null || !bannerAnniversaryDialog.getDialog().isShowing())
                && (newUserAnniversaryDialog == null || newUserAnniversaryDialog.getDialog() == null || !newUserAnniversaryDialog.getDialog().isShowing())
                && getActivity() != null
                && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).isDeviceTab();
    }

    /**
     * Decides how a hotspot connection starts. With the GPS provider off it shows a dialog
     * pointing to location settings, worded by whether the permission is held, and the settings
     * button sets goToSettings so onResume re-checks. With GPS on but no permission it shows the
     * warning dialog, and with both it calls next(). locationFlag and permissionFlag keep this
     * check's results.
     */
    private void checkLocation() {
        locationFlag = false;

        if (getActivity() == null) {
            AppLog.e(TAG, "activity is null, return");
            return;
        }

        permissionFlag = PermissionUtil.newInstance(getActivity()).hasPermissions(locationPermissions);
        if (((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        if (!locationFlag && permissionFlag) {
            //定位没打开，权限打开
            getHelper().showDialog(R.string.open_location_message,
                    R.string.cancel,
                    R.string.permission_to_set,
                    new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;
                        }
                    });
        } else if (!locationFlag && !permissionFlag) {

            getHelper().showDialog(R.string.open_location_permission_message,
                    R.string.cancel,
                    R.string.permission_to_set,
                    new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            goToSettings = true;
                        }
                    });
        } else if (!permissionFlag) {
            showPermissionWarnDialog();
        } else {
            next();
        }


    }

    /**
     * Starts a repeating reachability probe: an interval that fires at once and then every 30
     * seconds on the io scheduler resolves a fixed host picked by RegionConfig.isChinaServer and
     * stores the outcome in isNetworkAvailable. Any lookup exception marks the network
     * unavailable. Each tick then switches to the UI thread for checkNetworkState. AutoDispose
     * ends the stream with the fragment scope, and onDestroy disposes it as well.
     */
    private void checkNetworkRunnable() {
        /**
         * 检测网络是否可用
         */
        AntsLog.E("check network runnable");
        // A running probe is disposed first, so repeated calls never leave two intervals writing
        // isNetworkAvailable.
        if (checkNetworkRunnable != null && !checkNetworkRunnable.isDisposed()) {
            checkNetworkRunnable.dispose();
            AntsLog.E("check network dispose");
        }
        checkNetworkRunnable = Observable.interval(0L, 30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        AntsLog.E("start check network");
                        try {
                            InetAddress userInfoCallBackInetAddress;
                            if (RegionConfig.isChinaServer()) {
                                userInfoCallBackInetAddress = InetAddress.getByName("www.baidu.com");
                            } else {
                                userInfoCallBackInetAddress = InetAddress.getByName("apple.com");
                            }
                            isNetworkAvailable = userInfoCallBackInetAddress == null || userInfoCallBackInetAddress.equals("") ? false : true;
                            AntsLog.E("---------network available " + userInfoCallBackInetAddress.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            isNetworkAvailable = false;
                        }
                        AntsLog.E("network available " + isNetworkAvailable);
                        // getActivity() is checked on every tick because ticks run on an io thread
                        // and can arrive after the fragment has lost its activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkNetworkState();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows the offline bar and hides the activation reminder when the system reports no
     * connection or the last DNS probe failed; otherwise hides the bar and lets updateReminder
     * decide the reminder. It is called from the probe, the connectivity receiver, list loads and
     * onHiddenChanged, and since it touches views every caller runs it on the main thread.
     */
    private void checkNetworkState() {
        //顶部网络提示逻辑
        if (!getHelper().isNetworkConnected() || !isNetworkAvailable) {
            AntsLog.E("network not available");
            rlNetwork.setVisibility(View.VISIBLE);
            cloud_activate_remind.setVisibility(View.GONE);
        } else {
            AntsLog.E("network available");
            rlNetwork.setVisibility(View.GONE);
            updateReminder();
        }
    }

    /**
     * Deletes a device only after confirmation: it is removed from spotDeviceList, DevicesManager
     * and the device database (matched by showDid or UID), its ap_sync_time preference is dropped,
     * and the rows are rebuilt. Called from the adapter's onDeviceDelete callback.
     */
    private void doDeleteDevice(final DeviceInfo deviceInfo) {
        getHelper().showConfirmDialog(R.string.sure_to_delete_device, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                spotDeviceList.remove(deviceInfo);
                DevicesManager.getInstance().removeDevice(deviceInfo);
                DevicesDbManager.getInstance().deleteByShowDidOrUid(deviceInfo.showDid, deviceInfo.UID);
                PreferenceHelper.getInstance().remove("ap_sync_time" + deviceInfo.UID);
                resetDeviceRecyclerItemList();
            }
        });
    }

    /**
     * Does nothing for an empty URL. Otherwise ApkUpgrader downloads the APK; on success the path
     * is kept in apkPath for forcedUpgradeDialog, downLoadApkUninstall is set so onResume runs
     * checkUpdateApp, and the installer is launched. A failed download is ignored.
     */
    private void downloadPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            ApkUpgrader.startDownload(getActivity(), getFragmentManager(), url, new ResultCallback<String>() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(String apkPath) {
                    DeviceListFragment.this.apkPath = apkPath;
                    if (!TextUtils.isEmpty(DeviceListFragment.this.apkPath)) {
                        downLoadApkUninstall = true;
                        ApkUpgrader.installApk(getContext(), DeviceListFragment.this.apkPath);
                    }
                }
            });
        }
    }

    /**
     * Returns the first FreeCloudInfo from CloudManager whose shouldActive() is true, skipping
     * null entries, or null when none qualifies; updateReminder and the reminder click both rely
     * on it.
     */
    private FreeCloudInfo getActivateRemind() {
        List<FreeCloudInfo> cloudInfos = CloudManager.getInstance().getFreeCloudInfos();
        for (FreeCloudInfo info : cloudInfos) {
            if (info != null && info.shouldActive()) {
                return info;
            }
        }
        return null;
    }

    /**
     * Reads the account's protection state. A non-JSON result is treated as a failure and shows
     * the armed UI. With code 20000 and a data object, protection_state 0 (also the default when
     * the key is missing) maps to true and shows the armed row, and any other value shows the
     * disarmed row. Other codes leave the rows as they are.
     */
    private void getAppPushSwitch() {
        httpClient.updateAppPushSwitch(userid, uid, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String content) {
                AntsLog.d(TAG, "get_app_push_switch_failed");
                updateArmedOrDisArmedUI(true);
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                try {
                    AntsLog.d(TAG, "getAppPushSwitch_Success:" + response);
                    int code = response.optInt("code");
                    JSONObject jsonObject = response.optJSONObject("data");

                    if (code == 20000 && jsonObject != null) {
                        boolean isAppPushSwitchOn = jsonObject.optInt("protection_state", 0) == 0;
                        updateArmedOrDisArmedUI(isAppPushSwitchOn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Copies the home ad subtitle text, GIF URLs and the unAutoRenewal flag from LiveAdTitleUtil
     * into fields, then applies them to the cloud and daily banners. Nothing changes when no ad
     * title is loaded. Its only caller is the device-list-loaded branch, and only on China
     * servers.
     */
    private void getHomeAdSubTitle() {
        if (LiveAdTitleUtil.getInstance().getAdTitle() != null) {
            cloudText = LiveAdTitleUtil.getInstance().getAdTitle().getHome();
            cloudGifUrl = LiveAdTitleUtil.getInstance().getAdTitle().getCloudGifUrl();
            diaryGifUrl = LiveAdTitleUtil.getInstance().getAdTitle().getDiaryGifUrl();
            diaryGifUrl2 = LiveAdTitleUtil.getInstance().getAdTitle().getDiaryGifUrl2();
            unAutoRenewal = LiveAdTitleUtil.getInstance().getAdTitle().isUnAutoRenewal();
            NewYearThemeHelper.applyCloudTitleBanner(tvTitleCloud, tvSubPlayBackTitle, cloudText, ivSubCloudTitle, cloudGifUrl);
            NewYearThemeHelper.applyHomeBanner(getActivity(), tvTitleaAttend, tvSubDailyTitle, ivSubDailyTitle, diaryGifUrl, diaryGifUrl2, unAutoRenewal);
        }
    }

    /**
     * 获取新用户奖励图片
     */
    private void getRewardPicUrl() {
        // Only accounts with a positive creation time that were created less than 7 whole days ago
        // request the reward picture. The age uses integer division of milliseconds by 86,400,000,
        // so an account 6.9 days old counts as 6 days and qualifies, while one exactly 7 days old
        // does not.
        long time = UserManager.getInstance().getUser().getUserCreatedTime();
        if (time > 0) {
            long currentTime = System.currentTimeMillis();
            long betweenDays = (currentTime - time) / (1000 * 60 * 60 * 24);
            if (betweenDays < 7) { //注册天数小于7天
                CloudApi.getRewardPicUrl()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new Consumer<JSONObject>() {
                            @Override
                            public void accept(JSONObject response) throws Exception {

                                // The dialog needs code 20000, a data object, a non-empty url, a
                                // live activity and canShowDialog(); the type field is passed
                                // straight to AnniversaryDialog.
                                if (response != null && response.optInt("code") == 20000) {
                                    JSONObject jsonObject = response.optJSONObject("data");
                                    if (jsonObject != null) {
                                        String url = jsonObject.optString("url");
                                        int type = jsonObject.optInt("type");

                                        if (!TextUtils.isEmpty(url) && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                            if (canShowDialog()) {
                                                newUserAnniversaryDialog = new AnniversaryDialog(url, type);
                                                newUserAnniversaryDialog.show(getChildFragmentManager(), "TAG");
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }

        }
    }

    /**
     * Requests a store address with the user's token and secret. When the reply has code 20000 and
     * a non-empty data string, it is kept in storeUrl and opened through goCloudStore(String);
     * null or empty replies, other codes and parse errors do nothing visible.
     */
    private void goCloudStore() {
        //组装参数
        CloudApiClient2 cloudApiClient2 = new CloudApiClient2(
                UserManager.getInstance().getUser().getUserToken(),
                UserManager.getInstance().getUser().getTokenSecret()
        );


        cloudApiClient2.autoLoginDuiba(new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String content) {
                AntsLog.i("TAG", "==response==$response");
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                if (response == null || TextUtils.isEmpty(response.toString())) {
                    return;
                }
                AntsLog.i("TAG", "=response==$response");
                try {
                    if (response.optInt("code", 0) == 20000) {
                        storeUrl = response.getString("data");
                        if (!TextUtils.isEmpty(storeUrl)) {
                            goCloudStore(storeUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Opens TaskActivity with the address under the path extra.
     */
    private void goCloudStore(String path) {

        //加载url
        Intent intent = new Intent(getContext(), TaskActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * mDy is zeroed before the jump, so the scroll listener treats the list as at the top: camera
     * header hidden and HomeListScrollEvent below its 1000 threshold.
     */
    private void goToTop() {
        mDy = 0;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Wires every stream the fragment reacts to; each is observed on the main thread and bound to
     * the fragment scope with AutoDispose. The device subject carries mixed object types told
     * apart by instanceof, while the E911 jump, invite, alert, cloud and cloud red-dot subjects
     * and the RxBus ScrollToTopEvent each have their own consumer.
     */
    private void initSubject() {

        //初始化摄像头数据订阅
        deviceListViewModel.getDeviceSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object action) throws Exception {
                        if (action != null) {
                            // A device status change only refreshes the alert red point, ends any
                            // pull refresh and redraws the adapter; the row list itself is not
                            // rebuilt.
                            if (action instanceof DeviceStatusEvent) {
                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).showAlertMessageRedPoint();
                                }
                                recyclerRefresh.finishHeaderRefresh();
                                dismissLoading();
                                notifyDataSetChanged();
                                recyclerRefresh.finishHeaderRefresh();
                                // The cloud title row shows when there are no visible devices or
                                // DevicesManager reports a cloud device; the device-list-loaded
                                // branch applies the same rule.
                                if (DevicesManager.getInstance().getVisibleDevices().isEmpty() || DevicesManager.getInstance().hasCloudDevice()) {
                                    llTitleCloud.setVisibility(View.VISIBLE);
                                } else {
                                    llTitleCloud.setVisibility(View.GONE);
                                }
                                if (tvTitleaAttend != null && tvSubDailyTitle != null) {
                                    NewYearThemeHelper.applyHomeBanner(getActivity(), tvTitleaAttend, tvSubDailyTitle, ivSubDailyTitle, diaryGifUrl, diaryGifUrl2, unAutoRenewal);
                                }

                            } else if (action instanceof DeviceListLoadedEvent) {
                                // A completed load refills deviceList and spotDeviceList, rebuilds
                                // the rows, refreshes both floating headers and the network bar,
                                // and on China servers reloads the ad subtitles. The BrazeManager
                                // registration receives the new deviceList, and any exception from
                                // it is only logged.
                                dismissLoading();
                                recyclerRefresh.finishHeaderRefresh();
                                resetDeviceList();
                                updateSpotHeader();
                                updateDeviceHeader();
                                checkNetworkState();
                                if (DevicesManager.getInstance().getVisibleDevices().isEmpty() || DevicesManager.getInstance().hasCloudDevice()) {
                                    llTitleCloud.setVisibility(View.VISIBLE);
                                } else {
                                    llTitleCloud.setVisibility(View.GONE);
                                }
                                if (RegionConfig.isChinaServer()) {
                                    getHomeAdSubTitle();
                                }
                                if (getActivity() != null) {
                                    try {
                                        BrazeManager.Companion.getInstance().registerBraze(getActivity(), deviceList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (action instanceof ApDeviceChangedEvent) {
                                // AP device changes touch only the hotspot list; deviceList keeps
                                // its current contents.
                                spotDeviceList.clear();
                                spotDeviceList.addAll(DevicesManager.getInstance().getWatchedApDevices());
                                recyclerRefresh.finishHeaderRefresh();
                                resetDeviceRecyclerItemList();
                                updateSpotHeader();
                                updateDeviceHeader();

                                recyclerRefresh.finishHeaderRefresh();
                            } else if (action instanceof BannerDetailInfo) {
                                // The banner info is stored even without window entries, because
                                // resetDeviceRecyclerItemList reads its top and bottom banners.
                                BannerDetailInfo bannerDetailInfo = (BannerDetailInfo) action;
                                DeviceListFragment.this.bannerDetailInfo = bannerDetailInfo;
                                if (bannerDetailInfo != null && bannerDetailInfo.getWindow() != null && !bannerDetailInfo.getWindow().isEmpty()
                                ) {

                                    List<BannerDetailInfo.BannerDetailBean> windowList = bannerDetailInfo.getWindow();

                                    // AppDateUtil picks at most one window entry; showDialogWindow
                                    // still applies its own preference, dialog and review checks
                                    // before showing it.
                                    BannerDetailInfo.BannerDetailBean bannerDetailBean = AppDateUtil.selectBannerToShow(windowList);
                                    if (bannerDetailBean != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                                        showDialogWindow(bannerDetailBean);
                                    }
                                }
                                resetDeviceRecyclerItemList();
                                recyclerRefresh.finishHeaderRefresh();

                            } else if (action instanceof AppUpgradeInfoBean) {

                                // The code and type are kept for checkUpdateApp, which compares
                                // updateAppCode with the installed version after the installer
                                // returns.
                                AppUpgradeInfoBean appUpgradeInfoBean = (AppUpgradeInfoBean) action;
                                updateAppCode = appUpgradeInfoBean.getAppCode();
                                updateType = appUpgradeInfoBean.getUpdateType();
                                showUpgradeDialog(appUpgradeInfoBean.getMessage(), appUpgradeInfoBean.getUploadUrl(), appUpgradeInfoBean.getUpdateType());

                            } else if (action instanceof E911Info) {

                                // The E911 icon is visible only while the service is not active;
                                // the badge follows ActivityChecker.isUpgradeAllowed, which
                                // receives the host cast to BaseActivity.
                                if (!E911Manager.instance.isInService()) {
                                    iv_e911.setVisibility(View.VISIBLE);
                                } else {
                                    iv_e911.setVisibility(View.INVISIBLE);
                                }
                                tv_e911.setVisibility(ActivityChecker.isUpgradeAllowed((BaseActivity) getActivity()) ? View.VISIBLE : View.GONE);
                            } else if (action instanceof PausePreviewEvent) {
                                if (adapter != null) {
                                    adapter.onPause();
                                }

                            } else if (action instanceof RefreshRequestEvent) {

                                // A refresh request asks the ViewModel for the invitation list and
                                // the device list again.
                                deviceListViewModel.getInviteList();
                                deviceListViewModel.getDeviceList();

                            } else if (action instanceof RefreshThemeEvent) {
                                // Theme changes are applied only while the fragment is resumed; an
                                // event received at other times is dropped, not queued.
                                if (isResumed()) {
                                    NewYearThemeHelper.applyDeviceListTitleBackground(barTitle);
                                    NewYearThemeHelper.applyTitleTextColor(tvWelcomeTitle);
                                    NewYearThemeHelper.applyAddCameraIcon(ivAddCamera);

                                    NewYearThemeHelper.applyCloudTitleBanner(tvTitleCloud, tvSubPlayBackTitle, cloudText, ivSubCloudTitle, cloudGifUrl);
                                    NewYearThemeHelper.applyRechargeTitleStyle(tvTitleRecharge);
                                    NewYearThemeHelper.applyCloudBabyTitleStyle(tvBabyService);
                                    NewYearThemeHelper.applyDiamondTitleStyle(tvTitleMall);
                                    NewYearThemeHelper.applyMultiTitleStyle(tvTitleMulti);
                                    NewYearThemeHelper.applyHomeBanner(getActivity(), tvTitleaAttend, tvSubDailyTitle, ivSubDailyTitle, diaryGifUrl, diaryGifUrl2, unAutoRenewal);
                                }

                            } else if (action instanceof DeviceListRefreshedEvent) {
                                // A refresh rebuilds lists and headers like a full load but skips
                                // the network bar, cloud title, ad subtitle and BrazeManager
                                // steps.
                                dismissLoading();
                                recyclerRefresh.finishHeaderRefresh();
                                resetDeviceList();
                                updateSpotHeader();
                                updateDeviceHeader();
                            }

                        }
                    }
                });

        deviceListViewModel.getJumpE911Subject().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<E911Info>() {
                    @Override
                    public void accept(E911Info eventE911Info) throws Exception {
                        // The E911 jump clears this account's flag through getHelper().setFlag,
                        // hides the badge and opens the E911 screen with the host cast to
                        // BaseActivity; this consumer is also what dismisses the loading shown by
                        // the E911 icon tap.
                        dismissLoading();
                        String userAccount = UserManager.getInstance().getUser().getUserAccount();
                        getHelper().setFlag(userAccount, false);
                        tv_e911.setVisibility(View.GONE);
                        E911Manager.instance.jumpE911Info((com.syvolin.base.ui.BaseActivity) getActivity(), null, null, 0);
                    }
                });
        //初始化被分享设备订阅
        deviceListViewModel.getInviteSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<List<InvitationInfoInvitee>>() {
                    @Override
                    public void accept(List<InvitationInfoInvitee> invitationInfoInvitees) throws Exception {
                        // The shared-device list is replaced as a whole, so an empty emission
                        // removes every shared row.
                        shareDeviceList.clear();
                        shareDeviceList.addAll(invitationInfoInvitees);
                        recyclerRefresh.finishHeaderRefresh();
                        resetDeviceList();
                        recyclerRefresh.finishHeaderRefresh();
                        updateSpotHeader();
                        updateDeviceHeader();
                    }
                });

        //初始化提醒订阅
        deviceListViewModel.getAlertSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<List<Alert>>() {
                    @Override
                    public void accept(List<Alert> alertList) throws Exception {
                        // Alerts only change badges, so the red point is refreshed and the adapter
                        // redrawn without rebuilding rows.
                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showAlertMessageRedPoint();
                        }

                        notifyDataSetChanged();
                    }
                });


        //初始化云订阅
        deviceListViewModel.getCloudSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<NearlysevendayBean>() {
                    @Override
                    public void accept(NearlysevendayBean bean) throws Exception {
                        // Java's && binds tighter than ||, so this reads: China server, non-null
                        // bean, and either newUserFlag is 1 with at least one owned camera, or
                        // newUserFlag has any other value. Example: flag 1 with no owned cameras
                        // is ignored, while flag 0 is accepted whenever the first two conditions
                        // hold.
                        if (RegionConfig.isChinaServer() && bean != null && (bean.getNewUserFlag() == 1
                                && !DevicesManager.getInstance().getOwnedCameras().isEmpty() || bean.getNewUserFlag() != 1)) {
                            mNearlysevendayBean = bean;
                            resetDeviceRecyclerItemList();
                            // While the notice row can be built, the separate activation reminder
                            // is hidden so the two do not appear together.
                            if (showNotice) {
                                cloud_activate_remind.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed cloud request drops the notice data and resets CloudManager's
                        // seven-day state; the rows drop the notice only at the next rebuild.
                        mNearlysevendayBean = null;
                        CloudManager.getInstance().resetNearlySevenDay();
                    }
                });

        //云红点
        deviceListViewModel.getCloudRedDotSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object object) throws Exception {
                        try {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getActivity() != null && getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).updateCloudRedDot();
                        }
                    }
                });

        // Any ScrollToTopEvent posted on RxBus jumps the list to the top and resets mDy.
        RxBus.getInstance().toObservable(ScrollToTopEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(event -> {
                    goToTop();
                });
    }

    /**
     * Opens the hotspot flow: ApDirectActivity when NetworkUtil reports AP direct as available,
     * otherwise HotSearchActivity. Both get apHotspot and DEVICELIST_AP, and only the direct path
     * adds apDirect.
     */
    private void next() {
        if (NetworkUtil.isApDirectAvailable(getContext())) {
            Intent intent = new Intent(getContext(), ApDirectActivity.class);
            intent.putExtra("apHotspot", true);
            intent.putExtra("apDirect", true);
            intent.putExtra("DEVICELIST_AP", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), HotSearchActivity.class);
            intent.putExtra("apHotspot", true);
            intent.putExtra("DEVICELIST_AP", true);
            startActivity(intent);
        }
    }

    /**
     * Redraws the adapter if it exists and logs any exception; it is synchronized on the fragment
     * like resetDeviceRecyclerItemList, so the two never run at the same time.
     */
    private synchronized void notifyDataSetChanged() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered connectivity receiver, or null when none; a non-null value turns
     * registerConnectivityReceiver into a no-op and tells onDestroy to unregister.
     */
    private ConnectivityReceiver receiver;
    private Intent receiverIntent;

    /**
     * Registers at most one receiver per fragment instance on the activity, listening for
     * CONNECTIVITY_ACTION at SYSTEM_HIGH_PRIORITY; each broadcast re-runs checkNetworkState.
     */
    private void registerConnectivityReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        receiverIntent = getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Refills both device lists from DevicesManager (sorted visible devices and watched AP
     * devices), refreshes cameraHeaderHeight from resources, then rebuilds the rows.
     */
    private void resetDeviceList() {
        cameraHeaderHeight = getResources().getDimensionPixelSize(R.dimen.height_50dp);
        deviceList.clear();
        deviceList.addAll(DevicesManager.getInstance().getSortedVisibleDevices());
        spotDeviceList.clear();
        spotDeviceList.addAll(DevicesManager.getInstance().getWatchedApDevices());
        resetDeviceRecyclerItemList();
    }

    /**
     * Builds rows in a fixed order: top banner (1), notice (10), camera title (7), then, unless
     * the camera section is folded, shared devices (9 grid, 4 list) and devices (8 or 2, or one
     * placeholder 0 when empty). Next come the hotspot title (5) when spot devices exist, their
     * rows (6) unless folded, the bottom banner (3) and, outside China, one row 11. The header
     * code and SpaceItemDecoration count rows by these rules. Example: top banner and 2 devices in
     * list mode give 1, 7, 2, 2, plus 11 outside China.
     */
    private synchronized void resetDeviceRecyclerItemList() {
        deviceRecyclerItemList.clear();
        if (bannerDetailInfo != null && bannerDetailInfo.getTopBanner() != null && !bannerDetailInfo.getTopBanner().isEmpty()) {
            deviceRecyclerItemList.add(new RecyclerItem(1, bannerDetailInfo));
        }

        if (showNotice && mNearlysevendayBean != null && !TextUtils.isEmpty(mNearlysevendayBean.getIndexTips())) {
            deviceRecyclerItemList.add(new RecyclerItem(10, mNearlysevendayBean));
        }

        // add camera title
        deviceRecyclerItemList.add(new RecyclerItem(7, null, cameraSpotFold, spotFold, isShowGrid));

        if (!cameraSpotFold) {
            // add shared device
            if (shareDeviceList != null && !shareDeviceList.isEmpty()) {
                for (InvitationInfoInvitee invitation : shareDeviceList) {
                    deviceRecyclerItemList.add(new RecyclerItem(isShowGrid ? 9 : 4, invitation));
                }
            }

            // add device
            if (deviceList != null && !deviceList.isEmpty()) {
                for (DeviceInfo device : deviceList) {
                    deviceRecyclerItemList.add(new RecyclerItem(isShowGrid ? 8 : 2, device));
                }
            } else {
                deviceRecyclerItemList.add(new RecyclerItem(0, null));
            }
        }

        // add hotspot title
        if (spotDeviceList != null && !spotDeviceList.isEmpty()) {
            deviceRecyclerItemList.add(new RecyclerItem(5, null, cameraSpotFold, spotFold, isShowGrid));
            if (!spotFold) {
                // add spot device
                for (DeviceInfo device : spotDeviceList) {
                    deviceRecyclerItemList.add(new RecyclerItem(6, device));
                }
            }
        }

        if (bannerDetailInfo != null && bannerDetailInfo.getBottomBanner() != null && !bannerDetailInfo.getBottomBanner().isEmpty()) {
            deviceRecyclerItemList.add(new RecyclerItem(3, bannerDetailInfo));
        }
        if (!RegionConfig.isChinaCountry()) {
            deviceRecyclerItemList.add(new RecyclerItem(11, ""));
        }

        // The adapter is updated on the fragment handler. A pending refreshRunable is removed and
        // posted again 200 ms later, so a burst of rebuilds leads to one scroll nudge after the
        // last.
        getHandler().post(() -> {
            try {
                if (adapter != null) {
                    adapter.setDeviceRecyclerItemList(deviceRecyclerItemList);
                    adapter.notifyDataSetChanged();
                    getHandler().removeCallbacks(refreshRunable);
                    getHandler().postDelayed(refreshRunable, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Sends the arming state as "1" or "0" behind a loading indicator. A non-JSON result or a code
     * other than 20000 shows the save-failed toast; code 20000, or an exception while reading the
     * reply, re-reads the state through getAppPushSwitch so the armed and disarmed rows follow the
     * server.
     */
    private void setAppPushSwitch(final boolean open) {
        showLoading();
        String isSwitchOn = open ? "1" : "0";
        httpClient.setAppPushSwitch(userid, uid, isSwitchOn, new JsonResponseHandler() {
            @Override
            public void onResult(int statusCode, String content) {
                dismissLoading();
                getHelper().showToast(R.string.save_alert_failed);
                AntsLog.d(TAG, "set_app_push_switch_fail");
            }

            @Override
            public void onJsonResult(int statusCode, JSONObject response) {
                dismissLoading();
                try {
                    AntsLog.d(TAG, "set_app_push_switch_success:" + response);

                    int code = response.optInt("code");
                    if (code == 20000) {

                    } else {
                        getHelper().showToast(R.string.save_alert_failed);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getAppPushSwitch();
            }
        });
    }


    /**
     * Binds the header and title views, applies theme styles and picks region-dependent entries:
     * China shows the arming row and title entries and hides the multiplayer icon, while other
     * regions clear showNotice and hide arming, title and recharge. It then sets up the two-column
     * grid, the scroll listener that drives the floating headers, and the adapter with its device
     * callbacks and swipe helper. Last it builds the first rows and starts the E911 check, the
     * network probe and the data request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.PAGE_HOME);

        // This needs getActivity(); the receiver field keeps a recreated view from registering a
        // second receiver.
        registerConnectivityReceiver();
        barTitle = findView(R.id.barTitle);
        NewYearThemeHelper.applyDeviceListTitleBackground(barTitle);
        tvWelcomeTitle = (TextView) findView(R.id.tvWelcomeTitle);
        NewYearThemeHelper.applyTitleTextColor(tvWelcomeTitle);
        ivAddCamera = (ImageView) findView(R.id.ivAddCamera);
        ivAddCamera.setOnClickListener(this);
        NewYearThemeHelper.applyAddCameraIcon(ivAddCamera);
        // An existing uid is kept; only an empty one is taken from the activity intent's uid
        // extra.
        if (TextUtils.isEmpty(uid)) {
            uid = getActivity().getIntent().getStringExtra("uid");
        }
        rlNetwork = findView(R.id.network_camera_list);
        cloud_activate_remind = findView(R.id.cloud_activate_remind);
        cloud_activate_remind.setOnClickListener(this);

        findView(R.id.ivMultiplayer).setOnClickListener(this);
        rlDisarmed = findView(R.id.rlDisarmed);
        rlDisarmed.setOnClickListener(this);
        disarmed = (TextView) findView(R.id.tvDisarmed);
        NewYearThemeHelper.applyDisarmedBackground(rlDisarmed, disarmed);

        rlArmed = findView(R.id.rlArmed);
        rlArmed.setOnClickListener(this);
        armed = (TextView) findView(R.id.tvArmed);
        NewYearThemeHelper.applyArmedBackground(rlArmed, armed);

        recyclerRefresh = (RecyclerViewPullToRefresh) findView(R.id.recyclerRefresh);
        recyclerRefresh.setOnHeaderRefreshListener(this);

        rlCameraHeader = findView(R.id.rlCameraHeader);
        rlCameraHeader.setOnClickListener(this);
        ivCameraExpand = (TextView) rlCameraHeader.findViewById(R.id.tvCameraName);
        tvCameraCount = (TextView) rlCameraHeader.findViewById(R.id.tvCount);
        ivView_choose = (ImageView) rlCameraHeader.findViewById(R.id.ivView_choose);
        ivView_choose.setOnClickListener(this);

        rlHotspotTitle = findView(R.id.rlHotspotHeader);
        rlHotspotTitle.setOnClickListener(this);
        ivSpotExpand = (TextView) rlHotspotTitle.findViewById(R.id.tvHotName);
        recyclerView = (RecyclerView) findView(com.syvolin.babycam.R.id.recyclerView);
        //两个大标题
        llTitleCloud = findView(R.id.llTitleCloud);
        tvTitleCloud = (TextView) findView(R.id.tvTitleCloud);
        tvTitleCloud.setOnClickListener(this);
        ivSubCloudTitle = (ImageView) findView(R.id.ivSubCloudTitle);
        tvSubPlayBackTitle = (TextView) findView(R.id.tvSubPlayBackTitle);
        tvSubPlayBackTitle.setOnClickListener(this);
        NewYearThemeHelper.applyCloudTitleBanner(tvTitleCloud, tvSubPlayBackTitle, null, ivSubCloudTitle, cloudGifUrl);
        tvTitleRecharge = (TextView) findView(R.id.tvTitleRecharge);
        tvTitleRecharge.setOnClickListener(this);
        NewYearThemeHelper.applyRechargeTitleStyle(tvTitleRecharge);
        tvBabyService = (TextView) findView(R.id.tv_babyService);
        tvBabyService.setOnClickListener(this);
        NewYearThemeHelper.applyCloudBabyTitleStyle(tvBabyService);
        // PackageUtil.isEnabled() shows the baby service entry in place of the recharge entry;
        // outside China the recharge entry is hidden again below.
        if (PackageUtil.isEnabled()) {
            tvBabyService.setVisibility(View.VISIBLE);
            tvTitleRecharge.setVisibility(View.GONE);

        } else {
            tvBabyService.setVisibility(View.GONE);
            tvTitleRecharge.setVisibility(View.VISIBLE);
        }
        llOneKeyRenew = findView(R.id.llOneKeyRenew);
        tvOneKeyRenew = (TextView) findView(R.id.tvOneKeyRenew);
        llOneKeyRenew.setOnClickListener(this);
        tvOneKeyRenewTitle = (ImageView) findView(R.id.tvOneKeyRenewTitle);
        tvTitleMall = (TextView) findView(R.id.tvTitleMall);
        tvTitleMall.setOnClickListener(this);
        NewYearThemeHelper.applyDiamondTitleStyle(tvTitleMall);
        tvTitleMulti = (TextView) findView(R.id.tvTitleMulti);
        tvTitleMulti.setOnClickListener(this);
        NewYearThemeHelper.applyMultiTitleStyle(tvTitleMulti);
        tvTitleaAttend = (TextView) findView(R.id.tvTitleaAttend);
        llTitleaAttend = findView(R.id.llTitleaAttend);
        tvTitleaAttend.setOnClickListener(this);
        ivSubDailyTitle = (ImageView) findView(R.id.ivSubDailyTitle);
        tvSubDailyTitle = (TextView) findView(R.id.tvSubDailyTitle);
        tvSubDailyTitle.setOnClickListener(this);
        NewYearThemeHelper.applyHomeBanner(getActivity(), tvTitleaAttend, tvSubDailyTitle, ivSubDailyTitle, diaryGifUrl, diaryGifUrl2, unAutoRenewal);
        tvAlarmVideo = (TextView) findView(R.id.tvAlarmVideo);
        tvAlarmVideo.setOnClickListener(this);
        resetAlarmVideo();
        User user = UserManager.getInstance().getUser();
        httpClient = new CloudApiClient(user.getUserToken(),
                user.getUserTokenSecret());

        userid = UserManager.getInstance().getUser().getUserAccount();
        // Only China reads the arming state at start; elsewhere showNotice is cleared, so no
        // notice row is built.
        if (RegionConfig.isChinaCountry()) {
            getAppPushSwitch();

            findView(R.id.llTitle).setVisibility(View.VISIBLE);
            rlDisarmed.setVisibility(View.VISIBLE);
            findView(R.id.ivMultiplayer).setVisibility(View.GONE);
        } else {
            showNotice = false;
            rlDisarmed.setVisibility(View.GONE);
            findView(R.id.llTitle).setVisibility(View.GONE);
            tvTitleRecharge.setVisibility(View.GONE);
            findView(R.id.rlArmed).setVisibility(View.GONE);
        }
        recyclerView.setHasFixedSize(true);

        // A two-column GridLayoutManager is kept in a LinearLayoutManager field, which is enough
        // for the find-visible-position calls used by the header code.
        linearLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);// 布局管理器

        // SpaceItemDecoration adds column margins to grid device rows only.
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Tells the adapter whether the list is moving, zeroes mDy once after a switch into
            // grid mode, and lets MainActivity show its operations image only while scrolling has
            // stopped.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (adapter != null) {
                    adapter.setScroll(newState != RecyclerView.SCROLL_STATE_IDLE);
                }
                if (isSwitchUI) {
                    isSwitchUI = false;
                    mDy = 0;
                }
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showOperationsImage(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
            }


            // Runs on each scroll step while resumed: passes the visible range to the adapter for
            // playback, updates mDy, posts HomeListScrollEvent, and keeps the floating camera and
            // hotspot headers in step with the rows beneath them.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll steps while not resumed are ignored, including their delta, so mDy is not
                // updated then.
                if (!isResumed()) {
                    return;
                }
                int topPosition = linearLayoutManager.findFirstVisibleItemPosition(); // 获取当前展示的第一个item
                // topView is the row just below the top one; when it is the hotspot title, its top
                // edge drives the push-up of the camera header.
                View topView = linearLayoutManager.findViewByPosition(topPosition + 1); // 获取下一个item的view
                int bottomPosition = linearLayoutManager.findLastVisibleItemPosition(); // 获取最后一条可见的item
                int lastCompletePosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();// 获取最后一条完全可见的item

                if (adapter != null) {
                    adapter.refreshPlayState(topPosition, bottomPosition);
                }

                // findLastCompletelyVisibleItemPosition returns -1 when no row is fully visible,
                // for example one tall row filling the screen; the row before the last visible one
                // is used instead.
                if (lastCompletePosition == -1) {
                    lastCompletePosition = bottomPosition - 1;
                }

                mDy += dy;
                // Example: scrolling 600 px and then 500 px down gives mDy 1100 and the event
                // carries true; scrolling back 200 px gives 900 and false.
                RxBus.getInstance().post(new HomeListScrollEvent(mDy >= 1000));
                // The floating camera header hides while a top banner (1) or notice row (10) is at
                // the top, or when mDy is exactly 0, since the real camera title row is then at or
                // near the top.
                if (adapter.getItemViewType(topPosition) == 1
                        || adapter.getItemViewType(topPosition) == 10
                        || mDy == 0) {
                    if (rlCameraHeader.getVisibility() != View.GONE) {
                        rlCameraHeader.setVisibility(View.GONE);
                    }
                } else {
                    if (rlCameraHeader.getVisibility() != View.VISIBLE) {
                        rlCameraHeader.setVisibility(View.VISIBLE);
                    }
                }

                // Scrolling down, when the next row is the hotspot title and its top lies within
                // cameraHeaderHeight, the header is moved up by the overlap. Example:
                // cameraHeaderHeight 150 and the title's top at 100 give setY(-50); at 150 or more
                // the header sits at 0.
                if (dy > 0) {
                    if (adapter.getItemViewType(topPosition + 1) == 5) {
                        if (topView != null && topView.getTop() <= cameraHeaderHeight) {
                            rlCameraHeader.setY(-(cameraHeaderHeight - topView.getTop()));
                        } else {
                            rlCameraHeader.setY(0);
                        }
                    }

                    // camera header 置顶
                    int topTt = adapter.getItemViewType(topPosition);
                    // With the hotspot title or a hotspot device at the top, the floating header
                    // switches to the hotspot label with the spotFold arrow, hides the count and
                    // the view toggle, and returns to y 0.
                    if (topTt == 5 || topTt == 6) {
                        ivCameraExpand.setText(getString(R.string.system_ap_device_list_title));
                        ivCameraExpand.setCompoundDrawablesWithIntrinsicBounds(spotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
                        tvCameraCount.setVisibility(View.INVISIBLE);
                        ivView_choose.setVisibility(View.GONE);
                        rlCameraHeader.setY(0);
                    } else {
                        // Otherwise it shows the camera label with the cameraSpotFold arrow, the
                        // online ratio and the grid or list toggle.
                        ivCameraExpand.setText(getString(R.string.system_camera));
                        ivCameraExpand.setCompoundDrawablesWithIntrinsicBounds(cameraSpotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
                        tvCameraCount.setText(DevicesManager.getInstance().getOnlineRatio());
                        tvCameraCount.setVisibility(View.VISIBLE);
                        ivView_choose.setVisibility(View.VISIBLE);
                    }

                    int last = adapter.getItemViewType(lastCompletePosition);
                    // Scrolling down, the floating hotspot header hides when a bottom banner, the
                    // hotspot title or a hotspot device is the last fully visible row, and
                    // whenever there are no spot devices.
                    if (last == 3 || last == 5 || last == 6) {
                        rlHotspotTitle.setVisibility(View.GONE);
                    } else {
                        if (spotDeviceList.isEmpty()) {
                            rlHotspotTitle.setVisibility(View.GONE);
                        } else {
                            rlHotspotTitle.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // Scrolling up uses the same push-up and label rules, except that the hotspot
                    // label case does not reset the header's y; the hotspot header test uses the
                    // computed title index below.
                    if (adapter.getItemViewType(topPosition + 1) == 5) {
                        if (topView != null && topView.getTop() <= cameraHeaderHeight) {
                            rlCameraHeader.setY(-(cameraHeaderHeight - topView.getTop()));
                        } else {
                            rlCameraHeader.setY(0);
                        }
                    }

                    // camera header 置顶
                    int topType = adapter.getItemViewType(topPosition);
                    if (topType == 5 || topType == 6) {
                        ivCameraExpand.setText(getString(R.string.system_ap_device_list_title));
                        ivCameraExpand.setCompoundDrawablesWithIntrinsicBounds(spotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
                        tvCameraCount.setVisibility(View.INVISIBLE);
                        ivView_choose.setVisibility(View.GONE);
                    } else {
                        ivCameraExpand.setText(getString(R.string.system_camera));
                        ivCameraExpand.setCompoundDrawablesWithIntrinsicBounds(cameraSpotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
                        tvCameraCount.setText(DevicesManager.getInstance().getOnlineRatio());
                        tvCameraCount.setVisibility(View.VISIBLE);
                        ivView_choose.setVisibility(View.VISIBLE);
                    }

                    // Index of the hotspot title row while scrolling up: camera title (1), the
                    // shared rows and the device rows (or 1 for the empty placeholder) unless the
                    // camera section is folded, the notice row and the top banner. Example: top
                    // banner, 2 shared, 3 devices, no notice gives 1+2+3+0+1 = 7. Once the last
                    // fully visible position reaches this index, the floating hotspot header is
                    // hidden because the real title row is on screen.
                    int top = 1 + (cameraSpotFold ? 0 : shareDeviceList.size()
                            + (deviceList.isEmpty() ? 1 : deviceList.size()))
                            + ((showNotice && mNearlysevendayBean != null && !TextUtils.isEmpty(mNearlysevendayBean.getIndexTips())) ? 1 : 0)
                            + ((bannerDetailInfo != null && bannerDetailInfo.getTopBanner() != null
                            && !bannerDetailInfo.getTopBanner().isEmpty()) ? 1 : 0);

                    int last = adapter.getItemViewType(lastCompletePosition);
                    if (last != 3 && last != 5 && last != 6) {
                        if (top <= lastCompletePosition) {
                            rlHotspotTitle.setVisibility(View.GONE);
                        } else {
                            if (spotDeviceList.isEmpty()) {
                                rlHotspotTitle.setVisibility(View.GONE);
                            } else {
                                rlHotspotTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        rlHotspotTitle.setVisibility(View.GONE);
                    }
                }

            }
        });

        adapter = new DeviceListAdapter((MainActivity) getActivity());
        adapter.setItemClickListener(this);
        // Row callbacks: the view toggle in the camera title row triggers ivView_choose's click
        // handling, delete goes through the confirmation dialog, an audio change opens live view
        // passing the new status, and closing the notice clears showNotice and the bean for the
        // rest of this fragment's life.
        adapter.setOnDeviceListener(new DeviceListAdapter.OnDeviceListener() {
            @Override
            public void onViewChooseClick(View view) {
                ivView_choose.callOnClick();
            }

            @Override
            public void onDeviceDelete(DeviceInfo deviceInfo) {
                doDeleteDevice(deviceInfo);
            }

            @Override
            public void onAudioChanged(DeviceInfo info, boolean status, boolean isSupportPlayPause) {
                toLive(info.getDid(), info.isSetPincode() == 1, -1, status, true, isSupportPlayPause);
            }

            @Override
            public void onNoticeClosed() {
                mNearlysevendayBean = null;
                showNotice = false;
                resetDeviceRecyclerItemList();
                updateReminder();
            }
        });
        recyclerView.setAdapter(adapter);
        // DeviceListTouchCallBack is attached through ItemTouchHelper with the adapter as its
        // touch listener, so drag and swipe gestures on rows reach the adapter.
        ItemTouchCallBack callBack = new DeviceListTouchCallBack();
        callBack.setOnItemTouchListener(adapter);
        new ItemTouchHelper(callBack).attachToRecyclerView(recyclerView);
        // The first rows come from whatever DevicesManager already holds, before requestData has
        // answered.
        resetDeviceList();

        // load header image background
        AdAnimationConfig adAnimationConfig = ConfigStore.loadAdAnimation();
        String path = ConfigStore.getAdAnimationPic();
        // The pull header image is used only when the ad animation config exists, is not expired
        // and a stored picture path is present.
        if (adAnimationConfig != null && !adAnimationConfig.isExpired() && !TextUtils.isEmpty(path)) {
            recyclerRefresh.setHeaderImageBackground(path);
        }

        iv_e911 = (ImageView) findView(R.id.iv_e911);
        tv_e911 = (ImageView) findView(R.id.tv_e911);
        // Tapping the E911 icon shows loading and requests E911 with true; the E911 jump consumer
        // in initSubject is the one that dismisses the loading.
        iv_e911.setOnClickListener((View v) -> {
            showLoading();
            deviceListViewModel.requestE911(true);
        });
        tv_e911 = (ImageView) findView(R.id.tv_e911);
        // An expired E911 state is requested again with false, without showing the loading
        // indicator.
        if (E911Manager.instance.isExpired()) {
            deviceListViewModel.requestE911(false);
        }

        //检测网络数据 定时器
        checkNetworkRunnable();

        deviceListViewModel.requestData();

        getRewardPicUrl();
    }

    /**
     * Fetches banners only on China or Sea servers. The fetch is skipped only while
     * BannerUpgradeManager reports a review and IS_CURRENT_VERSION is true (its default); if
     * either is false it goes ahead. A call before onCreate, with no ViewModel yet, does nothing;
     * onCreate and pull-to-refresh call it.
     */
    public void refreshBanner() {
        if (!RegionConfig.isChinaServer() && !RegionConfig.isSeaServer()) {
            return;
        }
        boolean isCurrentVersion = PreferenceHelper.getInstance().getBoolean("IS_CURRENT_VERSION", true);
        AntsLog.d(TAG, "----------------2 isCurrentVersion = " + isCurrentVersion);
        if (deviceListViewModel != null && (!BannerUpgradeManager.getInstance().isUnderReview() || !isCurrentVersion)) {
            deviceListViewModel.getBannerList();
        }
    }

    /**
     * Applies two switches from the ad title: showAlarmBuy 1 shows the alarm video entry in place
     * of the daily attend row, and showCloudDiamond 1 shows the one-key renew entry in place of
     * the mall entry, with its subtitle (or a default string) and an optional image. A missing ad
     * title counts as both switches off. Each view is null-checked, so calls before onViewCreated
     * skip those views, and any exception is logged.
     */
    public void resetAlarmVideo() {
        try {
            SubTitleInfo subTitleInfo = LiveAdTitleUtil.getInstance().getAdTitle();
            if (subTitleInfo != null && subTitleInfo.getShowAlarmBuy() == 1) {
                if (tvAlarmVideo != null) {
                    tvAlarmVideo.setVisibility(View.VISIBLE);
                }
                if (llTitleaAttend != null) {
                    llTitleaAttend.setVisibility(View.GONE);
                }
            } else {
                if (llTitleaAttend != null) {
                    llTitleaAttend.setVisibility(View.VISIBLE);
                }
                if (tvAlarmVideo != null) {
                    tvAlarmVideo.setVisibility(View.GONE);
                }
            }
            if (subTitleInfo != null && subTitleInfo.getShowCloudDiamond() == 1) {
                if (llOneKeyRenew != null) {
                    llOneKeyRenew.setVisibility(View.VISIBLE);
                }
                if (tvOneKeyRenew != null) {
                    if (!TextUtils.isEmpty(subTitleInfo.getSubText())) {
                        tvOneKeyRenew.setText(subTitleInfo.getSubText());
                    } else {
                        tvOneKeyRenew.setText(R.string.cloud_front_page_activity);
                    }
                }
                if (tvOneKeyRenewTitle != null) {
                    if (!TextUtils.isEmpty(subTitleInfo.getCloudDiamondText())) {
                        tvOneKeyRenewTitle.setVisibility(View.VISIBLE);
                        NewYearThemeHelper.loadAdImage(requireActivity(), tvOneKeyRenewTitle, subTitleInfo.getCloudDiamondText());
                    } else {
                        tvOneKeyRenewTitle.setVisibility(View.GONE);
                    }
                }
                if (tvTitleMall != null) {
                    tvTitleMall.setVisibility(View.GONE);
                }
            } else {
                if (tvTitleMall != null) {
                    tvTitleMall.setVisibility(View.VISIBLE);
                }
                if (llOneKeyRenew != null) {
                    llOneKeyRenew.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Banner data from outside is ignored while the activity is missing, finishing or destroyed.
     * When the fragment is added, it replaces bannerDetailInfo and the rows are rebuilt; otherwise
     * only a content card refresh is requested from BrazeManager.
     */
    public void setBannerDetailInfo(BannerDetailInfo bannerDetailInfo) {
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (isAdded()) {
                this.bannerDetailInfo = bannerDetailInfo;
                resetDeviceRecyclerItemList();
                recyclerRefresh.finishHeaderRefresh();
            } else {
                try {
                    BrazeManager.Companion.getInstance().requestContentCardsRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives grid device rows (types 8 and 9) their column margins: 18 dp on the outer side, 6 dp
     * toward the other column, nothing above or below. Other row types keep zero offsets.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int outerMargin = DensityUtil.dpToPx(18.0F);
        private int innerMargin = DensityUtil.dpToPx(6.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int type = adapter.getItemViewType(position);
            if (type == 8 || type == 9) {
                // Column parity is counted from the first grid row by subtracting the camera
                // title, the top banner and the notice row. Example: with a top banner and no
                // notice, the first grid row at position 2 gives 2-1-1 = 0, so it is a left-column
                // row with the outer margin on its left; position 3 gives 1 and is a right-column
                // row.
                if ((position - 1 - ((bannerDetailInfo != null && bannerDetailInfo.getTopBanner() != null
                        && !bannerDetailInfo.getTopBanner().isEmpty()) ? 1 : 0)
                        - ((showNotice && mNearlysevendayBean != null && !TextUtils.isEmpty(mNearlysevendayBean.getIndexTips())) ? 1 : 0)) % 2 == 0) {
                    outRect.left = outerMargin;
                    outRect.top = 0;
                    outRect.right = innerMargin;
                    outRect.bottom = 0;
                } else {
                    outRect.left = innerMargin;
                    outRect.top = 0;
                    outRect.right = outerMargin;
                    outRect.bottom = 0;
                }
            }
        }
    }

    /**
     * After an APK installer was launched, coming back to the visible fragment only runs
     * checkUpdateApp and skips the rest, including the E911 icons and the hotspot header.
     * Otherwise a pending return from location settings re-runs validLocation on Android 8.1 and
     * later. Then the E911 icon shows when E911 is expired and not in service, and its badge shows
     * only with the icon, no active service and upgrades allowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        //检测是否需要升级app
        if (downLoadApkUninstall && !isHidden()) {
            checkUpdateApp();
            return;
        } else {
            if (!isHidden() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (goToSettings) {
                    validLocation();
                    goToSettings = false;
                }
            }
        }

        iv_e911.setVisibility((E911Manager.instance.isExpired() && !E911Manager.instance.isInService()) ? View.VISIBLE : View.INVISIBLE);

        if (iv_e911.getVisibility() == View.VISIBLE) {
            tv_e911.setVisibility((E911Manager.instance.isInService() || !ActivityChecker.isUpgradeAllowed((BaseActivity) getActivity())) ? View.GONE : View.VISIBLE);
        } else {
            tv_e911.setVisibility(View.GONE);
        }
        updateSpotHeader();
    }

    /**
     * Drops every pending handler message, including row updates and refreshRunable from
     * resetDeviceRecyclerItemList and arming UI posts, and pauses adapter playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        getHandler().removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.onPause();
        }

    }

    /**
     * Clears pending handler messages as onPause does, and disposes the network probe and nulls
     * the field, so a later checkNetworkRunnable call starts fresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getHandler().removeCallbacksAndMessages(null);

        // receiver holds the registered receiver. Unregistering is only attempted
        // when it is non-null, and the field is cleared so it cannot run twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
            receiverIntent = null;
        }
        if (checkNetworkRunnable != null && !checkNetworkRunnable.isDisposed()) {
            checkNetworkRunnable.dispose();
        }
        checkNetworkRunnable = null;

    }

    /**
     * When the fragment is shown again, alerts are re-requested, the offline bar re-evaluated and
     * VIP info fetched; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            deviceListViewModel.refreshAlert();

            checkNetworkState();
            VipStatus.getInstance().fetchVipInfo();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Add camera resets FirmwareUtil.debugEnabled and DiagnosisNavigator, then opens the
            // Flutter bind page in China or ChoiceModeActivity elsewhere.
            case R.id.ivAddCamera: {
                FirmwareUtil.debugEnabled = false;
                DiagnosisNavigator.getInstance().reset();
                if (RegionConfig.isChinaCountry()) {
                    FlutterChannelHandler.openFlutterPage("select_bind_mode");
                } else {
                    mActivity.toActivity(ChoiceModeActivity.class);
                    try {
                        BrazeManager.Companion.getInstance().onEvent("Home_Pair", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // The disarmed row sends false and the armed row sends true. The toast appears at
            // once, before the server replies, and the rows swap only after getAppPushSwitch reads
            // the state back.
            case R.id.rlDisarmed: {
                setAppPushSwitch(false);

                ToastUtil.showToast(getString(R.string.system_homeMode2));
                StatisticHelper.reportEvent(getContext(), "yiiot_homepage_Disarmed_click", new HashMap<>());
                break;
            }
            case R.id.rlArmed: {
                setAppPushSwitch(true);
                ToastUtil.showToast(getString(R.string.system_awayMode2));
                StatisticHelper.reportEvent(getContext(), "yiiot_homepage_Armed_click", new HashMap<>());
                break;
            }
            // The mall entry first fetches a store address and opens it only if one comes back.
            case R.id.tvTitleMall:
                goCloudStore();
                StatisticHelper.reportEvent(getContext(),"yiiot_homepage_mall_click",new HashMap<>());
                break;

            case R.id.tvTitleMulti:
            case R.id.ivMultiplayer:
                Intent intentMultiplayer = new Intent(getContext(), MutiPlayerActivity2.class);
                intentMultiplayer.putExtra(MultiPlayerFragment2.Companion.getSHOW_MULTI_CLOUD_PLAYER(), true);
                startActivity(intentMultiplayer);
                StatisticHelper.reportEvent(getContext(), "yiiot_homepage_LargerScreen_click", new HashMap<>());
                try {
                    BrazeManager.Companion.getInstance().onEvent("Home_Multiview", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Toggles grid mode: ic_view_line is set in grid mode and ic_view_gird in list mode.
            // Switching to grid also jumps to the top with isSwitchUI set. The rows are rebuilt
            // with the new types before the choice is saved.
            case R.id.ivView_choose:
                isShowGrid = !isShowGrid;
                if (isShowGrid) {
                    ivView_choose.setImageResource(R.drawable.ic_view_line);
                    ((ImageView) v).setImageResource(R.drawable.ic_view_line);
                    isSwitchUI = true;
                    goToTop();
                } else {
                    ivView_choose.setImageResource(R.drawable.ic_view_gird);
                    ((ImageView) v).setImageResource(R.drawable.ic_view_gird);
                }
                resetDeviceList();
                PreferenceHelper.getInstance().putBoolean("DEVICE_LIST_STYLE_GRID", isShowGrid);
                break;
            case R.id.tvAlarmVideo:
                CloudManager.getInstance().openAlarmVideoPage("C25", null);
                StatisticHelper.reportEvent(getContext(), "Number_of_hits1", new HashMap<>());
                break;
            case R.id.tvTitleCloud:
            case R.id.tvSubPlayBackTitle:
                CloudManager.getInstance().openCloudPage("C1");
                StatisticHelper.reportEvent(getContext(), "yiiot_homepage_cloud_click", new HashMap<>());
                break;
            case R.id.tvTitleRecharge:
                Intent intent = new Intent(requireActivity(), ChinaPurchaseActivity.class);
                intent.putExtra("path", AppUrls.bondedDeviceUrl);
                startActivity(intent);
                StatisticHelper.reportEvent(getContext(), "lookaround_click", new HashMap<>());
                break;
            case R.id.tvTitleaAttend:
            case R.id.tvSubDailyTitle:
                TaskManager.getInstance().goToAttend(getActivity(), 10);
                StatisticHelper.reportEvent(getContext(), "yiiot_homepage_sign_click", new HashMap<>());
                break;
            // Folding from a floating header rebuilds rows and refreshes that header only; the
            // device lists are not re-read, unlike folding from a title row in onItemClick.
            case R.id.rlHotspotHeader:
                spotFold = !spotFold;
                resetDeviceRecyclerItemList();
                updateSpotHeader();
                break;
            case R.id.rlCameraHeader:
                cameraSpotFold = !cameraSpotFold;
                resetDeviceRecyclerItemList();
                updateDeviceHeader();
                break;
            // The reminder hides at once; free cloud is activated for the first eligible device if
            // DevicesManager still has a device with its UID.
            case R.id.cloud_activate_remind: {
                cloud_activate_remind.setVisibility(View.GONE);
                FreeCloudInfo cameraInfo = getActivateRemind();
                if (cameraInfo != null) {
                    DeviceInfo camera = DevicesManager.getInstance().getDeviceByUid(cameraInfo.getUid());
                    if (camera != null) {
                        CloudManager.getInstance().activateFreeCloud(camera.UID, camera.nickName);
                    }
                }
                break;
            }
            case R.id.tv_babyService:
                //宝宝视频
                StatisticHelper.reportEvent(getContext(), "homepage_babyvlog_click", new HashMap<>());
                CloudManager.getInstance().openBabyService();
                break;
            case R.id.llOneKeyRenew:
                CloudManager.getInstance().openOneKeyRenewPage("C28", null);
                break;
            default:
                break;
        }
    }

    /**
     * 更新摄像头列表头
     */
    private void updateDeviceHeader() {
        // The camera title's index is the number of rows before it: top banner and notice.
        // Example: with both present it is 2, so once the last visible position is 2 or more the
        // real title is on screen and the floating copy hides. The count and arrow are refreshed
        // as well.
        int lastCompletePosition = linearLayoutManager.findLastVisibleItemPosition(); // 获取最后一条可见的item
        int top = ((bannerDetailInfo != null
                && bannerDetailInfo.getTopBanner() != null
                && !bannerDetailInfo.getTopBanner().isEmpty()) ? 1 : 0)
                + ((showNotice && mNearlysevendayBean != null && !TextUtils.isEmpty(mNearlysevendayBean.getIndexTips())) ? 1 : 0);
        if (rlCameraHeader != null) {
            if (top <= lastCompletePosition) {
                rlCameraHeader.setVisibility(View.GONE);
            } else {
                rlCameraHeader.setVisibility(View.VISIBLE);
            }
        }

        if (tvCameraCount != null) {
            tvCameraCount.setText(DevicesManager.getInstance().getOnlineRatio());
        }

        if (ivCameraExpand != null) {
            ivCameraExpand.setCompoundDrawablesWithIntrinsicBounds(cameraSpotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
            ivCameraExpand.setText(getString(R.string.system_camera));
        }
    }

    /**
     * cloud_activate_remind can only become visible when an eligible free cloud exists and
     * CloudManager has an activation reminder, and even then it hides while the notice row takes
     * its place. An eligible device without an activation reminder leaves the view unchanged; all
     * other cases hide it.
     */
    private void updateReminder() {
        if (getActivateRemind() != null) {
            if (CloudManager.getInstance().getActivateReminder() != null) {
                if (mNearlysevendayBean != null && showNotice) {
                    cloud_activate_remind.setVisibility(View.GONE);
                } else {
                    cloud_activate_remind.setVisibility(View.VISIBLE);
                }
            }
        } else if (CloudManager.getInstance().getExpireReminder() != null) {
            cloud_activate_remind.setVisibility(View.GONE);
        } else if (CloudManager.getInstance().getRenewReminder() != null && !manulClose) {
            cloud_activate_remind.setVisibility(View.GONE);
        } else {
            cloud_activate_remind.setVisibility(View.GONE);
        }
    }


    /**
     * 更新子设备列表头
     */
    private void updateSpotHeader() {


        //当前 最后 显示的 position
        int lastCompletePosition = linearLayoutManager.findLastVisibleItemPosition();

        // camera title
        int top = 1;

        // Index of the hotspot title row, built with the same rules as
        // resetDeviceRecyclerItemList: camera title, top banner, notice row, and, unless the
        // camera section is folded, shared devices and devices (1 for the empty placeholder).
        // Example: top banner, notice, 1 shared device and 4 devices give 1+1+1+1+4 = 8. If this
        // counting and the list order drift apart, the floating header shows at the wrong moment.
        top += ((bannerDetailInfo != null
                && bannerDetailInfo.getTopBanner() != null
                && !bannerDetailInfo.getTopBanner().isEmpty()) ? 1 : 0);

        top += cameraSpotFold ? 0 : shareDeviceList.size();

        top += ((showNotice && mNearlysevendayBean != null && !TextUtils.isEmpty(mNearlysevendayBean.getIndexTips())) ? 1 : 0);

        top += cameraSpotFold ? 0 : (deviceList.isEmpty() ? 1 : deviceList.size());
        // When the title's index is within the last visible position, the real row is on screen
        // and the floating header hides; otherwise it shows only if spot devices exist.
        if (top <= lastCompletePosition) {
            if (rlHotspotTitle != null) {
                rlHotspotTitle.setVisibility(View.GONE);
            }
        } else {
            if (rlHotspotTitle != null) {
                if (spotDeviceList.isEmpty()) {
                    rlHotspotTitle.setVisibility(View.GONE);
                } else {
                    rlHotspotTitle.setVisibility(View.VISIBLE);
                }
            }
        }

        if (ivSpotExpand != null) {
            ivSpotExpand.setCompoundDrawablesWithIntrinsicBounds(spotFold ? R.drawable.ic_arrow_fold : R.drawable.ic_arrow_expand, 0, 0, 0);
            ivSpotExpand.setText(R.string.system_ap_device_list_title);
        }
    }

    /**
     * Routes row taps by view type: placeholder (0), shared invitation (4) and bottom banner (3)
     * do nothing, and hotspot (5) and camera (7) titles toggle their section and re-read devices.
     * A hotspot device (6) may get a firmware download offer before the location checks. Other
     * rows holding a DeviceInfo lead to AP mode help, live view or an offline dialog.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter.getItemViewType(position) == 0) {
            return;
        } else if (adapter.getItemViewType(position) == 5) {
            spotFold = !spotFold;
            resetDeviceList();
            updateSpotHeader();
            return;
        } else if (adapter.getItemViewType(position) == 7) {
            cameraSpotFold = !cameraSpotFold;
            resetDeviceList();
            updateDeviceHeader();
            updateSpotHeader();
            return;
        } else if (adapter.getItemViewType(position) == 4) {
            return;
        } else if (adapter.getItemViewType(position) == 6) {
            if (adapter.getItemData(position) != null && adapter.getItemData(position) instanceof DeviceInfo) {
                String showDid = "";
                DeviceInfo device = (DeviceInfo) adapter.getItemData(position);
                boolean checkSuccess = false;
                // The two characters at indexes 3 and 4 of showDid are taken, which needs showDid
                // longer than 5 characters. Example: "ABCDEFG" gives "DE". Such a substring is
                // never empty, so checkSuccess follows from the length test alone.
                if (device != null && !TextUtils.isEmpty(device.showDid) && device.showDid.length() > 5) {
                    showDid = device.showDid.substring(3, 5);
                    if (!TextUtils.isEmpty(showDid)) {
                        checkSuccess = true;
                    }
                }
                if (checkSuccess) {
                    DeviceUpdateInfo deviceUpdateInfo = device.getDeviceUpdateInfo();
                    if (deviceUpdateInfo != null && !TextUtils.isEmpty(deviceUpdateInfo.newVersion)) {
                        String version = FileUtils2.getApFirmwareVersion(getActivity(), device.showDid);
                        // Versions are compared by numeric segment. A missing local firmware
                        // version always counts as older.
                        if (TextUtils.isEmpty(version) || CameraUtil.compareVersion(version, deviceUpdateInfo.newVersion) < 0) {
                            // The download offer appears at most once per 24 hours across all
                            // hotspot devices: showDownloadDialog stores the time, and if the
                            // stored time is less than 86,400,000 ms ago the offer is skipped and
                            // the tap goes on to the location checks.
                            long lastshowTime = PreferenceHelper.getInstance().getLong("LAST_SHOW_AP_DOWNLOAD_TIME", 0L);
                            if (lastshowTime == 0 || System.currentTimeMillis() - lastshowTime > 24 * 60 * 60 * 1000) {
                                showDownloadDialog(deviceUpdateInfo, device.apSsid, device.showDid);
                                return;
                            }
                        }
                    }
                }
                // From Android 6.0 the location checks run first; older versions go straight to
                // next().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkLocation();
                } else {

                    next();
                }
            }
        } else {
            if (adapter.getItemViewType(position) == 3) {
                return;
            }
            if (adapter.getItemData(position) != null && adapter.getItemData(position) instanceof DeviceInfo) {
                final DeviceInfo cameraInfo = (DeviceInfo) adapter.getItemData(position);

                if (cameraInfo.isApMode) {
                    getHelper().showDialog(R.string.enter_ap_tip, R.string.cancel, R.string.sure, true, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {

                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            Intent setting = new Intent(getActivity(), ApConnectActivity.class);
                            startActivity(setting);
                        }
                    });
                } else {
                    try {
                        BrazeManager.Companion.getInstance().onEvent("Home_Device", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Online cameras post EnterLiveEvent and open live view; offline ones record
                    // the card click and show a dialog whose left button opens live view anyway
                    // and whose right button starts a pull refresh.
                    if (cameraInfo.online) {
                        RxBus.getInstance().post(new EnterLiveEvent());
                        toLive(cameraInfo.getDid(), cameraInfo.isSetPincode() == 1, -1, false, false, cameraInfo.isSupportPlayPause());
                    } else {
                        StatisticHelper.reportDeviceCardClick(getActivity(), StatisticHelper.DeviceCardState.OFFLINE);
                        getHelper().showDialog(R.string.camera_not_connection, R.string.system_confirm2, R.string.camera_refresh, true, new DialogButtonListener() {
                            @Override
                            public void onLeftClick(SimpleDialogFragment dialog) {
                                toLive(cameraInfo.getDid(), cameraInfo.isSetPincode() == 1, -1, false, false, cameraInfo.isSupportPlayPause());
                            }

                            @Override
                            public void onRightClick(SimpleDialogFragment dialog) {
                                recyclerRefresh.startHeaderRefresh();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Pull-to-refresh re-requests device data and banners; the header animation ends when a
     * subject consumer delivering the results calls finishHeaderRefresh.
     */
    @Override
    public void onHeaderRefresh(RecyclerViewPullToRefresh recyclerViewPullToRefresh) {
        //下拉刷新
        AntsLog.d(TAG, "-----onHeaderRefresh------");
        deviceListViewModel.requestData();
        refreshBanner();
    }

    /**
     * Scrolls one pixel down and back so RecyclerView fires onScrolled, making the floating
     * headers and adapter playback state match the rows just rebuilt, with no offset left behind.
     */
    private Runnable refreshRunable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.scrollBy(0, 1);
                recyclerView.scrollBy(0, -1);
            }
        }
    };

    /**
     * Results of the last checkLocation or validLocation check.
     */
    private boolean permissionFlag;
    private boolean locationFlag;

    /**
     * Re-check after returning from location settings: stops quietly while GPS is still off,
     * otherwise requests the location permissions with code 110, which leads to next() through
     * permissionRequestListener, or calls next() if they are already held.
     */
    private void validLocation() {

        if (((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationFlag = true;
        } else {
            locationFlag = false;
        }

        if (!locationFlag) {
            AntsLog.D("location service disabled");
            return;
        }
        if (getActivity() == null) {
            AppLog.e(TAG, "activity is null, return");
            return;
        }
        permissionFlag = PermissionUtil.newInstance(getActivity()).hasPermissions(locationPermissions);
        if (!permissionFlag) {
            PermissionUtil.newInstance(getActivity()).requestPermissions(null, 110, permissionRequestListener, locationPermissions);
        } else {
            next();
        }
    }

    /**
     * Continuing requests the location permissions with code 110 and clears goToSettings, so
     * onResume does not run its own re-check.
     */
    private void showPermissionWarnDialog() {
        getHelper().showDialog(R.string.bind_location_warn, R.string.cancel, R.string.area_select_continue_button, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                PermissionUtil.newInstance(getActivity()).requestPermissions(null, 110, permissionRequestListener, locationPermissions);
                goToSettings = false;
            }
        });
    }

    /**
     * 设备更新弹框
     */
    private void showDownloadDialog(final DeviceUpdateInfo updateInfo, final String updateRemind, final String showDeviceId) {
        // The show time is stored before the dialog opens, starting the 24-hour gap checked in
        // onItemClick. onLeftClick continues to the location checks on Android 8.1 and later or to
        // next(); onRightClick opens ApDownloadFirmwareActivity with the download path, new
        // version, MD5 value, showDid and the AP SSID as name.
        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        preferenceHelper.putLong("LAST_SHOW_AP_DOWNLOAD_TIME", System.currentTimeMillis());
        View vPop = getLayoutInflater().inflate(R.layout.pop_ap_download, null);
        TextView version = (TextView) vPop.findViewById(R.id.tvVersion);
        version.setText(String.format(getString(R.string.camera_ap_upgrade_content), updateInfo.newVersion));

        TextView devices = (TextView) vPop.findViewById(R.id.tvDevices);
        devices.setText(String.format(getString(R.string.camera_ap_upgrade_content_device), "\uff1a" + updateRemind));
        View left = vPop.findViewById(com.syvolin.babycam.R.id.tvCancel);
        View right = vPop.findViewById(R.id.tvDownload);
        getHelper().showCustomDialog(vPop, right, left, new DialogButtonListener() {
            @Override
            public void onLeftClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    checkLocation();
                } else {
                    next();
                }
            }

            @Override
            public void onRightClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ApDownloadFirmwareActivity.class);
                intent.putExtra("INTENT_DOWNLOAD_PATH", updateInfo.downloadPath);
                intent.putExtra("INTENT_NEW_VERSION", updateInfo.newVersion);
                intent.putExtra("INTENT_MD5_CODE", updateInfo.md5);
                intent.putExtra("did", showDeviceId);
                intent.putExtra("name", updateRemind);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns llHeader's last measured height, which is 0 before the first layout pass.
     */
    public int calculateListHeadHeight() {
        int height = findView(R.id.llHeader).getMeasuredHeight();
        AntsLog.d(TAG, "NetworkRelative height:" + height + "\n mListHeadHeight:" + height);
        return height;
    }

    /**
     * Shows one banner window when SHOW_ANNIVERSARY and canShowDialog() allow it, unless a review
     * is in progress and IS_CURRENT_VERSION is true. SHOW_ANNIVERSARY is false while the window is
     * open and true again on dismiss, which blocks a second window. Per user and banner id it
     * increments a show counter and records the show time, and per user it records today's date.
     */
    private void showDialogWindow(BannerDetailInfo.BannerDetailBean bannerDetailBean) {
        if (PreferenceHelper.getInstance().getBoolean("SHOW_ANNIVERSARY", true) && canShowDialog()) {

            boolean isCurrentVersion = PreferenceHelper.getInstance().getBoolean("IS_CURRENT_VERSION", true);
            AntsLog.d(TAG, "----------------1 isCurrentVersion = " + isCurrentVersion);
            if (BannerUpgradeManager.getInstance().isUnderReview() && isCurrentVersion) {
                AntsLog.d(TAG, "huawei device under review");
                return;
            }
            PreferenceHelper.getInstance().putBoolean("SHOW_ANNIVERSARY", false);
            bannerAnniversaryDialog = new AnniversaryDialog(getScopeProvider(), getActivity(), bannerDetailBean);
            bannerAnniversaryDialog.setOnDialogDismissListener(new AnniversaryDialog.OnDialogDismissListener() {
                @Override
                public void onDismiss() {
                    PreferenceHelper.getInstance().putBoolean("SHOW_ANNIVERSARY", true);
                }
            });
            bannerAnniversaryDialog.show(getChildFragmentManager(), "TAG");
            String userId = UserManager.getInstance().getUser().getUserAccount();
            // Keys join the account, a fixed text and the banner id without separators, so account
            // u1 and id 7 give u1banner_count_7; a missing counter starts from 0.
            int count = PreferenceHelper.getInstance().getInt(userId + "banner_count_" + bannerDetailBean.getId(), 0);
            PreferenceHelper.getInstance().putInt(userId + "banner_count_" + bannerDetailBean.getId(), ++count);
            PreferenceHelper.getInstance().putLong(userId + "banner_window_show_time_" + bannerDetailBean.getId(), System.currentTimeMillis());
            PreferenceHelper.getInstance().putString(userId + "banner_window_is_today", AppDateUtil.getTodayDateString());
            StatisticHelper.reportEvent(requireActivity(), YiEvent.PopAdCardShow.getValue(), new HashMap<>());
        }
    }

    /**
     * Shrinks the anniversary overlay onto the cloud title over 300 ms, then hides it. The scale
     * makes the overlay half the target's size: a 200 px wide target and an 800 px wide overlay
     * give 100/800 = 0.125. The translation moves the overlay's center onto the target's center,
     * using both views' on-screen positions.
     */
    private void startDialogDismissAnim() {
        View targetView = findView(R.id.tvTitleCloud);
        int[] targetLocation = new int[2];
        targetView.getLocationOnScreen(targetLocation);// 当前控件所在屏幕的位置
        View anniversary = findView(R.id.anniversary);
        anniversary.setVisibility(View.VISIBLE);
        ImageView ivBg = (ImageView) anniversary.findViewById(R.id.iv_bg);
        ivBg.setImageResource(R.drawable.icon_guide_function);
        int[] originalLocation = new int[2];
        anniversary.getLocationOnScreen(originalLocation);
        float scaleX = targetView.getWidth() / 2f / anniversary.getWidth();// 缩小后X的缩放比例
        float scaleY = targetView.getHeight() / 2f / anniversary.getHeight();// 缩小后y的缩放比例
        float targetMoveX = targetLocation[0] + targetView.getWidth() / 2f - (originalLocation[0] + anniversary.getWidth() / 2f);
        float targetMoveY = targetLocation[1] + targetView.getHeight() / 2f - (originalLocation[1] + anniversary.getHeight() / 2f);
        anniversary.animate().scaleX(scaleX).scaleY(scaleY).translationXBy(targetMoveX).translationYBy(targetMoveY).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anniversary.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Runs only for update type 3 after an installer was launched. The part of versionName before
     * the first underscore is compared with updateAppCode, and any mismatch opens the
     * non-cancelable forced upgrade dialog. Example: versionName 5.1.0_20 gives 5.1.0. A name
     * without an underscore, or an empty updateAppCode, skips the comparison.
     */
    public void checkUpdateApp() {
        if (updateType == 3) {
            if (downLoadApkUninstall) {
                try {
                    String currentVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                    if (!TextUtils.isEmpty(currentVersion) && currentVersion.contains("_")) {
                        int index = currentVersion.indexOf("_");
                        currentVersion = currentVersion.substring(0, index);
                        if (!TextUtils.isEmpty(updateAppCode)) {
                            if (!currentVersion.equals(updateAppCode)) {
                                forcedUpgradeDialog();
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Type 2 offers an optional update, skipped when AppDateUtil.isAppUpgradedToday() is true;
     * cancel stores today's date under app_upgrade_time. Type 3 passes 0 instead of a cancel
     * label, and its left click does nothing. Both download through downloadPath; other types, or
     * a fragment that is not added, only log the message.
     */
    private void showUpgradeDialog(String updateMessage, final String apkUrl, final int updateType) {

        if (updateType == 2 && isAdded()) {
            if (!AppDateUtil.isAppUpgradedToday()) {
                try {
                    getHelper().showTitleDialog(getString(R.string.update_releaseNote), updateMessage, getString(R.string.cancel), getString(R.string.ok), false, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            PreferenceHelper.getInstance().putString("app_upgrade_time", AppDateUtil.getTodayDateString());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            downloadPath(apkUrl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (updateType == 3 && isAdded()) {
            try {
                getHelper().showTitleDialog(getString(R.string.update_releaseNote), updateMessage, 0, getString(R.string.ok), false, new DialogButtonListener() {
                    @Override
                    public void onLeftClick(SimpleDialogFragment dialog) {

                    }

                    @Override
                    public void onRightClick(SimpleDialogFragment dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        downloadPath(apkUrl);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AntsLog.i("TAG", "update message：" + updateMessage);
        }
    }

    /**
     * Non-cancelable install prompt: the left button kills the app through ActivityStackManager,
     * and the right button launches the installer again for the stored apkPath and keeps
     * downLoadApkUninstall set, so the next onResume checks again.
     */
    public void forcedUpgradeDialog() {
        try {
            SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance(new DialogButtonListener() {
                @Override
                public void onLeftClick(SimpleDialogFragment dialog) {
                    ActivityStackManager.getInstance().killApp(getContext());
                }

                @Override
                public void onRightClick(SimpleDialogFragment dialog) {
                    if (!TextUtils.isEmpty(apkPath)) {
                        downLoadApkUninstall = true;
                        ApkUpgrader.installApk(getContext(), apkPath);
                    }
                }
            });
            simpleDialogFragment.setMessage(getString(R.string.install_message));
            simpleDialogFragment.setLeftButtonText(getString(R.string.install_exit));
            simpleDialogFragment.setRightButtonText(getString(R.string.install_apk));
            simpleDialogFragment.cancelable(false).show(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-runs checkNetworkState for each connectivity broadcast; a receiver registered without a
     * handler gets onReceive on the main thread, so the views can be touched directly.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                AntsLog.E("network changed");
                checkNetworkState();
            }
        }
    }

    /**
     * true shows the armed row and hides the disarmed one, false the reverse, and a row shows only
     * when its text view exists too. The change is posted to the fragment handler, so it runs
     * after the HTTP callback returns and is dropped if onPause clears the handler first.
     */
    private void updateArmedOrDisArmedUI(final boolean open) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    if (rlDisarmed != null) {
                        rlDisarmed.setVisibility(View.GONE);
                    }
                    if (rlArmed != null) {
                        if (armed != null) {
                            rlArmed.setVisibility(View.VISIBLE);
                            armed.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (rlDisarmed != null) {
                        if (disarmed != null) {
                            rlDisarmed.setVisibility(View.VISIBLE);
                            disarmed.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rlArmed != null) {
                        rlArmed.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}

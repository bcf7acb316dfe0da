/*
 * Shows the user's cameras as a pull-to-refresh list that can switch to a two-column grid, and
 * routes taps to the player, settings, cloud, message and share screens. reloadDevices copies and
 * sorts the visible devices from DevicesManager into deviceList, and setData turns that list into
 * typed RecyclerItem rows for one of two DeviceListAdapter instances, the list one with card rows
 * or the grid one with cell rows. refreshData fetches the device list, alerts and banners in three
 * independent requests that can finish in any order, and each result redraws the rows. RxBus
 * subscriptions made in onCreate and a connectivity receiver registered per view keep the refresh
 * header and the no-network bar in step. A per-device popup opened by onMoreClick stores the
 * chosen device in selectedDevice, and onClick dispatches the popup's buttons against it.
 */
package com.dorvania.yicamera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.camera.CameraSwitchActivity;
import com.dorvania.yicamera.activity.camera.SearchDeviceActivity;
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareActivity;
import com.dorvania.yicamera.activity.camera.connection.ActivateCloudGuideActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalChooseProductActivity;
import com.dorvania.yicamera.activity.cloud.CloudInternationalWebActivity;
import com.dorvania.yicamera.activity.cloud.CloudMyActivity;
import com.syvolin.cloud.config.ParamsConst;
import com.dorvania.yicamera.activity.cloud.CloudMyOrderActivity;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.dorvania.yicamera.activity.user.UserMessageActivity;
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.dorvania.yicamera.adapter.DeviceListAdapter;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.RecyclerItem;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bus.event.CameraStateEvent;
import com.dorvania.yicamera.bus.event.DeviceStatusEvent;
import com.dorvania.yicamera.bus.event.HeaderRefreshEvent;
import com.dorvania.yicamera.bus.event.NetworkEvent;
import com.dorvania.yicamera.bus.event.NoNetworkEvent;
import com.dorvania.yicamera.bus.event.RefreshResultEvent;
import com.dorvania.yicamera.event.model.CloudAccountEvent;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.config.AppSettings;
import com.dorvania.yicamera.db.AdsManager;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.listener.SimpleCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.dorvania.yicamera.view.CameraListDivider;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.yiplayer.view.MarqueeTextView;
import com.dorvania.yicamera.view.RecyclerViewPullToRefreshV2;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Acts as the click listener for its own header buttons and every popup view, the adapters' item
 * clicks and the pull-to-refresh header.
 */
public class CameraListFragmentV2 extends BaseFragment implements View.OnClickListener,
        BaseRecyclerAdapter.OnItemClickListener, RecyclerViewPullToRefreshV2.OnHeaderRefreshListener {
    /**
     * Each subscription is created in subscribeEvents during onCreate and disposed in onDestroy,
     * so it spans the whole fragment lifetime rather than one view.
     */
    Disposable devicePicSubscription;
    Disposable pendingUidSubscription;
    Disposable networkSubscription;
    Disposable headerRefreshSubscription;
    Disposable cameraStateSubscription;

    /**
     * The popup views below stay null until initMorePopup first inflates the menu. This is why the
     * stick branch of onClick checks stickIcon for null.
     */
    private View otherLayout;
    private TextView cameraNameView;
    private TextView cloudView;
    private TextView cloudMsgView;
    private TextView timeLapseView;
    private TextView msgView;
    private TextView settingView;
    private TextView sharedNameView;
    private ImageView shareIcon;
    private ImageView stickIcon;

    private ImageView chooseViewToggle;

    private View cloudContainer;
    private RecyclerViewPullToRefreshV2 refreshLayout;
    private RecyclerView recyclerView;

    /**
     * reloadDevices replaces this list with a sorted copy rather than mutating it. onSetTop and
     * onCancelSetTop change the DeviceInfo objects in it and re-sort it in place.
     */
    private List<DeviceInfo> deviceList = new ArrayList<>();

    /**
     * deviceAdapter holds card rows (type 2) for list mode and gridDeviceAdapter holds cell rows
     * (type 8) for grid mode. currentAdapter points at whichever one is attached.
     */
    private DeviceListAdapter deviceAdapter;
    private DeviceListAdapter gridDeviceAdapter;
    private PopupWindow moreMenuPopup;
    private PopupWindow cloudGuidePopup;

    /**
     * Set by onMoreClick and read by the popup branches of onClick, which do nothing while it is
     * null.
     */
    private DeviceInfo selectedDevice;
    private int selectedPosition;

    /**
     * Latest banner detail from refreshData. hasBanners decides from it whether a banner row leads
     * the adapter, which shifts every device row by one.
     */
    private BannerDetailInfo bannerList;

    /**
     * Filled from CloudAccountEvent. onMoreClick consumes it once, when the menu opens for the
     * device with this UID and that device has a free cloud activation, by showing the activation
     * guide.
     */
    private String pendingUid;
    private boolean hasPendingUid;

    /**
     * Mirrors the last HeaderRefreshEvent. While true, the device refresh callback leaves the
     * header's refreshing state alone.
     */
    private boolean headerRefreshing = false;

    /**
     * Holds whatever registerReceiver returned. It is cleared with the receiver in onDestroy.
     */
    private Intent connectivityIntent;
    private ConnectivityReceiver connectivityReceiver;

    /**
     * Both layout managers and both decorations are built once in onViewCreated and swapped by
     * onClick and setupDeviceList when the view mode changes.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private CameraListDivider listDecoration;
    private GridSpacingItemDecoration gridDecoration;

    private DeviceListAdapter currentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No view exists yet, so chooseViewToggle is null. reloadDevices therefore only fills
        // deviceList here, and onViewCreated builds the first rows from it.
        reloadDevices();
        // Subscribing here rather than in onViewCreated keeps the event handlers alive while the
        // view is torn down and recreated.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_list_v2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed here to mirror subscribeEvents in onCreate.
        unsubscribeEvents();
        // The receiver is unregistered here if it is still registered. connectivityReceiver
        // doubles as the "registered" flag and is cleared afterwards.
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
            connectivityIntent = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Clearing the field keeps onDestroy from
        // unregistering the same receiver again, which Android rejects with an
        // IllegalArgumentException.
        if (connectivityReceiver != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden through a transaction still resumes, so the server refresh runs only
        // while it is shown.
        if (!isHidden()) {
            refreshData(false, "");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered per view creation and unregistered in onDestroyView.
        registerNetworkReceiver();
        // Runs on every view creation; the method itself limits the dialog to once per day.
        checkUnpaidOrderHint();
        findView(R.id.ivPopClose).setOnClickListener(this);
        findView(R.id.ivAddCamera).setOnClickListener(this);

        chooseViewToggle = (ImageView) findView(R.id.view_choose);
        chooseViewToggle.setOnClickListener(this);

        refreshLayout = (RecyclerViewPullToRefreshV2) findView(R.id.recyclerRefresh);
        refreshLayout.setOnHeaderRefreshListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        // Row contents never change the RecyclerView's own size, so adapter changes skip a full
        // relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Starting a drag ends the header's refresh animation, so a stale spinner does not
                // stay over the list the user is scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    refreshLayout.onHeaderRefreshComplete();
                }
            }
        });
        // Needs both chooseViewToggle and refreshLayout, so it must run after both lookups above.
        updateRefreshEnabled();

        // List mode is the starting state: linear layout, divider decoration, and deviceAdapter
        // filled with card rows and attached.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        listDecoration = new CameraListDivider(getResources().getColor(R.color.line_color));
        recyclerView.addItemDecoration(listDecoration);

        deviceAdapter = new DeviceListAdapter((MainActivity) getActivity());
        deviceAdapter.setItemClickListener(this);
        setData(deviceAdapter, 2);

        currentAdapter = deviceAdapter;
        recyclerView.setAdapter(currentAdapter);

        // The grid manager and its decoration use 2 columns with 10dp spacing converted to pixels.
        // The grid adapter is created empty here and filled only when onClick switches to grid
        // mode.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        gridDecoration = new GridSpacingItemDecoration(2, DensityUtil.dp2px(10.0f), true);
        gridDeviceAdapter = new DeviceListAdapter((MainActivity) getActivity());
        gridDeviceAdapter.setItemClickListener(this);
    }

    /**
     * The adapter's rows: the banner row while there are banners, then a row of the given type
     * (2 a card, 8 a grid cell) for each device, or the add-camera row when there is none.
     */
    private void setData(DeviceListAdapter adapter, int deviceType) {
        List<RecyclerItem> items = new ArrayList<>();
        // Example: top banners plus 3 devices give rows [1, 2, 2, 2]; no banners and no devices
        // give [0]; banners and no devices give [1, 0].
        if (hasBanners()) {
            items.add(new RecyclerItem(1, bannerList));
        }
        for (DeviceInfo deviceInfo : deviceList) {
            items.add(new RecyclerItem(deviceType, deviceInfo));
        }
        if (deviceList.isEmpty()) {
            items.add(new RecyclerItem(0, null));
        }
        adapter.setDeviceRecyclerItemList(items);
        // The whole row list is replaced, so a full data-set change is signalled rather than
        // item-level updates.
        adapter.notifyDataSetChanged();
    }

    private boolean hasBanners() {
        // A missing detail, a null top-banner list and an empty one all mean no banner row.
        return bannerList != null && bannerList.getTopBanner() != null && !bannerList.getTopBanner().isEmpty();
    }

    /**
     * Called on each connectivity broadcast. When connected it hides the bar and refreshes if the
     * fragment is shown. Otherwise it posts NoNetworkEvent(true) and shows the bar with the
     * no-network text and without its close icon.
     */
    private void updateNetworkState() {
        View noNetworkView = findView(R.id.noNetworkRelative);
        if (getHelper().isNetworkConnected()) {
            noNetworkView.setVisibility(View.GONE);
            if (!isHidden()) {
                refreshData(false, "");
            }
        } else {
            RxBus.getInstance().post(new NoNetworkEvent(true));
            noNetworkView.setVisibility(View.VISIBLE);
            ((MarqueeTextView) noNetworkView.findViewById(R.id.net_text)).setText(getString(R.string.camera_not_network));
            findView(R.id.noNetworkDeleteImage).setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to the connectivity action and ignores any other intent it is handed.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateNetworkState();
            }
        }
    }

    private void registerNetworkReceiver() {
        connectivityReceiver = new ConnectivityReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority orders this receiver among receivers of ordered broadcasts only.
        filter.setPriority(1000);
        connectivityIntent = getActivity().registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Reads DevicesManager directly rather than deviceList. With no visible device the view toggle
     * is made invisible, keeping its layout space, and pull-to-refresh loading is switched off;
     * otherwise both are on.
     */
    private void updateRefreshEnabled() {
        if (DevicesManager.getInstance().getVisibleDevices().isEmpty()) {
            chooseViewToggle.setVisibility(View.INVISIBLE);
            refreshLayout.setIsHeaderLoad(false);
        } else {
            chooseViewToggle.setVisibility(View.VISIBLE);
            refreshLayout.setIsHeaderLoad(true);
        }
    }

    /**
     * Shows at most one unpaid-order dialog a day. The preference holds the time it was last
     * shown, and a stored time from today returns before any request is made.
     */
    public void checkUnpaidOrderHint() {
        if (TimeUtils.isSameDay(PreferenceHelper.getInstance().getLong("key_not_payment_hint"))) {
            return;
        }
        CloudOrderRepository.queryOrders("", false, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, List<CloudOrderInfo> data) {
                if (isSuccess) {
                    // The first order with status 1 stamps the time and opens the dialog, and the
                    // break stops any second dialog. If no such order exists nothing is stored, so
                    // the next view creation queries again.
                    for (CloudOrderInfo cloudOrderInfo : data) {
                        if (cloudOrderInfo.status == 1) {
                            PreferenceHelper.getInstance().putLong("key_not_payment_hint", System.currentTimeMillis());
                            getHelper().showConfirmDialog(R.string.order_hint, R.string.view_now, R.string.not_look,
                                    true, new DialogButtonListener() {
                                        @Override
                                        public void onLeftClick(SimpleDialogFragment dialog) {
                                            Intent intent = new Intent(getContext(), CloudMyOrderActivity.class);
                                            // The left button opens the order list with
                                            // cloudOrderIsSuccess false; the right button only
                                            // closes the dialog.
                                            intent.putExtra("cloudOrderIsSuccess", false);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onRightClick(SimpleDialogFragment dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                            break;
                        }
                    }
                }
            }
        });
    }

    private void handleAlerts(List<Alert> alertInfos) {
        // The alert sync can answer after the fragment is detached, and MainActivity is needed
        // below.
        if (getActivity() == null) {
            return;
        }
        // The synced alerts are already stored; the cards redraw their unread marks.
        if (alertInfos != null && alertInfos.size() > 0) {
            currentAdapter.notifyDataSetChanged();
        }
        ((MainActivity) getActivity()).showAlertMessageRedPoint();
    }

    /**
     * Starts three independent requests: the device list, the alert sync and the banner detail.
     * When smoothToDevice is true, the list scrolls to smoothToDeviceUid after the device
     * callback, whether or not the refresh succeeded.
     */
    public void refreshData(boolean smoothToDevice, final String smoothToDeviceUid) {
        AntsLog.d("CameraListFragmentV2", "requestData from server, update camera and alert");
        DevicesManager.getInstance().refreshDeviceList(getActivity().getApplicationContext(), new DevicesManager.ResultCallback<Object>() {
            @Override
            public void handleCallBack(boolean success, int error, Object result) {
                if (!headerRefreshing) {
                    // The header is completed here only when no HeaderRefreshEvent has marked it
                    // as refreshing; otherwise that event owns the header state.
                    refreshLayout.onHeaderRefreshComplete();
                }
                if (success) {
                    // Other listeners learn the outcome through RefreshResultEvent before the rows
                    // are rebuilt from the refreshed DevicesManager data.
                    RxBus.getInstance().post(new RefreshResultEvent(true));
                    reloadDevices();
                    deviceAdapter.notifyDataSetChanged();
                    // The cameras' cloud state is asked for next. Its answer only triggers a
                    // redraw of the shown adapter.
                    if (AppSettings.featureCloud) {
                        CloudManager.getInstance().queryCloudDeviceInfo()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(infos -> currentAdapter.notifyDataSetChanged(), Throwable::printStackTrace);
                    }
                } else {
                    RxBus.getInstance().post(new RefreshResultEvent(false));
                }
                if (smoothToDevice) {
                    scrollToDevice(smoothToDeviceUid);
                }
            }
        });
        AlertRepo.Companion.syncAlert2(new SimpleCallback<List<Alert>>() {
            @Override
            public void onFailure() {
                AntsLog.d("CameraListFragmentV2", " getDeltaRefresh failed: ");
            }

            @Override
            public void onSuccess(List<Alert> alertInfos) {
                handleAlerts(alertInfos);
            }
        });
        // A null observable means no banner request is made, and bannerList keeps its previous
        // value.
        io.reactivex.Observable<BannerDetailInfo> banners = BannerUpgradeManager.getInstance().loadBannerDetail();
        if (banners != null) {
            banners.observeOn(AndroidSchedulers.mainThread()).subscribe(bannerInfo -> {
                bannerList = bannerInfo;
                // The banner callback can arrive after the activity is gone. The rows are rebuilt
                // only while the activity is alive.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    reloadDevices();
                }
            }, Throwable::printStackTrace);
        }
    }


    /**
     * Rebuilds deviceList from DevicesManager and refills the rows for the current mode. Before
     * the view exists, chooseViewToggle is null and only the list is updated.
     */
    private void reloadDevices() {
        List<DeviceInfo> cachedList = DevicesManager.getInstance().getVisibleDevices();
        List<DeviceInfo> newList = new ArrayList<>();
        // A null or empty cached list leaves deviceList empty, so setData later adds the
        // add-camera row.
        if (cachedList != null && cachedList.size() > 0) {
            for (DeviceInfo deviceInfo : cachedList) {
                newList.add(deviceInfo);
            }
        }
        this.deviceList = newList;
        // Sorting the new copy uses DeviceInfo's own ordering and leaves the manager's list order
        // untouched.
        Collections.sort(this.deviceList);

        if (chooseViewToggle != null) {
            if (chooseViewToggle.isSelected()) {
                if (gridDeviceAdapter != null) {
                    // Grid mode with no devices left falls back to list mode and deselects the
                    // toggle, so the add-camera row shows in the card list.
                    if (deviceList.isEmpty()) {
                        chooseViewToggle.setSelected(false);

                        setupDeviceList();
                    } else {
                        setData(gridDeviceAdapter, 8);
                    }
                }
            } else {
                if (deviceAdapter != null) {
                    setData(deviceAdapter, 2);
                }
            }
        }
    }

    /**
     * An online camera opens a player: the V2 player when the device asks for it or supports
     * timelapse, the older one otherwise. An offline camera gets a dialog whose left button opens
     * settings so the camera can be removed, and whose right button starts the pull-to-refresh
     * header.
     */
    private void openCamera(final DeviceInfo info) {
        if (info.online) {
            Intent intent;
            if (info.useV2Player() || info.supportsTimelapse()) {
                intent = new Intent(getActivity(), CameraPlayerV2Activity.class);
            } else {
                intent = new Intent(getActivity(), CameraPlayerActivity.class);
            }
            StatisticHelper.reportDeviceCardClick(getActivity(), StatisticHelper.DeviceCardState.ONLINE);
            intent.putExtra("uid", info.UID);
            startActivity(intent);
        } else {
            StatisticHelper.reportDeviceCardClick(getActivity(), StatisticHelper.DeviceCardState.OFFLINE);
            getHelper().showConfirmDialog(R.string.camera_not_connection, R.string.camera_remove,
                    R.string.camera_refresh, true, new DialogButtonListener() {
                        @Override
                        public void onLeftClick(SimpleDialogFragment dialog) {
                            Intent intent;
                            // shareType 0 opens the owner's settings; any other value opens the
                            // shared-device settings. fromOfflineDialog tells that screen where it
                            // was opened from.
                            if (info.shareType == 0) {
                                intent = new Intent(getActivity(), CameraSettingActivity.class);
                            } else {
                                intent = new Intent(getActivity(), CameraSharedSettingActivity.class);
                            }
                            intent.putExtra("uid", info.UID);
                            intent.putExtra("fromOfflineDialog", true);
                            startActivity(intent);
                            StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.OFFLINE_DELETE);
                        }

                        @Override
                        public void onRightClick(SimpleDialogFragment dialog) {
                            refreshLayout.startHeaderRefresh();
                        }
                    }
            );
        }
    }

    /**
     * Every handler is observed on the main thread because each one touches views or adapters.
     * Device status redraws the shown adapter, account events store the pending UID, network
     * events drive the service bar, header events sync headerRefreshing, and camera state
     * re-checks whether refresh is enabled.
     */
    private void subscribeEvents() {
        devicePicSubscription = RxBus.getInstance().toObservable(DeviceStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceStatusEvent>() {
                    @Override
                    public void accept(DeviceStatusEvent event) {
                        AntsLog.d("CameraListFragmentV2", "rxbus call RefreshDevicePicEvent");
                        currentAdapter.notifyDataSetChanged();
                    }
                });
        pendingUidSubscription = RxBus.getInstance().toObservable(CloudAccountEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CloudAccountEvent>() {
                    @Override
                    public void accept(CloudAccountEvent event) {
                        pendingUid = event.getAccount();
                        hasPendingUid = true;
                    }
                });
        networkSubscription = RxBus.getInstance().toObservable(NetworkEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkEvent>() {
            @Override
            public void accept(NetworkEvent event) {
                // The event carries reachability, so the bar's flag is its negation.
                updateNoNetwork(!event.isConnected());
            }
        });
        headerRefreshSubscription = RxBus.getInstance().toObservable(HeaderRefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HeaderRefreshEvent>() {
                    @Override
                    public void accept(HeaderRefreshEvent event) {
                        headerRefreshing = event.isRefreshing();
                        refreshLayout.setHeaderRefreshing(event.isRefreshing());
                    }
                });
        cameraStateSubscription = RxBus.getInstance().toObservable(CameraStateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CameraStateEvent>() {
                    @Override
                    public void accept(CameraStateEvent event) {
                        updateRefreshEnabled();
                    }
                });
    }

    private void unsubscribeEvents() {
        // Each check skips a subscription that was never created or is already disposed.
        if (devicePicSubscription != null && !devicePicSubscription.isDisposed()) {
            devicePicSubscription.dispose();
        }
        if (pendingUidSubscription != null && !pendingUidSubscription.isDisposed()) {
            pendingUidSubscription.dispose();
        }
        if (networkSubscription != null && !networkSubscription.isDisposed()) {
            networkSubscription.dispose();
        }
        if (headerRefreshSubscription != null && !headerRefreshSubscription.isDisposed()) {
            headerRefreshSubscription.dispose();
        }
        if (cameraStateSubscription != null && !cameraStateSubscription.isDisposed()) {
            cameraStateSubscription.dispose();
        }
    }

    /**
     * Acts only while the phone has connectivity, and leaves the no-connectivity case to
     * updateNetworkState. Example: connected but NetworkEvent says not connected, so hasNoNetwork
     * is true and the bar shows the service-failure text without its close icon.
     */
    private void updateNoNetwork(boolean hasNoNetwork) {
        View noNetworkView = findView(R.id.noNetworkRelative);
        if (getHelper().isNetworkConnected()) {
            if (hasNoNetwork) {
                RxBus.getInstance().post(new NoNetworkEvent(true));
                noNetworkView.setVisibility(View.VISIBLE);
                ((MarqueeTextView) noNetworkView.findViewById(R.id.net_text))
                        .setText(getString(R.string.service_status_faliure));
                noNetworkView.findViewById(R.id.noNetworkDeleteImage).setVisibility(View.GONE);
            } else {
                noNetworkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the list adapter only, not the grid adapter.
     */
    public void notifyDeviceListChanged() {
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Popup branches follow one pattern: ignore the tap without a selected device, dismiss the
     * menu, then hand the device and its position to the matching method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddCamera:
                startActivity(new Intent(getActivity(), CameraTypeSelectActivity.class));
                break;
            case R.id.view_choose:
                StatisticHelper.reportYiEvent(getContext(), YiEvent.YiPageSwitchViewClick);
                // Selected means grid mode. With no devices the toggle still flips but the layout
                // stays as a list; a later reloadDevices deselects it again.
                chooseViewToggle.setSelected(!chooseViewToggle.isSelected());
                if (chooseViewToggle.isSelected()) {
                    if (!deviceList.isEmpty()) {
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.removeItemDecoration(listDecoration);
                        recyclerView.addItemDecoration(gridDecoration);
                        setData(gridDeviceAdapter, 8);
                        // The adapter's rows give their spans: banner rows take both columns and
                        // device cells take one.
                        currentAdapter = gridDeviceAdapter;
                        recyclerView.setAdapter(currentAdapter);
                    }
                } else {
                    setupDeviceList();
                }
                break;
            case R.id.ivPopClose:
                // Hides the cloud coupon reminder until the view is recreated.
                findView(R.id.llCloudCouponReminder).setVisibility(View.GONE);
                break;
            case R.id.iv_stick:
                if (selectedDevice == null || stickIcon == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                // The icon is set to the opposite of the device's current pin state. Example:
                // stickPosition 2 makes it unselected and unpins; stickPosition 0 makes it
                // selected and pins.
                stickIcon.setSelected(!(selectedDevice.stickPosition != 0));
                if (!stickIcon.isSelected()) {
                    StatisticHelper.reportYiEvent(getContext(), YiEvent.YiPageCancelSetTopClick);
                    onCancelSetTop(selectedDevice, selectedPosition);
                } else {
                    StatisticHelper.reportYiEvent(getContext(), YiEvent.YiPageSetTopClick);
                    onSetTop(selectedDevice, selectedPosition);
                }
                break;
            case R.id.tvCameraMsg:
                if (selectedDevice == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                onMessageClick(selectedDevice, selectedPosition);
                break;
            case R.id.tvCameraSetting:
                if (selectedDevice == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                onSettingClick(selectedDevice, selectedPosition);
                break;
            case R.id.tvCameraCloud:
                if (selectedDevice == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                onCloudClick(selectedDevice, selectedPosition);
                break;
            case R.id.ivShare:
                if (selectedDevice == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                onShareClick(selectedDevice, selectedPosition);
                break;
            case R.id.closePopWindow:
                // Only the activation guide contains this button, so cloudGuidePopup exists
                // whenever it is tapped.
                cloudGuidePopup.dismiss();
                break;
            case R.id.tvCameraTimeLapse:
                if (selectedDevice == null) {
                    break;
                }
                if (moreMenuPopup != null) {
                    moreMenuPopup.dismiss();
                }
                onTimelapseClick(selectedDevice, selectedPosition);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the more-menu once and keeps its views in fields for onMoreClick to refill on each
     * opening. Only the stick icon's listener is set here; the other buttons get theirs in
     * onMoreClick.
     */
    private void initMorePopup() {
        if (moreMenuPopup == null) {
            View popView = getActivity().getLayoutInflater().inflate(
                    R.layout.pop_camera_setting_more, null);
            cameraNameView = (TextView) popView.findViewById(R.id.tvCameraName);
            cloudView = (TextView) popView.findViewById(R.id.tvCameraCloud);
            cloudMsgView = (TextView) popView.findViewById(R.id.tvCameraCloudMsg);
            timeLapseView = (TextView) popView.findViewById(R.id.tvCameraTimeLapse);
            shareIcon = (ImageView) popView.findViewById(R.id.ivShare);
            otherLayout = popView.findViewById(R.id.rlOtherLayout);
            msgView = (TextView) popView.findViewById(R.id.tvCameraMsg);
            settingView = (TextView) popView.findViewById(R.id.tvCameraSetting);
            stickIcon = (ImageView) popView.findViewById(R.id.iv_stick);
            sharedNameView = (TextView) popView.findViewById(R.id.tvCameraSharedName);


            stickIcon.setOnClickListener(this);

            cloudContainer = popView.findViewById(R.id.rlCloudContainer);
            moreMenuPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.5 window dimming that onMoreClick applies when the menu opens.
                    getHelper().setWindowAlpha(1.0f, true);
                }
            });
        }
    }

    /**
     * Builds the guide popup once and refills its texts for the given activation on every call.
     * The service line formats the free service time, and the deadline line appends the formatted
     * expiry time. The popup is centred on the window, which is dimmed to 0.5 until the popup is
     * dismissed.
     */
    public void showActivateGuide(final CloudFreeInfo cloudFreeInfo) {
        if (cloudGuidePopup == null) {
            View popView = getActivity().getLayoutInflater().inflate(R.layout.pop_activate_cloud_guide, null);
            popView.findViewById(R.id.closePopWindow).setOnClickListener(this);
            cloudGuidePopup = new PopupWindow(popView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cloudGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getHelper().setWindowAlpha(1.0f, true);
                }
            });
        }
        View view = cloudGuidePopup.getContentView();
        // set on every call so the button uses the info of the device being shown
        view.findViewById(R.id.toActivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activeServiceType = new Intent(getActivity(), ActivateCloudGuideActivity.class);
                activeServiceType.putExtra("uid", cloudFreeInfo.uid);
                startActivity(activeServiceType);
                cloudGuidePopup.dismiss();
            }
        });
        TextView activateServiceType = (TextView) view.findViewById(R.id.activateServiceType);
        TextView serviceDeadLine = (TextView) view.findViewById(R.id.serviceDeadLine);

        String serviceType = String.format(getString(R.string.cloud_my_cloud_activated_free),
                CloudManager.getServiceTimeText(getActivity(), cloudFreeInfo.serviceTime));
        String deadLineTime = getString(R.string.cloud_my_cloud_activated_deadline)
                + TimeUtils.formatDate(cloudFreeInfo.expireTime);

        activateServiceType.setText(serviceType);
        serviceDeadLine.setText(deadLineTime);

        // Focusable so the popup takes key events, including back, while shown.
        cloudGuidePopup.setFocusable(true);
        cloudGuidePopup.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        getHelper().setWindowAlpha(0.5f, true);
    }

    /** Whether the camera's cloud plan is in service, as the server last told. */
    private static boolean hasCloudService(DeviceInfo info) {
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(info.UID);
        // A camera with no cloud info from CloudManager counts as not in service.
        return cloudInfo != null && cloudInfo.isInService();
    }

    /**
     * Cameras with service in effect open cloud playback. Otherwise shared cameras open the cloud
     * overview, overseas cameras with a pending free activation open the activation guide,
     * overseas cameras without one open the buy web page, and the remaining cameras open product
     * choice.
     */
    public void onCloudClick(DeviceInfo info, int position) {
        if (hasCloudService(info)) {
            StatisticHelper.reportEventResult(getActivity(), "EnterCloud", "CamListCloud");
            StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.CAMERA_LIST_CLOUD);
            Intent intent = new Intent(getActivity(), CloudVideoActivity.class);
            intent.putExtra("uid", info.UID);
            intent.putExtra("chooseDeviceNickname", info.nickName);
            intent.putExtra("is_need_pin_code", true);
            startActivity(intent);
            StatisticHelper.reportDeviceCardWatchCloud(getActivity(), info.cloudServiceType);
        } else {
            Intent intent;
            if (info.shareType == 1) {
                intent = new Intent(getActivity(), CloudMyActivity.class);
                intent.putExtra("is_need_pin_code", true);
            } else if (AppConfig.isOverseas()) {
                CloudFreeInfo cloudFreeInfo = info.getCloudActivate();
                if (cloudFreeInfo == null) {
                    // The boolean marks buying (true) as opposed to activating (false).
                    StatisticHelper.reportDeviceCardBuyOrActivate(getActivity(), true);
                    intent = new Intent(getActivity(), CloudInternationalWebActivity.class);
                    intent.putExtra("path", ParamsConst.INSTANCE.getCLOUD_BUY_URL());
                    intent.putExtra("device_uid", info.UID);
                    startActivity(intent);
                    // This path sends the UID under device_uid and starts its own activity, so it
                    // returns before the shared uid extra below.
                    return;
                }
                intent = new Intent(getActivity(), ActivateCloudGuideActivity.class);
                StatisticHelper.reportDeviceCardBuyOrActivate(getActivity(), false);
            } else {
                intent = new Intent(getActivity(), CloudInternationalChooseProductActivity.class);
                StatisticHelper.reportDeviceCardBuyOrActivate(getActivity(), true);
            }
            intent.putExtra("uid", info.UID);
            startActivity(intent);
        }
    }

    /**
     * Marks the device's alerts read before opening the message screen, and stores the device's
     * DID so that screen can pick it up from preferences.
     */
    public void onMessageClick(DeviceInfo info, int position) {
        if (getActivity() != null) {
            StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.CAMERA_LIST_MESSAGE);
            AlertRepo.Companion.updateReadMessage(info.UID);
            startActivity(new Intent(getActivity(), UserMessageActivity.class));
            PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", info.DID);
        }
    }

    public void onTimelapseClick(DeviceInfo info, int position) {
        // Only an owned camera (shareType 0) opens the V2 player at tab index 3; a shared camera
        // gets a no-permission toast. The event is reported in both cases.
        if (info.shareType == 0) {
            Intent intent = new Intent(getActivity(), CameraPlayerV2Activity.class);
            intent.putExtra("bottom_tab_show_index", 3);
            intent.putExtra("uid", info.UID);
            startActivity(intent);
        } else {
            getHelper().showToast(R.string.camera_player_timelapsed_no_right);
        }
        StatisticHelper.reportYiEvent(getContext(), YiEvent.Timelapsephotography);
    }

    public void onSettingClick(DeviceInfo info, int position) {
        StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.CAMERA_LIST_SETTING);
        Intent intent = new Intent();
        intent.putExtra("uid", info.UID);
        // A shared camera opens the shared settings without the pin-code flag; every other
        // shareType opens the owner's settings with it.
        if (info.shareType == 1) {
            intent.setClass(getActivity(), CameraSharedSettingActivity.class);
        } else {
            intent.putExtra("is_need_pin_code", true);
            intent.setClass(getActivity(), CameraSettingActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Stores the device for onClick, then refills and shows the shared more-menu for it.
     * Visibility of each row depends on share state, model, feature flags and region, and the
     * window is dimmed to 0.5 until the menu is dismissed.
     */
    @SuppressWarnings("unchecked")
    public void onMoreClick(DeviceInfo info, int position) {
        selectedDevice = info;
        selectedPosition = position;

        initMorePopup();
        // Guards against a menu that failed to build before any of its views are touched.
        if (moreMenuPopup == null || moreMenuPopup.getContentView() == null) {
            return;
        }
        stickIcon.setSelected(selectedDevice.stickPosition > 0);

        StringBuilder nameS = new StringBuilder();
        nameS.delete(0, nameS.length());
        // The pair's first value is compared with 12 and its second is used as the cut index. When
        // first exceeds 12, the name is cut at second and "..." is added; otherwise it is shown
        // whole.
        Pair<Integer, Integer> nameInfo = DensityUtil.getTruncateInfo(info.nickName, 12);
        if (nameInfo.first > 12) {
            nameS.append(info.nickName.substring(0, nameInfo.second)).append("...").toString();
        } else {
            nameS.append(info.nickName).toString();
        }
        cameraNameView.setText(nameS);
        if (AppSettings.featureCloud && info.isShowCloud) {
            // The label reads as "watch" when the camera is shared or in service, and as "open" or
            // "subscribe" otherwise. Each wording has separate overseas and other-region strings.
            if (info.shareType == 1 || hasCloudService(info)) {
                if (AppConfig.isOverseas()) {
                    cloudView.setText(R.string.camera_list_watch_cloud);
                } else {
                    cloudView.setText(R.string.camera_list_watch_cloud_international);
                }
            } else {
                if (AppConfig.isOverseas()) {
                    cloudView.setText(R.string.camera_list_open_cloud);

                } else {
                    cloudView.setText(R.string.camera_list_subscribe_cloud_international);
                }
            }
            cloudView.setVisibility(View.VISIBLE);
        } else {
            cloudView.setVisibility(View.GONE);
            cloudMsgView.setVisibility(View.GONE);
        }

        if (info.supportsTimelapse()) {
            timeLapseView.setVisibility(View.VISIBLE);
        } else {
            timeLapseView.setVisibility(View.GONE);
        }

        // Shared cameras hide the share icon and the cloud message and show who shared the camera,
        // with the sharer's name shortened by the same rule as the camera name.
        if (info.shareType == 1) {
            shareIcon.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            cloudMsgView.setVisibility(View.GONE);

            StringBuilder sharedNameSB = new StringBuilder();
            String sharedName = "";
            if (getActivity() != null) {
                Pair<Integer, Integer> sharedNameInfo = DensityUtil.getTruncateInfo(info.fromUser, 12);
                if (sharedNameInfo.first > 12) {
                    sharedNameSB.append(info.fromUser.substring(0, sharedNameInfo.second)).append("...").toString();
                } else {
                    sharedNameSB.append(info.fromUser).toString();
                }
                sharedName = String.format(getString(R.string.devshare_shared_cam_name), sharedNameSB);
            }
            sharedNameView.setText(sharedName);
            sharedNameView.setVisibility(View.VISIBLE);
        } else {
            // H18 cameras keep the other row without a share icon and force the cloud button
            // visible. The other models matched here hide that row.
            if (info.isH18OrM20Mi()) {
                if (info.isDeviceH18()) {
                    otherLayout.setVisibility(View.VISIBLE);
                    shareIcon.setVisibility(View.GONE);
                    cloudView.setVisibility(View.VISIBLE);
                    sharedNameView.setVisibility(View.GONE);
                } else {
                    otherLayout.setVisibility(View.GONE);
                }
            } else {
                otherLayout.setVisibility(View.VISIBLE);
                // Group-live cameras hide the share icon.
                if (info.isSupportGroupLive()) {
                    shareIcon.setVisibility(View.GONE);
                } else {
                    shareIcon.setVisibility(View.VISIBLE);
                }
                sharedNameView.setVisibility(View.GONE);
            }
            if (AppConfig.isOverseas()) {
                // A pending free activation takes precedence over the expiry notice. Example: a
                // cloud end 5 days away shows the remaining-days message; 0 or 10 days hides it.
                int day = TimeUtils.daysBetween(System.currentTimeMillis(), info.cloudEndTime);
                CloudFreeInfo cloudFreeInfo = info.getCloudActivate();
                if (cloudFreeInfo != null) {
                    cloudMsgView.setText(R.string.cloud_activate_storage_not_activate);
                    cloudMsgView.setVisibility(View.VISIBLE);
                } else if (day > 0 && day <= 7) {
                    cloudMsgView.setText(R.string.cloud_service_remained_days);
                    cloudMsgView.setVisibility(View.VISIBLE);
                } else {
                    cloudMsgView.setVisibility(View.GONE);
                }
                if (hasPendingUid) {
                    // Consumed only for the matching device with an activation, so the guide opens
                    // once, over the menu.
                    if (pendingUid.equals(info.UID) && cloudFreeInfo != null) {
                        hasPendingUid = false;
                        showActivateGuide(cloudFreeInfo);
                    }
                }
            }
        }

        // Group-live cameras have no message entry; the others show a red-dot icon when the device
        // has unread alerts.
        if (info.isSupportGroupLive()) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            if (AlertRepo.Companion.hasUnreadAlert(info.UID)) {
                msgView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_msg_red_dot, 0, 0);
            } else {
                msgView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_camera_msg, 0, 0);
            }
        }

        // Set on every opening; each goes to onClick, which acts on the stored selectedDevice.
        msgView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        cloudView.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        timeLapseView.setOnClickListener(this);

        // The whole cloud block follows the global feature flag, on top of the per-device choices
        // above.
        if (AppSettings.featureCloud) {
            cloudContainer.setVisibility(View.VISIBLE);
        } else {
            cloudContainer.setVisibility(View.GONE);
        }
        moreMenuPopup.setFocusable(true);
        moreMenuPopup.setOutsideTouchable(true);
        // Together with outside-touchable and focusable, the background lets a touch outside the
        // menu dismiss it.
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        moreMenuPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        getHelper().setWindowAlpha(0.5f, true);
    }

    public void onShareClick(DeviceInfo info, int position) {
        Intent intent = new Intent(getActivity(), DeviceShareActivity.class);
        intent.putExtra("uid", info.UID);
        startActivity(intent);
        StatisticHelper.reportClickEvent(getActivity(), StatisticHelper.ClickEvent.CAMERA_LIST_SHARE);
        // The extra share statistic is sent only for a device not shared yet, and only while
        // sharing is enabled.
        if (info.shareCount == 0 && AppSettings.featureShare) {
            StatisticHelper.reportShareClick(getActivity(), StatisticHelper.ShareClickEvent.SHARE);
        }
    }

    public void onSetTop(DeviceInfo info, int position) {
        // Expects deviceList to hold at least one device. The pinned device takes a stickPosition
        // one above the current first device's; for example, a first device at 3 gives 4. The
        // re-sorted list is then saved in full and the rows are rebuilt.
        info.stickPosition = deviceList.get(0).stickPosition + 1;
        Collections.sort(deviceList);
        DevicesDbManager.getInstance().saveAll(deviceList);
        if (chooseViewToggle.isSelected()) {
            if (gridDeviceAdapter != null) {
                setData(gridDeviceAdapter, 8);
            }
        } else {
            if (deviceAdapter != null) {
                setData(deviceAdapter, 2);
            }
        }
        // After sorting, the pinned device is expected at the top, so the list scrolls to row 0.
        recyclerView.smoothScrollToPosition(0);
    }

    public void onCancelSetTop(DeviceInfo info, int position) {
        // Zero marks the device as unpinned; the list is re-sorted, saved and rebuilt as in
        // onSetTop.
        info.stickPosition = 0;
        Collections.sort(deviceList);
        DevicesDbManager.getInstance().saveAll(deviceList);
        if (chooseViewToggle.isSelected()) {
            if (gridDeviceAdapter != null) {
                setData(gridDeviceAdapter, 8);
            }
        } else {
            if (deviceAdapter != null) {
                setData(deviceAdapter, 2);
            }
        }
        // Jumps to the device's new row. Example: with a banner row and the device now at index 2,
        // the target is row 3.
        recyclerView.scrollToPosition(this.deviceList.indexOf(info) + (hasBanners() ? 1 : 0));
    }

    @Override
    public void onGoOut() {
        // Needs connectivity and at least one device before the scene switch screen opens with
        // is_go_home false; each missing condition shows its own toast instead.
        StatisticHelper.reportYiEvent(getContext(), YiEvent.YiPageAwaySceneClick);
        if (!getHelper().isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.no_wifi_network, Toast.LENGTH_SHORT).show();
        } else {
            if (deviceList == null || deviceList.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_device, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), CameraSwitchActivity.class);
                intent.putExtra("is_go_home", false);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onGoHome() {
        // Same checks as onGoOut, but opens the switch screen with is_go_home true.
        StatisticHelper.reportYiEvent(getContext(), YiEvent.YiPageHomeSceneClick);
        if (!getHelper().isNetworkConnected()) {
            Toast.makeText(getActivity(), R.string.no_wifi_network, Toast.LENGTH_SHORT).show();
        } else {
            if (deviceList == null || deviceList.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_device, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getActivity(), CameraSwitchActivity.class);
                intent.putExtra("is_go_home", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onSearch() {
        StatisticHelper.reportYiEvent(getContext(), YiEvent.SearchCameraClick);
        startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
    }

    @Override
    public void onHeaderRefresh(RecyclerViewPullToRefreshV2 recyclerView, boolean allowRefresh) {
        // A pull on the header runs the same full refresh as onResume, without scrolling to a
        // device.
        refreshData(false, "");
    }

    /**
     * Returns to list mode from either mode: grid decoration out, divider in, linear layout, card
     * rows, and deviceAdapter attached.
     */
    private void setupDeviceList() {
        recyclerView.removeItemDecoration(gridDecoration);
        recyclerView.addItemDecoration(listDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        setData(deviceAdapter, 2);
        currentAdapter = deviceAdapter;
        recyclerView.setAdapter(currentAdapter);
    }

    public void scrollToItem(int position) {
        // Does nothing before the view is created.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public void scrollToDevice(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            int adapterItemCount = currentAdapter.getItemCount();
            int deviceListCount = deviceList.size();
            int index = 0;
            // index counts devices up to the first UID match; with no match it ends equal to the
            // list size, and the method returns without scrolling.
            for (DeviceInfo deviceInfo : deviceList) {
                if (deviceInfo.UID.equals(uid)) {
                    break;
                }
                index++;
            }
            AntsLog.d("CameraListFragmentV2", "adapterItemCount=" + adapterItemCount + " deviceListCount=" + deviceListCount + " index=" + index);
            if (index == deviceListCount) {
                return;
            }
            // the device rows come after the adapter's leading non-device rows
            recyclerView.smoothScrollToPosition(adapterItemCount - deviceListCount + index);
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        // In grid mode only device cells (type 8) respond; banner rows are ignored.
        if (chooseViewToggle.isSelected()) {
            if (gridDeviceAdapter != null) {
                if (gridDeviceAdapter.getItemViewType(position) == 8) {
                    openCamera((DeviceInfo) gridDeviceAdapter.getItemData(position));
                }
            }
        } else {
            if (deviceAdapter != null) {
                int itemViewType = deviceAdapter.getItemViewType(position);
                // Type 0 is the add-camera row shown when there are no devices; type 2 is a device
                // card.
                if (itemViewType == 0) {
                    // The binding guide video is offered on the China server only.
                    if (RegionConfig.isChinaServer()) {
                        String cloudUrl = AppUrls.bindTeachingUrl;
                        // Opening the video is wrapped so that a device with no video handler only
                        // logs the failure, while the watch statistic is still reported.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setDataAndType(Uri.parse(cloudUrl), "video/mp4");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        StatisticHelper.reportWatchGuideVideo(getActivity());
                    } else {
                        // Outside the China server, the add-camera row opens camera type selection
                        // like the add button.
                        startActivity(new Intent(getActivity(), CameraTypeSelectActivity.class));
                    }
                } else if (itemViewType == 2) {
                    openCamera((DeviceInfo) deviceAdapter.getItemData(position));
                }
            }
        }
    }
}

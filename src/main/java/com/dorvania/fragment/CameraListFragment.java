/*
 * Shows the user's cameras as a header ViewPager of snapshot pages, one per device, above a list
 * of the same devices with their experience scores. Both views read the shared
 * AntsApplication.myDeviceList. That list is reloaded from the web server when the activity is
 * created, on pull-to-refresh, on bus events and on resume after a refresh request. The load
 * callback rebuilds the page views and notifies every adapter. Observer callbacks from
 * DevicesManager and the score utilities pass through a Handler before they redraw, and the
 * registrations made while creating the fragment are released in onDestroy.
 */
package com.dorvania.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.BaseFragment;
import com.dorvania.base.Constants;
import com.dorvania.base.DevicesManager;
import com.dorvania.bean.DeviceInfo;
import com.dorvania.bean.User;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientCallback;
import com.dorvania.manager.UserManager;
import com.dorvania.newui.InnerCameraPlayActivity;
import com.dorvania.newui.MainActivity;
import com.dorvania.newui.MigrateAccountActivity;
import com.dorvania.newui.cameraconfig.CameraConfigGuideActivity;
import com.dorvania.otto.message.DeviceImageUpdateMessage;
import com.dorvania.util.ActivityHelper;
import com.dorvania.util.PreferenceUtil;
import com.dorvania.widget.CameraViewPagerIndicator;
import com.dorvania.widget.MainListView;
import com.dorvania.widget.PullToRefreshView;
import com.dorvania.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.dorvania.winexperience.WinExperienceIndexActivity;
import com.dorvania.winexperience.WinExperienceIndexManager;
import com.dorvania.winexperience.WinExperienceIndexUtil;
import com.dorvania.yicamera.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.squareup.otto.Subscribe;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CameraListFragment extends BaseFragment implements OnClickListener, OnItemClickListener, Observer {
    /**
     * Message code used by update() and handled by mHandler to redraw scores.
     */
    public static final int SCORE_UPDATED = 100;

    private View headView;
    private MainListView mListView;
    private ViewPager mViewPager;
    private CameraViewPagerIndicator pageIndicator;

    private PullToRefreshView pullToRefreshView;

    private CameraListAdapter mCameraListAdapter;

    /**
     * Set by a REFRESH_DEVICE bus event so that the next onResume reloads the device list once.
     */
    private boolean needRefresh = false;
    private TextView mTvCameraName;

    private ActivityHelper mHelper;

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Every score utility this fragment observes, so onDestroy can detach from each one.
     */
    private List<WinExperienceIndexUtil> indexList = new ArrayList<WinExperienceIndexUtil>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCORE_UPDATED:
                    // update() always sends a non-null Boolean, so the unboxing here is safe; true
                    // means the change came from DevicesManager.
                    Boolean fromDevicesManager = (Boolean) msg.obj;
                    if (fromDevicesManager) {
                        // Re-attaches score utilities for every device, since DevicesManager may
                        // have added devices that are not observed yet.
                        initScoreCtrl();
                    }
                    if (mCameraListAdapter != null) {
                        mCameraListAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the bus handlers below; the matching unregister is in onDestroy.
        AntsApplication.bus.register(this);

        mHelper = new ActivityHelper(getActivity());
        mHelper.saveConfig("GUIDE_IS_SHOWED", "true");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_camera_list, null);

        headView = View.inflate(getActivity(), R.layout.fragment_camera_list_viewpager, null);

        mListView = (MainListView) view.findViewById(R.id.list);
        mViewPager = (ViewPager) headView.findViewById(R.id.viewPager);

        mCameraListAdapter = new CameraListAdapter();

        // The header is added before setAdapter, as older ListView versions require; it takes list
        // position 0.
        mListView.addHeaderView(headView);

        mListView.setAdapter(mCameraListAdapter);
        mListView.setOnItemClickListener(this);

        pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pullToRefreshView);

        pullToRefreshView.setOnHeaderRefreshListener(new ScrollViewHeaderRefreshListener());

        // Builds the page views before the pager adapter is set, so the first getCount already
        // sees one page per device.
        loadImages(headView);

        mTvCameraName = (TextView) headView.findViewById(R.id.tvCameraName);

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(viewPageChangeListener);

        pageIndicator = (CameraViewPagerIndicator) headView.findViewById(R.id.page_indicator);
        // The indicator and the pager share viewPageChangeListener, so the title follows swipes
        // from either source.
        pageIndicator.setViewPager(mViewPager);
        pageIndicator.notifyDataSetChanged();
        pageIndicator.setOnPageChangeListener(viewPageChangeListener);


        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.my_camera);
        View ivLeft = view.findViewById(R.id.ivLeft);
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be MainActivity, or this cast throws; the tap toggles the sliding
                // menu.
                MainActivity activity = (MainActivity) getActivity();
                if (activity.getSlidingMenu().isMenuShowing()) {
                    activity.getSlidingMenu().showContent(true);
                } else {
                    activity.getSlidingMenu().showMenu(true);
                }
            }
        });

        ImageView ivRight = (ImageView) view.findViewById(R.id.ivRight);
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int addNewDecivesMode = PreferenceUtil.getInstance().getInt("ADD_NEW_DEVICE_MODE");
                // In mode 1, user type "1" opens the setup guide. Other users with cameras are
                // offered account migration, and other users without cameras get a toast; the
                // duration 1 is Toast.LENGTH_LONG. Any other mode opens the guide directly.
                if (addNewDecivesMode == 1) {
                    User user = UserManager.getInstance().getUser();
                    if (user.getUserType().equals("1")) {
                        Intent intent = new Intent(getActivity(), CameraConfigGuideActivity.class);
                        startActivity(intent);
                    } else if (AntsApplication.myDeviceList.size() > 0) {
                        ((SimpleDialogFragment.SimpleDialogBuilder) ((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setMessage(getString(R.string.bind_camera_use_xiaomi)).setPositiveButtonText(getString(R.string.bind_xiaomi)).setCancelableOnTouchOutside(true)).setCancelable(true))
                                .setCustomDialogListener(new CustomDialogCallback() {
                                    @Override
                                    public void onPositiveButtonClicked(int requestCode) {
                                        doMigrateAccount();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(getActivity(), R.string.not_add_new_dervice, 1).show();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), CameraConfigGuideActivity.class);
                    startActivity(intent);
                }
            }

        });
        // The refresh view stays in its layout default visibility unless at least one device is
        // already cached; the title starts on the first device.
        if (AntsApplication.myDeviceList.size() > 0) {
            DeviceInfo device = AntsApplication.myDeviceList.get(0);
            mTvCameraName.setText(device.nickName);
            pullToRefreshView.setVisibility(View.VISIBLE);
        }

        // Observing DevicesManager routes device changes into update(); it is removed in
        // onDestroy.
        DevicesManager.get().addObserver(this);
        initScoreCtrl();
        doCheckUserType(view);

        return view;
    }

    private void doCheckUserType(View view) {
        User user = UserManager.getInstance().getUser();
        // The bind button appears only when devices exist and the user type is not "1"; both it
        // and the dialog lead to doMigrateAccount.
        if(AntsApplication.myDeviceList.size() > 0 && !user.getUserType().equals("1")){
            View bindXiaomiView = view.findViewById(R.id.ivBindXiaomi);
            bindXiaomiView.setVisibility(View.VISIBLE);
            bindXiaomiView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doMigrateAccount();
                }
            });
        }
    }

    private void doMigrateAccount() {
        Intent intent = new Intent(getActivity(), MigrateAccountActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first server load is posted 100 ms later, after the view hierarchy exists, so the
        // callback can touch headView and the adapters.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DevicesManager.loadMyCameraListFromWebServer(mHelper, loadCameraListCallback);
            }
        }, 100);
    }

    private void initScoreCtrl() {
        // Each call appends utilities to indexList again, but Observable.addObserver ignores an
        // observer it already holds, so repeats do not double notifications.
        for (DeviceInfo device : AntsApplication.myDeviceList) {
            initItemScoreCtrl(device);
        }
    }

    private void initItemScoreCtrl(DeviceInfo device) {
        if (device != null) {
            // The check runs before getWinExperienceIndexUtil, so it reflects the manager's state
            // before this call; when it is false, nScore is seeded from
            // calculateScoreFromPreference.
            boolean isNewDevice = WinExperienceIndexManager.get().isDeviceHasWinExperienceIndexUtil(device.UID);
            // With no helper the device gets no score utility and is not observed.
            if (getHelper() != null) {
                WinExperienceIndexUtil seiUtil = WinExperienceIndexManager.get().getWinExperienceIndexUtil(getActivity(), device, getHelper());
                indexList.add(seiUtil);
                seiUtil.addObserver(CameraListFragment.this);
                if (!isNewDevice) {
                    device.nScore = seiUtil.calculateScoreFromPreference();
                }
            }
        }
    }

    private void loadImages(View headView) {
        // Without an attached activity no pages are built, and mPageViews keeps its previous
        // contents.
        if (getActivity() == null || getActivity().getWindowManager() == null)
            return;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // header keeps a 1080:810 aspect ratio at full screen width
        int height = display.getWidth() * 810 / 1080;
        // With a 720-pixel-wide display, height is 720 * 810 / 1080 = 540, and both the header and
        // every page image use 720 x 540.
        View rlTop = headView.findViewById(R.id.rlTop);
        rlTop.setLayoutParams(new AbsListView.LayoutParams(display.getWidth(), height));
        // Rebuilt from scratch so that page index i always matches myDeviceList index i, which
        // onPageSelected, onClick and the image-update handler depend on.
        mPageViews.clear();
        for (int i = 0; i < AntsApplication.myDeviceList.size(); i++) {
            DeviceInfo device = AntsApplication.myDeviceList.get(i);

            ImageView ivCamera = new ImageView(getActivity());
            ivCamera.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth(), height));
            ivCamera.setOnClickListener(this);
            ivCamera.setScaleType(ScaleType.CENTER_CROP);
            // The placeholder shows until the image loader resolves the snapshot URI.
            ivCamera.setImageResource(R.drawable.camera_thumbnail);

            String uri = "yuv://" + device.getLastDeviceSnapPath();
            imageLoader.displayImage(uri, ivCamera);

            mPageViews.add(ivCamera);
        }

    }

    @Subscribe
    public void onEvent(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            // indexOf uses equals; an absent device gives -1, which never equals the current page,
            // so only the list redraws.
            int index = AntsApplication.myDeviceList.indexOf(deviceInfo);
            if (index == mViewPager.getCurrentItem()) {
                mTvCameraName.setText(deviceInfo.nickName);
            }
            mCameraListAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(DeviceImageUpdateMessage updateMessage) {
        DeviceInfo deviceInfo = updateMessage.getDeviceInfo();
        int index = AntsApplication.myDeviceList.indexOf(deviceInfo);
        // The bounds check guards against a device list that has changed since the pages were last
        // built.
        if (index >= 0 && index < AntsApplication.myDeviceList.size() && index < mPageViews.size()) {
            ImageView view = (ImageView) mPageViews.get(index);
            if (view != null) {
                DeviceInfo device = AntsApplication.myDeviceList.get(index);
                String uri = "yuv://" + device.getLastDeviceSnapPath();
                // The URI stays the same when the snapshot changes, so the memory-cache entry is
                // evicted to force the new image to decode.
                MemoryCacheUtil.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
                imageLoader.displayImage(uri, view);
            }
        }
    }

    private HttpClientCallback<List<DeviceInfo>> loadCameraListCallback = new HttpClientCallback<List<DeviceInfo>>() {
        @Override
        public void onSuccess(int successCode, List<DeviceInfo> result) {
            // Only code 20000 with a non-empty result keeps devices. Any other success, including
            // an empty list, clears the in-memory list and the database and shows no pages.
            if (successCode == 20000 && result.size() > 0) {
                DevicesManager.get().addObserver(CameraListFragment.this);
                // The views are rebuilt only when the update reports a change and devices remain;
                // otherwise the current pages stay.
                boolean isChanged = DevicesManager.updateMyDeviceInfosNotInThread(getActivity(), result);
                if (isChanged && AntsApplication.myDeviceList.size() > 0) {
                    loadImages(headView);
                    mCameraListAdapter.notifyDataSetChanged();
                    mViewPagerAdapter.notifyDataSetChanged();
                    pageIndicator.notifyDataSetChanged();
                    DeviceInfo device = AntsApplication.myDeviceList.get(0);
                    mTvCameraName.setText(device.nickName);
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showFragment();
                    }
                }

            } else {
                AntsApplication.myDeviceList.clear();
                DatabaseManager.getInstance().removeAllDevice();
                loadImages(headView);
                mCameraListAdapter.notifyDataSetChanged();
                mViewPagerAdapter.notifyDataSetChanged();
                pageIndicator.notifyDataSetChanged();
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showFragment();
                }
            }
            // Runs on both branches so the pull-to-refresh header always stops; onFailure leaves
            // the list untouched.
            pullToRefreshView.onHeaderRefreshComplete();
        }

        @Override
        public void onFailure(int errorCode, Bundle errorInfo) {
            pullToRefreshView.onHeaderRefreshComplete();
        }
    };

    @Subscribe
    public void onEvent(Object msg) {
        if (msg == Constants.CAMERA_REMOVED) {
            mCameraListAdapter.notifyDataSetChanged();
        } else if (msg == Constants.RELOAD_DEVICE_LIST) {
            DevicesManager.loadMyCameraListFromWebServer(mHelper, loadCameraListCallback);
        } else if (msg == Constants.REFRESH_DEVICE) {
            // The reload is deferred to onResume instead of starting while the fragment may be in
            // the background.
            needRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            DevicesManager.loadMyCameraListFromWebServer(mHelper, loadCameraListCallback);
            // The flag is cleared after the load starts, so several requests before one resume
            // cause a single reload.
            needRefresh = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every registration made during creation; without this the observables and the
        // bus would keep calling a destroyed fragment.
        DevicesManager.get().deleteObserver(this);
        for (WinExperienceIndexUtil util : indexList) {
            util.deleteObserver(this);
        }
        AntsApplication.bus.unregister(this);
    }

    private final class ScrollViewHeaderRefreshListener implements OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            // The same 100 ms delayed load as the first one; completion is signalled from
            // loadCameraListCallback.
            pullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DevicesManager.loadMyCameraListFromWebServer(mHelper, loadCameraListCallback);
                }
            }, 100);

        }
    }

    /**
     * Caches the row's child views in its tag. A view whose tag is missing or not a ViewHolder
     * gets a fresh holder, which is then stored.
     */
    private ViewHolder getHolder(View convertView) {
        ViewHolder holder;
        Object objTag = convertView.getTag();
        if (objTag != null && (objTag instanceof ViewHolder)) {
            holder = (ViewHolder) objTag;
        } else {
            holder = new ViewHolder();
            holder.tvCameraTitle = (TextView) convertView.findViewById(R.id.tvCameraTitle);
            holder.tvCameraUid = (TextView) convertView.findViewById(R.id.tvCameraUid);
            holder.runningIV = (ImageView) convertView.findViewById(R.id.runningIV);
            holder.rlScore = convertView.findViewById(R.id.rlScore);
            holder.runWrap = convertView.findViewById(R.id.runWrap);
            convertView.setTag(holder);
        }
        return holder;
    }

    /**
     * Rows come straight from the shared device list; the header is not counted, so list positions
     * are one higher than device indexes.
     */
    private class CameraListAdapter extends BaseAdapter implements Observer {
        private Display display;

        public CameraListAdapter() {
            display = getActivity().getWindowManager().getDefaultDisplay();
        }

        @Override
        public int getCount() {
            return AntsApplication.myDeviceList.size();
        }

        @Override
        public Object getItem(int i) {
            return AntsApplication.myDeviceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewgroup) {
            final DeviceInfo device = AntsApplication.myDeviceList.get(pos);
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_camera_list_item_v3, null);
            }

            ViewHolder holder = getHolder(convertView);
            holder.tvCameraTitle.setText(device.nickName);
            // Expects every UID to be at least ten characters long, or substring throws; only the
            // first ten are shown.
            holder.tvCameraUid.setText(getString(R.string.camera_id) + device.UID.substring(0, 10));

            // score
            WinExperienceIndexUtil seiUtil = WinExperienceIndexManager.get().getWinExperienceIndexUtil(convertView.getContext(), device, getHelper());
            // The score is recalculated every time a row is bound, not only when data changes.
            seiUtil.calculateWinExperience();

            // A new listener is set on each bind so a recycled row opens the device it now shows.
            holder.rlScore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoWinExperienceIndexActivity(device);
                }
            });

            return convertView;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Redraws every row whenever an observed object reports a change.
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        public TextView tvCameraTitle;
        public TextView tvCameraUid;
        public ImageView runningIV;
        public View rlScore;
        public View runWrap;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // position 0 is the header view
        if (pos > 0) {
            // Subtracting one maps the list position past the header to the device index.
            doItemClick(pos - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Page images register this fragment as their click listener, so a tap opens the device on
        // the current page.
        int pos = mViewPager.getCurrentItem();
        doItemClick(pos);
    }

    private void doItemClick(int pos){
        // pos must be a valid index into myDeviceList; the device and its index travel as the
        // "device" and "device_list_pos" extras.
        DeviceInfo device = AntsApplication.myDeviceList.get(pos);
        Intent intent = new Intent(getActivity(), InnerCameraPlayActivity.class);
        intent.putExtra("device", device);
        intent.putExtra("device_list_pos", pos);
        startActivity(intent);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A String payload is taken as a device UID, and that device's info is looked up and saved
        // before the redraw.
        if (data != null && data instanceof String) {
            String strUID = (String) data;
            DeviceInfo info = DevicesManager.getDeviceInfoByUid(strUID);
            DevicesManager.updateMyDeviceInfo(getActivity(), info);
        }
        Boolean fromDevicesManager = false;
        if (observable instanceof DevicesManager) {
            fromDevicesManager = true;
        }
        // Passes whether the source was DevicesManager, which decides in mHandler whether score
        // utilities are re-attached.
        Message msg = mHandler.obtainMessage(SCORE_UPDATED, fromDevicesManager);
        mHandler.sendMessage(msg);
    }

    /**
     * Shared between loadImages, which refills it, and the pager adapter, which serves pages from
     * it.
     */
    private final List<View> mPageViews = new ArrayList<View>();

    private OnPageChangeListener viewPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the page count matches the device list, which loadImages keeps true after
            // each rebuild.
            DeviceInfo device = AntsApplication.myDeviceList.get(position);
            mTvCameraName.setText(device.nickName);
        }
    };

    private PagerAdapter mViewPagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate every page on
            // notifyDataSetChanged, which is needed because loadImages replaces all page views.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int pos) {
            ((ViewPager) container).addView(mPageViews.get(pos));
            // The prebuilt view is both the page and its key, which isViewFromObject checks by
            // identity.
            return mPageViews.get(pos);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so the page position is not restored from saved state.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    };

    protected void gotoWinExperienceIndexActivity(DeviceInfo device) {
        // Opens the score detail screen for the tapped row's device.
        Intent intent = new Intent(getActivity(), WinExperienceIndexActivity.class);
        intent.putExtra("device", device);
        startActivity(intent);
    }


}

/*
 * Shows the cloud-storage subscription home for one camera: an auto-advancing banner pager on top
 * and the state of the camera's current plan below. The camera uid comes from the launching
 * intent. Each onResume first asks CloudOrderRepository whether a free trial applies, then queries
 * the orders, so the free-use flag is already set when the order result is drawn. A Handler posts
 * pageSwitchTask, and each page selection re-arms it with the next index. The banner URLs,
 * indicator dots and page views are built once in initBanner, and the adapter reuses them by
 * position.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.region.AdImageConfig;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

//订阅服务首页
public class CloudInternationalSubscriptionCloudActivity extends CloudInternationalBuyBaseActivity implements ViewPager.OnPageChangeListener {

    private TextView serviceDateText;
    private TextView serviceStateText;
    private TextView currentServiceText;
    private TextView usingStateText;
    private Button chooseProductButton, detailButton;
    private String uid;
    private ViewPager bannerPager;
    private RelativeLayout cloudStateLayout;
    //当前正在使用的套餐(有可能是已经过期的，有多个)
    private CloudOrderInfo currentOrder;
    /**
     * One page view per banner URL, created in initBanner and reused by the adapter for the same
     * position.
     */
    private ImageView[] bannerImages;
    /**
     * One indicator dot per banner URL. Exactly one dot is selected, and it matches the shown
     * page.
     */
    private ImageView[] pageIndicators;
    private List<String> bannerUrls;
    /**
     * Page the next timer tick moves to. It starts at 1 so that the first tick, five seconds after
     * onCreate, goes from page 0 to page 1.
     */
    private int currentPageIndex = 1;
    private Handler handler = new Handler();
    private Runnable pageSwitchTask = new Runnable() {
        @Override
        public void run() {
            bannerPager.setCurrentItem(currentPageIndex);
        }
    };
    private boolean isFreeUse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_subscription_cloud);
        setTitle(R.string.cloud_international_service_type_title);
        addTextMenu(R.id.my_order, R.string.cloud_international_my_order);
        uid = getIntent().getStringExtra("uid");
        bannerUrls = new ArrayList<>();
        // Runs before the adapter is set, because the adapter's count and page views come from
        // bannerUrls and bannerImages.
        initBanner();
        serviceDateText = findView(R.id.serviceDateText);
        serviceStateText = findView(R.id.serviceState);
        currentServiceText = findView(R.id.currentService);
        usingStateText = findView(R.id.usingState);
        cloudStateLayout = findView(R.id.cloudStateLayout);
        chooseProductButton = findView(R.id.chooseProduct);
        detailButton = findView(R.id.detail);
        bannerPager = findView(R.id.bannerPager);
        bannerPager.setAdapter(new CloudBannerAdapter());
        bannerPager.addOnPageChangeListener(this);

        chooseProductButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(uid);
        // Buying is disabled when the device is unknown or its shareType is nonzero. The button
        // stays visible but is greyed out.
        if (null == deviceInfo || 0 != deviceInfo.shareType) {
            chooseProductButton.setEnabled(false);
            chooseProductButton.setTextColor(getResources().getColor(R.color.white50));
            chooseProductButton.setBackgroundColor(getResources().getColor(R.color.live_pgc_bt_comment_gray));
        }
        // Starts the five-second auto-advance. onPageSelected re-posts it after every page change.
        handler.postDelayed(pageSwitchTask, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending page switch so the task does not run after the activity is gone.
        handler.removeCallbacks(pageSwitchTask);
    }

    @Override
    public void onMenuItemClick(View v) {
        super.onMenuItemClick(v);
        int viewId = v.getId();
        if (viewId == R.id.my_order) {
            toActivity(CloudInternationalMySubscriptionActivity.class);
        }
    }

    /**
     * First step of the refresh chain. loadCurrentOrder is called only from inside this callback,
     * so the order query always starts after isFreeUse has been assigned.
     */
    private void checkFreeUse() {
        showLoading();
        CloudOrderRepository.checkFreeTrial(uid, new CloudOrderRepository.ResultCallback<Boolean>() {
            @Override
            public void onResult(boolean isSuccess, int errorId, Boolean data) {
                dismissLoading();
                isFreeUse = data;
                loadCurrentOrder();
            }
        });
    }

    private void loadCurrentOrder() {
        showLoading();
        // The second argument is passed as true. On success the state card is shown, and the
        // result list decides between the current-plan view and the no-plan view.
        CloudOrderRepository.queryOrders(uid, true, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            @Override
            public void onResult(boolean isSuccess, int errorId, List<CloudOrderInfo> data) {
                dismissLoading();
                if (isSuccess) {
                    cloudStateLayout.setVisibility(View.VISIBLE);
                    if (!data.isEmpty()) {
                        // The intent may carry the start and end times of the plan the caller
                        // considers current. An order matches only when both values are equal. If
                        // the extras are missing, both default to 0.
                        long currentServiceBeginTime = getIntent().getLongExtra("CLOUD_SERVICE_START_TIME", 0);
                        long currentServiceEndTime = getIntent().getLongExtra("CLOUD_SERVICE_END_TIME", 0);
                        currentOrder = null;
                        for (CloudOrderInfo info : data) {
                            if (info.startTime == currentServiceBeginTime && info.endTime == currentServiceEndTime) {
                                currentOrder = info;
                                break;
                            }
                        }
                        // currentOrder is cleared before the matching loop, so each resume picks
                        // from the fresh list.
                        if (null == currentOrder) {
                            //没找到就用第一个
                            currentOrder = data.get(0);
                        }
                        findView(R.id.useContentLayout).setVisibility(View.VISIBLE);
                        //显示当前套餐信息
                        usingStateText.setText(R.string.cloud_international_subscription_cloud_using);
                        // The plan counts as expired when it has status 3 and its end time has
                        // passed, or when it has status 7. In that case the buy button replaces
                        // the detail button and the state text switches to the used wording.
                        if ((currentOrder.status == 3 && currentOrder.endTime < System.currentTimeMillis()) || currentOrder.status == 7) {
                            //套餐已失效，显示选购套餐按钮
                            chooseProductButton.setVisibility(View.VISIBLE);
                            detailButton.setVisibility(View.GONE);
                            usingStateText.setText(R.string.cloud_international_subscription_cloud_used);
                            usingStateText.setTextColor(getResources().getColor(R.color.cloud_manager_add_device));
                        } else {
                            //正在使用的套餐，显示详情
                            chooseProductButton.setVisibility(View.GONE);
                            detailButton.setVisibility(View.VISIBLE);
                        }
                        // A result of -1 means there is no state string, so the state line shows
                        // only its label.
                        int serviceStateRes = CloudOrderRepository.getServiceStateRes(currentOrder);
                        String serviceState = "";
                        if (-1 != serviceStateRes) {
                            serviceState = getString(serviceStateRes);
                        }
                        // Trial orders show the trial length instead of a start–end date range.
                        if (currentOrder.hasTrial()) {
                            serviceDateText.setText(getString(R.string.cloud_payment_order_service_date_trial) + TimeUtils.formatTrialPeriod(currentOrder.trialTime));
                        } else {
                            serviceDateText.setText(getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatDateRange(currentOrder.startTime, currentOrder.endTime));
                        }
                        serviceStateText.setText(getString(R.string.cloud_international_subscription_service_state) + serviceState);
                        currentServiceText.setText(getString(R.string.cloud_international_subscription_current_service) + CloudOrderRepository.getServiceText(CloudInternationalSubscriptionCloudActivity.this, currentOrder.serviceType, currentOrder.servicePeriod, currentOrder.serviceUnit));
                    } else {
                        // No orders: without free use, the no-subscription text, its explanation
                        // and a different card background are set. The buy button and description
                        // are shown in both cases.
                        TextView serviceDescription = findView(R.id.serviceDescription);
                        if (!isFreeUse) {
                            usingStateText.setText(R.string.cloud_international_subscription_cloud_no_subscription);
                            serviceDescription.setText(R.string.cloud_international_subscription_not_explain);
                            cloudStateLayout.setBackgroundResource(R.drawable.ic_cloud_subscription_title_bg2);
                        }
                        chooseProductButton.setVisibility(View.VISIBLE);
                        serviceDescription.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkFreeUse();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.detail) {
            Intent intent = new Intent(this, CloudInternationalSubscriptionDetailActivity.class);
            // Hands the selected order to the detail screen, which reads it back with
            // getSerializableExtra("chooseOrder").
            intent.putExtra("chooseOrder", currentOrder);
            startActivity(intent);
        } else if (id == R.id.chooseProduct) {
            Intent intent = new Intent(this, CloudInternationalChooseProductActivity.class);
            intent.putExtra("is_free_use", isFreeUse);
            // Passes the free-use flag to the product chooser. When the user comes back, onResume
            // reloads everything.
            startActivityForResult(intent, 4008);
        }
    }

    private void initBanner() {
        // Each configured index becomes one banner URL. When there is no config or no indexes,
        // four empty entries are added instead, so the pager always has at least one page.
        AdImageConfig cloudConfig = ConfigStore.loadCloudStorage();
        if (null != cloudConfig && null != cloudConfig.indexes) {
            for (int key : cloudConfig.indexes) {
                String url = ConfigStore.getCloudStoragePic(key);
                bannerUrls.add(url);
            }
        }
        if (0 == bannerUrls.size()) {
            for (int i = 0; i < 4; i++) {
                bannerUrls.add("");
            }
        }
        ViewGroup layout = findViewById(R.id.viewGroup);
        pageIndicators = new ImageView[bannerUrls.size()];
        bannerImages = new ImageView[bannerUrls.size()];
        // For each URL, adds a 15dp dot with 5dp side margins to the indicator row and creates a
        // full-size FIT_XY page view. Only the first dot starts selected, matching the pager's
        // initial page.
        for (int i = 0; i < bannerUrls.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dp2px(15), DensityUtil.dp2px(15));
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.guide_point);
            pageIndicators[i] = imageView;
            if (i == 0) {
                //默认选中第一张图片
                pageIndicators[i].setSelected(true);
            } else {
                pageIndicators[i].setSelected(false);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = DensityUtil.dp2px(5);
            lp.rightMargin = DensityUtil.dp2px(5);
            layout.addView(imageView, lp);

            ImageView guidePage = new ImageView(this);
            guidePage.setScaleType(ImageView.ScaleType.FIT_XY);
            guidePage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            bannerImages[i] = guidePage;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Computes the next auto-advance target, wrapping around. For example, with 4 banners,
        // selecting position 3 gives (3+1)%4 = 0. Removing and re-posting the task restarts the
        // five-second wait after every change, including swipes by the user.
        currentPageIndex = (position + 1) % bannerUrls.size();
        handler.removeCallbacks(pageSwitchTask);
        handler.postDelayed(pageSwitchTask, 5000);
        // Selects the dot at the current position and clears all the others.
        for (int i = 0; i < bannerUrls.size(); i++) {
            if (i == position) {
                pageIndicators[i].setSelected(true);
            } else {
                pageIndicators[i].setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the cached bannerImages instead of creating views. Each page's key object is its own
     * ImageView.
     */
    private final class CloudBannerAdapter extends PagerAdapter {

        public CloudBannerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same cached view that instantiateItem added, so the view can be added
            // again when the page returns.
            container.removeView(bannerImages[position]);
        }

        @Override
        public int getCount() {
            return bannerUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = bannerUrls.get(position);
            // Loads the URL into the cached view with centerCrop. The placeholder is shown until
            // the image arrives.
            Glide.with(CloudInternationalSubscriptionCloudActivity.this)
                    .asDrawable()
                    .load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.img_camera_pic_def)
                            .centerCrop())
                    .into(bannerImages[position]);
            container.addView(bannerImages[position], 0);
            return bannerImages[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == o;
        }
    }
}

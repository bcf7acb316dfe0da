/*
 * Shows a rotating banner carousel above two service-type rows and forwards the chosen type to the
 * duration screen. initImages builds one tip dot and one page ImageView per banner URL from
 * BannerUpgradeManager, falling back to four blank pages, and ImagePagerAdapter hands those
 * prebuilt views to the ViewPager while Glide loads each URL. A Handler posts autoScrollTask five
 * seconds after creation and again after every page change, with onPageSelected recomputing
 * nextPage and moving the highlighted dot; onDestroy removes the pending task. onCreate also
 * starts the product-list and service-type-status requests, and onClick records selectedType and
 * launches CloudInternationalServiceTimeChooseActivity.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudApi;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.view.LabelLayout;
import com.bumptech.glide.Glide;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;

import java.util.ArrayList;
import java.util.List;

public class CloudInternationalServiceTypeChooseActivity extends CloudInternationalBuyBaseActivity implements ViewPager.OnPageChangeListener {
    private LabelLayout type7Layout;
    TextView type7TitleView;
    TextView type7SubtitleView;
    ImageView type7IconView;
    private LabelLayout type30Layout;
    TextView type30TitleView;
    TextView type30SubtitleView;
    ImageView type30IconView;
    Button nextButton;
    ViewPager viewPager;
    /**
     * 0 for the serviceType7Layout row and 1 for the serviceType30Layout row, set by onClick; it
     * is sent to the next screen as cloudServiceType and stays 0 if no row is tapped.
     */
    private int selectedType;
    private String uid;
    boolean isFreeUse;

    /**
     * Index of the page after the current one, wrapping to 0; it starts at 1 because the pager
     * opens on page 0.
     */
    int nextPage = 1;
    /**
     * A Handler built without a Looper argument binds to the thread creating the activity, so the
     * posted task runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable autoScrollTask = new AutoScrollTask(this);
    private List<String> imageUrls;
    /**
     * Indexed in parallel with imageUrls: one indicator dot per banner.
     */
    private ImageView[] tipDots;
    /**
     * One page view per banner, built once and reused each time the adapter instantiates that
     * position.
     */
    private ImageView[] pageImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_service_type_choose);
        setTitle(R.string.cloud_international_service_type_title);
        imageUrls = new ArrayList<>();
        // Must run before the adapter is set, because getCount and instantiateItem read imageUrls
        // and pageImages.
        initImages();

        nextButton = findView(R.id.btnNext);
        type7Layout = findView(R.id.serviceType7Layout);
        type30Layout = findView(R.id.serviceType30Layout);
        type7TitleView = type7Layout.getTitleView();
        type7SubtitleView = type7Layout.getSubtitleView();
        type30TitleView = type30Layout.getTitleView();
        type30SubtitleView = type30Layout.getSubtitleView();
        type7IconView = type7Layout.getIconView();
        type30IconView = type30Layout.getIconView();
        viewPager = findView(R.id.serviceViewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        nextButton.setOnClickListener(this);
        type7Layout.setOnClickListener(this);
        type30Layout.setOnClickListener(this);
        uid = getIntent().getStringExtra("uid");
        // The first automatic scroll fires five seconds after creation.
        handler.postDelayed(autoScrollTask, 5000);
        loadProductList();
        loadServiceTypeStatus();
    }

    private void initImages() {
        final BannerDetailInfo bannerDetail = BannerUpgradeManager.getInstance().getBannerDetail();
        if (bannerDetail != null && bannerDetail.getTopBanner() != null) {
            for (BannerDetailInfo.BannerDetailBean banner : bannerDetail.getTopBanner()) {
                String url = banner.getImg();
                imageUrls.add(url);
            }
        }
        // Without configured banners, show empty pages so the pager is never empty
        if (imageUrls.size() == 0) {
            for (int i = 0; i < 4; i++) {
                imageUrls.add("");
            }
        }
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tipsGroup);
        // Both arrays are sized after the fallback, so they always have at least one slot, for
        // example four when no banners are configured.
        tipDots = new ImageView[imageUrls.size()];
        pageImages = new ImageView[imageUrls.size()];

        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(15), DensityUtil.dpToPx(15)));

            imageView.setImageResource(R.drawable.guide_point);
            tipDots[i] = imageView;
            // Only the first dot starts selected, matching the pager's initial page 0.
            if (i == 0) {
                tipDots[i].setSelected(true);
            } else {
                tipDots[i].setSelected(false);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = DensityUtil.dpToPx(5);
            layoutParams.rightMargin = DensityUtil.dpToPx(5);
            // Each dot is 15dp square with 5dp margins on both sides, so neighbouring dots sit
            // 10dp apart.
            viewGroup.addView(imageView, layoutParams);

            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pageImages[i] = view;
        }

    }

    private void loadServiceTypeStatus() {
        showLoading();
        CloudApi.getServiceTypeStatus(uid, new ServiceTypeCallback(this));
    }

    private void loadProductList() {
        showLoading();
        CloudApi.getProductList(CloudApi.getRegion(), new ServiceBannerCallback(this));
    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // Wraps past the last page: with four pages, selecting index 3 gives (3 + 1) % 4 = 0, so
        // scrolling returns to the first banner.
        nextPage = (index + 1) % imageUrls.size();
        // Restart the auto-scroll delay after every page change
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 5000);
        // Highlights only the dot at the selected index and clears every other one.
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == index) {
                tipDots[i].setSelected(true);
            } else {
                tipDots[i].setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnNext:
                Intent intent = new Intent(this, CloudInternationalServiceTimeChooseActivity.class);
                intent.putExtra("cloudServiceType", selectedType);
                intent.putExtra("is_free_use", isFreeUse);
                intent.putExtra("uid", uid);
                // The request code 4006 identifies this launch when the duration screen returns a
                // result.
                startActivityForResult(intent, 4006);
                break;
            case R.id.serviceType7Layout:
                selectedType = 0;
                type7IconView.setSelected(true);
                type30IconView.setSelected(false);
                break;
            case R.id.serviceType30Layout:
                selectedType = 1;
                type7IconView.setSelected(false);
                type30IconView.setSelected(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the carousel from being driven after the activity is
        // destroyed.
        handler.removeCallbacks(autoScrollTask);
    }

    private final class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = imageUrls.get(position);
            // Blank fallback URLs leave the placeholder drawable showing.
            Glide.with(CloudInternationalServiceTypeChooseActivity.this).load(url).centerCrop().placeholder(R.drawable.img_camera_pic_def)
                    .dontAnimate().into(pageImages[position]);
            // Each position owns a single view, so destroyItem must remove it from the container
            // before the same view can be added again.
            container.addView(pageImages[position], 0);
            return pageImages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageImages[position]);
        }

    }
}

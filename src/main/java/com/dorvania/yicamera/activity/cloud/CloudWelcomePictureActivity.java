/*
 * Three-page cloud service introduction in a ViewPager, with a row of dots and a red dot that
 * slides along them as pages scroll. Each page's image, title and text come from parallel arrays
 * packed into DeviceSetting objects, which PictureAdapter inflates into page views. The dot
 * spacing is measured once after layout and then drives the red dot's left margin in the scroll
 * listener. The next button reports an event, opens the cloud purchase flow and closes the screen.
 */
package com.dorvania.yicamera.activity.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceSetting;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudWelcomePictureActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llPointGroup;
    private ViewPager view_pager;
    private TextView iv_next;
    // 相邻圆点的间距
    private int mPointWidth;
    /**
     * Slides over the dots; its left margin is rewritten on each scroll callback after the first.
     */
    private View mRedPoint;
    private RelativeLayout rl_bottom;

    /**
     * Image resources for the pages; its length sets both the page count and the number of dots.
     */
    private final int[] ids = new int[]{R.drawable.icon_cloud_welcome_picture_one_step, R.drawable.icon_cloud_welcome_picture_two_step, R.drawable.icon_cloud_welcome_picture_three_step};

    /**
     * DeviceSetting serves as a holder here: name is the title, value is the body text and level
     * is the drawable id.
     */
    private ArrayList<DeviceSetting> list = new ArrayList<>();
    /**
     * Makes the scroll listener skip its first callback.
     */
    private boolean isFirst = true;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_next) {
            StatisticHelper.reportEvent(this, "cloudChannel_pairing", new HashMap<>());
            CloudManager.getInstance().openCloudPurchase(null, null);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_welcome_picture);
        // initView must run first, because initData uses the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        iv_next = (TextView) findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        mRedPoint = findViewById(R.id.view_red_point);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
    }

    private void initData() {
        // title[i] and content[i] pair with ids[i], so each array has three entries to match ids.
        String[] title = new String[3];
        title[0] = getResources().getString(R.string.pairing_success_ad_1);
        title[1] = getResources().getString(R.string.pairing_success_ad_3);
        title[2] = getResources().getString(R.string.pairing_success_ad_5);
        String[] content = new String[3];
        content[0] = getResources().getString(R.string.pairing_success_ad_2);
        content[1] = getResources().getString(R.string.pairing_success_ad_4);
        content[2] = getResources().getString(R.string.pairing_success_ad_6);

        // Cleared before filling, so the list holds exactly one entry per id.
        list.clear();
        for (int i = 0; i < ids.length; i++) {
            DeviceSetting deviceSetting = new DeviceSetting();
            deviceSetting.setValue(content[i]);
            deviceSetting.setLevel(ids[i]);
            deviceSetting.setName(title[i]);
            list.add(deviceSetting);
        }
        PictureAdapter pictureAdapter = new PictureAdapter(this, list);
        view_pager.setAdapter(pictureAdapter);
        // The dots are added before the layout listener is registered, so they exist when it
        // measures them.
        initPoint();
        // Child positions are only known after layout, so the distance from dot 0 to dot 1 is read
        // in a one-shot global layout listener; with 10dp dots and a 10dp gap this is 20dp in
        // pixels.
        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once, so the spacing is measured on the first layout pass only.
                llPointGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 小红点移动距离 = 第1的圆点的left值 - 第0个圆点的left值
                mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    // 需要来设置给小红点需要的属性对象
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRedPoint.getLayoutParams());

                    // position is the page on the left of the scroll, and positionOffset is the
                    // fraction toward the next page; with mPointWidth 60px, position 1 and offset
                    // 0.5 give 1*60 + 30 = 90px.
                    params.leftMargin = (int) (mPointWidth * positionOffset) + position * mPointWidth;
                    mRedPoint.setLayoutParams(params);
                }
            }

            public void onPageSelected(int position) {

            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化指示小点
     */
    private void initPoint() {
        // One dot per page, each 10dp square; every dot after the first gets a 10dp left margin,
        // which sets the spacing measured later.
        for (int i = 0; i < ids.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_normal);
            int px = dp2Px(10);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            if (i != 0) {

                params.leftMargin = px;
            }
            point.setLayoutParams(params);
            llPointGroup.addView(point);
        }
    }

    private int dp2Px(float dp) {
        // Converts dp to pixels with the display density and truncates; at density 3, 10dp becomes
        // 30px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Creates each page view on demand from the shared list, and returns the view itself as the
     * page object.
     */
    private class PictureAdapter extends PagerAdapter {
        private Activity activity;
        private ArrayList<DeviceSetting> pictures;

        public PictureAdapter(Activity activity, ArrayList<DeviceSetting> pictures) {
            this.activity = activity;
            this.pictures = pictures;
        }


        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view that the pager no longer keeps.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(activity, R.layout.cloud_welcome_pietrue_item, null);
            ImageView iv_template = (ImageView) view.findViewById(R.id.iv_image);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // level holds a drawable resource id here, set from ids in initData.
            iv_template.setImageResource(pictures.get(position).getLevel());

            tv_title.setText(pictures.get(position).getName());
            tv_content.setText(pictures.get(position).getValue());
            container.addView(view);
            return view;
        }

    }
}

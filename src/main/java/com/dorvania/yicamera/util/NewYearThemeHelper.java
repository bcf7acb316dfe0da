/*
 * Switches home-screen, tab-bar and title widgets between a festive New Year look and a plain
 * look, with every apply method branching on the private isNewYearTheme check and picking
 * drawables, colors and padding to match. The only shared state is the static newYearEnabled flag,
 * read together with the region check on each call, so a method can be called again at any time to
 * restyle its views. Remote banner images go through GlideUtils: URLs containing ".gif" get a
 * fixed box and a direct load, while others load as a bitmap and are sized to a fixed width with
 * proportional height. applyHomeBanner also chooses a multi-device promotion, a single-device
 * promotion or the daily check-in entry from the number of cloud devices.
 */
package com.dorvania.yicamera.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvolin.cloud.injection.TaskManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.HashMap;

public class NewYearThemeHelper {
    /**
     * Read only through isNewYearTheme; being true on its own does not turn the theme on, since
     * the China-server check must also pass.
     */
    private static boolean newYearEnabled;

    static public void prepare(){
    }

    /**
     * Loads the image at url into adImage and sizes the view by format: a URL containing ".gif"
     * anywhere (a query such as "a.gif?v=2" also matches) gets a fixed box before loading, while
     * other URLs are decoded to a bitmap first. url is dereferenced directly, so it must not be
     * null.
     */
    static public void loadAdImage(final Activity activity, final ImageView adImage, String url ) {
        if (url.contains(".gif")){
            // LayoutParams sizes are raw pixels, so 110 by 60 is not scaled for screen density;
            // the params object is changed in place and set back so the view lays itself out
            // again.
            ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
            layoutParams.width = 110;
            layoutParams.height = 60;
            adImage.setLayoutParams(layoutParams);
            GlideUtils.loadImage(adImage.getContext(), url,  adImage);
        }else {
            // Sizing happens in the callback, once the decoded bitmap's real dimensions are known.
            GlideUtils.loadBitmapDrawable(adImage.getContext(), url, new SimpleTarget<BitmapDrawable>() {

                @Override
                public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                    // A missing resource or bitmap hides the view rather than leaving an empty box
                    // on screen.
                    if (resource == null || resource.getBitmap() == null) {
                        adImage.setVisibility(View.GONE);
                    } else {
                        // Fixed width, height scaled to keep the bitmap's aspect ratio
                        int width = 110;
                        int originWidth = resource.getBitmap().getWidth();
                        int originHeight = resource.getBitmap().getHeight();
                        // Multiplying before dividing keeps precision in integer math: a 440 by
                        // 220 bitmap gives 220 * 110 / 440 = 55, and a 300 by 100 bitmap gives
                        // 11000 / 300 = 36 with the fraction dropped, whereas dividing first would
                        // give 100 / 300 = 0.
                        int height = originHeight * width / originWidth;
                        ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        adImage.setLayoutParams(layoutParams);
                        adImage.setImageBitmap(resource.getBitmap());
                    }
                }
            });
        }
    }

    /**
     * Styles the home check-in header in two passes: first the theme sets the title icon and
     * colors and the subtitle background, then a device-count branch overrides the title text and
     * icon, installs click handlers and decides whether the subtitle or the banner image shows.
     * The order matters, since the second pass replaces the icon set by the first. bannerUrl1
     * serves the multi-device promotion and bannerUrl2 the single-device one; either may be null
     * or empty.
     */
    public static void applyHomeBanner(final Activity activity, final TextView title, TextView subtitle, final ImageView banner, String bannerUrl1, String bannerUrl2, boolean openCloud) {
        // Only the themed path leaves the title text alone here; every branch below sets it, so
        // the final text never depends on this block.
        if( isNewYearTheme() ) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_attend_new_year, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));
            subtitle.setBackgroundResource(R.mipmap.ic_title_sub);
            subtitle.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_C02926));
        }else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_attend, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));
            title.setText(R.string.system_DailyCheck);
            subtitle.setBackgroundResource(R.drawable.ic_cloud_subtitle);
            subtitle.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
            // Hidden by default off-theme; the multi-device branch below shows it again when no
            // banner URL is given.
            subtitle.setVisibility(View.GONE);
        }

        // Branch choice: two or more cloud devices with batch opening enabled picks the
        // multi-device promotion; exactly one device with openCloud picks the single-device one;
        // anything else, such as three devices with batch opening off or one device with openCloud
        // false, falls back to the daily check-in entry.
        if (DevicesManager.getInstance().getMyCloudDevices().size() >= 2 && ConfigStore.isBatchOpenEnabled()) {
            title.setText(R.string.daily_new_year_action_title);
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_discount, 0, 0);
            subtitle.setText(R.string.daily_new_year_action_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            // Title and subtitle get identical handlers, so tapping either reports the same event
            // and opens the multi-device cloud page.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticHelper.reportEvent(AntsApplication.getAntsApplication(), "NewSpringActivatePage_homepage_more_click", new HashMap<String, String>());

                    CloudManager.getInstance().openMultiDeviceCloudPage();

                }
            });
            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticHelper.reportEvent(AntsApplication.getAntsApplication(), "NewSpringActivatePage_homepage_more_click", new HashMap<String, String>());

                    CloudManager.getInstance().openMultiDeviceCloudPage();

                }
            });
            // A banner URL takes the subtitle's place: the text is hidden and the image shown
            // before loading, so a bitmap load that yields no image leaves neither of them
            // visible.
            if (!TextUtils.isEmpty(bannerUrl1)) {
                subtitle.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
                // Same sizing rule as loadAdImage: a fixed 110 by 60 pixel box for GIFs, width 110
                // with proportional height for other images.
                if (bannerUrl1.contains(".gif")){
                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    layoutParams.width = 110;
                    layoutParams.height = 60;
                    banner.setLayoutParams(layoutParams);
                    GlideUtils.loadImage(banner.getContext(), bannerUrl1,  banner);
                }else {
                    GlideUtils.loadBitmapDrawable(banner.getContext(), bannerUrl1, new SimpleTarget<BitmapDrawable>() {

                        @Override
                        public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                            if (resource == null || resource.getBitmap() == null) {
                                banner.setVisibility(View.GONE);
                            } else {
                                int width = 110;
                                int originWidth = resource.getBitmap().getWidth();
                                int originHeight = resource.getBitmap().getHeight();
                                // For a 220 by 120 bitmap this gives 120 * 110 / 220 = 60 pixels
                                // high.
                                int height = originHeight * width / originWidth;
                                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                                layoutParams.width = width;
                                layoutParams.height = height;
                                banner.setLayoutParams(layoutParams);
                                banner.setImageBitmap(resource.getBitmap());
                            }
                        }
                    });
                }
            } else {
                banner.setVisibility(View.GONE);
            }
        } else if( DevicesManager.getInstance().getMyCloudDevices().size() == 1
                && openCloud
                 ){
            // Unlike the multi-device branch, the subtitle stays hidden here even without a
            // banner; only its text is set.
            title.setText(R.string.daily_new_year_action_title2);
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_discount, 0, 0);
            subtitle.setText(R.string.daily_new_year_action_subtitle);
            subtitle.setVisibility(View.GONE);
            // Both views report the same event and open the single-device cloud page.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticHelper.reportEvent(AntsApplication.getAntsApplication(), "yijiannyear_click", new HashMap<String, String>());
                    CloudManager.getInstance().openSingleDeviceCloudPage();
                }
            });
            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticHelper.reportEvent(AntsApplication.getAntsApplication(), "yijiannyear_click", new HashMap<String, String>());
                    CloudManager.getInstance().openSingleDeviceCloudPage();
                }
            });
            // Only bannerUrl2 is consulted in this branch; bannerUrl1 plays no part.
            if (!TextUtils.isEmpty(bannerUrl2)) {
                subtitle.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
                if (bannerUrl2.contains(".gif")){
                    ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                    layoutParams.width = 110;
                    layoutParams.height = 60;
                    banner.setLayoutParams(layoutParams);
                    GlideUtils.loadImage(banner.getContext(), bannerUrl2,  banner);
                }else {
                    GlideUtils.loadBitmapDrawable(banner.getContext(), bannerUrl2, new SimpleTarget<BitmapDrawable>() {

                        @Override
                        public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                            if (resource == null || resource.getBitmap() == null) {
                                banner.setVisibility(View.GONE);
                            } else {
                                // Same proportional rule: a 440 by 240 bitmap gets 240 * 110 / 440
                                // = 60 pixels high.
                                int width = 110;
                                int originWidth = resource.getBitmap().getWidth();
                                int originHeight = resource.getBitmap().getHeight();
                                int height = originHeight * width / originWidth;
                                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                                layoutParams.width = width;
                                layoutParams.height = height;
                                banner.setLayoutParams(layoutParams);
                                banner.setImageBitmap(resource.getBitmap());
                            }
                        }
                    });
                }
            } else {
                banner.setVisibility(View.GONE);
            }
        } else {
            // The fallback restores the plain check-in text and icon in both themes, replacing the
            // themed icon set in the first pass; only the text color from that pass remains.
            title.setText(R.string.system_DailyCheck);
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_attend, 0, 0);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null activity the tap does nothing at all: neither the navigation nor
                    // the event report happens.
                    if (activity != null) {
                        TaskManager.getInstance().goToAttend(activity, 10);
                        StatisticHelper.reportEvent(activity, "yiiot_homepage_sign_click", new HashMap<String, String>());
                    }
                }
            });
            // No promotion here, so subtitle and banner are both hidden whatever the URLs hold.
            subtitle.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the device-list header background between the themed and plain drawables; nothing else
     * on the view changes.
     */
    public static void applyDeviceListTitleBackground(View backView) {
        if( isNewYearTheme() ) {
            backView.setBackgroundResource(R.mipmap.bg_device_list_title_new_year);
        } else {
            backView.setBackgroundResource(R.drawable.bg_device_list_title);
        }
    }

    /**
     * Themed, the armed and disarmed states share the same two backgrounds and red text color (see
     * applyArmedBackground); only the plain look tells them apart.
     */
    public static void applyDisarmedBackground(View layout, TextView disarmed) {
        if( isNewYearTheme() ){
            layout.setBackgroundResource(R.drawable.bg_alert_disarmed_armed1);
            disarmed.setBackgroundResource(R.drawable.bg_alert_disarmed_armed2);
            disarmed.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_C02926));
        }else {
            layout.setBackgroundResource(R.drawable.icon_home_big_bg);
            disarmed.setBackgroundResource(R.drawable.bg_disarmed_small);
            disarmed.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
        }
    }

    /**
     * The icon follows the theme, and the 10 dp inset on all four sides is applied after either
     * choice, converted to pixels through DensityUtil.dpToPx, so both icons sit with the same
     * padding.
     */
    public static void applyAddCameraIcon(ImageView view) {
        if( isNewYearTheme() ) {
            view.setImageResource(R.mipmap.ic_add_camera_white);
        } else {
            view.setImageResource(R.drawable.ic_add_camera);
        }
        view.setPadding(DensityUtil.dpToPx(10.0F), DensityUtil.dpToPx(10.0F), DensityUtil.dpToPx(10.0F), DensityUtil.dpToPx(10.0F));
    }

    /**
     * The message tab icon has four variants: the theme, crossed with whether AlertRepo reports an
     * unread alert, which picks the _point variant.
     */
    public static void applyMessageTabStyle(RadioButton tabButton) {
        if( isNewYearTheme() ){
            if( AlertRepo.Companion.hasUnreadAlert() ) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_message_point_new_year, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_message_new_year, 0, 0);
            }
            // ColorStateList.createFromXml parses the selector resource so the label color can
            // vary with the button's states; any exception is swallowed and the label keeps its
            // current color.
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color_new_year)));
            } catch (Exception e) {
            }
        }else {
            if( AlertRepo.Companion.hasUnreadAlert() ) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_message_point, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_message, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * tips drives the small label above the cloud tab: null or empty hides it, otherwise it is
     * shown with a theme-specific background, color and padding. The tab icon takes its _point
     * variant whenever CloudManager has tab point info, independent of tips.
     */
    public static void applyCloudTabStyle(RadioButton tabButton, TextView cloudTipsView, String tips) {
        if(isNewYearTheme() ){
            if (TextUtils.isEmpty(tips)) {
                cloudTipsView.setVisibility(View.GONE);
            } else {
                cloudTipsView.setVisibility(View.VISIBLE);
                cloudTipsView.setText(tips);
                cloudTipsView.setBackgroundResource(R.mipmap.ic_title_sub);
                cloudTipsView.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_C02926));
                // Raw pixel padding; the themed label keeps 15 px at the bottom, the plain one
                // below has none.
                cloudTipsView.setPadding(15, 0, 15, 15);
            }
            if (CloudManager.getInstance().getTabPointInfo() != null) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_cloud_point_new_year, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_cloud_new_year, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color_new_year)));
            } catch (Exception e) {
            }
        }else {
            if (TextUtils.isEmpty(tips)) {
                cloudTipsView.setVisibility(View.GONE);
            } else {
                cloudTipsView.setVisibility(View.VISIBLE);
                cloudTipsView.setText(tips);
                cloudTipsView.setBackgroundResource(R.drawable.ic_cloud_subtitle);
                cloudTipsView.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
                cloudTipsView.setPadding(15, 0, 15, 0);
            }
            if (CloudManager.getInstance().getTabPointInfo() != null) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_cloud_point, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_cloud, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restyles the home tab and, when it is checked, may switch homeViewFlipper between child 0
     * and child 1. When PackageUtil.isEnabled() returns true, or the tab is not checked, the
     * flipper is left untouched and only the label and icon are reset.
     */
    public static void applyMainTabStyle(RadioButton tabButton, ViewFlipper homeViewFlipper, boolean checked, boolean showTop) {
        if(isNewYearTheme() ){
            if (checked) {
                if(PackageUtil.isEnabled()){
                    tabButton.setText(R.string.system_tab_main);
                    tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera_new_year, 0, 0);
                }else {
                    // showTop true shows the to-top label and icon with flipper child 1; false
                    // restores the normal label and icon with child 0.
                    if(showTop) {
                        tabButton.setText(R.string.camera_homepage_totop);
                        tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_top_bg, 0, 0);
                        // The themed path moves the flipper to child 1 here and back to 0 below,
                        // and sets no animations, unlike the plain path below.
                        homeViewFlipper.setDisplayedChild(1);
                    }else{
                        tabButton.setText(R.string.system_tab_main);
                        tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera_new_year, 0, 0);
                        homeViewFlipper.setDisplayedChild(0);
                    }
                }
            } else {
                tabButton.setText(R.string.system_tab_main);
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera_new_year, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color_new_year)));
            } catch (Exception e) {
            }
        }else {
            if (checked) {
                if(PackageUtil.isEnabled()){
                    tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera, 0, 0);
                    tabButton.setText(R.string.system_tab_main);
                }else {
                    // The animations are set before setDisplayedChild, so the switch below plays
                    // anim_bottom_in and anim_top_out; they stay on the flipper for any later
                    // switches too.
                    homeViewFlipper.setInAnimation(AntsApplication.getAntsApplication(), R.anim.anim_bottom_in);
                    homeViewFlipper.setOutAnimation(AntsApplication.getAntsApplication(), R.anim.anim_top_out);
                    // Off-theme the icon is set before the showTop split, so both showTop cases
                    // get icon_top_bg.
                    tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_top_bg, 0, 0);
                    if(showTop) {
                        tabButton.setText(R.string.camera_homepage_totop);
                        homeViewFlipper.setDisplayedChild(1);
                    }else{
                        tabButton.setText(R.string.system_tab_main);
                        homeViewFlipper.setDisplayedChild(0);
                    }
                }
            } else {
                tabButton.setText(R.string.system_tab_main);
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_camera, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color)));
            } catch (Exception e) {
            }
        }
        // Applied in both themes after all styling, so the button's checked state matches the
        // checked argument that chose the styling.
        tabButton.setChecked(checked);
    }

    /**
     * isPoint picks the _point icon variant; the label color follows the theme, with parse errors
     * ignored as in the other tabs.
     */
    public static void applyMyTabStyle(RadioButton tabButton, boolean isPoint) {
        if(isNewYearTheme() ){
            if (isPoint) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_my_point_new_year, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_my_new_year, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color_new_year)));
            } catch (Exception e) {
            }
        }else {
            if (isPoint) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_my_point, 0, 0);
            } else {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_main_tab_my, 0, 0);
            }
            try {
                tabButton.setTextColor(ColorStateList.createFromXml(AntsApplication.getAntsApplication().getResources(), AntsApplication.getAntsApplication().getResources().getXml(R.color.main_tab_text_color)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the text color changes: white for the themed header, color_323643 otherwise.
     */
    public static void applyTitleTextColor(TextView title) {
        if( isNewYearTheme() ){
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
        }else {
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_323643));
        }
    }

    /**
     * Styles the cloud header: cloudText1 gets an icon and color by theme, cloudText2 shows tips,
     * and a non-empty url1 then replaces cloudText2 with cloudImage1. Themed, cloudText2 is always
     * shown, falling back to the cloud_new_year_discount string when tips is empty; off-theme, an
     * empty tips hides it.
     */
    public static void applyCloudTitleBanner(TextView cloudText1, TextView cloudText2, String tips, final ImageView cloudImage1, String url1) {
        if( isNewYearTheme() ) {
            cloudText1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_cloud_new_year, 0, 0);
            cloudText1.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));

            if (TextUtils.isEmpty(tips)) {
                cloudText2.setText(R.string.cloud_new_year_discount);
            } else {
                cloudText2.setText(tips);
            }
            cloudText2.setBackgroundResource(R.mipmap.ic_title_sub);
            cloudText2.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_C02926));
            // Raw pixels; the themed subtitle keeps 15 px at the bottom, while the plain one below
            // is reset to no padding.
            cloudText2.setPadding(15, 0, 15, 15);

            cloudText2.setVisibility(View.VISIBLE);
        }else {
            cloudText1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_cloud, 0, 0);
            cloudText1.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));

            if (TextUtils.isEmpty(tips)) {
                cloudText2.setVisibility(View.GONE);
            } else {
                cloudText2.setVisibility(View.VISIBLE);
                cloudText2.setText(tips);
                cloudText2.setBackgroundResource(R.drawable.ic_cloud_subtitle);
                cloudText2.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
                cloudText2.setPadding(0, 0, 0, 0);
            }
        }

        // Runs after the theme block and wins over it: any non-empty url1 hides cloudText2 even
        // when tips was set, and shows the image in its place.
        if (!TextUtils.isEmpty(url1)) {
            cloudText2.setVisibility(View.GONE);
            cloudImage1.setVisibility(View.VISIBLE);
            if (url1.contains(".gif")){
                ViewGroup.LayoutParams layoutParams = cloudImage1.getLayoutParams();
                // This GIF box is 120 by 66 pixels, larger than the 110 by 60 used for the home
                // banner, while the bitmap path below still uses width 110.
                layoutParams.width = 120;
                layoutParams.height = 66;
                cloudImage1.setLayoutParams(layoutParams);
                GlideUtils.loadImage(cloudImage1.getContext(), url1,  cloudImage1);
            }else {
                GlideUtils.loadBitmapDrawable(cloudImage1.getContext(), url1, new SimpleTarget<BitmapDrawable>() {

                    @Override
                    public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                        if (resource == null || resource.getBitmap() == null) {
                            cloudImage1.setVisibility(View.GONE);
                        } else {
                            int width = 110;
                            int originWidth = resource.getBitmap().getWidth();
                            int originHeight = resource.getBitmap().getHeight();
                            // Example: a 330 by 165 bitmap gets 165 * 110 / 330 = 55 pixels high.
                            int height = originHeight * width / originWidth;
                            ViewGroup.LayoutParams layoutParams = cloudImage1.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            cloudImage1.setLayoutParams(layoutParams);
                            cloudImage1.setImageBitmap(resource.getBitmap());
                        }
                    }
                });
            }
        } else {
            // Without a URL the image is hidden and cloudText2 keeps whatever visibility the theme
            // block gave it.
            cloudImage1.setVisibility(View.GONE);
        }
    }

    /**
     * Same themed resources as applyDisarmedBackground; off-theme it uses the armed drawables
     * instead of the disarmed ones.
     */
    public static void applyArmedBackground(View layout, TextView disarmed) {
        if( isNewYearTheme() ) {
            layout.setBackgroundResource(R.drawable.bg_alert_disarmed_armed1);
            disarmed.setBackgroundResource(R.drawable.bg_alert_disarmed_armed2);
            disarmed.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_C02926));
        }else {
            layout.setBackgroundResource(R.drawable.icon_armed_big_bg);
            disarmed.setBackgroundResource(R.drawable.bg_armed_small);
            disarmed.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.white));
        }
    }

    /**
     * Recharge header: themed icon with color_FBE8CA text, matching the other themed titles, or
     * the plain icon with black text.
     */
    public static void applyRechargeTitleStyle(TextView title) {
        if( isNewYearTheme() ) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_recharge_new_year, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));
        }else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_recharge, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));
        }
    }

    // The New Year theme applies only when enabled and on the China server
    private static boolean isNewYearTheme(){
        // Evaluated on every call, so a change to the flag or region shows up the next time any
        // apply method runs.
        return newYearEnabled && RegionConfig.isChinaServer();
    }

    /**
     * The themed look reuses the recharge title icon, so this and applyRechargeTitleStyle differ
     * only off-theme.
     */
    public static void applyCloudBabyTitleStyle(TextView title){
        if( isNewYearTheme() ) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_recharge_new_year, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));
        }else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_cloud_baby_icon, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));
        }
    }

    /**
     * Same themed/plain split as the other title styles: themed icon with color_FBE8CA text, or
     * the plain icon with black text.
     */
    public static void applyDiamondTitleStyle(TextView title) {
        if( isNewYearTheme() ) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_yunzuan_new_year, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));
        }else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_yunzuan, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));
        }
    }

    /**
     * Multi-device title header, following the same split: themed icon and color_FBE8CA text, or
     * the plain icon and black text.
     */
    public static void applyMultiTitleStyle(TextView title) {
        if( isNewYearTheme() ) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_title_multi_new_year, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.color_FBE8CA));
        }else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_multi, 0, 0);
            title.setTextColor(AntsApplication.getAntsApplication().getResources().getColor(R.color.black));
        }
    }

}

/*
 * Routes ad and banner clicks to app screens, cloud or E911 purchase flows, in-app web pages or
 * the system browser, and keeps the currently loaded ads in memory. The static methods pick a
 * destination from a banner's category number or from a URL string, by substring or exact match.
 * handleBannerClick passes category 3 to openNativeView, and startActivity only opens several
 * links when isUserValid holds. The singleton holds the floating, card and position-6 ads that
 * loadAds reads from AdsDbManager. showFloatingAd reads the floating ad and sends its click
 * through startActivity, so loadAds must run before getFloatingAd or getCardAd can return an ad.
 */
package com.dorvania.yicamera.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.H5Activity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.SplashActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.CameraPlayerV2Activity;
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareMessageActivity;
import com.dorvania.yicamera.activity.livePGC.LivePGCSquareActivity;
import com.dorvania.yicamera.activity.message.NotificationActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.AdsInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.view.BannerView;
import com.bumptech.glide.Glide;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.activity.ChinaPurchaseActivity;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ui.MutiPlayerActivity2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class AdsManager {
    private static final String TAG = "AdsManager";
    /**
     * Set only through setAdsList and read only through getAdsList; loadAds does not touch it.
     */
    private List<AdsInfo> adsList;
    /**
     * First position-1 row from the database, refreshed by loadAds only on China servers; null
     * when there are none.
     */
    private AdsInfo floatingAd;
    /**
     * Whole position-6 list from the database, or null rather than an empty list when the query
     * finds nothing.
     */
    private List<AdsInfo> miniProgramAds;
    /**
     * First position-4 row, filled under the same China-only rule as floatingAd.
     */
    private AdsInfo cardAd;

    /**
     * Returns the text after the first occurrence of open, up to the first occurrence of close, or
     * "" if either is absent. Example: "a?path=xyz?url=1" with "path=" and "?url" gives start 2
     * and end 10, then "path=xyz", then "xyz". Close is searched from the start of str, so it must
     * come after open, or substring throws.
     */
    public static String substringBetween(String str, String open, String close) {
        int start = str.indexOf(open);
        int end = str.indexOf(close);
        String path = "";
        if (start < 0) {
            return path;
        }
        if (end < 0) {
            return path;
        }
        path = str.substring(start,end);
        path = path.substring(open.length());
        return  path;
    }

    private static void openE911Purchase(Activity activity) {

        // Casting requires a BaseActivity, and a ClassCastException results otherwise. Its scope
        // provider binds the subscription to the activity through AutoDispose.
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.showLoading();
        E911Manager.instance.queryE911Info()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(baseActivity.getScopeProvider()))
                .subscribe(new BaseObserver<E911Info>() {
            @Override
            public void onNext(E911Info info) {
                baseActivity.dismissLoading();
                E911Manager.instance.setFromBanner(true);
                // The E911 screen opens only after the query emits on the main thread, and the
                // loading indicator is dismissed at the same point.
                E911Manager.instance.jumpE911Info(baseActivity, "", null, 0);
            }
        });
    }

    public static void handleBannerClick(Activity activity, BannerDetailInfo.BannerDetailBean detailBean) {
        // The URL is required by every category branch, so an empty one ends the method before any
        // reporting.
        if (detailBean == null || TextUtils.isEmpty(detailBean.getUrl())) {
            return;
        }
        try {
            // Initialises ARouter with the application before the category 6 branches call
            // ARouter.getInstance().
            ARouter.init(activity.getApplication());
            // Sends the id to BannerUpgradeManager and does not wait for the response.
            requestAdUrl(String.valueOf(detailBean.getId()));
            StatisticHelper.reportImageUrlEvent(activity,
                    detailBean.getId(),
                    detailBean.getImg(),
                    detailBean.getUrl(),
                    YiEvent.MainAdCardClick);
            // A single Intent is shared, and each branch sets it up as either an explicit class or
            // an ACTION_VIEW.
            Intent intent = new Intent();
            // Category 1 opens cloud purchase with "B1" for "cloudBuy" links and the system
            // browser for any other link containing "http". Any other link does nothing.
            if (detailBean.getCategory() == 1) {
                if (!TextUtils.isEmpty(detailBean.getUrl())) {
                    if (detailBean.getUrl().contains("cloudBuy")) {
                        CloudManager.getInstance().openCloudPurchase("B1", null);
                    } else if (detailBean.getUrl().contains("http")) {
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(detailBean.getUrl());
                        intent.setData(content_url);
                        activity.startActivity(intent);
                    }

                }
            } else if (detailBean.getCategory() == 2) {
                // Categories 2, 4 and 5 behave the same way: "cloudBuy" opens cloud purchase, and
                // anything else opens ChinaPurchaseActivity with the raw URL as "path" and
                // isNewBuy set.
                if (!TextUtils.isEmpty(detailBean.getUrl())) {
                    if (detailBean.getUrl().contains("cloudBuy")) {
                        CloudManager.getInstance().openCloudPurchase("B1", null);
                    } else {
                        intent.setClass(activity, ChinaPurchaseActivity.class);
                        intent.putExtra("path", detailBean.getUrl());
                        intent.putExtra("isNewBuy", true);
                        activity.startActivity(intent);
                    }
                }
            } else if (detailBean.getCategory() == 3) {
                if (!TextUtils.isEmpty(detailBean.getUrl())) {
                    // Category 3 URLs are treated as "app_native" keyword links.
                    openNativeView(activity, detailBean.getUrl());
                }
            } else if (detailBean.getCategory() == 4) {
                if (!TextUtils.isEmpty(detailBean.getUrl())) {
                    if (detailBean.getUrl().contains("cloudBuy")) {
                        CloudManager.getInstance().openCloudPurchase("B1", null);
                    } else {
                        intent.setClass(activity, ChinaPurchaseActivity.class);
                        intent.putExtra("path", detailBean.getUrl());
                        intent.putExtra("isNewBuy",true);
                        activity.startActivity(intent);
                    }
                }
            } else if (detailBean.getCategory() == 5) {
                if (!TextUtils.isEmpty(detailBean.getUrl())) {
                    if (detailBean.getUrl().contains("cloudBuy")) {
                        CloudManager.getInstance().openCloudPurchase("B1", null);
                    } else {
                        intent.setClass(activity, ChinaPurchaseActivity.class);
                        intent.putExtra("path", detailBean.getUrl());
                        intent.putExtra("isNewBuy",true);
                        activity.startActivity(intent);
                    }
                }
            }  else if (detailBean.getCategory() == 6) {
                // Category 6 acts only on URLs containing "wx_xcx". When both "path" and "url"
                // appear, the "path" branch wins.
                if (!TextUtils.isEmpty(detailBean.getUrl()) && detailBean.getUrl().contains("wx_xcx")) {
                    if (detailBean.getUrl().contains("path")) {
                        if (detailBean.getUrl().contains("url")) {
                            // Takes the text between "path=" and "?url", Base64-decodes it using
                            // the platform default charset, and passes it as the "path" argument
                            // of the "/device/store" route. Malformed Base64 throws
                            // IllegalArgumentException, which the outer catch absorbs.
                            String path = substringBetween(detailBean.getUrl(), "path=", "?url");
                            if (!TextUtils.isEmpty(path)) {
                                byte[] decode = Base64.decode(path, Base64.DEFAULT);
                                String decodedPath = new String(decode);
                                ARouter.getInstance().build("/device/store").withString("path", decodedPath).navigation();
                            }
                        } else {
                            // Takes everything after the first "path=", and replace removes every
                            // "path=" in it. For example, "a?path=xyz" gives "xyz".
                            String path = detailBean.getUrl().substring(detailBean.getUrl().indexOf("path=")).replace("path=", "");
                            if (!TextUtils.isEmpty(path)) {
                                byte[] decode = Base64.decode(path, Base64.DEFAULT);
                                String decodedPath = new String(decode);
                                ARouter.getInstance().build("/device/store").withString("path", decodedPath).navigation();
                            }
                        }
                    } else if (detailBean.getUrl().contains("url")) {
                        if (detailBean.getUrl().contains("http")) {
                            // Takes the text from the first "http" to the end and Base64-decodes
                            // it. The browser opens only if the decoded text itself contains
                            // "http".
                            String url = detailBean.getUrl().substring(detailBean.getUrl().indexOf("http"));
                            Log.i("TAG", "url :" + url);
                            byte[] decode = Base64.decode(url, Base64.DEFAULT);
                            String decodedPath = new String(decode);
                            Log.i("TAG", "decodedPath :" + decodedPath);
                            if (decodedPath.contains("http")) {
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(decodedPath);
                                intent.setData(content_url);
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, including casts, decode failures or a missing activity for an
            // intent, is printed and swallowed, so a bad banner never crashes the caller.
            e.printStackTrace();
        }


    }

    /**
     * Acts only on paths containing "app_native", then tests case-sensitive keywords in order, and
     * the first match wins. For example, "app_native/cloudSettingVC" matches none of the earlier
     * keywords and opens CloudManagementServiceManageActivity. The alerts, cloud and profile
     * keywords cast the activity to MainActivity and switch its tab, so they need a MainActivity.
     */
    public static void openNativeView(Activity activity, String path) {
        Intent intent = new Intent();
        if (path.contains("app_native")) {
            if (path.contains("cloudBuyVC")) {
                CloudManager.getInstance().openCloudPurchase(null, null);
            } else if (path.contains("e911CloudBuyVC")) {
                // Needs a BaseActivity, as openE911Purchase casts to it.
                openE911Purchase(activity);
            } else if (path.contains("bindVC")) {
                intent.setClass(activity,CameraTypeSelectActivity.class);
                activity.startActivity(intent);
            } else if (path.contains("multiCameraVC")) {
                intent.setClass(activity, MutiPlayerActivity2.class);
                activity.startActivity(intent);
            } else if (path.contains("liveVC")) {
                intent.setClass(activity, CameraPlayerV2Activity.class);
                activity.startActivity(intent);
            } else if (path.contains("alertsVC")) {
                ((MainActivity)activity).checkTab(R.id.rbMessageTab);
            } else if (path.contains("cloudVC")) {
                ((MainActivity)activity).checkTab(R.id.rbCloudTab);
            } else if (path.contains("profileVC")) {
                ((MainActivity)activity).checkTab(R.id.rbMyTab);
            } else if (path.contains("cloudSettingVC")) {
                intent.setClass(activity,CloudManagementServiceManageActivity.class);
                activity.startActivity(intent);
            } else if (path.contains("noticeVC")) {
                intent.setClass(activity,NotificationActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    public static void requestAdUrl(String adId) {
        // This subscription has no AutoDispose scope, unlike the E911 queries, so it is not tied
        // to any activity lifecycle.
        BannerUpgradeManager.getInstance().fetchSetting(adId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
            @Override
            public void onNext(String url) {
                // the result is not used
            }
        });
    }


    private AdsManager() {
    }

    private static AdsManager instance;

    /**
     * Lazily creates the instance on first call, without locking.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }

        return instance;
    }

    /**
     * startActivity compares these against the trimmed link by exact equality, so extra query text
     * stops a match.
     */
    public static final String URI_COUPON_ACTIVE = "yihomecn://coupon/active";
    public static final String URI_CLOUD_STORAGE_PRODUCT = "yihomecn://cloudstorage/product";
    public static final String URI_NOTIFICATION = "yihomecn://notification";
    public static final String URI_SHOP = "yihomecn://shop";
    public static final String URI_LIVE = "yihomecn://live";
    public static final String URI_E911_BUY = "yihomecn://e911buy";


    /**
     * Checks run in a fixed order. The cloud product, E911 and official-site links need a valid
     * user. So do coupon and notification links, while live, shop and plain http links do not. If
     * an official-site link is given without a valid user, it falls through to the last branch and
     * opens in the system browser instead of H5Activity.
     */
    public static void startActivity(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        url = url.trim();


        if ((url.equals(URI_CLOUD_STORAGE_PRODUCT) || url.equals(URI_E911_BUY) || isOfficialSiteUrl(url)) && isUserValid()) {
            if (url.equals(URI_CLOUD_STORAGE_PRODUCT)) {
                // China servers use the CloudManager purchase flow, and other regions open
                // InternationalPurchaseActivity on a fixed page.
                if (RegionConfig.isChinaServer()) {
                    CloudManager.getInstance().openCloudPurchase(null, null);
                } else {
                    Intent i = new Intent(activity, InternationalPurchaseActivity.class);
                    i.putExtra("path", "https://app.camstore.example/#/toCloudBuy?newCloud=true");
                    activity.startActivity(i);
                }
                return;
            }
            if (url.equals(URI_E911_BUY)) {
                // The E911 flow continues only when the E911 service has expired. Otherwise the
                // link does nothing.
                if (!E911Manager.instance.isExpired()) {
                    return;
                }
                StatisticHelper.reportEvent(activity, "Home_Banner_e911", new HashMap<String, String>());

                // Needs a BaseActivity, for the loading indicator and the AutoDispose scope.
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.showLoading();
                E911Manager.instance.queryE911Info()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(baseActivity.getScopeProvider()))
                        .subscribe(new BaseObserver<E911Info>() {
                            @Override
                            public void onNext(E911Info info) {
                                baseActivity.dismissLoading();
                                E911Manager.instance.setFromBanner(true);
                                E911Manager.instance.jumpE911Info(baseActivity, "", null, 0);
                            }
                        });
                return;
            }
            String landingUrl;
            if (!url.startsWith("http")) {
                if (RegionConfig.isChinaServer()) {
                    landingUrl = "https://api-activity.camvendor.example/valueAddedServicePrivilegeInt.html";
                } else if (RegionConfig.isEuServer()) {
                    landingUrl = "https://api-activity.camvendor.example/CloudServiceIntroduction-eu.html";
                } else {
                    landingUrl = "https://api-activity.camvendor.example/CloudServiceIntroduction.html";
                }
            } else {
                // Appends the locale tag as a "lang" query. For example, ".../mobile/a" becomes
                // ".../mobile/a?lang=" followed by the tag.
                landingUrl = url + "?lang=" + RegionConfig.resolveLocaleTag();
            }
            if (activity instanceof SplashActivity) {
                // Added after the lang query, so the splash screen's page receives both
                // parameters.
                landingUrl += "&flashscreen=true";
            }
            // H5Activity receives the final landing URL in the "path" extra.
            intent.setClass(activity, H5Activity.class);
            intent.putExtra("path", landingUrl);
            activity.startActivity(intent);
        } else if (url.equals(URI_COUPON_ACTIVE) && isUserValid()) {
            // coupon links open nothing
        } else if (url.equals(URI_NOTIFICATION) && isUserValid()) {
            // A notification link requires a valid user and opens the device-share message list.
            intent.setClass(activity, DeviceShareMessageActivity.class);
            activity.startActivity(intent);
        } else if (url.equals(URI_LIVE)) {
            // Live links open without any user check.
            intent.setClass(activity, LivePGCSquareActivity.class);
            activity.startActivity(intent);
        } else if (url.equals(URI_SHOP)) {
            // The shop page depends on region: the China page has no locale, while the USA page
            // and the fallback page for other regions both carry the lang parameter.
            WebViewActivity.launch(activity, "", RegionConfig.isChinaServer() ? "http://www.camvendor.example/shopping/index.html" :
                    RegionConfig.isUsaServer() ? "http://www.camstore.example/amazon/index.html?lang=" + RegionConfig.resolveLocaleTag() :
                            "http://www.camstore.example/aliexpress/index.html?lang=" + RegionConfig.resolveLocaleTag());
        } else if (url.startsWith("http")) {
            // Any other link starting with "http" goes to the system browser. Links matching none
            // of the cases are ignored.
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    private static boolean isOfficialSiteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Matches the whole string: an http or https scheme, one of two fixed hosts, then a path
        // starting with "mobile", "home/mobile" or "CloudApp", followed by anything. The pattern
        // is compiled again on every call.
        Pattern pattern = Pattern.compile("^https?://www.(camvendor|camstore).example/((home/)?mobile|CloudApp)(.)*");
        return pattern.matcher(url).matches();
    }

    private static boolean isUserValid() {
        User user = UserManager.getInstance().getUser();
        final boolean isWeekPassword = PreferenceHelper.getInstance().getBoolean("USER_IS_WEEK_PASSWORD");
        // The user must be present, logged in and valid, and the stored weak-password flag must
        // not be set.
        return user != null && user.isLogin() && user.isValid() && !isWeekPassword;
    }

    /**
     * Copies each bean's image, category (as text) and URL into a BannerInfo, keeping the input
     * order. A null or empty list gives an empty list, not null.
     */
    public List<BannerView.BannerInfo> toBannerViews(List<BannerDetailInfo.BannerDetailBean> list){
        List<BannerView.BannerInfo>   bannerViewList = new ArrayList<>();
        if (bannerViewList.size() != 0) {
            bannerViewList.clear();
        }
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                bannerViewList.add(new BannerView.BannerInfo(list.get(i).getImg(), String.valueOf(list.get(i).getCategory()), list.get(i).getUrl()));
            }
        }
        return bannerViewList;
    }

    public void showFloatingAd(final BaseActivity activity) {
        if (activity == null) {
            return;
        }
        // Reads the floating ad from the singleton, so nothing is shown until loadAds has set it.
        final AdsInfo adsInfo = AdsManager.getInstance().getFloatingAd();
        if (adsInfo == null) {
            return;
        }

        final Dialog dialog;
        // Each ad id is shown at most once, because the last shown id is kept under
        // "ADS_LAST_SHOW_PIC". For example, if 7 is stored, ad 7 is skipped, while ad 8 is shown
        // and 8 replaces it. The default of -1 lets any other id show the first time.
        boolean needShow = PreferenceHelper.getInstance().getInt("ADS_LAST_SHOW_PIC", -1) != adsInfo.id;

        // Only valid ads of type 1 are shown.
        if (needShow && adsInfo.isValid() && adsInfo.type == 1) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.floating_ads, null);
            dialog = new Dialog(activity, R.style.YiDialogStyle);
            dialog.setContentView(view);
            dialog.setCancelable(true);

            View dismissButton = view.findViewById(R.id.ibDismiss);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The image and its click route are added only when the ad has a link. The image is
            // loaded from the ad's local file path, not from the link.
            if (!TextUtils.isEmpty(adsInfo.adsUrl)) {
                ImageView ivFloatingAds = (ImageView) view.findViewById(R.id.ivFloatingAds);
                Glide.with(activity)
                        .load(adsInfo.localPath)
                        .into(ivFloatingAds);

                ivFloatingAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Routes the link through startActivity, so its user checks apply, then
                        // closes the dialog.
                        AdsManager.startActivity(activity, adsInfo.adsUrl);
                        dialog.dismiss();
                    }
                });
            }

            // The window padding, transparent background and centred gravity are changed on the
            // dialog's window after show.
            dialog.show();
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            wl.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(wl);
            // The id is stored only after a successful show, so the same ad will not appear again.
            // An ad that fails the checks leaves the stored id unchanged.
            PreferenceHelper.getInstance().putInt("ADS_LAST_SHOW_PIC", adsInfo.id);

        }
    }


    /**
     * 载入所有ads到内存，和删除无效的本地广告文件
     */
    public void loadAds() {
        // deleteExpired supplies the local file paths of the removed records. The files are
        // deleted on a separate plain thread, so loadAds does not wait for them, and the result of
        // delete is ignored.
        final List<String> expiredPaths = AdsDbManager.getInstance().deleteExpired();
        if (expiredPaths != null && !expiredPaths.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    for (String path : expiredPaths) {
                        if (!TextUtils.isEmpty(path)) {
                            AntsLog.d(TAG, " clear expired file " + path);
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }.start();
        }

        // Outside China, floatingAd and cardAd keep whatever value they already had.
        if (RegionConfig.isChinaServer()) {
            List<AdsInfo> temp = AdsDbManager.getInstance().queryByPosition(1);
            if (temp != null && !temp.isEmpty()) {
                // Only the first row is kept, in the order queryByPosition returns them.
                floatingAd = temp.get(0);
            } else {
                floatingAd = null;
            }

            temp = AdsDbManager.getInstance().queryByPosition(4);
            if (temp != null && !temp.isEmpty()) {
                cardAd = temp.get(0);
            } else {
                cardAd = null;
            }
        }

        // The position-6 ads are loaded for every region.
        List<AdsInfo> ads = AdsDbManager.getInstance().queryByPosition(6);
        if (ads != null && !ads.isEmpty()) {
            miniProgramAds = ads;
        } else {
            miniProgramAds = null;
        }
    }

    public void setAdsList(List<AdsInfo> adsList) {
        // Keeps the caller's list reference as given.
        this.adsList = adsList;
    }

    public AdsInfo getFloatingAd() {
        return floatingAd;
    }

    public List<AdsInfo> getAdsList() {
        return adsList;
    }

    public AdsInfo getCardAd() {
        return cardAd;
    }
}

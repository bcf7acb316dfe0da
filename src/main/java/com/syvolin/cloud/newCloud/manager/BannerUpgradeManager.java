/*
 * Keeps the latest banner list and app-upgrade status in one process-wide instance, fetching both
 * through the injected CloudService. The fetch methods dereference repository, which only field
 * injection sets, so register() must run before any of them. fetchBanner and loadBannerDetail
 * store what they emit into bannerDetail from inside their map step, and fetchUpgradeInfo records
 * status and upDown the same way. The cache fills only after a caller subscribes and a value
 * arrives; until then the getters and flag methods return their defaults.
 */
package com.syvolin.cloud.newCloud.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.http.CloudService;
import com.syvolin.cloud.newCloud.CloudActivityHelper;

import javax.inject.Inject;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

/**
 * 更新banner信息，以及升级信息
 */
public class BannerUpgradeManager {
    /**
     * Both storeBanner and storeBannerInfo overwrite this, so it holds whichever banner request
     * emitted most recently.
     */
    private BannerDetailInfo bannerDetail;
    /**
     * Stays -1 until an upgrade reply is parsed; hasUpgrade() is true only for the value 1.
     */
    private int upgradeStatus = -1;
    /** upDown of the last parsed upgrade reply: 0 while the store still reviews this version. */
    private int upDown = -1;
    /**
     * Package-visible so the members injector in this package can assign it.
     */
    @Inject
    CloudService repository;
    public interface ResultCallback<T> {
        void onResult(boolean succeed, int what, T result);
    }

    /**
     * JVM class initialization builds the instance once, on the first getInstance() call.
     */
    private static class InstanceHolder {
        private static BannerUpgradeManager instance = new BannerUpgradeManager();
    }

    public static BannerUpgradeManager getInstance() {
        return BannerUpgradeManager.InstanceHolder.instance;
    }

    private BannerUpgradeManager() {
    }

    public Observable<String> fetchSetting(String uid) {
        return repository.getBannerStatistics(uid);
    }

    public Observable<BannerDetailInfo> fetchBanner(boolean isCn) {
        // Caching happens inside map, so nothing is stored unless the returned Observable is
        // subscribed.
        return repository.getBannerAllList(isCn).map(this::storeBanner);
    }

    private BannerDetailInfo storeBanner(BannerDetailInfo bannerInfo) throws Exception {
        bannerDetail = bannerInfo;
        return bannerInfo;
    }

    public Observable<AppUpgradeInfoBean> fetchUpgradeInfo(String countryCode) {
        return repository.getVersion(countryCode).map(new Function<JsonElement, AppUpgradeInfoBean>() {
            @Override
            public AppUpgradeInfoBean apply(JsonElement jsonElement) throws Exception {
                AppUpgradeInfoBean bean = new AppUpgradeInfoBean();
                // A JSON null reply prints as the text null; that case skips parsing, returns an
                // empty bean and leaves upgradeStatus and upDown unchanged.
                if (!"null".equals(jsonElement.toString())) {
                    try {
                        Gson gson = new Gson();
                        // If parsing throws, bean keeps the empty instance created above, so
                        // subscribers still receive a non-null object.
                        bean = gson.fromJson(jsonElement, AppUpgradeInfoBean.class);
                        upgradeStatus = bean.getStatus();
                        upDown = bean.getUpDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return bean;
            }
        });
    }

    public void register() {
        CloudActivityHelper.inject(this);
    }

    public String getOnboardingBannerUrl() {
        // Returns the first matching URL in list order; with no cached banners or no match it
        // returns an empty string, never null.
        if (bannerDetail != null && bannerDetail.getTopBanner() != null) {
            //遍历所有的Banner，找到其链接包含coveonboarding的才是我们要的引导页
            for (int i = 0; i < bannerDetail.getTopBanner().size(); i++) {
                BannerDetailInfo.BannerDetailBean bannerDetailBean = bannerDetail.getTopBanner().get(i);
                if (bannerDetailBean != null && bannerDetailBean.getUrl() != null) {
                    if (bannerDetailBean.getUrl().contains("coveonboarding")) {
                        return bannerDetailBean.getUrl();
                    }
                }
            }
        }
        return "";
    }

    public Observable<BannerDetailInfo> loadBannerDetail() {
        // Same caching as fetchBanner, but calls the overload of getBannerAllList that takes no
        // region flag.
        return repository.getBannerAllList().map(this::storeBannerInfo);
    }

    private BannerDetailInfo storeBannerInfo(BannerDetailInfo bannerDetailInfo) throws Exception {
        bannerDetail = bannerDetailInfo;
        return bannerDetailInfo;
    }

    public boolean hasUpgrade() {
        return upgradeStatus == 1;
    }

    /** While this version is under store review the home screen shows no banners. */
    public boolean isUnderReview() {
        return upDown == 0;
    }

    // CloudInternationalServiceTypeChooseActivity: its banner pages.
    /** The banners last received (null: none yet). */
    public BannerDetailInfo getBannerDetail() {
        return bannerDetail;
    }
}

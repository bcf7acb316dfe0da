/*
 * Caches per-device ad banners fetched from the cloud and hands out single banner images by device
 * uid. refresh() subscribes to CloudManager's banner stream. A non-empty result rebuilds the
 * uid-keyed map, while an empty result or an error clears it. Every image getter goes through
 * getBannerForDevice, which filters by device before looking in the map. Until a refresh has
 * delivered banners, every getter returns null.
 */
package com.syvolin.yiplayer.ad;

import android.text.TextUtils;
import android.util.Log;

import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.cloud.newCloud.bean.AdBanner;
import com.syvolin.cloud.newCloud.bean.DeviceAdBanner;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.yiplayer.PlayerModuleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import io.reactivex.functions.Consumer;

public class AdBannerCache {
    /**
     * Rebuilt by each successful refresh; null when the last fetch was empty or failed, or before
     * any fetch.
     */
    private Map<String, DeviceAdBanner> bannersByUid;
    private static AdBannerCache instance;
    @Inject
    IDeviceDataSource userManager;

    public AdBannerCache() {
        // Dagger fills userManager here, so playerComponent must already be set up before the
        // first getInstance call, and userManager is usable once the constructor returns.
        PlayerModuleManager.playerComponent.inject(this);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AdBannerCache getInstance() {
        if(AdBannerCache.instance == null) {
            synchronized(AdBannerCache.class) {
                if(AdBannerCache.instance == null) {
                    AdBannerCache.instance = new AdBannerCache();
                }
            }
        }

        return AdBannerCache.instance;
    }

    public DeviceAdBanner getBannerForDevice(String uid) {
        DeviceAdBanner banner = null;
        if(!TextUtils.isEmpty(uid)) {
            DeviceInfo2 device = this.userManager.getDeviceInfo(uid);
            // A device that getDeviceInfo does not know, that isMyDevice does not claim, or that
            // supports simcardSupport gets no banner even when the map holds its uid.
            if(device == null || !device.isMyDevice() || device.isSupportFeature(DeviceFeature.simcardSupport)) {
                return banner;
            }

            // Reads the field once so the null check and the get see the same map even if refresh
            // swaps the field in between.
            Map<String, DeviceAdBanner> banners = this.bannersByUid;
            if(banners != null) {
                banner = banners.get(uid);
            }

            return banner;
        }

        return banner;
    }

    /**
     * Returns the message picture of the device's banner, or null when the device is filtered out
     * or has no banner.
     */
    public AdBanner getMessagePic01(String uid) {
        DeviceAdBanner banner = this.getBannerForDevice(uid);
        AdBanner pic = null;
        if(banner != null) {
            pic = banner.messagePicUrl01;
        }

        return pic;
    }

    public void refresh() {
        CloudManager.getInstance().getDeviceAdBanners().subscribe(new Consumer() {
            public void handleBanners(List<DeviceAdBanner> banners) throws Exception {
                if(banners != null && !banners.isEmpty()) {
                    Log.d("updateCloudAdBanner", "--------------------- deviceAdBanner.size()  = " + banners.size());
                    // The capacity of size*4/3+1 keeps the entries under HashMap's default 0.75
                    // load factor; for example, 6 banners gives 9, so filling the map causes no
                    // resize.
                    AdBannerCache.this.bannersByUid = new HashMap<>(banners.size() * 4 / 3 + 1);
                    for(DeviceAdBanner banner : banners) {
                        // If two banners share a uid, the later one in the list replaces the
                        // earlier.
                        AdBannerCache.this.bannersByUid.put(banner.uid, banner);
                    }
                }
                else {
                    // A null or empty list clears the cache rather than keeping older banners.
                    AdBannerCache.this.bannersByUid = null;
                }
            }

            @Override
            public void accept(Object value) throws Exception {
                // The raw Consumer passes Object, so the value is cast to the List the banner
                // stream emits.
                this.handleBanners(((List)value));
            }
        }, new Consumer() {
            public void handleError(Throwable error) throws Exception {
                // On a failed fetch the cache is dropped, so every getter returns null until a
                // later refresh succeeds.
                AdBannerCache.this.bannersByUid = null;
            }

            @Override
            public void accept(Object value) throws Exception {
                this.handleError(((Throwable)value));
            }
        });
    }

    /**
     * Same lookup as the other getters, returning the first live picture.
     */
    public AdBanner getLivePic01(String uid) {
        DeviceAdBanner banner = this.getBannerForDevice(uid);
        AdBanner pic = null;
        if(banner != null) {
            pic = banner.livePicUrl01;
        }

        return pic;
    }

    public AdBanner getLivePic02(String uid) {
        DeviceAdBanner banner = this.getBannerForDevice(uid);
        AdBanner pic = null;
        if(banner != null) {
            pic = banner.livePicUrl02;
        }

        return pic;
    }

    public AdBanner getPlaybackPic01(String uid) {
        DeviceAdBanner banner = this.getBannerForDevice(uid);
        AdBanner pic = null;
        if(banner != null) {
            pic = banner.playbackPicUrl01;
        }

        return pic;
    }

    public AdBanner getPlaybackPic02(String uid) {
        DeviceAdBanner banner = this.getBannerForDevice(uid);
        AdBanner pic = null;
        if(banner != null) {
            pic = banner.playbackPicUrl02;
        }

        return pic;
    }
}

/*
 * Caches the latest subtitle info from the injected device data source in a lazily created
 * singleton. Each result from loadAdTitle overwrites adTitle, which getAdTitle returns, and a
 * non-null result is passed to the optional callback; refreshAdTitle reloads without a callback.
 */
package com.syvolin.yiplayer.ad;

import com.dorvania.yicamera.bean.SubTitleInfo;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;

import javax.inject.Inject;

public class LiveAdTitleUtil {

    @Inject
    IDeviceDataSource repository;

    private static LiveAdTitleUtil instance;

    private SubTitleInfo adTitle;

    public LiveAdTitleUtil() {
        // Dagger fills repository here, so the player component must exist before the first call
        // to getInstance.
        PlayerModuleManager.playerComponent.inject(this);
    }

    public static LiveAdTitleUtil getInstance() {
        if (instance == null) {
            synchronized (LiveAdTitleUtil.class) {
                if (instance == null) {
                    instance = new LiveAdTitleUtil();
                }
            }
        }
        return instance;
    }

    public SubTitleInfo getAdTitle() {
        return adTitle;
    }

    public void loadAdTitle(final ResultCallback callback) {
        repository.requestSubTitleInfo(new BaseObserver() {
            public void onAdTitle(SubTitleInfo subTitleInfo) {
                adTitle = subTitleInfo;
                if (callback != null && adTitle != null) {
                    callback.onResult(adTitle);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After an error, adTitle keeps its previous value.
                AntsLog.d("LiveAdTitleUtil","---------------------- e " + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // A null item still overwrites adTitle but skips the callback.
                onAdTitle((SubTitleInfo) o);
            }
        });
    }

    public void refreshAdTitle() {
        loadAdTitle(null);
    }
}

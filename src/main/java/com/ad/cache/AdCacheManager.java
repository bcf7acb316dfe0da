/*
 * Holds one AdCache per ad position, in a lazily created map behind a shared instance. init must
 * run before getCache can return anything. It creates the map on first use, keeps the first
 * application it is given, and builds a cache for the position according to its type. getCache
 * then returns a position's cache only when its cacheType is 3, 5 or 9.
 */
package com.ad.cache;

import android.app.Application;

import com.ad.loader.PositionCache;
import com.ad.util.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告缓存管理类 根据类型分配各类缓存类型
 */
public class AdCacheManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static AdCacheManager instance;

    public Map<String, AdCache> caches;
    public Application application;

    public AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * 根据广告位获取缓存方法
     * @param position 广告位
     */
    public AdCache getCache(String position) {
        if (caches == null) {
            return null;
        }
        AdCache cache = caches.get(position);
        if (cache == null) {
            return null;
        }
        if (cache.cacheType != 3 && cache.cacheType != 5 && cache.cacheType != 9) {
            return null;
        } else {
            return cache;
        }
    }

    /**
     * 初始化缓存 根据广告类型分配缓存
     * @param application
     * @param position
     * @param type
     */
    public void init(Application application, String position, int type) {
        if (caches == null) {
            AdLog.log("init cache");
            caches = new HashMap<>();
            this.application = application;
        }
        // A position that got no cache, because its type is not handled or caching was off, is
        // tried again on the next init.
        if (caches.get(position) == null) {
            createCache(position, type);
        }
    }

    public final void createCache(String position, int type) {
        switch (type) {
            // Types 5, 13 and 14 all get a FiveTypeAdCache, whose cacheType is 5. Type 9 is
            // created without the PositionCache check.
            case 5:
            case 13:
            case 14:
                // 没有打开五类广告开关 则不开启五类广告
                if (!PositionCache.getInstance().isCacheEnabled(position)) {
                    break;
                }
                caches.put(position, new FiveTypeAdCache(application, position));
                break;
            case 3:
                if (!PositionCache.getInstance().isCacheEnabled(position)) {
                    break;
                }
                caches.put(position, new AdCallbackHolder(application, position));
                break;
            case 9:
                caches.put(position, new NineTypeAdCache(application, position));
                break;
        }
    }
}

/*
 * Keeps the best loaded ad task for an ad slot and hands it out once, while it is still inside its
 * cache timeout. cacheAd compares a new task's price and request time with the cached maxEcpm and
 * cachedAtMillis and destroys tasks that lose. When a task wins, it clears the old stack entries
 * and pushes the new one. isValid and pollAd share the metadata fields: an expired check or a
 * successful poll resets all of them, so the next cacheAd compares against a price of 0.
 */
package com.ad.cache;

import com.ad.loader.AdTask;
import com.ad.util.AdLog;

import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * 缓存类 每个广告位一个缓存类
 * 根据价格看是否缓存 加载完之后设置是否需要缓存
 */
public abstract class AdCache {
    /**
     * 缓存类型
     */
    public int cacheType;
    /**
     * 缓存广告位 key
     */
    public String cacheKey;
    /**
     * 缓存广告堆
     */
    public LinkedHashMap<String, Stack<AdResult<AdTask>>> cacheStacks;
    /**
     * 缓存最高价
     */
    public float maxEcpm = 0.0f;
    /**
     * 缓存创建时间
     */
    public long cachedAtMillis;
    /**
     * 参与缓存价格的广告名称
     */
    public String sourceName;
    /**
     * 参与缓存价格的广告类型
     */
    public int priority;
    /**
     * 参与缓存价格的广告级别
     */
    public int level;
    /**
     * 扩展字段
     */
    public String extraInfo;
    /**
     * 缓存过期时间
     */
    public long expiryMillis;

    public AdCache() {
        cacheStacks = new LinkedHashMap<>();
    }

    /**
     * 取出有效广告
     * @return
     */
    public AdResult<AdTask> pollAd(String cacheKey) {
        // isValid() is checked last, so it runs, and purges expired data, only when the key
        // already has a non-empty stack.
        if (cacheStacks != null && cacheStacks.get(cacheKey) != null && cacheStacks.get(cacheKey).size() > 0 && isValid()) {
            AdResult<AdTask> result = cacheStacks.get(cacheKey).pop();
            AdLog.log(String.format("缓存   缓存中广告价格最大, ad ecpm = %s  ， 用于显示", maxEcpm));
            //清除缓存数据 缓存时间等
            cachedAtMillis = 0L;
            expiryMillis = 0L;
            maxEcpm = 0.0f;
            sourceName = "";
            priority = 0;
            this.cacheKey = "";
            level = 0;
            extraInfo = "";
            return result;
        }
        return null;
    }

    /**
     * 检查广告是否需要缓存 及缓存价格
     * @param cacheKey 广告位key
     * @param adTask 广告任务
     * @param expired 广告任务是否过期
     */
    public void cacheAd(String cacheKey, AdTask adTask, boolean expired) {

        if (adTask == null) {
            AdLog.log(String.format("未能替换缓存中的广告  缓存广告ecpm = %s  广告ecpm = %s", maxEcpm, null));
            return;
        }

        // 已缓存的广告过期则先清除 再比较价格
        if (cachedAtMillis != 0L) {
            isValid();
        }
        // 广告价格小于当前缓存价格 或 广告无效 或 广告价格等于当前缓存价格且广告请求时间小于当前缓存时间
        if (adTask.getPrice() < maxEcpm || !adTask.isNotExpired() || (adTask.getPrice() == maxEcpm && adTask.getRequestTime() < cachedAtMillis)) {
            // A rejected task is tagged with index 1 when the caller passed expired, or 2
            // otherwise, and then destroyed. Example: with 5.0 cached at request time 1000, a new
            // task at 5.0 requested at 900 loses, and one requested at 1100 wins.
            if (expired) {
                adTask.setIndex(1);
                adTask.destroy();
            } else {
                adTask.setIndex(2);
                adTask.destroy();
            }
            return;
        }

        if (adTask.config == null) {
            return;
        }
        // Multiplying by 60*1000 converts minutes to milliseconds; a cacheTimeout of 30 gives
        // 1,800,000 ms.
        expiryMillis = adTask.config.cacheTimeout * 60 * 1000;
        AdResult<AdTask> result = new AdResult<>(adTask);
        if (cacheStacks != null) {
            // A config that is not yet selected is replaced with the object copy() returns, and
            // selected is then set on the task's config.
            if(!adTask.config.selected){
                adTask.config = adTask.config.copy();
            }
            adTask.config.selected = true;
            // The cache time is the task's request time, not the current time, so the timeout
            // counts from when the ad was requested.
            cachedAtMillis = adTask.getRequestTime();
            this.cacheKey = cacheKey;
            maxEcpm = adTask.getPrice();
            sourceName = adTask.getAdName();
            priority = adTask.getAdType();
            level = adTask.config.biddingType;
            extraInfo = adTask.requestId;
            if (cacheStacks.get(cacheKey) != null && cacheStacks.get(cacheKey).size() > 0) {
                // The previous entries are destroyed before the winner is pushed onto the same
                // stack.
                clearCache(cacheKey);
                cacheStacks.get(cacheKey).push(result);
            } else {
                Stack<AdResult<AdTask>> stack = new Stack<>();
                stack.push(result);
                AdLog.log(String.format("缓存  缓存中没有广告，添加广告价格%s的广告到缓存中", maxEcpm));
                cacheStacks.put(cacheKey, stack);
            }
        }
        return;
    }

    /**
     * 缓存是否有效 过期则清除
     * @return
     */
    public boolean isValid() {
        AdLog.log(String.format("缓存是否有效  当前时间 %s -  缓存时间 %s = %s, 过期时间 %s",System.currentTimeMillis(), cachedAtMillis, System.currentTimeMillis() - cachedAtMillis, expiryMillis));
        // Example: cached at 1,000, expiry 60,000 and now 50,000 gives an age of 49,000, which is
        // under 60,000, so the cache is valid. A cachedAtMillis of 0 always counts as invalid.
        boolean valid = cachedAtMillis != 0L && System.currentTimeMillis() - cachedAtMillis < expiryMillis;
        if (!valid) {
            //缓存信息过期 清除bean信息 等
            clearCache(cacheKey);
            cachedAtMillis = 0L;
            expiryMillis = 0L;
            maxEcpm = 0.0f;
            cacheKey = "";
            sourceName = "";
            priority = 0;
            level = 0;
            extraInfo = "";
            AdLog.log(String.format("缓存过期  当前时间 %s -  缓存时间 %s = %s, 过期时间 %s   删除缓存",System.currentTimeMillis(), cachedAtMillis, System.currentTimeMillis() - cachedAtMillis, expiryMillis));
        }
        return valid;
    }

    /**
     * 获取当前缓存价格
     * @return
     */
    public float getEcpm() {
        return maxEcpm;
    }

    public final void clearCache(String cacheKey) {
        //清除缓存
        if (cacheStacks != null && cacheStacks.get(cacheKey) != null && cacheStacks.get(cacheKey).size() > 0) {
            // Pops entries off the key's stack and destroys the task held in each popped result.
            for (int i = 0; i < cacheStacks.get(cacheKey).size(); i++) {
                AdResult<AdTask> result = cacheStacks.get(cacheKey).pop();
                if (result != null) {
                    AdTask task = result.get();
                    AdLog.log(String.format("缓存   新加载的广告价格%s  大于等于缓存中的价格%s  所以替换缓存", maxEcpm, task.getPrice()));
                    task.destroy();
                }
            }
        }
    }

    /**
     * 获取当前缓存参与的广告名称
     * @return
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * 获取当前缓存参与的广告类型
     * @return
     */

    public int getPriority() {
        return priority;
    }

    /**
     * 获取当前缓存参与的广告级别
     * @return
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取当前缓存的创建时间 毫秒
     * @return
     */
    public long getCachedAtMillis() {
        return cachedAtMillis;
    }

    /**
     * 获取当前缓存的扩展字段
     * @return
     */
    public String getExtraInfo() {
        return extraInfo;
    }
}

/*
 * Requests one ad zone of type ADType.AD_OUTPUT through the inherited getADData. When onGetADData
 * receives it, the class opens the zone URL as an H5 page through ADManager, with the media user
 * id and the status-bar flag appended. The constructors only log bad input and leave mContext
 * null, so every later load logs and returns. A loading flag and a one-second window limit how
 * often requests go out, and both callbacks clear the flag. Setter values are read only when
 * onGetADData runs, so they take effect on the next result.
 */
package com.dranero.reward.ads.yjf;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dranero.reward.ads.ADListener;
import com.dranero.reward.ads.BaseYjf;
import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.listener.OnLoginListener;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.AppUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.StringUtils;

/**
 * Describe:无入口直接弹窗广告
 */
public final class YJFNoEntrance extends BaseYjf {
    private Context mContext;
    private int mId;
    private String mUserId;
    /**
     * Stamped on every valid load call, throttled or not, so each call restarts the one-second
     * window.
     */
    private long lastLoadTime = 0;
    private OnLoginListener loginListener;
    private boolean showStatusBar = false;
    /**
     * True from the moment a request is sent until onGetADData or onGetError runs; while it is
     * set, load sends nothing.
     */
    private boolean loading = false;

    /**
     * 无入口直接弹窗类，默认userid从申请好的接入计划里获取，如果有传了userid会用传进来的
     *
     * @param context 上下文
     * @param id      广告位id
     */
    public YJFNoEntrance(Context context, int id) {
        // A rejected call leaves mContext null and mId 0, so the object stays unusable but does
        // not throw.
        if (context == null || id <= 0) {
            EmarLogger.e(String.format("YJFNoEntrance Constructor params error, context=%s, id=%s", context, id));
        } else {
            this.mContext = context;
            this.mId = id;
        }
    }

    /**
     * 无入口直接弹窗类，默认userid从申请好的接入计划里获取，如果有传了userid会用传进来的
     *
     * @param context 上下文
     * @param id      广告位id
     * @param userId  媒体后台的唯一id标识(必须分渠道、区分唯一用户。例如媒体后台的邀请码、用户名、手机号等，但是手机号注意加密)。
     */
    public YJFNoEntrance(Context context, int id, String userId) {
        if (context == null || id <= 0 || TextUtils.isEmpty(userId)) {
            EmarLogger.e(String.format("YJFNoEntrance Constructor params error, context=%s, id=%s, muserid=%s", context, id, userId));
        } else {
            this.mContext = context;
            this.mId = id;
            this.mUserId = userId;
            // Also stores the id in the ADManager singleton, which is where onGetADData's fallback
            // reads it.
            ADManager.getInstance().setUserId(mUserId);
        }
    }

    /**
     * 获取广告数据
     */
    public void load() {
        load(null);
    }

    /**
     * 获取广告数据
     */
    public void load(ADListener listener) {
        if (mContext == null || mId == 0) {
            EmarLogger.e(String.format("YJFNoEntrance Constructor params error, context=%s, id=%s", mContext, mId));
            return;
        }
        // With calls 500 ms apart: t=0 sends; t=500 sees a 500 ms gap and skips; t=1000 also sees
        // 500 because the stamp moved. The gap never passes 1000 while the calls keep coming.
        if (!loading && System.currentTimeMillis() - lastLoadTime > 1000) {
            loading = true;
            getADData(mContext, ADType.AD_OUTPUT, mId, listener);
        }
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    protected void onGetError() {
        loading = false;
    }

    @Override
    protected void onGetADData(ADInfoBean adInfoBean) {
        // isEmpty covers both null and empty links, and either one logs an error instead of
        // opening a page.
        if (!TextUtils.isEmpty(adInfoBean.getZone_url())) {
            //如果当前活动页是h5弹窗页面，先关闭掉
            Activity act = AppUtils.getCurrentActivity();
            if (act != null && act.getClass().getSimpleName().equals("EmarWebActivity")) {
                act.finish();
            }
            //打开h5页面
            if (TextUtils.isEmpty(mUserId)) {
                mUserId = ADManager.getInstance().getUserId();
            }
            // Parameters are joined with '&', so zone_url must already carry a query. For example,
            // x?a=1 with user u9 and flag false becomes x?a=1&muserid=u9&showStatusBar=false.
            ADManager.getInstance().toH5Activity(mContext, adInfoBean.getZone_url() + "&muserid=" + StringUtils.formatNoNull(mUserId)
                    + "&showStatusBar=" + showStatusBar, showStatusBar, loginListener);
        } else {
            EmarLogger.e("YJFNoEntrance 活动链接获取失败");
        }
        // Cleared on both branches, so a missing link does not block later loads.
        loading = false;
    }

    /**
     * Unlike the three-argument constructor, this does no emptiness check, and it also replaces
     * the ADManager user id.
     */
    public void setMediaUserId(String muserid) {
        this.mUserId = muserid;
        ADManager.getInstance().setUserId(mUserId);
    }

    public void setOnLoginListener(OnLoginListener onLoginListener) {
        this.loginListener = onLoginListener;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }
}

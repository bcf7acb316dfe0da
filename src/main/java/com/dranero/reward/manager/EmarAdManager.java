/*
 * Exposes the library's public entry point as a lazily created singleton. init records device
 * information and then initializes ADManager. Every other call except the log switch and the
 * version getter forwards to ADManager's singleton, so init is expected first.
 */
package com.dranero.reward.manager;

import android.content.Context;

import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.util.EmarLogger;

public class EmarAdManager {


    /**
     * Private so that instances come only from the holder class below.
     */
    private EmarAdManager(){

    }

    public static EmarAdManager getInstance() {
        return Instance.mInstance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance once and without explicit locking.
     */
    private static final class Instance {
        private static EmarAdManager mInstance = new EmarAdManager();
    }

    public String getVersionName(){
        return "1.3.12";
    }

    /**
     * 多融合初始化
     * @param context 上下文
     * @param userId 用户id,广告后台生成发放给媒体方的用户id
     * @return
     */
    public EmarAdManager init(Context context, String userId){
        // Device information is set up before ADManager is initialized with the user id.
        PhoneInfoBean.initPhoneInfo(context);
        ADManager.getInstance().init(context,userId);
        // Returns the singleton so that calls can be chained after init.
        return Instance.mInstance;
    }

    /**
     * 是否使用日志输出
     * @param log true,开启，false,关闭
     */
    public void isLogSwitch(boolean log){
        EmarLogger.isOpenLog(log);
    }

    /**
     * 获取用户id,广告后台生成发放给媒体方的用户id
     * @return
     */
    public String getUserId(){
        return ADManager.getInstance().getUserId();
    }

    /**
     * 获取ApplicationContext
     * @return
     */
    public Context getContext(){
        return ADManager.getInstance().getContext();
    }

    /**
     * 设置用户id,广告后台生成发放给媒体方的用户id
     * @param userId
     */
    public void setUserId(String userId){
        ADManager.getInstance().setUserId(userId);
    }

    /**
     * 设置打开H5的广点通的posId
     * @param posId
     */
    public void setH5GdtPosId(String posId){
        ADManager.getInstance().setH5GdtPosId(posId);
    }

    /**
     * 设置打开H5的穿山甲的posId
     * @param posId
     */
    public void setH5CsjPosId(String posId){
        ADManager.getInstance().setH5CsjPosId(posId);
    }

    /**
     * 跳转H5
     * @param context 上下文
     * @param url H5的url
     */
    public void toH5Page(Context context,String url){
        ADManager.getInstance().toH5Activity(context,url);
    }

}

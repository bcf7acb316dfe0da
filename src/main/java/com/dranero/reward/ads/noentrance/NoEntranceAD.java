/*
 * Loads an ad zone's configuration and acts on its entrance type. Type 8 requests ad data through
 * getADInfo. Type 9 builds an H5 activity URL, which is either opened at once or kept for
 * showPreActivity. Playback events from the aggregation layer arrive through a listener registered
 * at construction and are passed on to the caller's OutputADListener. NoEntranceCallback fills
 * mOutADBean, and showVideo plays from it, so a video or dispatch result must arrive before
 * showVideo is called.
 */
package com.dranero.reward.ads.noentrance;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dranero.reward.ads.BaseAD;
import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.bean.OutADBean;
import com.dranero.reward.bean.PhoneInfoBean;
import com.dranero.reward.bean.VideoPlayBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.listener.ListenerManager;
import com.dranero.reward.listener.OnNoEntranceListener;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ShareUtils;

public final class NoEntranceAD extends BaseAD {


    /**
     * Package-private, like mOutADBean and mOutputListener, so NoEntranceCallback in the same
     * package can read and set it directly.
     */
    Activity mActivity;
    private String mAdSecret;
    private String zoneUrl;

    /**
     * Only NoEntranceCallback sets this, from a type 2 or 3 response; showVideo and the case 7
     * refilter both read it.
     */
    OutADBean mOutADBean;  //广告信息详情

    OutputADListener mOutputListener;

    /**
     * Set by preLoadActivity and never cleared, so every later type 9 load stores the URL instead
     * of opening it.
     */
    private boolean isPreLoad;

    /**
     * @param activity      上下文环境
     * @param adSecret 广告ID
     */
    public NoEntranceAD(Activity activity, String adSecret) {
        // On bad arguments the constructor only logs and returns, so no listener is registered and
        // mActivity and mAdSecret stay null.
        if (activity == null || TextUtils.isEmpty(adSecret)) {
            EmarLogger.e(String.format("NoEntranceAD Constructor params error, adId=%s, activity=%s", adSecret, activity));
            return;
        }
        mActivity = activity;
        mAdSecret = adSecret;
        registerVideoListener();
    }

    public NoEntranceAD(Activity activity, String adSecret, String muserid) {
        // The field initializers have already run in the delegated constructor, so this assignment
        // replaces the empty default of muserid.
        this(activity, adSecret);
        this.muserid = muserid;
        ADManager.getInstance().setUserId(muserid);
    }

    /**
     * 生成该类时，就注册监听聚合层的回调
     */
    private void registerVideoListener() {
        // The anonymous listener reads mOutputListener each time an event fires, so a listener set
        // after construction still receives events.
        ListenerManager.getInstance().registerVideoListener(new OnNoEntranceListener() {
            @Override
            public void onError(EmarAdError emarAdError) {
                if (mOutputListener != null) {
                    mOutputListener.onError(emarAdError);
                }
            }

            @Override
            public void onResult(int typeAD, int eventCode) {
                // While ADManager holds current ad JSON, every event code is dropped here; errors
                // through onError are still forwarded.
                if (!TextUtils.isEmpty(ADManager.getInstance().getCurrentAdJson())) {  //已有当前广告数据时，此处不走回调
                    return;
                }
                if (mOutputListener != null) {
                    switch (eventCode) {
                        case 0:  //加载成功
                            mOutputListener.onVideoLoad();
                            break;
                        case 1:  //展示
                            mOutputListener.onADShow();
                            break;
                        case 2:  //奖励
                            mOutputListener.onReward();
                            break;
                        case 3:  //播放完成
                            mOutputListener.onVideoComplete();
                            break;
                        case 4:  //关闭
                            mOutputListener.onADClose();
                            break;
                        case 5:  //播放失败
                            mOutputListener.onError(new EmarAdError(101, "播放错误"));
                            break;
                        case 6:  //点击
                            mOutputListener.onADClick();
                            break;
                        case 7:  //过滤当前广告主后重新获取
                            // Each refilter appends the current advertiser to a comma-separated
                            // list, so advertiser 12 and then 34 give "12" and then "12,34";
                            // loadAD clears the list.
                            if (mOutADBean != null) {
                                if (TextUtils.isEmpty(filterAdvertiserId)) {
                                    filterAdvertiserId = String.valueOf(mOutADBean.getAdvertiserId());
                                } else {
                                    filterAdvertiserId = filterAdvertiserId + "," + mOutADBean.getAdvertiserId();
                                }
                                getADInfo(filterAdvertiserId, mOutADBean.getAdzoneClickId());
                            }
                            break;
                    }

                }
            }
        });
    }

    /**
     * loading blocks overlapping requests until onGetADData or onGetError clears it; lastLoadTime
     * drives the one-second debounce.
     */
    private boolean loading = false;
    private long lastLoadTime = 0;
    private String muserid = "";

    @Override
    protected View inflateView() {
        return null;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        // The advertiser filter is cleared on every call, even on a call that is then skipped.
        filterAdvertiserId = "";
        // lastLoadTime starts at 0, so the first call passes. It is updated even on skipped calls,
        // so calls at 0, 800 and 1700 ms load only once: 800 is within 1000 of 0, and 1700 is
        // within 1000 of 800.
        if (loading || ((System.currentTimeMillis() - lastLoadTime) <= 1000)) {
            // 正在加载, 1秒内重复加载
        } else {
            loading = true;
            getADData(mActivity, mAdSecret, ADType.AD_OUTPUT, null);
        }
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void loadAD(ViewGroup container) {
        loadAD();
    }

    @Override
    protected void onGetADData(ADInfoBean adInfoBean) {
        // Entrance type 8 requests ad data with no advertiser filter and no click id, type 9 is an
        // H5 activity page, and any other type is reported as error 102.
        if (adInfoBean.getAdzone_entrance_type() == 8) {
            getADInfo("", "");
        } else if (adInfoBean.getAdzone_entrance_type() == 9) {
            String ctm_code;
            // ctm_code is muserid when one was given; otherwise it is the media id and the Android
            // id joined with no separator.
            if (TextUtils.isEmpty(muserid)) {
                ctm_code = ShareUtils.getMediaId() + PhoneInfoBean.getAndroidId();
            } else {
                ctm_code = muserid;
            }
            if (!TextUtils.isEmpty(adInfoBean.getZone_url())) {
                // In preload mode the full URL is kept for showPreActivity, otherwise the page
                // opens right away; onLoadActivity fires in both cases.
                if (isPreLoad) {
                    zoneUrl = adInfoBean.getZone_url()+"&muserid="+muserid+"&ctm_code="+ctm_code;
                } else {
                    ADManager.getInstance().toH5Activity(mActivity, adInfoBean.getZone_url()+"&muserid="+muserid+"&ctm_code="+ctm_code);
                }
                if (mOutputListener != null) mOutputListener.onLoadActivity();
            } else {
                EmarLogger.e("广告位：" + mAdSecret + "的活动地址为null");
            }
        } else {
            if (mOutputListener != null) mOutputListener.onError(new EmarAdError(102, "广告位类型错误"));
        }

        // Reached on every branch, including a missing URL, so the next loadAD is not blocked.
        loading = false;

    }

    @Override
    protected void onGetError() {
        loading = false;

    }

    private String filterAdvertiserId = "";
    public void getADInfo(String filterId, String clickId) {}


    /**
     * Loads with isPreLoad set, so a type 9 zone stores its URL rather than opening it; the loadAD
     * debounce still applies.
     */
    public void preLoadActivity() {
        isPreLoad = true;
        loadAD();
    }

    /**
     * Error 13 means preLoadActivity was never called. Error 10 means it was called but no URL is
     * stored yet, for example while the load is still running or when the zone is not type 9.
     */
    public void showPreActivity() {
        if (isPreLoad) {
            if (!TextUtils.isEmpty(zoneUrl)) {
                ADManager.getInstance().toH5Activity(mActivity, zoneUrl);
            } else {
                mOutputListener.onError(new EmarAdError(10, "未加载到活动地址"));
            }
        } else {
            mOutputListener.onError(new EmarAdError(13, "未调用提前加载"));
        }
    }

    /**
     * 设置监听
     *
     * @param listener 输出广告回调
     */
    public void setOutputADListener(OutputADListener listener) {
        mOutputListener = listener;
    }

    /**
     * 播放视频
     */
    public void showVideo() {
        // Type 1 is an image result, which has nothing to play.
        if (mOutADBean == null || mOutADBean.getAdType() == 1) { //本身无可播放的信息 或者  出参是图片
            EmarLogger.e("无可播放视频信息");
            if (mOutputListener != null) mOutputListener.onError(new EmarAdError(103, "无可播放视频"));
            return;
        }

        // Stored under "justADVideo" before playback, for both the video type and the dispatch
        // type.
        ShareUtils.putObj("justADVideo", mOutADBean);

        if (mOutADBean.getAdType() == 2) {  //视频信息
            VideoPlayBean videoPlayBean = new VideoPlayBean();
            // Without own video data, an empty VideoPlayBean is still passed to playVideo.
            if (mOutADBean.getOwnVedio() != null) {
                videoPlayBean.setButton(mOutADBean.getOwnVedio().getButton());
                videoPlayBean.setMain_title(mOutADBean.getOwnVedio().getMainTitle());
                videoPlayBean.setSub_title(mOutADBean.getOwnVedio().getSubTitle());
                videoPlayBean.setVideo_url(mOutADBean.getOwnVedio().getVedioUrl());
                videoPlayBean.setIcon(mOutADBean.getOwnVedio().getIcon());
                videoPlayBean.setPlay_seconds(mOutADBean.getOwnVedio().getPlaySeconds());

                videoPlayBean.setAd_url(mOutADBean.getAdClickUrl());

                videoPlayBean.setCreative_image_id(mOutADBean.getOwnVedio().getCreative_image_id());
                videoPlayBean.setCreative_image(mOutADBean.getOwnVedio().getCreative_image());
                videoPlayBean.setCreative_image_redirect_type(mOutADBean.getOwnVedio().getCreative_image_redirect_type());

            }
            ADManager.getInstance().playVideo(mActivity, videoPlayBean);

        } else if (mOutADBean.getAdType() == 3) {  //分发
            // Tertiary ids 1 and 2 pick the third-party loader, here with the flag true, while
            // NoEntranceCallback passes false when the result first arrives; other ids do nothing.
            if (mOutADBean.getTertiaryId() == 1) {  //优量汇
                ADManager.getInstance().loadGdtRewardVideo(mActivity, mOutADBean.getThirdpartAdzoneid(), true);
            } else if (mOutADBean.getTertiaryId() == 2) { //穿山甲
                ADManager.getInstance().loadCsjRewardVideo(mActivity, mOutADBean.getThirdpartAdzoneid(), true);
            }
        }

    }
}

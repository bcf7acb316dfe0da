/*
 * Shows a banner ad in a container the caller supplies. loadAD checks the container, keeps it, and
 * asks the base class for data. onGetADData then builds a fresh layout with a full-size image and
 * an optional logo, loads the entrance image, and adds the layout to the container. Listener calls
 * and uploadLog codes follow each path: 3 after the image loads, 5 when it fails, 6 on click, 7 on
 * an exception.
 */
package com.dranero.reward.ads.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranero.reward.ImageLoader.ImageLoader;
import com.dranero.reward.ads.BaseAD;
import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ScreenUtil;
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.view.ImageGifView;

/**
 * Banner广告调用类
 */
public final class EmarBannerAD extends BaseAD {

    private Context mContext;
    private ViewGroup mContainer;
    private BannerADListener mListener;
    private String adId;
    private ImageGifView ivBanner;
    /**
     * Defaults to empty, so the three-argument constructor passes "" to the click call.
     */
    private String muserId = "";

    /**
     * Runs even when the delegated constructor rejected its arguments. The id is also stored in
     * the ADManager singleton, so other code using that manager sees it.
     */
    public EmarBannerAD(Context mContext, String adId, String muserId, BannerADListener mListener) {
        this(mContext, adId, mListener);
        this.muserId = muserId;
        ADManager.getInstance().setUserId(this.muserId);
    }

    /**
     * On a null context or an empty adId, the call is only logged and every field stays null.
     */
    public EmarBannerAD(Context mContext, String adId, BannerADListener mListener) {
        if (mContext == null || TextUtils.isEmpty(adId)) {
            EmarLogger.e(String.format("BannerAD Constructor params error, adId=%s, context=%s", adId, mContext));
            return;
        }
        this.mContext = mContext;
        this.adId = adId;
        this.mListener = mListener;
    }

    /**
     * 初始化view
     * @return RelativeLayout
     */
    @Override
    protected View inflateView() {

        RelativeLayout layout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ivBanner = new ImageGifView(mContext);
        ivBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(ivBanner,layoutParams);

        String logoUrlBg = ShareUtils.getString("logoUrlBg");//已保存的logo图片地址
        if(!TextUtils.isEmpty(logoUrlBg)){
            ImageView logoImage=new ImageView(mContext);
            RelativeLayout.LayoutParams logoParam=new RelativeLayout.LayoutParams(ScreenUtil.dip2px(mContext, 40), ScreenUtil.dip2px(mContext, 12));
            logoParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            logoParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(logoImage,logoParam);
            ADManager.getInstance().getImageLoader().loadImage(logoImage,logoUrlBg,null);//右下角显示logo图片
        }

        return layout;
    }

    /**
     * 加载广告
     * @param container ViewGroup
     */
    @Override
    public void loadAD(ViewGroup container) {
        // A null or non-visible container is logged and no request is made; the listener is not
        // told.
        if (container == null) {
            EmarLogger.e("Banner广告容器为null");
            return;
        }
        if (container.getVisibility() != View.VISIBLE) {
            EmarLogger.e("Banner广告容器不可见");
            return;
        }
        mContainer = container;
        getADData(mContext, adId, ADType.AD_BANNER, mListener);//查广告接口
    }

    /**
     * 重写onGetADData（）
     * @param data ADInfoBean
     */
    @Override
    protected void onGetADData(final ADInfoBean data) {
        // Relies on loadAD having set mContainer. The previous banner layout, which is the parent
        // of the old ivBanner, is removed first so repeated loads do not stack.
        if (ivBanner != null && ivBanner.getParent() instanceof View) {
            mContainer.removeView((View) ivBanner.getParent());
        }
        RelativeLayout layout = (RelativeLayout) inflateView();//view的加载
        if (layout != null && ivBanner != null) {
            try {
                ivBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When ADUtils.isClickEnable returns false, the click is dropped without a
                        // callback or log.
                        if (!ADUtils.isClickEnable()) {
                            return;
                        }
                        getActivityInfoJump(mContext, adId, ADType.AD_BANNER, muserId, mListener);//广告点击接口
                        if (mListener != null) {
                            mListener.onADClick();
                        }
                        uploadLog(ADType.AD_BANNER, 6);
                    }
                });
                // With no image URL the listener gets error 11, yet the empty layout is still
                // added below.
                if (TextUtils.isEmpty(data.getAdzone_entrance_image())) {
                    EmarLogger.e("Banner广告位图片为空");
                    if (mListener != null) {
                        mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                    }
                } else {
                    //imageloader加载图片的接口
                    ADManager.getInstance().getImageLoader().loadImage(ivBanner, data.getAdzone_entrance_image(), new ImageLoader.ImageLoadCallBack() {
                        @Override
                        public void onImageReceived(Object imageDate) {
                            // A null image result counts as a failed load.
                            if (imageDate != null) {
                                EmarLogger.e("Banner广告位加载成功");
                                if (mListener != null) {
                                    mListener.onADShow();
                                }
                                uploadLog(ADType.AD_BANNER, 3);
                            } else {
                                EmarLogger.e("Banner广告位加载失败");
                                if (mListener != null) {
                                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                                }
                                uploadLog(ADType.AD_BANNER, 5);
                            }
                        }
                    });
                }
                ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mContainer.addView(layout, childParams);
            } catch (Throwable throwable) {
                EmarLogger.e("Banner广告位展示出错");
                if (mListener != null) {
                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                }
                uploadLog(ADType.AD_BANNER, 7);
            }
        }
    }

    @Override
    protected void onGetError() {

    }
}

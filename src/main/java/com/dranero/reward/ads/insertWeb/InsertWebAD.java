/*
 * Shows a web-page interstitial inside a container that the caller supplies. loadAD stores the
 * container and requests ad data through BaseAD.getADData. onGetADData then sizes and positions
 * the ADWebView from server percentages, adds it to the container and loads the zone URL. A
 * default exit listener removes the view from the container when the page's script asks to exit.
 * The listener is passed to getADData when loadAD is called, so setInsertWebADListener must come
 * first for the request to use it.
 */
package com.dranero.reward.ads.insertWeb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dranero.reward.ads.BaseAD;
import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.listener.OnWebExitListener;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ScreenUtil;

/**
 * p描述：插屏广告位Web模板
 */

public final class InsertWebAD extends BaseAD {

    private Context mContext;
    private String mAdSecret;
    private ADWebView adWebView;

    private InsertWebListener mListener;

    private ViewGroup mContainer;

    /**
     * Invalid arguments leave adWebView null, and the public methods below check for that before
     * use.
     */
    public InsertWebAD(Context context, String adSecret) {
        if (context == null || TextUtils.isEmpty(adSecret)) {
            EmarLogger.e(String.format("InsertWebAD Constructor params error, context=%s, adSecret=%s", context, adSecret));
            return;
        }
        mContext = context;
        mAdSecret = adSecret;
        adWebView = new ADWebView(mContext);
        // Installs the default exit behaviour; callers can replace it through
        // setOnWebExitListener.
        setOnWebExitListener(new DefaultOnWebExitListener());
    }

    @Override
    protected View inflateView() {
        // The view is built in the constructor rather than inflated, so there is nothing to return
        // here.
        return null;
    }


    @Override
    public void loadAD(ViewGroup container) {
        if (container == null) {
            EmarLogger.e("InsertWebAD loadAD params container = null");
            return;
        }
        // Kept until the ad data arrives, because onGetADData adds the web view to this container.
        mContainer = container;
        getADData(mContext, mAdSecret, ADType.AD_INSERT_WEB, mListener);
    }

    public boolean onBackPressed() {
        if (adWebView != null) {
            return adWebView.onBackPressed();
        }
        return false;
    }

    @Override
    protected void onGetADData(ADInfoBean adInfoBean) {
        // An empty zone URL stops here, with nothing shown and no listener callback.
        if (TextUtils.isEmpty(adInfoBean.getZone_url())) {
            return;
        }

        // The close button appears only when icon_closed is exactly 1.
        adWebView.setShowClose(adInfoBean.getIcon_closed() == 1);
        //处理弹窗大小
        int[] dims = calcMarginLeftAndTop(adInfoBean);
        // The view is detached from any earlier parent first, because adding a view that already
        // has a parent throws IllegalStateException on a repeated load.
        if (adWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adWebView.getParent()).removeView(adWebView);
        }
        if (mContainer instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dims[0],
                    dims[1]
            );
            params.leftMargin = dims[2];
            params.topMargin = dims[3];
            mContainer.addView(adWebView, params);
        } else if (mContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    dims[0],
                    dims[1]
            );
            params.leftMargin = dims[2];
            params.topMargin = dims[3];
            mContainer.addView(adWebView, params);
        } else if (mContainer instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dims[0],
                    dims[1]
            );
            params.leftMargin = dims[2];
            params.topMargin = dims[3];
            mContainer.addView(adWebView, params);
        } else {
            // Plain ViewGroup params carry no margins, so other container types get the computed
            // size but no offset.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    dims[0],
                    dims[1]
            );
            mContainer.addView(adWebView, params);
        }

        adWebView.loadWeb(adInfoBean.getZone_url());
    }

    @Override
    protected void onGetError() {

    }

    /**
     * Forwarded to the web view as well, so onClose and onLoadUrl reach the same listener.
     */
    public void setInsertWebADListener(InsertWebListener listener) {
        this.mListener = listener;
        if (adWebView != null) {
            adWebView.setInsertWebADListener(listener);
        }
    }

    public void setOnWebExitListener(OnWebExitListener listener) {
        if (adWebView != null) {
            adWebView.setOnExitListener(listener);
        }
    }


    /**
     * Removes the ad view from the container that loadAD stored.
     */
    class DefaultOnWebExitListener implements OnWebExitListener {

        @Override
        public void onExit() {
            if (mContainer != null && adWebView != null)
                mContainer.removeView(adWebView);
        }
    }


    /**
     * 根据服务端返回的参数，计算出该广告的左上，及尺寸
     *
     * @param adInfoBean 广告bean
     * @return 返回int数组
     * 数组[0]：宽度
     * 数组[1]：高度
     * 数组[2]：左上X
     * 数组[3]：左上Y
     */
    private int[] calcMarginLeftAndTop(ADInfoBean adInfoBean) {
        // Percent strings are divided by 100; a value outside the open range 0 to 1 falls back to
        // full screen size or zero margin, and a non-numeric string throws NumberFormatException
        // out of this method. Example on a 1080x1920 screen: width "80" and left "30" give width
        // 864 and margin 324; 864+324 > 1080, so the margin becomes 216.
        int[] dims = new int[4];
        int width;
        int height;
        int marginLeft = 0;
        int marginTop = 0;
        int dw = ScreenUtil.getScreenWidth(mContext);
        int dh = ScreenUtil.getScreenHeight(mContext);
        double dWidthPercent = 1;
        double dHeightPercent = 1;
        double dLeftPercent = 0;
        double dTopPercent = 0;

        if (!TextUtils.isEmpty(adInfoBean.getWidth_percent())) {
            dWidthPercent = Double.parseDouble(adInfoBean.getWidth_percent()) / 100;
        }
        if (!TextUtils.isEmpty(adInfoBean.getHeight_percent())) {
            dHeightPercent = Double.parseDouble(adInfoBean.getHeight_percent()) / 100;
        }
        if (!TextUtils.isEmpty(adInfoBean.getLeft_margin_percent())) {
            dLeftPercent = Double.parseDouble(adInfoBean.getLeft_margin_percent()) / 100;
        }
        if (!TextUtils.isEmpty(adInfoBean.getTop_margin_percent())) {
            dTopPercent = Double.parseDouble(adInfoBean.getTop_margin_percent()) / 100;
        }

        if (dWidthPercent > 0 && dWidthPercent < 1) width = (int) (dw * dWidthPercent);
        else width = dw;

        if (dHeightPercent > 0 && dHeightPercent < 1) height = (int) (dh * dHeightPercent);
        else height = dh;

        if (dLeftPercent > 0 && dLeftPercent < 1) marginLeft = (int) (dw * dLeftPercent);
        if (dTopPercent > 0 && dTopPercent < 1) marginTop = (int) (dh * dTopPercent);

        //判断图层是否超过最大宽高
        if (width + marginLeft > dw) marginLeft = dw - width;
        if (height + marginTop > dh) marginTop = dh - height;
        dims[0] = width;
        dims[1] = height;
        dims[2] = marginLeft;
        dims[3] = marginTop;
        return dims;
    }


}

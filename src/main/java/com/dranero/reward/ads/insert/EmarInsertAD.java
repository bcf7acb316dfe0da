/*
 * Shows an interstitial image ad inside a full-screen dialog. loadAD passes the ad id and listener
 * to BaseAD.getADData, and the ad data comes back in onGetADData. That method inflates the layout,
 * wires the click handlers, builds the dialog and starts an asynchronous image load. When the
 * image arrives, the callback sizes the dialog window from the bitmap's aspect ratio, shows the
 * dialog and reports onADShow. An empty image URL, a failed load or any thrown error reports
 * onNoAd and uploads a log entry instead.
 */
package com.dranero.reward.ads.insert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dranero.reward.ImageLoader.ImageLoader;
import com.dranero.reward.R;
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
 * p描述：插屏广告类
 */

public final class EmarInsertAD extends BaseAD {

    private static final String TAG = "EmarInsertAD";

    /**
     * The two-argument-plus-listener constructor returns early on a null context or empty adId, so
     * these fields stay null in that case.
     */
    private Context mContext;
    private String adId;
    /**
     * Defaults to empty so the click jump always receives a non-null user id when the shorter
     * constructor is used.
     */
    private String muserid = "";
    private Dialog mDialog;

    private InsertADListener mListener;

    public EmarInsertAD(Context activity, String adId, InsertADListener listener) {
        if (activity == null || TextUtils.isEmpty(adId)) {
            EmarLogger.e(TAG, String.format("InsertAD Constructor params error, adId=%s, activity=%s", adId, activity));
            return;
        }
        this.mContext = activity;
        this.adId = adId;
        this.mListener = listener;
    }

    /**
     * Also stores the user id on the ADManager singleton, so the id is process-wide and not only
     * held by this ad.
     */
    public EmarInsertAD(Context activity, String adId, String muserid, InsertADListener listener) {
        this(activity, adId, listener);
        this.muserid = muserid;
        ADManager.getInstance().setUserId(muserid);
    }

    @Override
    protected View inflateView() {
        // Returns null when inflation throws; onGetADData treats null as a silent stop with no
        // listener callback.
        View view = null;
        try {
            view = LayoutInflater.from(mContext).inflate(R.layout.emar_ad_insert, null);
        } catch (Throwable e) {
            EmarLogger.e(TAG, "插屏广告位布局加载出错：" + e.toString());
            uploadLog(ADType.AD_INSERT, 7);
        }
        return view;
    }

    /**
     * Only starts the request; the dialog appears later, from onGetADData and then the image
     * callback.
     */
    public final void loadAD() {
        getADData(mContext, adId, ADType.AD_INSERT, mListener);
    }

    @Override
    public void loadAD(ViewGroup container) {
        // The container is ignored because the ad shows in its own dialog, not inside a caller
        // view.
        loadAD();
    }

    @Override
    protected void onGetADData(final ADInfoBean adInfoBean) {
        final View view = inflateView();
        if (view == null) {
            return;
        }
        try {
            ImageView ivClose = view.findViewById(R.id.emar_insert_iv_close);
            final ImageGifView ivPic = view.findViewById(R.id.emar_insert_iv_pic);
            ImageView ad_logo = view.findViewById(R.id.emar_insert_iv_logo);
            // The optional logo URL is read from shared storage; when it is empty the logo view
            // keeps its layout default.
            String url = ShareUtils.getString("logoUrlBg");
            if (!TextUtils.isEmpty(url)) {
                ADManager.getInstance().getImageLoader().loadImage(ad_logo, url, null);
            }

            //空白点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mDialog is assigned further down in this same method, before the view is
                    // ever shown, so it is set by the time a click can arrive.
                    mDialog.dismiss();
                }
            });
            //关闭点击事件
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });
            //广告图片点击事件
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog triggers onADDismissed through the dismiss listener
                    // set below, so a picture click reports both a dismissal and a click.
                    mDialog.dismiss();
                    // When clicks are gated off, the dialog still closes but no jump, click
                    // callback or log upload happens.
                    if (!ADUtils.isClickEnable()) {
                        return;
                    }

                    getActivityInfoJump(mContext, adId, ADType.AD_INSERT, muserid, mListener);
                    if (mListener != null) {
                        mListener.onADClick();
                    }
                    uploadLog(ADType.AD_INSERT, 6);
                }
            });


            // The dialog is created before the image loads but is only given content and shown
            // inside the image callback.
            mDialog = new Dialog(mContext, R.style.FullTranslateDialog);
            mDialog.setCancelable(true);
            //Dialog关闭事件
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onADDismissed();
                    }
                }
            });


            //加载广告图片
            if (TextUtils.isEmpty(adInfoBean.getAdzone_entrance_image())) {
                EmarLogger.e(TAG, "插屏广告位图片为空");
                if (mListener != null) {
                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                }
                uploadLog(ADType.AD_INSERT, 7);
            } else {
                ADManager.getInstance().getImageLoader().loadImage(ivPic, adInfoBean.getAdzone_entrance_image(), new ImageLoader.ImageLoadCallBack() {
                    @Override
                    public void onImageReceived(Object img) {
                        if (img != null) {
                            EmarLogger.i(TAG, "插屏广告位加载成功");
                            uploadLog(ADType.AD_INSERT, 3);
                            //根据图片宽高等比例计算出dialog的宽高
                            int width = ScreenUtil.dip2px(mContext, 200);
                            int height = ScreenUtil.dip2px(mContext, 200);
                            if (img instanceof Bitmap) {
                                double dRatio = 1;
                                // The server's scaling ratio is used only when it lies strictly
                                // between 0 and 5; otherwise the width equals the shorter screen
                                // side.
                                if (adInfoBean.getImage_scaling_ratio() > 0 && adInfoBean.getImage_scaling_ratio() < 5) {
                                    dRatio = adInfoBean.getImage_scaling_ratio();
                                }

                                Bitmap bitmap = (Bitmap) img;
                                float bmpWidth = bitmap.getWidth();
                                float bmpHeight = bitmap.getHeight();
                                if (bmpWidth > 0 && bmpHeight > 0) {
                                    int dw = ScreenUtil.getScreenWidth(mContext);
                                    int dh = ScreenUtil.getScreenHeight(mContext);
                                    //按照比例缩放，宽小于高
                                    int min = Math.min(dw, dh);

                                    // Example: a 1080x1920 portrait screen with ratio 0.8 gives
                                    // width 864; a 600x900 bitmap then gives height 900/600*864 =
                                    // 1296, plus 40dp in pixels (120 at 3x density), for 1416,
                                    // which stays under the 1920 cap.
                                    width = (int) (min * dRatio);
                                    height = (int) (bmpHeight / bmpWidth * width + ScreenUtil.dip2px(mContext, 40));

                                    Configuration mConfiguration = mContext.getResources().getConfiguration();
                                    int ori = mConfiguration.orientation;
                                    if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                                        if (height > dh) height = dh;
                                        if (width > dw) width = dw;
                                    } else {//横屏
                                        if (height > dw) height = dw;
                                        if (width > dh) width = dh;
                                    }
                                } else {//如果图片宽高竟然有问题，那么就以包裹内容的方式处理
                                    // A bitmap with a zero dimension would make the aspect ratio
                                    // meaningless, so the window wraps its content instead.
                                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                }
                            }

                            //展示EmarInsertADView
                            mDialog.setContentView(view);
                            mDialog.getWindow().setGravity(Gravity.CENTER);
                            // The window attributes object is edited in place just before show, so
                            // the computed size is set when the dialog first appears.
                            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                            lp.width = width;
                            lp.height = height;
                            mDialog.show();

                            if (mListener != null) {
                                mListener.onADShow();
                            }

                        } else {
                            EmarLogger.e(TAG, "插屏广告位加载失败");
                            if (mListener != null) {
                                mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                            }
                            uploadLog(ADType.AD_INSERT, 5);
                        }
                    }
                });
            }

        } catch (Throwable e) {
            EmarLogger.e(TAG, "插屏广告位展示出错");
            if (mListener != null) {
                mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
            }
            uploadLog(ADType.AD_INSERT, 7);
        }
    }

    @Override
    protected void onGetError() {

    }
}

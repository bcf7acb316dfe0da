/*
 * Shows a small icon ad on top of an Activity. loadAD requests ad data through the base class, and
 * onGetADData inflates the icon layout, wires its close and click handlers, then downloads the
 * entrance image. If a container was given to loadAD(ViewGroup), the icon fills that container.
 * Otherwise it is added to the activity's content view at pixel margins derived from the screen
 * size and the ad's location code. The fields iconView and customViewGroup are shared by the load
 * path and the close handlers, and listener callbacks plus numbered uploadLog codes report show,
 * click, dismiss and failure.
 */
package com.dranero.reward.ads.icon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranero.reward.ImageLoader.ImageLoader;
import com.dranero.reward.R;
import com.dranero.reward.ads.BaseAD;
import com.dranero.reward.bean.ADInfoBean;
import com.dranero.reward.error.EmarAdError;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.type.ADType;
import com.dranero.reward.util.ADUtils;
import com.dranero.reward.util.BitmapUtils;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.ScreenUtil;
import com.dranero.reward.view.ImageGifView;

/**
 * icon广告
 */
public final class EmarIconAD extends BaseAD {
    /**
     * All four view and listener fields stay null when the constructor rejects its arguments.
     */
    private Activity mActivity;
    private IconADListener mListener;
    /**
     * Holds the most recently inflated icon layout; every call to onGetADData replaces it.
     */
    private View iconView;
    /**
     * Set only by loadAD(ViewGroup); when non-null it switches onGetADData to the container branch
     * and removeView to that container.
     */
    private ViewGroup customViewGroup;

    private String adId;
    /**
     * Defaults to an empty string, so the three-argument constructor still passes a non-null user
     * id to getActivityInfoJump.
     */
    private String muserId = "";

    /**
     * When activity is null or adId is empty, only an error is logged and no field is assigned, so
     * the listener is not stored and gets no callbacks.
     */
    public EmarIconAD(Activity activity, String adId, IconADListener listener) {
        if (null != activity && !TextUtils.isEmpty(adId)) {
            this.mActivity = activity;
            this.adId = adId;
            mListener = listener;
        } else {
            EmarLogger.e(String.format("IconAD Constructor params error, adId=%s, activity=%s", adId, activity));
        }
    }

    /**
     * @param muserId appid提供的用户登录的用户id
     */
    public EmarIconAD(Activity activity, String adId, String muserId, IconADListener listener) {
        this(activity, adId, listener);
        this.muserId = muserId;
        // The user id is also stored on the ADManager singleton, not only on this instance.
        ADManager.getInstance().setUserId(muserId);
    }

    /**
     * 获取图片布局位置
     * 0 ：左上
     * 1 ：右下
     * 2 ：左下
     * 3 ：右上
     * 4 ：自定义位置
     *
     * @param bean  广告数据
     * @param w     图片宽
     * @param h     图片高
     */
    private int[] calcMarginLeftAndTop(ADInfoBean bean, int w, int h) {
        // Margins are screen fractions from the bean multiplied by screen pixels. For example, on
        // a 1080x1920 screen with a 200x200 icon, location 1, right margin 0.05 and bottom margin
        // 0.1, marginLeft = 1080-200-54 = 826 and marginTop = 1920-200-192 = 1528.
        int widthPix = ScreenUtil.getScreenWidth(mActivity);
        int heightPix = ScreenUtil.getScreenHeight(mActivity);
        int marginLeft = 0;
        int marginTop = 0;
        // Clamping the icon size to the screen keeps the right and bottom placements from starting
        // before the screen edge for oversized images.
        if(w > widthPix){
            w = widthPix;
        }
        if(h > heightPix){
            h = heightPix;
        }

        switch (bean.getIcon_location()) {
            case 2://左下
                marginLeft = (int) (widthPix * bean.getIcon_left_margin());
                marginTop = (int) ((heightPix - h - heightPix * bean.getIcon_bottom_margin()));
                break;
            case 3://右上
                marginLeft = (int) ((widthPix - w - widthPix * bean.getIcon_right_margin()));
                marginTop = (int) (heightPix * bean.getIcon_up_margin());
                break;
            case 1://右下
                marginLeft = (int) ((widthPix - w - widthPix * bean.getIcon_right_margin()));
                marginTop = (int) ((heightPix - h - heightPix * bean.getIcon_bottom_margin()));
                break;
            case 4://自定义
                marginLeft = (int) (widthPix * bean.getIcon_left_margin());
                marginTop = (int) (heightPix * bean.getIcon_up_margin());
                break;
            // Location 0, and any code not listed above, leaves both margins at 0, placing the
            // icon at the top-left.
            default://左上
                break;
        }
        // Negative results, for example large margin fractions, are clamped to 0 so the icon never
        // starts off-screen to the left or top.
        marginTop = marginTop<0?0:marginTop;
        marginLeft = marginLeft<0?0:marginLeft;
        return new int[]{marginLeft, marginTop};
    }

    /**
     * Returns null instead of throwing, for example when mActivity is null; every caller checks
     * for null before adding or removing views.
     */
    private ViewGroup getRootView() {
        ViewGroup rootView = null;
        try {
            Window window = mActivity.getWindow();
            rootView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        } catch (Throwable th) {
            EmarLogger.e("Icon广告位获取根布局出错");
            uploadLog(ADType.AD_ICON, 7);
        }
        return rootView;
    }

    /**
     * 加载Icon广告View
     */
    @Override
    protected View inflateView() {
        View adView = null;
        try {
            // Inflating with a null parent means the layout root gets no layout params here; the
            // caller supplies them when adding the view.
            adView = LayoutInflater.from(mActivity).inflate(R.layout.emar_ad_icon, null);
        } catch (Throwable th) {
            EmarLogger.e("插屏广告位布局加载出错：" + th.toString());
            uploadLog(ADType.AD_ICON, 7);
        }

        return adView;
    }

    /**
     * 加载广告
     */
    public final void loadAD() {
        getADData(mActivity, adId, ADType.AD_ICON, mListener);
    }

    /**
     * 加载广告
     *
     * @param viewGroup 父容器
     */
    @Override
    public void loadAD(ViewGroup viewGroup) {
        // The container must be stored before loading so that onGetADData takes the container
        // branch.
        customViewGroup = viewGroup;
        loadAD();
    }

    /**
     * 移除View
     */
    private void removeView() {
        // Removes from the custom container only when it has children; an empty or absent
        // container falls back to removing from the activity's content view.
        if (null != customViewGroup && customViewGroup.getChildCount() > 0) {
            customViewGroup.removeView(iconView);
        } else {
            ViewGroup rootView = getRootView();
            if (rootView != null && iconView != null) {
                rootView.removeView(iconView);
            }
        }
    }

    /**
     * Errors from the data request are not handled here.
     */
    @Override
    protected void onGetError() {
    }

    @Override
    protected void onGetADData(final ADInfoBean bean) {
        // A fresh layout is inflated per ad response; if inflation fails, nothing is shown and no
        // listener callback is made.
        iconView = inflateView();
        if (iconView == null) {
            return;
        }
        // The tag lets a later load find and replace this layout inside the same custom container.
        iconView.setTag("iconLayout");
        // Captures this particular layout so each close handler removes its own view even if
        // iconView was replaced by a later load.
        final View adView = iconView;
        try {
            ImageView ivClose = (ImageView) iconView.findViewById(R.id.emar_icon_iv_close);
            ImageView ivCloseRight = (ImageView) iconView.findViewById(R.id.emar_icon_iv_close_right);
            final ImageGifView ivPic = (ImageGifView) iconView.findViewById(R.id.emar_icon_iv_pic);
            //左侧关闭按钮
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restoring iconView is needed because removeView works on the field, not on a
                    // parameter.
                    iconView = adView;
                    removeView();

                    if (null != mListener) {
                        mListener.onADDismissed();
                    }
                }
            });
            //右侧关闭按钮
            ivCloseRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconView = adView;
                    removeView();
                    if (null != mListener) {
                        mListener.onADDismissed();
                    }
                }
            });
            //点击图片跳转
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When ADUtils.isClickEnable returns false, the click is ignored completely:
                    // no jump, callback or log.
                    if (!ADUtils.isClickEnable()) {
                        return;
                    }

                    getActivityInfoJump(mActivity, adId, ADType.AD_ICON, muserId, mListener);
                    if (null != mListener) {
                        mListener.onADClick();
                    }
                    uploadLog(ADType.AD_ICON, 6);
                }
            });

            // Close code 2 hides both buttons; otherwise right-side locations 1 and 3 show the
            // right button and all other locations show the left one.
            if (bean.getIcon_closed() == 2) {//隐藏关闭按钮
                ivClose.setVisibility(View.GONE);
                ivCloseRight.setVisibility(View.GONE);
            } else {
                if (bean.getIcon_location() == 1 || bean.getIcon_location() == 3) {
                    ivClose.setVisibility(View.GONE);
                    ivCloseRight.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                    ivCloseRight.setVisibility(View.GONE);
                }
            }

            // An empty image URL is reported as no ad with error code 11 and log code 5, and the
            // layout is never attached.
            if (TextUtils.isEmpty(bean.getAdzone_entrance_image())) {
                EmarLogger.e("插屏广告位图片为空");
                if (mListener != null) {
                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                }
                uploadLog(ADType.AD_ICON, 5);
            } else {
                //传入了自定义容器
                if (customViewGroup != null) {
                    // Removes an icon from an earlier load so the container holds at most one
                    // tagged icon layout.
                    View view = customViewGroup.findViewWithTag("iconLayout");
                    if (view != null) {
                        customViewGroup.removeView(view);
                    }
                    customViewGroup.addView(iconView);
                    // In a container, the picture is stretched to fill it instead of being sized
                    // by the image.
                    ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ivPic.setLayoutParams(layoutParams);
                    // This loader overload is given the target view, while the root-view branch
                    // sets the image on ivPic itself.
                    ADManager.getInstance().getImageLoader().loadImage(ivPic, bean.getAdzone_entrance_image(), new ImageLoader.ImageLoadCallBack() {
                        @Override
                        public void onImageReceived(Object bitmap) {
                            if (bitmap != null) {
                                if (mListener != null) {
                                    mListener.onADShow();
                                }
                                uploadLog(ADType.AD_ICON, 3);
                            } else {
                                EmarLogger.e("Icon广告位加载失败");

                                if (mListener != null) {
                                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                                }
                                uploadLog(ADType.AD_ICON, 5);
                            }
                        }
                    });

                } else {
                    // The callback result may be a Bitmap or a Movie; any other non-null type only
                    // logs success and uploads code 3 without showing anything.
                    ADManager.getInstance().getImageLoader().loadImage(bean.getAdzone_entrance_image(), new ImageLoader.ImageLoadCallBack() {
                        @Override
                        public void onImageReceived(Object bitmap) {
                            if (bitmap != null) {
                                EmarLogger.i("Icon广告位下载成功");
                                uploadLog(ADType.AD_ICON, 3);
                                if (bitmap instanceof Bitmap) {
                                    EmarLogger.e("图片为Bitmap");
                                    Bitmap btm = (Bitmap) bitmap;
                                    // Only ratios in (0, 1] are passed to BitmapUtils.zoom; any
                                    // other value keeps the downloaded size.
                                    if (bean.getImage_scaling_ratio() > 0 && bean.getImage_scaling_ratio() <= 1) {
                                        btm = BitmapUtils.zoom(btm, bean.getImage_scaling_ratio());
                                    }
                                    // A null result from zoom ends the callback silently; code 3
                                    // was already uploaded but onADShow is not called.
                                    if (btm == null) {
                                        return;
                                    }
                                    ivPic.setImageBitmap(btm);
                                    ViewGroup rootView = getRootView();
                                    //显示在内容视图中
                                    if (rootView != null) {
                                        // The layout size and the margin calculation both use the
                                        // possibly scaled bitmap's pixel size, so the placement
                                        // matches what is drawn.
                                        int[] margins = calcMarginLeftAndTop(bean, btm.getWidth(), btm.getHeight());
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(btm.getWidth(), btm.getHeight());
                                        layoutParams.leftMargin = margins[0];
                                        layoutParams.topMargin = margins[1];
                                        // If the content view cannot be obtained, the image is set
                                        // but the layout is never attached and onADShow is not
                                        // called.
                                        rootView.addView(iconView, layoutParams);

                                        if (mListener != null) {
                                            mListener.onADShow();
                                        }
                                    }
                                } else if (bitmap instanceof Movie) {
                                    ivPic.setGifMovie((Movie) bitmap);
                                    ViewGroup rootView = getRootView();
                                    //显示在内容视图中
                                    if (rootView != null) {
                                        // Animated images are placed in a fixed 50dp square, and
                                        // the same size feeds the margin calculation.
                                        int[] margins = calcMarginLeftAndTop(bean, ScreenUtil.dip2px(mActivity, 50.0F), ScreenUtil.dip2px(mActivity, 50.0F));
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(mActivity, 50.0F), ScreenUtil.dip2px(mActivity, 50.0F));
                                        layoutParams.leftMargin = margins[0];
                                        layoutParams.topMargin = margins[1];
                                        rootView.addView(iconView, layoutParams);

                                        if (mListener != null) {
                                            mListener.onADShow();
                                        }
                                    }

                                }
                            } else {
                                EmarLogger.e("Icon广告位下载失败");

                                if (mListener != null) {
                                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                                }
                                uploadLog(ADType.AD_ICON, 5);
                            }
                        }
                    });
                }
            }

        } catch (Throwable th) {
            // Any exception during setup, such as a missing or differently typed child view in the
            // layout, is reported as no ad with log code 7.
            EmarLogger.e("Icon广告位加载失败");
            if (mListener != null) {
                mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
            }
            uploadLog(ADType.AD_ICON, 7);
        }

    }

}

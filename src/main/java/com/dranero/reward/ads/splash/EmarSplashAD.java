/*
 * Shows a full-screen splash ad and runs its countdown. A loadAD overload checks the container and
 * records any media-supplied picture, then requests ad data for the stored ad id. onGetADData
 * inflates the layout, wires the click and skip handlers, and adds the view to the container. Once
 * the main image arrives it starts a one-second timer on a background executor. The timer posts
 * each tick to the main thread and ends with onADDismissed. cancelTimer, used by both click
 * handlers, stops that timer and reports the dismissal early.
 */
package com.dranero.reward.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dranero.reward.util.ShareUtils;
import com.dranero.reward.view.ImageGifView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 开屏广告
 */
public final class EmarSplashAD extends BaseAD {
    private static final String TAG = "EmarSplashAD";
    /**
     * Set by a loadAD overload before the data request; onGetADData adds the inflated splash view
     * to it, so it must be non-null by then.
     */
    private ViewGroup mContainer;
    private String adId;
    private SplashADListener mListener;
    /**
     * Custom picture set by loadAD(ViewGroup, int); 0 means none, and the URL field below takes
     * precedence when both are set.
     */
    private int mCustomPicRes;
    private String mCustomPicUrl;
    private TextView tvTime;
    private LinearLayout llJump;
    private TextView tvDefaultJump;
    private Context mContext;

    /**
     * Empty unless the four-argument constructor supplies it; passed with the click jump so the
     * jump is tied to a user.
     */
    private String muserid = "";

    /**
     * @param context  当前APP上下文
     * @param adId     广告id
     * @param listener 广告状态监听
     */
    public EmarSplashAD(Context context, String adId, SplashADListener listener) {
        // On bad arguments the constructor returns before storing anything, so mContext, adId and
        // the listener stay null for this instance.
        if (context == null || TextUtils.isEmpty(adId)) {
            EmarLogger.e(String.format("SplashAD Constructor params error, adId=%s, context=%s", adId, context));
            return;
        }
        mContext = context;
        this.adId = adId;
        this.mListener = listener;
    }


    /**
     * @param context  当前APP上下文
     * @param adId     广告id
     * @param userId     设置监听那个用户生成的订单
     * @param listener 广告状态监听
     */
    public EmarSplashAD(Context context, String adId, String userId, SplashADListener listener) {
        // Runs the basic validation first, then keeps the user id for click jumps and also makes
        // it the user id held by ADManager.
        this(context, adId, listener);
        this.muserid = userId;
        ADManager.getInstance().setUserId(userId);
    }



    /**
     * 展示开屏
     *
     * @param container 广告容器，默认全屏展示，可以不写宽高
     */
    @Override
    public final void loadAD(ViewGroup container) {
        // Only this overload rejects a container that is not VISIBLE; the custom-material
        // overloads skip that check.
        if (container == null) {
            EmarLogger.e("开屏广告容器为null");
            return;
        }
        if (container.getVisibility() != View.VISIBLE) {
            EmarLogger.e("开屏广告容器不可见");
            return;
        }
        mContainer = container;
        // mContainer has to be set before this request because onGetADData attaches the splash
        // view to it.
        getADData(mContext, adId, ADType.AD_SPLASH, mListener);
    }

    /**
     * 展示开屏,使用自定义媒体素材
     *
     * @param container 广告容器，默认全屏展示，可以不写宽高
     * @param resId     xml层面存放媒体资源路径，如：R.drawable.image
     */
    public final void loadAD(ViewGroup container, int resId) {
        // The container is stored only once the resource id is non-zero, so a rejected call leaves
        // earlier state unchanged.
        if (container == null) {
            EmarLogger.e("开屏广告container为null");
        } else if (resId == 0) {
            EmarLogger.e(TAG, "媒体图片资源为0");
        } else {
            mContainer = container;
            mCustomPicRes = resId;
            getADData(mContext, adId, ADType.AD_SPLASH, mListener);
        }
    }

    /**
     * 展示开屏,使用自定义媒体素材
     *
     * @param container 广告容器，默认全屏展示，可以不写宽高
     * @param picUrl    媒体资源string路径，如：http://image.example/1.png、http://image.example/1.gif
     */
    public final void loadAD(ViewGroup container, String picUrl) {
        // Same flow as the resource overload; a picture URL set here is preferred over a resource
        // id when the custom layer is filled.
        if (container == null) {
            EmarLogger.e("开屏广告container为null");
        } else if (TextUtils.isEmpty(picUrl)) {
            EmarLogger.e(TAG, "媒体图片为空");
        } else {
            mContainer = container;
            mCustomPicUrl = picUrl;
            getADData(mContext, adId, ADType.AD_SPLASH, mListener);
        }
    }

    /**
     * Acts only while a timer exists and is still running, so onADDismissed fires here at most
     * once per timer and never after the countdown already shut it down.
     */
    private void cancelTimer() {
        if (service != null && !service.isShutdown()) {
            service.shutdown();
            if (mListener != null)
                mListener.onADDismissed();
        }
    }

    /**
     * Null until the first countdown starts; the skip handler uses that null state to tell that no
     * timer ever ran.
     */
    private ScheduledExecutorService service;  //计时器

    /**
     * 处理跳过计时
     */
    private void dealJumpCount(ADInfoBean ad) {

        // open_skip equal to 1 shows the default skip label and makes the skip area clickable; any
        // other value hides the label and disables clicks.
        if (ad.getOpen_skip() == 1) {
            tvDefaultJump.setVisibility(View.VISIBLE);
            llJump.setEnabled(true);
        } else {
            tvDefaultJump.setVisibility(View.GONE);
            llJump.setEnabled(false);
        }
        // 倒计时
        if (ad.getOpen_dwell_seconds() > 0) {
            startTimer(ad.getOpen_dwell_seconds(), tvTime);
        } else {
            // A dwell time of zero or less falls back to a five-second countdown.
            startTimer(5, tvTime);
        }
    }

    //第几次执行定时器
    private int count = 0;

    //开启倒计时
    private void startTimer(final int second, final TextView tvTime) {
        // Starting at -1 means the first run, at delay 0, raises count to 0 and shows the full
        // time. With second=5 the runs show 5,4,3,2,1,0, and the sixth run, about five seconds
        // later, dismisses.
        count = -1;
        service = Executors.newSingleThreadScheduledExecutor();
        // 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
        service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                count++;
                // The count is raised on the executor thread, but the TextView and listener are
                // updated on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        if (tvTime != null) tvTime.setText((second - count) + "");

                        if (mListener != null) {
                            mListener.onADTick((second - count) * 1000);
                        }
                        // onADTick reports the remaining time in milliseconds, for example 3
                        // seconds as 3000. On the tick that reaches 0 the executor is shut down so
                        // no further runs are scheduled.
                        if (count >= second) {
                            service.shutdown();
                            if (mListener != null)
                                mListener.onADDismissed();
                        }
                    }
                });
            }
        }, 0, 1, TimeUnit.SECONDS);
    }


    /**
     * 加载布局
     *
     * @return 布局
     */
    @Override
    protected View inflateView() {
        View splashView = null;
        try {
            // A failure to inflate is logged and reported, and null is returned; onGetADData then
            // stops without notifying the listener.
            splashView = LayoutInflater.from(mContext).inflate(R.layout.emar_ad_splash, null);
        } catch (Throwable e) {
            //上报 广告渲染失败
            EmarLogger.e("开屏广告位布局加载出错：" + e.toString());
            uploadLog(ADType.AD_SPLASH, 7);
        }
        return splashView;
    }

    @Override
    protected void onGetADData(final ADInfoBean adInfo) {
        // The view is added to the container right away. The countdown, the show log and onADShow
        // wait for the main image callback, and an empty image URL reports onNoAd while the view
        // is still attached.
        final View splashView = inflateView();
        if (splashView == null) {
            return;
        }
        try {
            ImageGifView ivSplash = (ImageGifView) splashView.findViewById(R.id.emar_splash_iv);
            ImageView ivLogo = (ImageView) splashView.findViewById(R.id.emar_splash_iv_logo);
            llJump = (LinearLayout) splashView.findViewById(R.id.emar_splash_ll_jump);
            tvDefaultJump = (TextView) splashView.findViewById(R.id.tv_splash_tv_default_jump);
            tvTime = (TextView) splashView.findViewById(R.id.emar_splash_tv_time);
            ImageGifView ivCustomPic = (ImageGifView) splashView.findViewById(R.id.emar_splash_iv_custom_pic);
            //监测有制度，就用sdk里面配置的图片，没有的话，再用写死的
            String logo = ShareUtils.getString("logoUrlBg");
            // The logo is loaded only when a stored URL exists; otherwise the layout's own logo
            // stays.
            if (!TextUtils.isEmpty(logo)) {
                ADManager.getInstance().getImageLoader().loadImage(ivLogo, logo, null);
            }

            ivSplash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The timer is stopped and dismissal reported before the click throttle check,
                    // so even an ignored click ends the countdown.
                    cancelTimer();

                    if (!ADUtils.isClickEnable()) {
                        return;
                    }

                    getActivityInfoJump(mContext, adId, ADType.AD_SPLASH, muserid, mListener);
                    if (mListener != null)
                        mListener.onADClick();
                    uploadLog(ADType.AD_SPLASH, 6);
                }
            });
            //跳过
            llJump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelTimer();
                    // When a timer existed, cancelTimer already reported the dismissal. This
                    // branch covers a skip pressed before any timer was created, such as while the
                    // main image is still loading.
                    if (mListener != null && service == null)
                        mListener.onADDismissed();
                }
            });

            //防止点击穿透
            ivCustomPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            //加载主广告图片
            if (TextUtils.isEmpty(adInfo.getAdzone_entrance_image())) {
                EmarLogger.e("开屏广告位图片为空");
                if (mListener != null)
                    mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                //上报广告位图片为空
                uploadLog(ADType.AD_SPLASH, 7);
            } else {
                // open_temp equal to 1 hides the media's custom picture layer. Any other value
                // shows it above the ad image, where its empty click listener absorbs taps.
                if (adInfo.getOpen_temp() == 1) {
                    ivCustomPic.setVisibility(View.GONE);
                } else {
                    ivCustomPic.setVisibility(View.VISIBLE);
                }

                // The callback's argument being null signals a failed load. Only a non-null result
                // starts the countdown and reports the show.
                ADManager.getInstance().getImageLoader().loadImage(ivSplash, adInfo.getAdzone_entrance_image(), new ImageLoader.ImageLoadCallBack() {
                    @Override
                    public void onImageReceived(Object o) {
                        if (o != null) {
                            EmarLogger.e("开屏广告位加载成功");
                            //上报媒体活动展示数
                            uploadLog(ADType.AD_SPLASH, 3);
                            //处理跳过计时
                            dealJumpCount(adInfo);

                            if (mListener != null)
                                mListener.onADShow();
                        } else {
                            EmarLogger.e("开屏广告位加载失败");
                            if (mListener != null)
                                mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
                            //上报广告位加载失败
                            uploadLog(ADType.AD_SPLASH, 5);
                        }
                    }
                });
            }

            //如果是活动模式，就加载媒体自定义素材
            if (adInfo.getOpen_temp() != 1) {
                //加载媒体自定义素材
                if (!TextUtils.isEmpty(mCustomPicUrl)) {
                    ADManager.getInstance().getImageLoader().loadImage(ivCustomPic, mCustomPicUrl, new ImageLoader.ImageLoadCallBack() {
                        @Override
                        public void onImageReceived(Object obj) {


                        }
                    });
                } else if (mCustomPicRes != 0) {
                    // Used only when no custom URL was given; a URL always wins over a resource
                    // id.
                    ivCustomPic.setImageBitmap(BitmapUtils.getBitmap(mContext, mCustomPicRes));
                }

            }
            //加入视图中
            mContainer.addView(splashView);

        } catch (Throwable e) {
            EmarLogger.e("开屏广告位展示出错");
            if (mListener != null)
                mListener.onNoAd(new EmarAdError(11, "广告加载出错"));
            uploadLog(ADType.AD_SPLASH, 7);
        }

    }

    @Override
    protected void onGetError() {

    }

}

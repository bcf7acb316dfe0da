/*
 * Builds and drives a template native ad from an AdRequestSession. The constructor fixes the pixel
 * width, aspect ratio and padding, builds a MobNativeExpress with this as its render callback,
 * then calls the subclass initView. The subclass sets the container with setContainerView;
 * bindViews then wires ids, click handling and image corners and reports onAdLoaded. The first
 * call() either loads the first image and starts polling run() every 500 ms until the view is
 * attached, visible and exposed, or starts the media player when sourceType is 2. Style fields use
 * -1, or null/empty strings, to mean "not set".
 */
package com.mob.adsdk.msad.nativ.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.adsdk.bridge.BitmapLoader;
import com.mob.adsdk.bridge.UIDispatcher;
import com.mob.adsdk.concurrent.AdExecutor;
import com.mob.adsdk.msad.TouchInfo;
import com.mob.adsdk.msad.nativ.ExpressRenderListener;
import com.mob.adsdk.msad.nativ.ExpressType;
import com.mob.adsdk.msad.nativ.MobNativeExpress;
import com.mob.adsdk.nativ.express.ExpressAdPadding;
import com.mob.adsdk.nativ.express.MobADSize;
import com.mob.adsdk.nativ.express.NativeExpressStyle;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.MobAdLogger;
import com.mob.adsdk.utils.ResUtils;
import com.mob.adsdk.utils.UICallback;
import com.mob.adsdk.utils.ViewUtils;
import com.mob.adsdk.widget.GifImageView;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class NExpressBaseBean
        implements View.OnClickListener,
        MobNativeExpress.RenderCallBack,
        Runnable {

    /**
     * Replaced by the constructor's style argument when that is non-null; its -1 values fall back
     * to layout defaults.
     */
    protected NativeExpressStyle style = new NativeExpressStyle();

    /**
     * 广告渲染列表
     */
    private List<MobNativeExpress> nativeExpressList;

    /**
     * 模板广告对象
     */

    public MobNativeExpress nativeExpress;
    private Activity activity;

    private MobNativeExpress.Builder builder;

    /**
     * 模板广告事件回调
     */
    private ExpressRenderListener renderListener;

    /**
     * 事件处理情况收集
     */
    public TouchInfo touchInfo;

    /**
     * 广告数据
     */
    private AdRequestSession session;

    /**
     * 广告根视图
     */
    private View view;

    /**
     * Defaults to 5dp; a set style.imgMargin replaces it, e.g. imgMargin 8 gives dipToPx(8).
     */
    protected final int getImgMargin() {
        int imgMargin = ResHelper.dipToPx(activity, 5);
        if (style.imgMargin != -1) {
            imgMargin = ResHelper.dipToPx(activity, style.imgMargin);
        }
        return imgMargin;
    }

    /**
     * 开始展示过
     */
    private boolean started = false;

    private int width;
    private MobADSize adSize;
    public ExpressAdPadding padding;
    private float ratio;

    /**
     * All four conditions must hold; run() treats this as the moment the ad counts as shown.
     */
    protected final boolean isViewValid() {
        return (view != null) && ViewUtils.isAttached(view) &&
                ViewUtils.isVisible(view) && ViewUtils.isExposed(view);
    }

    /**
     * Size and colour problems are only logged; the image margin/size group stops at the first
     * failing check, logs it and returns false. For example, descSize 8 only logs and still
     * returns true, while imgMargin 12 or imgWidth 60 returns false.
     */
    protected final boolean checkStyle() {
        if (style.descSize != -1 && style.descSize < 10) {
            MobAdLogger.ePrint("NativeExpressStyle \u5185\u5bb9\u6587\u5b57\u5927\u5c0f\u5c0f\u4e8e10sp");
        }
        if (style.titleSize != -1 && style.titleSize < 8) {
            MobAdLogger.ePrint("NativeExpressStyle logo\u6587\u5b57\u5927\u5c0f\u5c0f\u4e8e8sp");
        }

        // Fallback when no bgColor is set; -1 is the ARGB int for opaque white, so text colours
        // are then compared against white.
        int descBgColor = -1;
        // Color.parseColor throws IllegalArgumentException for a malformed colour string, so an
        // invalid titleColor, descColor or bgColor fails here.
        if (!TextUtils.isEmpty(style.titleColor)
                && Color.parseColor("#" + style.titleColor)
                == (!TextUtils.isEmpty(style.bgColor) ?
                Color.parseColor("#" + style.bgColor) : descBgColor)) {
            MobAdLogger.ePrint("NativeExpressStyle logo\u6587\u5b57\u989c\u8272\u540c\u80cc\u666f\u76f8\u540c");
        }

        if (!TextUtils.isEmpty(style.descColor)
                && Color.parseColor("#" + style.descColor)
                == (!TextUtils.isEmpty(style.bgColor) ?
                Color.parseColor("#" + style.bgColor) : descBgColor)) {
            MobAdLogger.ePrint("NativeExpressStyle \u5185\u5bb9\u6587\u5b57\u989c\u8272\u540c\u80cc\u666f\u76f8\u540c");
        }

        boolean checkMargin = true;
        String tip = null;
        if (style.imgMargin != -1 && style.imgMargin > 10) {
            checkMargin = false;
            tip = "NativeExpressStyle \u56fe\u7247\u95f4\u8ddd\u5927\u4e8e10dp";
        } else if (style.imgWidth != -1 && style.imgWidth < 80) {
            checkMargin = false;
            tip = "NativeExpressStyle \u56fe\u7247\u5bbd\u5ea6\u5c0f\u4e8e80dp";
        } else if (style.imgHeight != -1 && style.imgHeight < 80) {
            checkMargin = false;
            tip = "NativeExpressStyle \u56fe\u7247\u9ad8\u5ea6\u5c0f\u4e8e80dp";
        } else if (!(session.adData.layoutType == 2)
                && ((style.imgLeftMargin != -1 && style.imgLeftMargin > 10) ||
                (style.imgRightMargin != -1 && style.imgRightMargin > 10))) {
            checkMargin = false;
            tip = "NativeExpressStyle \u56fe\u7247\u5de6\u53f3\u8fb9\u8ddd\u6709\u5927\u4e8e10dp";
        }
        if (!checkMargin) {
            MobAdLogger.ePrint(tip);
            return false;
        }

        if ((style.logoWidth != -1 && style.logoWidth < 5)
                || (style.logoHeight != -1 && style.logoHeight < 5)) {
            MobAdLogger.ePrint("NativeExpressStyle logo\u9ad8\u5bbd\u5c0f\u4e8e5dp");
        }
        return true;
    }

    @Override
    public void run() {
        if (renderListener != null) {
            boolean checkStyle = checkStyle();

            if (isViewValid() && checkStyle) {
                renderListener.onAdShow();
            } else if (!checkStyle) {
                //不满足样式规范时停止轮询
                return;
            } else {
                view.postDelayed(this, 500);
            }
        }
    }

    /**
     * Width rule: -1 means the screen width. Otherwise the dp value becomes px, is raised to at
     * least 80% of the screen and capped at the screen. Example on a 1080px screen at density 3:
     * 200dp = 600px is raised to 864; 300dp = 900px stays 900; 400dp = 1200px becomes 1080.
     */
    public NExpressBaseBean(Activity activity,
                            AdRequestSession session,
                            MobADSize mobADSize,
                            ExpressAdPadding padding,
                            ExpressRenderListener render,
                            NativeExpressStyle style) {
        this.session = session;
        this.adSize = mobADSize;
        this.padding = padding;
        this.renderListener = render;
        if (style != null) {
            this.style = style;
        }

        this.activity = activity;
        touchInfo = new TouchInfo();
        started = false;

        width = this.adSize.getWidth();
        int maxWidth = ResHelper.getScreenWidth(this.activity);
        if (width == -1) {
            width = maxWidth;
        } else {
            width = toPx(width);
        }

        if (width < maxWidth) {
            maxWidth = (int) ((double) maxWidth * 0.8);
            if (width < maxWidth) {
                width = maxWidth;
            }
        } else {
            width = maxWidth;
        }

        nativeExpressList = new ArrayList<MobNativeExpress>();

        // Aspect ratio from the ad image's size, e.g. 1280x720 gives 1.777…; if either dimension
        // is missing it uses 16:9.
        ratio = (this.session.adData.imageWidth > 0 && this.session.adData.imageHeight > 0 ?
                (float) this.session.adData.imageWidth / this.session.adData.imageHeight : 1.7777778f);

        // Builder is an inner class of a fresh MobNativeExpress; setting this as render callback
        // is what later triggers call().
        builder = new MobNativeExpress(this.session)
                .new Builder()
                .setTitle(this.session.adData.title)
                .setDesc(this.session.adData.desc)
                .setRenderCallBack(this)
                .setSourceType(this.session.sourceType);

        nativeExpress = builder.build();

        // padding10 is a tenth of the width, in dp. If any side is negative, every side becomes 0
        // for ONLY_IMAGE and 19 otherwise. If any side exceeds padding10, every side becomes
        // padding10. Example: 900px at density 3 gives 30dp, so a left padding of 40 makes all
        // sides 30.
        int padding10 = ResHelper.pxToDip(activity, width / 10);
        if (padding.left < 0 || padding.top < 0 ||
                padding.right < 0 || padding.bottom < 0) {
            this.padding = this.session.expressType == ExpressType.ONLY_IMAGE ?
                    new ExpressAdPadding(0) :
                    new ExpressAdPadding(19);
        } else {
            if (padding.left > padding10 || padding.top > padding10
                    || padding.right > padding10 || padding.bottom > padding10) {
                this.padding = new ExpressAdPadding(padding10);
            }
        }

        // Runs last, so width, ratio, padding and nativeExpress are ready. It runs inside this
        // superclass constructor, so subclass field initializers have not run yet.
        initView(activity);
    }

    abstract void initView(Activity activity);

    /**
     * Default is weight times the content width (ad width minus left and right padding in px).
     * Example: 900px minus 2×19dp at density 3 (114px), weight 0.5, gives 393. With only imgHeight
     * set, width is ratio×height, e.g. 80dp = 240px gives 426. With only imgWidth set, that width
     * is used. With both set, ratio is recomputed from them, which changes getRatio.
     */
    public final int calcImageWidth(float weight) {
        int imageWidth = (int) (weight * (width - toPx(padding.left + padding.right)));

        if (style.imgWidth == -1) {
            if (style.imgHeight == -1) {

            } else {
                int imageHeight = ResHelper.dipToPx(activity, style.imgHeight);
                imageWidth = (int) (ratio * imageHeight);
            }
        } else {
            imageWidth = ResHelper.dipToPx(activity, style.imgWidth);
            if (style.imgHeight == -1) {

            } else {
                int imageHeight = ResHelper.dipToPx(activity, style.imgHeight);
                ratio = imageWidth * 1.0f / imageHeight;
            }
        }

        return imageWidth;
    }

    public final int toPx(int dp) {
        return ResHelper.dipToPx(activity, dp);
    }

    /**
     * Requires setContainerView to have run, since view is dereferenced. The resource ids set here
     * are what onClick compares against.
     */
    public void bindViews() {
        nativeExpress.setAdView(view);

        view.setId(ResUtils.getResId(activity, "id", "native_ad"));
        view.setOnClickListener(this);

        if (closeView != null) {
            closeView.setId(ResUtils.getResId(activity, "id", "native_close"));
            closeView.setOnClickListener(this);
            closeView.setVisibility(style.hideClose ? View.GONE : View.VISIBLE);
        }

        if (gifImageView != null) {
            float lt = ResHelper.dipToPx(activity, style.imgTopLeftRadius),
                    rt = ResHelper.dipToPx(activity, style.imgTopRightRadius),
                    rb = ResHelper.dipToPx(activity, style.imgBottomRightRadius),
                    lb = ResHelper.dipToPx(activity, style.imgBottomLeftRadius);

            // Each corner's radius is given twice, in the order top-left, top-right, bottom-right,
            // bottom-left.
            float[] cornerRadius = {lt, lt, rt, rt, rb, rb, lb, lb};
            gifImageView.setCornerRadii(cornerRadius);
        }

        if (renderListener != null) {
            nativeExpressList.add(nativeExpress);
            renderListener.onAdLoaded(nativeExpressList);
        }
    }

    public GifImageView gifImageView;

    /**
     * The image's layout params must be MarginLayoutParams or the cast throws; unset style sides
     * keep their current margins.
     */
    protected final void applyImageMargin(View image) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image.getLayoutParams();

        lp.topMargin = style.imgTopMargin == -1 ? lp.topMargin : ResHelper.dipToPx(activity, style.imgTopMargin);
        lp.leftMargin = style.imgLeftMargin == -1 ? lp.leftMargin : ResHelper.dipToPx(activity, style.imgLeftMargin);
        lp.rightMargin = style.imgRightMargin == -1 ? lp.rightMargin : ResHelper.dipToPx(activity, style.imgRightMargin);
        lp.bottomMargin = style.imgBottomMargin == -1 ? lp.bottomMargin : ResHelper.dipToPx(activity, style.imgBottomMargin);

        image.setLayoutParams(lp);
    }

    /**
     * Only the first URL is used; with no URLs, neither onRenderSuccess nor onRenderFail is
     * reported. A null bitmap, including one from a failed load, reports error 216.
     */
    protected void bindImage() {
        if (session.adData.imageUrls != null && session.adData.imageUrls.size() > 0) {
            loadImage(gifImageView, session.adData.imageUrls.get(0), new ImageCallback() {
                @Override
                public void image(ImageView view, Bitmap img) {
                    if (img != null) {
                        view.setImageBitmap(img);
                        if (renderListener != null) renderListener.onRenderSuccess();
                    } else {
                        if (renderListener != null) renderListener.onRenderFail(216, "\u6a21\u677f\u56fe\u7247\u6e32\u67d3\u5931\u8d25");
                    }
                }
            });
        }
    }

    public ImageView logoView;
    public TextView titleView;
    public TextView descView;
    public ImageView closeView;

    /**
     * Description falls back to the title and the view is hidden when both are empty; style and
     * padding are still applied to the hidden view. Title styling follows through bindTitle.
     */
    public final void bindText() {
        if (descView != null) {
            if (!TextUtils.isEmpty(session.adData.desc)) {
                descView.setText(session.adData.desc);
            } else if (!TextUtils.isEmpty(session.adData.title)) {
                descView.setText(session.adData.title);
            } else {
                descView.setVisibility(View.GONE);
            }
            if (style.descSingle) {
                descView.setMaxLines(1);
            }

            if (style.descSize != -1) {
                descView.setTextSize(style.descSize);
            }
            if (style.descColor != null &&
                    !TextUtils.isEmpty(style.descColor.trim())) {
                descView.setTextColor(Color.parseColor("#" + style.descColor));
            }

            int[] descPadding = {descView.getPaddingLeft(),
                    descView.getPaddingTop(),
                    descView.getPaddingRight(),
                    descView.getPaddingBottom()};

            if (style.descLeftPadding != -1) {
                descPadding[0] = ResHelper.dipToPx(activity, style.descLeftPadding);
            }
            if (style.descTopPadding != -1) {
                descPadding[1] = ResHelper.dipToPx(activity, style.descTopPadding);
            }
            if (style.descRightPadding != -1) {
                descPadding[2] = ResHelper.dipToPx(activity, style.descRightPadding);
            }
            if (style.descBottomPadding != -1) {
                descPadding[3] = ResHelper.dipToPx(activity, style.descBottomPadding);
            }

            descView.setPadding(descPadding[0], descPadding[1], descPadding[2], descPadding[3]);
        }

        bindTitle();
    }

    /**
     * Each padding side keeps the view's current value unless the matching style field is set;
     * logo size changes edit the existing layout params in place.
     */
    public final void bindTitle() {
        if (titleView != null) {
            if (style.titleSize != -1) {
                titleView.setTextSize(style.titleSize);
            }
            if (style.titleColor != null &&
                    !TextUtils.isEmpty(style.titleColor.trim())) {
                titleView.setTextColor(Color.parseColor("#" + style.titleColor));
            }

            int[] logoPadding = {titleView.getPaddingLeft(),
                    titleView.getPaddingTop(),
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom()};

            if (style.titleLeftPadding != -1) {
                logoPadding[0] = ResHelper.dipToPx(activity, style.titleLeftPadding);
            }
            if (style.titleTopPadding != -1) {
                logoPadding[1] = ResHelper.dipToPx(activity, style.titleTopPadding);
            }
            if (style.titleRightPadding != -1) {
                logoPadding[2] = ResHelper.dipToPx(activity, style.titleRightPadding);
            }
            if (style.titleBottomPadding != -1) {
                logoPadding[3] = ResHelper.dipToPx(activity, style.titleBottomPadding);
            }

            titleView.setPadding(logoPadding[0], logoPadding[1], logoPadding[2], logoPadding[3]);
        }
        if (logoView != null) {
            if (style.logoWidth != -1) {
                logoView.getLayoutParams().width = ResHelper.dipToPx(activity, style.logoWidth);
            }
            if (style.logoHeight != -1) {
                logoView.getLayoutParams().height = ResHelper.dipToPx(activity, style.logoHeight);
            }
        }
    }

    /**
     * DOWN starts a touch record, MOVE flags it as moved, and UP stores the view size before
     * closing it. Other actions, such as cancel or pointer actions with index bits, are ignored.
     */
    public final void handleTouch(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                MobAdLogger.d("NExpress" + " touch up");
                touchInfo.viewWidth = view.getWidth();
                touchInfo.viewHeight = view.getHeight();
                touchInfo.onTouchUp(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                touchInfo.moved = true;
                break;
            case MotionEvent.ACTION_DOWN:
                MobAdLogger.d("NExpress" + " touch down");
                touchInfo.onTouchDown(motionEvent);
                break;
        }
    }

    /**
     * The bitmap is loaded on AdExecutor and the callback is posted to the UI thread. Any
     * Throwable delivers null instead. target must be an ImageView because of the cast.
     */
    public final void loadImage(View target, String url,
                                ImageCallback callback) {
        AdExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BitmapLoader.load(activity, url);
                    UIDispatcher.getInstance().post(new UICallback() {
                        @Override
                        public void onDone(Message msg) {
                            callback.image((ImageView) target, bitmap);
                        }
                    });
                } catch (Throwable t) {
                    UIDispatcher.getInstance().post(new UICallback() {
                        @Override
                        public void onDone(Message msg) {
                            callback.image((ImageView) target, null);
                        }
                    });
                }
            }
        });
    }

    public interface ImageCallback {
        public void image(ImageView imageView, Bitmap bitmap);
    }

    /**
     * Removes pending run() posts so polling stops.
     */
    public void stopCallbacks() {
        if (view != null) {
            view.removeCallbacks(this);
        }
    }

    /**
     * Ids are looked up on each click. An ad click merges touch data into the session's report
     * params before onAdClick. Close hides the ad view only when a render listener exists, but
     * always stops polling.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResUtils.getResId(activity, "id", "native_ad")) {
            if (this.view != null)
                touchInfo.visible = ViewUtils.isVisible(this.view);
            session.reportParams.putAll(touchInfo.toMap());
            if (renderListener != null) {
                renderListener.onAdClick();
            }
        } else if (id == ResUtils.getResId(activity, "id", "native_close")) {
            if (renderListener != null) {
                nativeExpress.getAdView().setVisibility(View.GONE);
                renderListener.onAdClose();
            }
            stopCallbacks();
        }
    }

    /**
     * Only the first call acts. For non-video sources, polling starts 500 ms later whether or not
     * the image load succeeds. For sourceType 2 no polling starts, so this class never fires
     * onAdShow for it.
     */
    @Override
    public void call() {
        if (!started) {
            started = true;
            if (session.sourceType != 2) {
                bindImage();
                view.postDelayed(this, 500);
            } else {
                nativeExpress.getMediaPlayer().setSource(session.mediaSource);
                nativeExpress.getMediaPlayer().start();
            }
        }
    }

    /**
     * Must come before bindViews, call() and run(), which all use view; a non-empty bgColor is
     * parsed with "#" added in front.
     */
    public final void setContainerView(View v) {
        view = v;
        if (this.style.bgColor != null &&
                !TextUtils.isEmpty(this.style.bgColor.trim())) {
            view.setBackgroundColor(Color.parseColor("#" + this.style.bgColor));
        }
    }

    public final AdRequestSession getSession() {
        return session;
    }

    public final int getAdWidth() {
        return width;
    }

    /**
     * May change after calcImageWidth when both image width and height are set in the style.
     */
    public final float getRatio() {
        return ratio;
    }

    public final MobNativeExpress.Builder getBuilder() {
        return builder;
    }

    public final ExpressRenderListener getRenderListener() {
        return renderListener;
    }
}

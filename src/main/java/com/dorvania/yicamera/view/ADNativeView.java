/*
 * A FrameLayout that inflates a native ad layout into itself. When the ad SDK's
 * NativeADUnifiedListener delivers a list of ads, it fills that layout from the first ad and hands
 * the whole list to an optional NativeADLoadListener. Binding sets the logo through AQuery, clears
 * the title and description, and shows either the MediaView or the poster depending on the ad
 * pattern type. It registers the call-to-action button as the clickable view, sizes the poster and
 * loads its image with Glide. An event listener on the ad refreshes the button label whenever the
 * ad's status changes.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvania.yicamera.R;
import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：广点通广告视图
 */

public class ADNativeView extends FrameLayout implements NativeADUnifiedListener {

    /**
     * inflate with attachToRoot true returns the root, which is this view itself, so the lookups
     * in bindAdView search all of its children.
     */
    private View adView;
    private NativeADLoadListener listener;
    /**
     * Never assigned in this class, so it stays 0 and bindAdView takes the MATCH_PARENT branch for
     * the poster.
     */
    private int screenWidth;
    private String tag = ADNativeView.class.getSimpleName();

    public ADNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adView = LayoutInflater.from(context).inflate(R.layout.layout_device_banner_ad, this, true);
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // A null or empty list returns early, so nothing is bound and the listener is not called.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the first ad is displayed, but the listener still receives the whole list.
        final NativeUnifiedADData data = list.get(0);
        AntsLog.d(tag, "list.size() = " + list.size());
        bindAdView(adView, data);
        if (listener != null) {
            listener.onNativeADLoaded(ADNativeView.this, list);
        }
    }

    private View bindAdView(View view, final NativeUnifiedADData ad) {
        MediaView videoView = (MediaView) view.findViewById(R.id.gdt_media_view);
        TextView titleView = (TextView) view.findViewById(R.id.text_title);
        TextView contentView = (TextView) view.findViewById(R.id.text_desc);
        ImageView logoImgView = (ImageView) view.findViewById(R.id.img_logo);
        ImageView posterView = (ImageView) view.findViewById(R.id.img_poster);
        Button btnCTA = (Button) view.findViewById(R.id.btn_download);
        NativeAdContainer container = (NativeAdContainer) view.findViewById(R.id.native_ad_container);

        AQuery aq = new AQuery(view);
        // Uses the icon URL when it is present and otherwise falls back to the main image URL.
        aq.id(R.id.img_logo).image(TextUtils.isEmpty(ad.getIconUrl()) ? ad.getImgUrl() : ad.getIconUrl(), false, true);
        titleView.setText("");
        contentView.setText("");
        // The call-to-action button is the only view in this list handed to bindAdToView.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(btnCTA);

        // 2 为视频广告
        if (ad.getAdPatternType() == 2) {
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout, so switching
            // between video and poster does not change the size.
            posterView.setVisibility(INVISIBLE);
            videoView.setVisibility(VISIBLE);
        }else {
            posterView.setVisibility(VISIBLE);
            videoView.setVisibility(INVISIBLE);
        }

        ad.bindAdToView(getContext(), container, null, clickableViews);
        AntsLog.d("TEST", "-=------------ad.getImgUrl() = " + ad.getImgUrl());
        if (screenWidth == 0) {
            RelativeLayout.LayoutParams adMatchParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            posterView.setLayoutParams(adMatchParentParams);
        } else {
            // The width is scaled from screenWidth by 1280/720, and screenWidth is used as the
            // height. For example, 720 gives a poster 1280 wide and 720 high. Integer division
            // truncates, so 700 gives a width of 1244.
            int width = screenWidth * 1280 / 720;
            RelativeLayout.LayoutParams adMatchParentParams = new RelativeLayout.LayoutParams(width, screenWidth);
            adMatchParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            posterView.setLayoutParams(adMatchParentParams);
        }
        // The image is loaded only when the context is an Activity that is neither destroyed nor
        // finishing; in any other case the poster keeps whatever image it already had. Any
        // exception from Glide is logged and swallowed.
        if (getContext() instanceof Activity && !((Activity) getContext()).isDestroyed() && !((Activity) getContext()).isFinishing()) {
            try {
                Glide.with(getContext()).asBitmap().load(ad.getImgUrl()).into(posterView);
            } catch (Exception e) {
                AntsLog.e(tag, "load ad image error " + e.toString());
            }
        }

        // The listener is attached first and then the label is set at once, so the button is
        // correct before any status change arrives.
        bindEventListener(btnCTA, ad);
        updateButtonText(btnCTA, ad);
        return view;
    }

    private void bindEventListener(final Button btnCTA, final NativeUnifiedADData ad) {
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                AntsLog.d(tag, "onADClicked: " + ad.getTitle());
            }

            @Override
            public void onADError(AdError adError) {
                AntsLog.d(tag, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADExposed() {
                AntsLog.d(tag, "onADExposed: " + ad.getTitle());
            }

            @Override
            public void onADStatusChanged() {
                updateButtonText(btnCTA, ad);
            }
        });
        ad.getAdPatternType();
    }

    /**
     * Non-app ads always show the browse label. For app ads, status codes 0, 1, 2, 4, 8 and 16 map
     * to download, launch, update, progress, install and retry-download labels, and any other code
     * falls back to browse. For example, status 4 with progress 37 shows "37%".
     */
    public void updateButtonText(Button button, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            button.setText("浏览");
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
                button.setText("下载");
                break;
            case 1:
                button.setText("启动");
                break;
            case 2:
                button.setText("更新");
                break;
            case 4:
                button.setText(ad.getProgress() + "%");
                break;
            case 8:
                button.setText("安装");
                break;
            case 16:
                button.setText("下载失败，重新下载");
                break;
            default:
                button.setText("浏览");
                break;
        }

    }

    /**
     * Left empty, so when no ad arrives the layout keeps its inflated content and the listener is
     * not called.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    public void setOnNativeADLoadListener(NativeADLoadListener listener) {
        this.listener = listener;
    }

    public interface NativeADLoadListener {
        void onNativeADLoaded(ADNativeView nativeView, List<NativeUnifiedADData> list);
    }
}

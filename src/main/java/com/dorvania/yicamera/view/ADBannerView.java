/*
 * A FrameLayout that receives banner ad callbacks from the ad SDK's UnifiedBannerADListener and
 * turns them into visibility changes and calls on an optional BannerADLoadListener. A received ad
 * makes the view VISIBLE before the listener is notified. A no-ad result hides it with GONE. A
 * close is logged and forwarded but leaves visibility as it was. The listener is one field,
 * replaced by each setOnBannerADLoadListener call and checked for null before each use.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;
import com.syvolin.log.AntsLog;

public class ADBannerView extends FrameLayout implements UnifiedBannerADListener {
    private BannerADLoadListener listener;

    public ADBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void onADReceive() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onBannerReceived(ADBannerView.this);
        }
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClosed() {
        AntsLog.d("ADBannerView", "------------- onADClosed");
        if (listener != null) {
            listener.onBannerClosed(ADBannerView.this);
        }
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }

    @Override
    public void onNoAD(AdError adError) {
        setVisibility(GONE);
    }

    public void setOnBannerADLoadListener(BannerADLoadListener l) {
        listener = l;
    }

    /**
     * Each method receives the banner view that raised the event.
     */
    public interface BannerADLoadListener {
        void onBannerReceived(ADBannerView banner);
        void onBannerClosed(ADBannerView banner);
    }
}

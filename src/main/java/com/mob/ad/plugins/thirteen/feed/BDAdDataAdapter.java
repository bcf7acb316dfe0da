/*
 * Adapts one native feed response to the SDK's MobNativeAd interface and reports its exposure and
 * clicks. bindAdToView records the container and listener, makes each given view a click target
 * and schedules an exposure check 500 ms later. The check reschedules itself every 500 ms until
 * the container is visible, then reports the exposure once per container id and tells the
 * callback. Clicks that pass a one-second throttle go to the response, are reported, and reach the
 * listener; bindMediaView embeds a video view only for video material, and destroy cancels any
 * pending check.
 */
package com.mob.ad.plugins.thirteen.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.component.XNativeView;
import com.mob.adsdk.report.AdExecutor;
import com.mob.adsdk.nativ.NativeOption;
import com.mob.adsdk.nativ.feeds.AdInteractionListener;
import com.mob.adsdk.nativ.feeds.AdMediaListener;
import com.mob.adsdk.nativ.feeds.MobNativeAd;
import com.mob.adsdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BDAdDataAdapter implements View.OnClickListener, MobNativeAd  {
    private NativeResponse nativeResponse;
    private BdNativeProxy sdkAdData;
    private BdFeedCallback callback;
    private AdInteractionListener interactionListener;
    public ViewGroup adContainer;

    public BDAdDataAdapter(BdNativeProxy proxy,NativeResponse nativeResponse,BdFeedCallback callback){
        this.sdkAdData = proxy;
        this.nativeResponse = nativeResponse;
        this.callback = callback;
    }
    @Override
    public void bindAdToView(Activity activity, ViewGroup viewGroup, List<View> list, AdInteractionListener adInteractionListener) {
        adContainer = viewGroup;
        interactionListener = adInteractionListener;
        for(View view : list){
            view.setOnClickListener(this);
        }
        // Must come after adContainer is set, since the runnable reads it; binding twice posts a
        // second check, but the id list keeps the exposure to one report.
        adContainer.postDelayed(onADExposure,500);
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, NativeOption nativeOption, AdMediaListener adMediaListener) {
        bindMediaView(viewGroup,adMediaListener);
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, AdMediaListener adMediaListener) {
        // The media listener goes to the callback, not to the video view; a null listener leaves
        // whatever the callback already had.
        if (callback != null && adMediaListener != null){
            callback.setMediaListener(adMediaListener);
        }
        if( nativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO){
            // Clears the container before adding the full-size video view; non-video material
            // leaves the container untouched.
            viewGroup.removeAllViews();
            XNativeView videoView = new XNativeView(viewGroup.getContext());
            viewGroup.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoView.setNativeItem(nativeResponse);
            videoView.setNativeViewClickListener(new BdNativeClickListener());
            if (nativeResponse.isAutoPlay()){
                videoView.render();
            }
        }
    }

    @Override
    public void destroy() {
        if (adContainer != null){
            adContainer.removeCallbacks(onADExposure);
        }
    }

    @Override
    public String getActionText() {
        return "";
    }

    @Override
    public int getAdPatternType() {
        return 0;
    }

    @Override
    public String getDesc() {
        return nativeResponse.getDesc();
    }

    @Override
    public int getECPM() {
        return 0;
    }

    @Override
    public String getIconUrl() {
        return nativeResponse.getIconUrl();
    }

    @Override
    public ArrayList<String> getImgUrls() {
        ArrayList<String> res = new ArrayList<>();
        // A single-image response yields a one-item list, which holds a null entry if getImageUrl
        // returns null.
        if (nativeResponse.getMultiPicUrls() == null){
            res.add(nativeResponse.getImageUrl());
        }else{
            for(String url : nativeResponse.getMultiPicUrls()){
                res.add(url);
            }
        }
        return res;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return nativeResponse.getTitle();
    }


    @Override
    public void onClick(View v) {
        // Clicks within a second of the previous one are ignored: with clicks at 0 ms, 600 ms and
        // 1700 ms, the second is dropped and the third, 1100 ms after it, goes through.
        if (isFastClick()){
            nativeResponse.handleClick(v);
            ViewUtils.reportView(adContainer,sdkAdData.upLogMap);
            AdExecutor.report(sdkAdData.upLogMap,sdkAdData.getSdkAdInfo().clickLogId);
            if (interactionListener != null){
                interactionListener.onAdClicked();
            }
        }
    }

    @Override
    public void setVideoMute(boolean b) {

    }

    /**
     * Static, so it is shared by all instances and a click on one ad throttles clicks on every
     * other.
     */
    private static long lastClickTime;

    // true when at least a second has passed since the previous click; every click resets the timer
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean passed = time - lastClickTime >= 1000;
        lastClickTime = time;
        return passed;
    }
    /**
     * Ids are compared as strings, so two containers with the same id, such as two that have none,
     * count as one for exposure.
     */
    private ArrayList<String> exposedContainerIds = new ArrayList<>();
    public Runnable onADExposure = new Runnable() {
        @Override
        public void run() {
            // A null callback ends the check outright with no retry.
            if (callback != null && !exposedContainerIds.contains("" + adContainer.getId())){
                if (ViewUtils.isVisible(adContainer)){
                    ViewUtils.reportView(adContainer,sdkAdData.upLogMap);
                    AdExecutor.report(sdkAdData.upLogMap,sdkAdData.getSdkAdInfo().exposeLogId);
                    exposedContainerIds.add("" + adContainer.getId());
                    callback.onExposed();
                }else{
                    // Not visible yet, so it retries in 500 ms with no limit until visible or
                    // until destroy removes the callback.
                    adContainer.postDelayed(onADExposure,500);
                }
            }
        }
    };
}

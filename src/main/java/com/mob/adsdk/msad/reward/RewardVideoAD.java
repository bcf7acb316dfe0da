/*
 * Loads one rewarded-video ad and opens its playback screen. The constructor gives each instance
 * an increasing id and records it in a static map of weak references, so the playback activity,
 * which receives only that id as an Intent extra, can look the instance up through
 * getRewardVideoAD. downloadRewardVideoAD builds the request session, fixes the expiry deadline
 * and downloads the first media URL on a background executor. The result comes back as a Message
 * routed to onDone, which reports loaded and cached, or error 211, to the callback. After that,
 * showAd opens the portrait or landscape activity at most once, and only before the deadline.
 */
package com.mob.adsdk.msad.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.mob.adsdk.activity.LandscapeADActivity;
import com.mob.adsdk.activity.PortraitADActivity;
import com.mob.adsdk.bridge.MediaDownloader;
import com.mob.adsdk.bridge.UiDispatcher;
import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;
import com.mob.adsdk.reward.RewardOption;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.thread.AdExecutor;
import com.mob.adsdk.utils.UICallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardVideoAD implements MobRewardVideo,UICallback {
    /**
     * Intent extra name under which showAd passes this instance's id to the ad activity.
     */
    public static String key="objectId";

    /**
     * Weak references do not keep an instance alive, so a lookup can find an entry whose instance
     * has been collected.
     */
    private static HashMap<Integer,WeakReference<RewardVideoAD>> instances=new HashMap<Integer,WeakReference<RewardVideoAD>>();
    /**
     * incrementAndGet makes the first id 1 and gives every later instance a distinct one.
     */
    private static AtomicInteger idGenerator=new AtomicInteger();


    /**
     * Returns null both when no instance was registered under the id and when the registered one
     * has been garbage collected.
     */
    public static RewardVideoAD getRewardVideoAD(int id){
        WeakReference<RewardVideoAD> reference=instances.get(id);
        if (reference!=null){
            return reference.get();
        }
        return null;
    }


    /**
     * Deadline in elapsed-realtime milliseconds. It stays 0 until a download starts, so calling
     * showAd first fails with 226.
     */
    private long expireTimestamp = 0;
    /**
     * Default lifetime in minutes, replaced by the request's expireMinutes when that is positive.
     */
    private int timeoutMinutes = 120;
    private boolean shown = false;
    private HashMap<String,Object> extras;
    private String videoPath;

    private Activity activity;
    private RewardVideoAdCallback listener;
    private AdRequestSession adSlot;

    private final int id;
    private RewardOption rewardOption;
    /**
     * The instance is registered before any download, so its id can be looked up as soon as
     * construction returns.
     */
    public RewardVideoAD(Activity activity,
                         RewardOption rewardOption,
                         HashMap<String, Object> data,
                         RewardVideoAdCallback requestCallback) {
        this.activity = activity;
        listener=requestCallback;
        this.extras=data;
        this.rewardOption=rewardOption;
        this.id=idGenerator.incrementAndGet();
        instances.put(id,new WeakReference<RewardVideoAD>(this));
    }

    public void downloadRewardVideoAD(AdRequest request,int loadType){
        adSlot =new AdRequestSession();
        adSlot.loadType =loadType;
        adSlot.init(request,extras);
        if(request.expireMinutes >0)
            timeoutMinutes=request.expireMinutes;

        // The deadline is set before the download starts, so download time counts against the
        // lifetime. With the default 120 minutes, it is now plus 120*60*1000 = 7,200,000 ms.
        expireTimestamp = SystemClock.elapsedRealtime() + timeoutMinutes * 60 * 1000;

        final RewardVideoAD adapter=this;
        AdExecutor.executor.execute(new Runnable(){
            public final void run() {
                try{
                    // Only the first media URL is used. A null or empty list makes get throw, and
                    // the catch below turns that into a failure message.
                    String videoUrl= adapter.adSlot.adData.mediaUrls.get(0);
                    // An empty URL is reported through the failure message (what=2) as well.
                    if (TextUtils.isEmpty(videoUrl)){
                        throw new IllegalStateException("video url is empty");
                    }
                    // Blocks this worker thread until the file is stored. The returned local path
                    // is what getVideoPath later hands to the playback screen.
                    String path=MediaDownloader.downloadVideo(activity,videoUrl);
                    videoPath = path;
                    // Success carries no payload. onDone checks videoPath itself on the dispatcher
                    // side.
                    Message msg=Message.obtain();
                    msg.what=1;
                    UiDispatcher.getInstance().dispatch(msg,RewardVideoAD.this);
                }catch(Throwable t){
                    Message msg=Message.obtain();
                    msg.what=2;
                    msg.obj=t.getMessage();
                    UiDispatcher.getInstance().dispatch(msg,RewardVideoAD.this);
                }
            }
        });

    }

    @Override
    public void showAd() {
        if (shown) {
            listener.onError(225, "广告数据已使用，请重新拉取广告");
            return;
        }
        if (SystemClock.elapsedRealtime() > expireTimestamp) {
            listener.onError(226, "广告数据已过期，请重新拉取广告");
            return;
        }
        shown=true;
        Intent intent=new Intent(activity, PortraitADActivity.class);
        // Orientation 2 selects the landscape activity; any other value keeps portrait.
        if (rewardOption.getOrientation()== 2){
            intent=new Intent(activity, LandscapeADActivity.class);
        }
        intent.putExtra(key,id);
        activity.startActivity(intent);
    }

    public AdRequestSession getAdSlot() {
        return adSlot;
    }

    @Override
    public int getECPM() {
        return -1;
    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public RewardVideoAdCallback getListener() {
        return listener;
    }

    public RewardOption getRewardOption() {
        return rewardOption;
    }

    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public boolean hasShown() {
        return shown;
    }


    /**
     * The scene arguments are ignored; the passed activity launches the ad.
     */
    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes scenes, String sceneName) {
        this.activity = activity;
        showAd();
    }



    @Override
    public void onDone(Message msg) {
        try{
            if (msg.what==1){
                if(listener == null){
                    return;
                }
                // A download that returned a null or empty path without throwing is still reported
                // as error 211.
                if (!TextUtils.isEmpty(videoPath)){
                    //download complete
                    listener.onAdLoaded(this);
                    listener.onVideoCached();
                }else{
                    listener.onError(211, "内容加载出错: download path is null");
                }

            }else if (msg.what==2){
                String error=(String)msg.obj;
                if(listener == null){
                    return;
                }
                // A null message is concatenated as the text "null".
                listener.onError(211, "内容加载出错:"+error);
            }
        }catch(Throwable t){
        }

    }
}

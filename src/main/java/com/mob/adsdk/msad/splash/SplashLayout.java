/*
 * Runs a splash ad. It downloads the ad's media into cache, builds the ad views inside an
 * NADContainer, runs a five-second countdown and reports load, show, exposure, click, tick,
 * timeout and close to a SplashAdCallback. downloadResource works on a background executor and
 * returns through UiDispatcher to onDone, which calls the supplied DownloadCallback. show builds
 * either a video view or an image/gif view, plus a logo and a skip view, and the countdown's first
 * tick posts this object as a Runnable for a single exposure check. Closing goes through finish,
 * which waits while the splash activity is paused; onResumed then completes the close, and
 * onAdClosed is delivered at most once.
 */
package com.mob.adsdk.msad.splash;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mob.adsdk.bridge.ADTracker;
import com.mob.adsdk.bridge.LifecycleTracker;
import com.mob.adsdk.bridge.MediaDownloader;
import com.mob.adsdk.bridge.PlatformBridge;
import com.mob.adsdk.bridge.UiDispatcher;
import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.msad.ClickInfo;
import com.mob.adsdk.msad.nativ.MediaViewAD;
import com.mob.adsdk.msad.nativ.NADContainer;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.service.InstanceRegistry;
import com.mob.adsdk.thread.AdExecutor;
import com.mob.adsdk.utils.MobAdLogger;
import com.mob.adsdk.utils.ResUtils;
import com.mob.adsdk.utils.UICallback;
import com.mob.adsdk.utils.ViewUtils;
import com.mob.adsdk.widget.GifImageView;
import com.mob.adsdk.widget.ViewDispatchTouchListener;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

import java.util.List;

public class SplashLayout implements View.OnClickListener, ADTracker,
        MediaViewAD.MediaListener, SkipView.OnSkipListener,
        UICallback,ViewDispatchTouchListener,Runnable{

    /**
     * Countdown length in milliseconds. With ticks every 500 ms, the skip label counts down from
     * 5.
     */
    private static int defaultDurationMs=5000;

    private Activity activity;
    private AdRequestSession adSlot;
    SplashAdCallback listener;
    SplashAD adTracker;
    private NADContainer container;
    private MediaViewAD mediaView;
    private GifImageView gifView;
    private ImageView logoView;
    View skipView;
    /**
     * Created in the constructor and registered with the splash activity; onDestroyed unregisters
     * it.
     */
    private LifecycleTracker touchTracker;
    public ClickInfo clickInfo;
    private boolean videoLoaded=false;
    private CountDownTimer countDownTimer;
    private boolean paused = false;
    /**
     * Set by every finish call. It keeps a close request that arrived while paused, so the next
     * resume can complete it.
     */
    private boolean finishRequested = false;
    /**
     * Ensures onAdClosed is delivered at most once, however often finish runs.
     */
    private boolean finished = false;
    /**
     * Set on the first tick so that the exposure Runnable is posted only once.
     */
    boolean exposureScheduled = false;
    /**
     * Decides whether notifyAdReady asks the SplashAD to show its skip view.
     */
    private boolean skipVisible=true;



    /**
     * Registers with a new LifecycleTracker and with InstanceRegistry. onDestroyed for the same
     * activity undoes both registrations.
     */
    public SplashLayout(Activity activity){
        this.activity=activity;
        this.clickInfo=new ClickInfo();
        if (touchTracker ==null){
            this.touchTracker =new LifecycleTracker();
            touchTracker.register(activity,this);
        }
        InstanceRegistry.register(SplashLayout.class,this);
    }

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStarted(Activity activity) {

    }

    @Override
    public void onResumed(final Activity activity) {
        // 只有当 app 在前台状态 且 保证当前 activity 是闪屏时，才触发 resume 事件进行接下来的处理
        boolean appOnForeground=false;
        ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = activity.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null){
            appOnForeground=false;
        }else{
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) &&
                        appProcess.importance ==
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    appOnForeground=true;
                    break;
                }
            }
        }

        if (appOnForeground && activity == this.activity) {
            paused = false;
            if (finishRequested) {
                finish();
            }
        }
    }

    @Override
    public void onPaused(Activity activity) {
        // Only the splash activity's pause counts, so other activities pausing do not hold back
        // finish.
        if (activity == this.activity) {
            paused = true;
        }
    }

    /**
     * A visibility value of 1 marks the layout paused. Any other value clears paused and completes
     * a pending finish.
     */
    public final void onResumed(int visibility) {
        if (visibility==1){
            paused = true;
            return;
        }
        paused = false;
        if (finishRequested){
            finish();
        }
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onDestroyed(Activity activity) {
        if (activity == this.activity){
            InstanceRegistry.unregister(SplashLayout.class);
            InstanceRegistry.cleanup();
            if (adTracker!=null&&adTracker.getAdView()!=null){
                adTracker.getAdView().removeCallbacks(SplashLayout.this);
            }
            if (touchTracker!=null){
                touchTracker.unregister(this);
            }
            if (mediaView != null) {
                mediaView.release();
            }
        }
    }


    /**
     * adType 2 is downloaded as video. Otherwise a URL ending in "gif" goes to the gif downloader
     * and anything else to the image downloader; for example, adType 1 with a URL ending in .gif
     * uses downloadGif.
     */
    public final void downloadResource(final AdRequest data, final DownloadCallback listener){
        AdExecutor.executor.execute(new Runnable(){
            public final void run() {
                try{
                    String url=data.mediaUrls.get(0);
                    int adType=data.adType;
                    String path="";
                    if (adType==2){
                        path = MediaDownloader.downloadVideo(activity,url);
                    }else if (url.endsWith("gif")){
                        path = MediaDownloader.downloadGif(activity, url);
                    }else{
                        path = MediaDownloader.downloadImage(activity,url);
                    }
                    // Cache lifetime in milliseconds: expireMinutes of 30 gives 30*60*1000 =
                    // 1,800,000.
                    PlatformBridge.saveCache(data.adId, path, data.expireMinutes *60*1000, adType);

                    // The callback travels as msg.obj, so onDone can call it on the dispatcher
                    // side.
                    Message msg=Message.obtain();
                    msg.what=1;
                    msg.obj=listener;
                    UiDispatcher.getInstance().dispatch(msg, SplashLayout.this);
                }catch(Throwable t){
                    Message msg=Message.obtain();
                    msg.what=2;
                    msg.obj=listener;
                    // The error text goes in a Bundle because obj already holds the callback.
                    final Bundle bundle=new Bundle();
                    bundle.putString("error",t.getMessage());
                    msg.setData(bundle);
                    UiDispatcher.getInstance().dispatch(msg, SplashLayout.this);
                }

            }
        });
    }


    /**
     * Expects adSlot.mediaPath to point at an already downloaded file. A null or empty path
     * reports 204 and returns before any field is changed.
     */
    public final void show(AdRequestSession adSlot,SplashAdCallback listener,View skipView,boolean skipVisible){
        String mediaUrl= adSlot.mediaPath;
        if (mediaUrl==null||TextUtils.isEmpty(mediaUrl)){
            listener.onError(204,"没有广告 ");
            return;
        }
        this.adSlot = adSlot;
        this.skipVisible = skipVisible;
        this.listener =listener;
        // Without a caller-supplied view, a SkipView is created and later gets the countdown text
        // and the onSkip hook. A caller's view gets neither and is only checked for visibility in
        // run.
        if(skipView==null){
            this.skipView=new SkipView(adSlot.adContainer.getContext());
        }else{
            this.skipView=skipView;
        }
        // The id lets onClick recognise skip taps.
        this.skipView.setId(ResUtils.getResId(activity, "id", "splash_skip"));


        countDownTimer=new CountDownTimer(defaultDurationMs,500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (SplashLayout.this.listener!=null){
                    if(SplashLayout.this.skipView instanceof SkipView){
                        // The cast applies before the division. Example: 4600 ms left gives 4 + 1
                        // = 5, and 3999 ms gives 3 + 1 = 4, so 0 appears only in onFinish.
                        int second=(int)millisUntilFinished/1000+1;
                        ((SkipView)SplashLayout.this.skipView).setText("跳过 | "+second);
                    }
                    SplashLayout.this.listener.onAdTick(millisUntilFinished);
                }
                // schedule the exposure check only once
                if (!exposureScheduled&&adTracker!=null){
                    // The flag is set before posting, so later ticks do not post again. run
                    // performs the check 500 ms later.
                    exposureScheduled=true;
                    adTracker.getAdView().postDelayed(SplashLayout.this,500);
                }
            }

            @Override
            public void onFinish() {
                if (SplashLayout.this.listener!=null){
                    if(SplashLayout.this.skipView!=null&&SplashLayout.this.skipView instanceof SkipView){
                        ((SkipView)SplashLayout.this.skipView).setText("跳过 | 0");
                    }
                    SplashLayout.this.listener.onAdTimeOver(adTracker);
                }
                // Timeout always ends the ad through finish, so a paused activity delays the close
                // until it resumes.
                finish();
            }
        };



        container=new NADContainer(activity);
        container.setDispatchTouchListener(this);

        // bind hands the SplashAD the container and the timer. Its ad view is where the exposure
        // Runnable is posted and later removed.
        adTracker=new SplashAD(this.adSlot);
        adTracker.bind(container,countDownTimer);

        int adType= adSlot.adData.adType;
        if (adType==2){
            //video
            mediaView=new MediaViewAD(activity);
            mediaView.setId(ResUtils.getResId(activity, "id", "splash_ad"));
            mediaView.setScaleMode(MediaViewAD.ScaleMode.FILL);
            mediaView.turnOff();
            mediaView.setMediaListener(this);

            FrameLayout.LayoutParams mediaParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            mediaParams.gravity=Gravity.CENTER;
            container.addView(mediaView,mediaParams);
            // A path not ending in .mp4 reports 211 and returns early, so no logo or skip view is
            // added and notifyAdReady never runs.
            if (!adSlot.mediaPath.endsWith(".mp4")){
                mediaView.release();
                //callback error
                if (this.listener !=null){
                    this.listener.onError(211, "内容加载出错: src is not mp4");
                }
                return;
            }
            // Readiness for video is reported later through onVideoLoaded, not here.
            mediaView.setVideoPath(this.adSlot.mediaPath);
            mediaView.start();
            mediaView.setOnClickListener(this);
        }else{
            //image or gif
            gifView=new GifImageView(activity);
            gifView.setId(ResUtils.getResId(activity, "id", "splash_iv"));
            gifView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Fills the ad container, so it does not depend on the host container being laid out.
            FrameLayout.LayoutParams gifParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            gifParams.gravity=Gravity.CENTER;
            container.addView(gifView,gifParams);


            boolean gifFailed=false;
            // The cached file's extension decides the decoder, not adType: .gif is decoded as a
            // Movie, and anything else as a bitmap.
            if(adSlot.mediaPath.endsWith(".gif")){
                Movie movie=null;
                try{
                    movie=Movie.decodeFile(adSlot.mediaPath);
                    gifView.setMovie(movie);
                }catch(Throwable t){
                    if (this.listener!=null){
                        MobAdLogger.i(t.getMessage());
                        this.listener.onError(211, "内容加载出错:"+ t.getMessage());
                    }
                    gifFailed=true;
                }
            }else{
                try{
                    Bitmap bitmap= BitmapHelper.getBitmap(adSlot.mediaPath);
                    gifView.setImageBitmap(bitmap);
                }catch(Throwable t){
                    if (this.listener!=null){
                        MobAdLogger.i(t.getMessage());
                        this.listener.onError(211, "内容加载出错:" + t.getMessage());
                    }
                    gifFailed=true;
                }
            }
            // A failed gif or still-image decode reports 211 and sets the flag, so notifyAdReady
            // is not called after an error.
            if (!gifFailed){
                notifyAdReady();
            }
            gifView.setOnClickListener(this);
        }

        logoView =new ImageView(activity);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), ResUtils.getDrawableId(activity, "madsdk_logo")));
        logoView.setBackgroundColor(Color.parseColor("#66000000"));
        // The logo is fixed at 36 by 12 dp, anchored bottom-right, on a translucent black
        // background.
        FrameLayout.LayoutParams adLabelParams=new FrameLayout.LayoutParams(ResHelper.dipToPx(activity,36),ResHelper.dipToPx(activity,12));
        adLabelParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        container.addView(logoView,adLabelParams);

        if (this.skipView instanceof SkipView){
            // A view that already has a parent must be detached before addView, or Android throws
            // an IllegalStateException.
            if(this.skipView.getParent()!=null){
                ((ViewGroup)this.skipView.getParent()).removeView(this.skipView);
            }
            container.addView(this.skipView);
            ((SkipView)this.skipView).setSkipListener(this);
        }
        // This replaces SkipView's own debounced listener, so skip taps reach finish through
        // onClick. The onSkip hook set just above only runs if the listener is set back.
        this.skipView.setOnClickListener(this);
    }

    /**
     * Runs once per show: for images right after a successful decode, for video on the first
     * onVideoLoaded. Nothing happens without a listener.
     */
    private void notifyAdReady() {
        if(listener !=null ){
            listener.onAdLoaded(adTracker);
            if(skipVisible){
                adTracker.showSkipView();
            }
        }
    }

    /**
     * While paused, only the request is recorded and the timer keeps running; onResumed calls
     * finish again later. The timer is cancelled on every unpaused call.
     */
    final void finish(){
        finishRequested = true;
        if (paused) {
            return;
        }
        if (!finished) {
            finished = true;
            if(listener !=null){
                listener.onAdClosed();
            }
        }
        countDownTimer.cancel();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by name on each click. Clicks on the media view store visibility and
        // the touch data in adSlot.params before onAdClicked is called.
        if (id==ResUtils.getResId(activity, "id", "splash_iv")||id==ResUtils.getResId(activity, "id", "splash_ad")){
            clickInfo.visible = ViewUtils.isVisible(v);
            adSlot.params.putAll(clickInfo.toMap());
            if (listener!=null){
                listener.onAdClicked();
            }
        }else if (id==ResUtils.getResId(activity, "id", "splash_skip")){
            finish();
        }
    }


    @Override
    public void onDispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //down
                MobAdLogger.d("SplashLayout touch down");
                clickInfo.onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                MobAdLogger.d("SplashLayout touch up");
                clickInfo.width = container.getWidth();
                clickInfo.height = container.getHeight();
                clickInfo.onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                clickInfo.moved = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDone(Message msg) {
        try{
            if (msg.what==1){
                DownloadCallback cb=(DownloadCallback) msg.obj;
                if(cb!=null){
                    cb.done();
                }
            }else if (msg.what==2){
                DownloadCallback cb=(DownloadCallback) msg.obj;
                String error=msg.getData().getString("error");
                if(cb!=null){
                    cb.onError(error);
                }
            }
        }catch(Throwable t){
            MobAdLogger.i(t.getMessage());
        }
    }

    @Override
    public void onVideoStart() {
        //callback display
        if (this.listener !=null){
            this.listener.onAdShow(adTracker);
        }
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onVideoCompleted() {

    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void onVideoError() {
        if (this.listener !=null){
            // Player errors are reported as 221, separate from the 211 load errors in show.
            this.listener.onError(221,"视频内容加载出错");
        }
    }

    @Override
    public void onVideoLoaded() {
        // The flag makes the ready callback fire only on the first load, even if the player
        // reports loading again.
        if (!videoLoaded){
            videoLoaded=true;
            notifyAdReady();
        }
    }


    /**
     * Receives the outcome of downloadResource on the UiDispatcher side.
     */
    public interface DownloadCallback{
        void done();

        void onError(String message);
    }

    @Override
    public void onSkip() {
        finish();
    }


    @Override
    public void run() {
        if (listener!=null){
            // Only a caller-supplied skip view is checked. When it is not VISIBLE or not shown,
            // that case reports 215 and skips the exposure check.
            if(!(skipView instanceof SkipView) && (skipView.getVisibility()!=View.VISIBLE||!skipView.isShown())){
                this.listener.onError(215, "跳过视图不可见，请检查");
                return;
            }
            boolean exposure=false;
            if(mediaView!=null){
                exposure=(ViewUtils.isOnScreen(mediaView)&&ViewUtils.isVisible(mediaView)&&ViewUtils.isAreaVisible(mediaView));
            }else{
                exposure=(ViewUtils.isOnScreen(gifView)&&ViewUtils.isVisible(gifView)&&ViewUtils.isAreaVisible(gifView));
            }
            if (exposure){
                listener.onAdExposure();
            }
        }
    }
}

/*
 * Shows a portrait reward video described by a VideoPlayBean, which start() passes in the intent
 * extra "videoBean". onCreate reads the bean and adds a full-size FrameLayout to the root for an
 * EmarVideoController. It then wires the controller's close, ad-click and error callbacks and
 * starts the player. The back key is ignored, so the activity finishes only through the close or
 * error callbacks or when the bean is missing. onPause and onResume pause and restart the player,
 * and onDestroy releases the player, the manager's player and the controller.
 */
package com.dranero.reward.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dranero.reward.R;
import com.dranero.reward.bean.VideoPlayBean;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.video.EmarVideoPlayer;
import com.dranero.reward.video.EmarVideoPlayerManager;

/**
 * desc  : 激励视频
 */

public class EmarRewardVideoActivity extends Activity {
    private EmarVideoPlayer mPlayer;
    private EmarVideoController mVideoController;
    private VideoPlayBean mVideoBean;
    private RelativeLayout mRoot;

    /**
     * 启动激励视频页面
     *
     * @param context
     * @param bean    播放数据
     */
    public static void start(Context context, VideoPlayBean bean) {
        Intent intent = new Intent(context, EmarRewardVideoActivity.class);
        // The bean must be Serializable, since initData reads it back with getSerializableExtra.
        intent.putExtra("videoBean", bean);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.emar_activity_reward_video);
        mRoot = findViewById(R.id.emar_video_root);
        mPlayer = findViewById(R.id.emar_video_player);
        // initData must run first, because initPlayer hands mVideoBean to the controller. finish()
        // there only schedules the close, so with a null bean initPlayer still runs and startPlay
        // just logs the empty address.
        initData();
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any Throwable during teardown is swallowed, so a failing release does not propagate out
        // of onDestroy.
        try {
            if (null != mPlayer) {
                mPlayer.release();
            }
            EmarVideoPlayerManager.instance().releaseNiceVideoPlayer();
            if (null != mVideoController) {
                mVideoController.destroy();
            }
        } catch (Throwable ignored) {
        }

    }

    private void initData() {
        mVideoBean = (VideoPlayBean) getIntent().getSerializableExtra("videoBean");
        if (null == mVideoBean) {
            finish();
        }
    }

    private void initPlayer() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(lp);
        mRoot.addView(frameLayout);
        mVideoController = new EmarVideoController(this,frameLayout,mVideoBean);
        mVideoController.setOnCloseListener(new EmarVideoController.OnVideoCloseListener() {
            @Override
            public void close() {
                finish();
            }

            @Override
            public void onClickAD() {
                if (null != mVideoBean) {
                    String adUrl = mVideoBean.getAd_url();
                    // When button is 1, the URL is treated as an APK download; any other value
                    // opens it in the web page. An empty URL is skipped either way.
                    if (mVideoBean.getButton()==1) {
                        if(!TextUtils.isEmpty(adUrl)) {
                            ADManager.getInstance().downloadApk(adUrl);
                        }
                    }else if (!TextUtils.isEmpty(adUrl)) {
                        // Appends a time query parameter with the right separator. For example,
                        // "page?id=1" becomes "page?id=1&time=" plus the current millis, and
                        // "page" becomes "page?time=" plus the millis.
                        adUrl += mVideoBean.getAd_url().contains("?") ? "&" : "?";
                        adUrl += "time=" + System.currentTimeMillis();
                        EmarWebActivity.startWeb(EmarRewardVideoActivity.this, adUrl, false, false);
                    }
                }
            }
            @Override
            public void onError() {
                EmarLogger.e("video","onError");
                finish();
            }
        });
        startPlay();
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        if (null != mVideoBean && !TextUtils.isEmpty(mVideoBean.getVideo_url())) {
            //设置播放地址
            mPlayer.setUp(mVideoBean.getVideo_url(), null);
            //是否默认从上次退出进入播放
            mPlayer.continueFromLastPosition(false);
            //设置控制器
            mPlayer.setController(mVideoController);
            //直接播放
            if (mPlayer.isIdle()) {
                mPlayer.start();
            }
        } else {
            EmarLogger.e("播放地址为空");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer == null) return;
        // Only playing states are paused here, and onResume restarts only paused states, so
        // playback resumes only if it was running when the activity paused.
        if (mPlayer.isPlaying() || mPlayer.isBufferingPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer == null) return;
        if (mPlayer.isPaused() || mPlayer.isBufferingPaused()) {
            mPlayer.restart();
        }
    }
}

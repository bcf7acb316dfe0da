/*
 * Holds one IMediaPlayer in a static field shared by all callers, and offers static helpers that
 * build this Service's Intent to start or stop it. setPlayer replaces the held player and stops
 * and releases the previous one first when it is a different instance.
 */
package com.syvolin.base.view.media.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {

    private static IMediaPlayer player;

    public MediaPlayerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service is driven only through
        // startService and stopService.
        return null;
    }


    public static Intent newIntent(Context context){
        return new Intent(context,MediaPlayerService.class);
    }
    /**
     * 获得播放器对象
     */
    public static IMediaPlayer getPlayer(){
        return player;
    }

    /**
     * 设置播放器对象
     */
    public static void setPlayer(IMediaPlayer mediaPlayer){
        /**
         *  player不为空且不等于mediaPlayer 的处理。
         */
        if (player != null && player != mediaPlayer){
            //先停止播放器
            if (player.isPlaying()){
                player.stop();
            }
            //然后释放
            player.release();
            player = null;
        }
        // Passing null after another player releases that player and leaves the field empty.
        // Passing the same instance again leaves it playing untouched.
        player = mediaPlayer;
    }


    /**
     * 启动服务
     */
    public static void startPlayerService(Context context){
        Intent intent = newIntent(context);
        context.startService(intent);
    }

    /**
     * 停止服务
     */
    public static void stopPlayerService(Context context){
        Intent intent = newIntent(context);
        context.stopService(intent);
    }
}

/*
 * Keeps one process-wide media player in a static field, next to an Android service that can be
 * started and stopped but refuses binding by returning null from onBind. setPlayer stops the old
 * player if it is playing and releases it whenever a different player, or null, is handed in.
 * getPlayer returns whatever is current.
 */
package com.dorvania.yicamera.view.media.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer player;

    public static Intent newIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public MediaPlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

    public static void setPlayer(IMediaPlayer player) {
        // Passing the instance already held does nothing, so a player still in use is not released
        // by setting it again.
        if ((MediaPlayerService.player != null)&&(MediaPlayerService.player!=player)) {
            if (MediaPlayerService.player.isPlaying())
                MediaPlayerService.player.stop();
            MediaPlayerService.player.release();
            MediaPlayerService.player = null;
        }
        MediaPlayerService.player = player;
    }

    public static void startPlayerService(Context context){
        context.startService(newIntent(context));
    }

    public static void stopPlayerService(Context context){
        context.stopService(newIntent(context));
    }
}

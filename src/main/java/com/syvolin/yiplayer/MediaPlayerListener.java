/*
 * Declares player callbacks for network type, preparation, info codes, buffer percent, completion,
 * and errors tagged with a uid.
 */
package com.syvolin.yiplayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface MediaPlayerListener {

    void showNetWork(int netType);

    void onPrepared();

    void onInfo(int what, Object extra);

    void onBufferUpate(int percent);

    void onComplete(IMediaPlayer mp);

    void onError(String uid, int what, int extra);

}

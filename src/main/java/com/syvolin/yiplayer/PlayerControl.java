/*
 * Defines the playback operations that CombinedPlayer implements and routes to one or both of its
 * P2P and HLS players. Its methods with a 2 suffix sit alongside PlayerController's unsuffixed
 * ones, and init takes untyped varargs whose meaning is left to each implementation.
 */
package com.syvolin.yiplayer;

import android.view.View;

public interface PlayerControl {
    public int getState2();
    public void start2();
    public void pause2();
    public void stop2();
    public void release2();
    public void setVolume2(int volume);
    public int getDuration2();
    public boolean isPlaying2();
    public void destroy();
    public void setView(View view);
    public void init(Object... objData);
    public void retry2();
    public void seekToPrecise(long time, boolean isOnlyRecPos);
    public void setRepeat(boolean isRepeat);
    public void setMute(boolean isMuted);
    public void setTimeOffset(long timeOffset);
    public void resume();
    public void setPlayerListener(MediaPlayerListener listener);
    public void setControlListener(CombinedPlayer.CloudViewCallback controlListener);
    public void setPosition(long pos);
    public void seekTo(long time);
    public void setNeedPincode(boolean isNeedPincode);

}

/*
 * Presents one player interface over a P2P player and an HLS player, forwarding most calls to
 * whichever one is current. The current player starts as P2P and changes only through
 * switchPlayer, which stops any busy player and moves the stored player and control listeners onto
 * the newly active one. PlayerController calls are passed on only when the current player
 * implements that interface; otherwise they are dropped or return 0, -1 or null. Some operations,
 * such as stop2, destroy and setNeedPincode, reach both players, and several others always go to
 * one fixed player.
 */
package com.syvolin.yiplayer;

import android.view.View;

import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.SeekBarEvent;
import com.syvolin.base.common.AppLog;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.log.AntsLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CombinedPlayer implements PlayerControl, PlayerController, PlayerConstants{
    /**
     * Set only to p2pPlayer or hlsPlayer; identity comparisons against those two fields decide
     * which player receives forwarded calls.
     */
    private PlayerControl currentPlayer;
    private final static String TAG = "CombinedPlayer";
    private P2PPlayer p2pPlayer = new P2PPlayer();
    private HlsPlayer hlsPlayer = new HlsPlayer();
    /**
     * Kept here so switchPlayer can reattach it to whichever player becomes current.
     */
    private MediaPlayerListener playerListener;
    private CloudViewCallback controlListener;
    private ProgressUiCallback uiListener;
    /**
     * Placed after both players because field initializers run in declaration order; above them,
     * getClass would be called on null.
     */
    Class p2pClass = p2pPlayer.getClass();
    Class hlsClass = hlsPlayer.getClass();

    public CombinedPlayer() {
        currentPlayer = p2pPlayer;
    }

    private void applyPlayerListener() {
        // The inactive player's listener is cleared before the active one is set, so the shared
        // listener stays registered only on the current player.
        if(currentPlayer == p2pPlayer) {
            hlsPlayer.setPlayerListener(null);
            p2pPlayer.setPlayerListener(playerListener);
            AppLog.debug(TAG, "set p2p player listener " + playerListener);
        }else{
            p2pPlayer.setPlayerListener(null);
            hlsPlayer.setPlayerListener(playerListener);
            AppLog.debug(TAG, "set hls player listener " + playerListener);
        }
    }

    private void applyControlListener() {
        // Same routing as applyPlayerListener, so the control callback is held only by the current
        // player.
        if(currentPlayer == p2pPlayer) {
            hlsPlayer.setControlListener(null);
            p2pPlayer.setControlListener(controlListener);
            AppLog.debug(TAG, "set p2p control listener " + controlListener);
        }else{
            p2pPlayer.setControlListener(null);
            hlsPlayer.setControlListener(controlListener);
            AppLog.debug(TAG, "set hls control listener " + controlListener);
        }
    }

    // Calls a method by name on the active player
    private void invokeReflective(String method, Object... params){
        // Parameter types come from each argument's runtime class, and getMethod needs an exact
        // public match. An Integer argument will not find a method declared with int, and a null
        // argument throws inside the loop. Every failure is caught and only logged, so callers get
        // no signal.
        try {
            // Calling with no arguments passes an empty array, not null, so this branch runs with
            // zero parameter types; the else branch runs only for an explicit null array.
            if (params != null) {
                Class<?>[] paramClass = new Class[params.length];
                for (int i = 0; i < params.length; i++) {
                    paramClass[i] = params[i].getClass();
                }
                if(currentPlayer == p2pPlayer){
                    Method method2 = p2pClass.getMethod(method, paramClass);
                    method2.invoke(p2pPlayer, params);
                }else {
                    Method method2 = hlsClass.getMethod(method, paramClass);
                    method2.invoke(hlsPlayer, params);
                }
            } else {
                if(currentPlayer == p2pPlayer){
                    Method method2 = p2pClass.getMethod(method);
                    method2.invoke(p2pPlayer);
                }else {
                    Method method2 = hlsClass.getMethod(method);
                    method2.invoke(hlsPlayer);
                }
            }
        }catch (Exception e){
            AntsLog.E("invoke method error " + e.toString());
        }
    }



    @Override
    public void start2() {
        currentPlayer.start2();
    }

    @Override
    public void stop2() {
        // Stops both players regardless of which one is current.
        if(null != p2pPlayer){
            p2pPlayer.stop2();
        }

        if(null != hlsPlayer){
            hlsPlayer.stop2();
        }

    }

    @Override
    public void release2() {
        // Only the current player is released; the other keeps its resources until destroy.
        currentPlayer.release2();
    }

    @Override
    public void setVolume2(int volume) {
        currentPlayer.setVolume2(volume);
    }

    @Override
    public int getState2() {
        return currentPlayer.getState2();
    }

    @Override
    public int getDuration2() {
        return currentPlayer.getDuration2();
    }

    @Override
    public boolean isPlaying2() {
        return currentPlayer.isPlaying2();
    }

    @Override
    public void setView(View view) {
        currentPlayer.setView(view);
    }

    @Override
    public void init(Object... objData) {
        AppLog.debug(TAG, "enter init");
        // Skipped while the current player is playing, so a repeated init during playback leaves
        // the running session untouched.
        if(!currentPlayer.isPlaying2()) {
            AppLog.debug(TAG, "real init");
            currentPlayer.init(objData);
        }
    }

    @Override
    public void seekToPrecise(long time, boolean isOnlyRecPos) {
        currentPlayer.seekToPrecise(time, isOnlyRecPos);
    }

    @Override
    public void setMute(boolean isMuted) {
        currentPlayer.setMute(isMuted);
    }

    @Override
    public void setPosition(long pos) {
        currentPlayer.setPosition(pos);
    }

    public void requestUpdateInfo(DeviceUpdateInfo deviceUpdateInfo, ResponseCallback<DeviceUpdateInfo> callback){
        // Goes to the P2P player even when HLS is current.
        if(null != p2pPlayer){
            p2pPlayer.checkUpdate(deviceUpdateInfo, callback);
        }
    }

    @Override
    public void destroy() {
        AppLog.debug(TAG, "ondestory");

        // Destroys both players, HLS first.
        if(null != hlsPlayer) {
            hlsPlayer.destroy();
        }
        if(null != p2pPlayer) {
            p2pPlayer.destroy();
        }
    }



    public void requestPincode(ResponseCallback<String> callback){
        if(null != p2pPlayer){
            p2pPlayer.exitFullScreen();
        }
    }


    public void setUiListener(ProgressUiCallback uiListener) {
        this.uiListener = uiListener;
    }



    @Override
    public int getCameraState() {
        // Returns 0 when the current player lacks PlayerController; other forwarded getters fall
        // back to -1 or null the same way.
        if(currentPlayer instanceof PlayerController) {
            return ((PlayerController) currentPlayer).getCameraState();
        }
        return 0;
    }

    @Override
    public void play() {
        // As with every PlayerController forward here, the call is dropped silently when the
        // current player does not implement that interface.
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).play();
        }
    }

    @Override
    public void stopListening() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).stopListening();
        }
    }

    @Override
    public void sendPanDirection(int direction, int speed) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).sendPanDirection(direction, speed);
        }
    }

    @Override
    public void setROIRect(int left, int top, int right, int bottom, int width, int height) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setROIRect(left, top, right, bottom, width, height);
        }
    }

    @Override
    public void queryEvents(long startTime, long endTime) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).queryEvents(startTime, endTime);
        }
    }

    @Override
    public void startTalk() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).startTalk();
        }
    }

    @Override
    public void setStateListener(ResponseCallback<Integer> callback) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setStateListener(callback);
        }
    }

    @Override
    public void setControlListener(CloudViewCallback callback) {
        // Stored before applying, so switchPlayer can later move it to the new current player.
        this.controlListener = callback;
        applyControlListener();
    }



    @Override
    public void setPlayerListener(MediaPlayerListener mediaPlayerListener) {
        AppLog.debug(TAG, "register player listener");
        playerListener = mediaPlayerListener;
        applyPlayerListener();
    }

    public void switchPlayer(boolean isP2p){
        AppLog.debug(TAG, "change player type isp2p " + isP2p);
        // A state of 0 is treated as idle and any other state is stopped. Both players are
        // therefore left stopped, even when isP2p selects the player that was already current.
        if(hlsPlayer.getState2() != 0) {
            hlsPlayer.stop2();
        }

        if(p2pPlayer.getState2() != 0) {
            p2pPlayer.stop2();
        }

        if(isP2p) {
            currentPlayer = p2pPlayer;
            AppLog.debug(TAG, "current player is p2p");
        }else{
            currentPlayer = hlsPlayer;
            AppLog.debug(TAG, "current player is hls");
        }

        // Listeners are reattached after the swap. Without this, the old player would keep them
        // and the new one would report to nobody.
        applyPlayerListener();
        applyControlListener();
    }

    public void setUrl(String url){
        // These setters route by target, not by current player: setUrl and setStoragePath reach
        // only the P2P player, and setHlsUrl and selectDate only the HLS player.
        if(null != p2pPlayer){
            p2pPlayer.updatePassword(url);
        }
    }

    public void setHlsUrl(String url){
        if(null != hlsPlayer){
            hlsPlayer.setDeviceUid(url);
        }
    }

    public void setStoragePath(String path){
        if(null != p2pPlayer){
            p2pPlayer.updatePasswordOnly(path);
        }
    }

    public void selectDate(int date){
        if(null != hlsPlayer) {
            hlsPlayer.selectDate(date);
        }
    }

    public int getCurrentIndex(){
        // Reads the P2P player's field directly, whatever player is current.
        return p2pPlayer.dateIndex;
    }


    @Override
    public void pause2() {
        currentPlayer.pause2();
    }

    @Override
    public void setMuted(boolean isMuted) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setMuted(isMuted);
        }
    }

    public void refresh2() {
        // Only cancels the P2P seek timeout; the HLS player is not touched.
        if(null != p2pPlayer) {
            p2pPlayer.cancelSeekTimeout();
        }
    }

    @Override
    public void retry() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).retry();
        }
    }
    @Override
    public void reconnect() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).reconnect();
        }
    }

    @Override
    public void retry2() {
        // Fixed to the P2P player, unlike retry, which follows the current player.
        if(null != p2pPlayer) {
            p2pPlayer.retry2();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setVideoSize(width, height);
        }
    }

    public List<SeekBarEvent> getEvents(){
        if(null != p2pPlayer) {
            // Events, video days, the finished flag and the play time all come from the P2P player
            // even while HLS is current.
            return p2pPlayer.getEvents2();
        }
        return null;
    }

    public List<CloudVideoDay> getVideoDays(){
        if(null != p2pPlayer) {
            return p2pPlayer.getPlaybackDays();
        }
        return new ArrayList<>();
    }

    public boolean isFinished(){
        if(null != p2pPlayer) {
            // Returns the P2P seeking flag as is; true is the fallback only when p2pPlayer is
            // null.
            return p2pPlayer.seekingFlag;
        }
        return true;
    }

    public long getCurrentTime(){
        if(p2pPlayer != null){
            return p2pPlayer.getPlayTime();
        }
        // -1 marks that no play time is available.
        return -1L;
    }

    public P2PPlayer getP2pPlayer(){
        return p2pPlayer;
    }

    public HlsPlayer getHlsPlayer(){
        return hlsPlayer;
    }

    public MediaPlayerListener getPlayerListener(){
        return playerListener;
    }

    @Override
    public void setTimeRange(long startTime, long endTime) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setTimeRange(startTime, endTime);
        }
    }

    @Override
    public void setRepeat(boolean isRepeat) {
        currentPlayer.setRepeat(isRepeat);
    }

    @Override
    public void setTimeOffset(long timestamp) {
        currentPlayer.setTimeOffset(timestamp);
    }

    @Override
    public void setNeedPincode(boolean isNeedPincode) {
        AntsLog.d(TAG,"setNeedPincode ------------- 1");
        // Set on both players so the flag still holds after switchPlayer changes the current one.
        if(null != hlsPlayer) {
            AntsLog.d(TAG,"setNeedPincode ------------- 2");
            hlsPlayer.setNeedPincode(isNeedPincode);
        }

        if(null != p2pPlayer) {
            AntsLog.d(TAG,"setNeedPincode ------------- 3");
            p2pPlayer.setNeedPincode(isNeedPincode);
        }

    }

    @Override
    public void setSpeed(int speed) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setSpeed(speed);
        }
    }

    public void setPlaybackRate(int speed, boolean updateAudio) {
        // setPlaybackRate and setHlsQuality always target the HLS player; setHlsQuality passes its
        // quality value to setPlaySpeed.
        hlsPlayer.setSpeedAndRefresh(speed, updateAudio);
    }

    public void setP2pFlag(boolean isp2pFlag){
        if(null != p2pPlayer) {
            p2pPlayer.setPlayback(isp2pFlag);
        }
    }

    public void setP2pTime(long time){
        if(null != p2pPlayer) {
            p2pPlayer.setCurrentTime(time);
        }
    }

    // forwards the given time to the player listener as info code 32
    public void notifyPlayTime(long time){
        if(null != playerListener) {
            playerListener.onInfo(32, time);
        }
    }


    @Override
    public void setQuality(int quality) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setQuality(quality);
        }
    }

    public void setHlsQuality(int quality) {
        hlsPlayer.setPlaySpeed(quality);
    }


    @Override
    public void setCropRegion(int code, int result, int width, int height, int windowWidth, int windowHeight) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setCropRegion(code, result, width, height, windowWidth, windowHeight);
        }
    }

    @Override
    public void seekForward() {
        // The seek steps, restart, unmute, isRecording, isPlaying and isBuffering all use the P2P
        // player even while HLS is current.
        p2pPlayer.seekForward();
    }

    @Override
    public void seekBackward() {
        p2pPlayer.seekBackward();
    }


    @Override
    public void enterFullScreen() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).enterFullScreen();
        }
    }

    @Override
    public void exitFullScreen() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).exitFullScreen();
        }
    }

    /**
     * Handed to the current player through setControlListener and moved between players by
     * switchPlayer.
     */
    public interface CloudViewCallback{
        public boolean isLoading();
        public void isLoading(boolean isLoading);
        public void setEvents(ArrayList<SeekBarEvent> events);
        public void showEventLoading();
        public void showCloudPrompt();
        public void showPincode();
        public void dismissEventLoading();
        public void setProgress(long time);
        public void enableSeekBar(boolean isEnable);
        public void clearData();
        public void setCloudImage(List<CloudImageInfo> images);
        public void updateImagePosition();
        public void setVideoDay(ArrayList<CloudVideoDay> days);
        public void setQuickView(ArrayList<CloudVideoDay> days, String template, int currentDate);
        public void setCameraEvents(ArrayList<CloudVideoDay> days, int position, ArrayList<SeekBarEvent> events);
        public void seekToDate(int position);
        public void setAlertEvents(List<PlayerStatus> events);
    }

    /**
     * Stored by setUiListener; nothing shown here passes it on to either player.
     */
    public interface ProgressUiCallback{
        public int getProgress();
        public void setProgress2(int progress);
        public int getMax();
        public void setMax(int max);
        public void setSecondaryProgress(int primary, int secondary);
        public void showLoading();
        public void hideLoading();
        public void setProgressRange(int min, int max);
    }

    @Override
    public void prepare() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).prepare();
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).setLooping(isLooping);
        }
    }

    @Override
    public void start() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).start();
        }
    }

    @Override
    public void pause() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).pause();
        }
    }

    @Override
    public void stop() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).stop();
        }
    }

    @Override
    public void release() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).release();
        }
    }

    @Override
    public void resume() {
        currentPlayer.resume();
    }

    @Override
    public void restart() {
        p2pPlayer.restart();
    }

    @Override
    public void switchStream() {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).switchStream();
        }
    }

    @Override
    public void unmute() {
        p2pPlayer.unmute();
    }

    @Override
    public void seekTo(long time) {

        currentPlayer.seekTo(time);
        // After the seek is requested, the listener gets info code 33 with a null payload.
        if(null != playerListener) {
            playerListener.onInfo(33, null);
        }

    }

    @Override
    public void seekToTime(long time) {
        if(currentPlayer instanceof PlayerController){
            ((PlayerController) currentPlayer).seekToTime(time);
        }
    }

    @Override
    public int getState() {
        if(currentPlayer instanceof PlayerController){
            return ((PlayerController) currentPlayer).getState();
        }
        return 0;
    }

    @Override
    public boolean isRecording() {
        return p2pPlayer.isRecording();
    }

    @Override
    public boolean isPlaying() {
        // Reports the P2P listening field, not the current player's state; isPlaying2 is the check
        // that follows the current player.
        return p2pPlayer.listening;
    }

    @Override
    public boolean isPrepared() {
        if(null != p2pPlayer) {
            return p2pPlayer.isPrepared();
        }
        return false;
    }

    @Override
    public boolean isBuffering() {
        return p2pPlayer.isBuffering();
    }

    @Override
    public int getCurrentPosition() {
        if(currentPlayer instanceof PlayerController) {
            // Returns -1 when the current player cannot report a position; getDuration below does
            // the same.
            return ((PlayerController) currentPlayer).getCurrentPosition();
        }
        return -1;
    }

    @Override
    public int getDuration() {
        if(currentPlayer instanceof PlayerController) {
            return ((PlayerController) currentPlayer).getDuration();
        }
        return -1;
    }

    @Override
    public void setVolume(int volume) {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).setVolume(volume);
        }
    }

    @Override
    public AntsCamera getCamera() {
        if(currentPlayer instanceof PlayerController) {
            // Null when the current player does not implement PlayerController.
            return ((PlayerController) currentPlayer).getCamera();
        }
        return null;
    }


    @Override
    public void hideControls() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).hideControls();
        }
    }

    @Override
    public void showControls() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).showControls();
        }
    }

    @Override
    public void onResumeView() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).onResumeView();
        }
    }

    @Override
    public void onPauseView() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).onPauseView();
        }
    }

    @Override
    public void onDestroyView() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).onDestroyView();
        }
    }

    @Override
    public void refresh() {
        // Does nothing while HLS is current.
        if(currentPlayer == p2pPlayer) {
            p2pPlayer.refresh();
        }
    }

    @Override
    public void reset() {
        // Tests Resettable instead of PlayerController, so only players implementing reset are
        // reached.
        if(currentPlayer instanceof Resettable){
            ((Resettable) currentPlayer).reset();
        }
    }

    @Override
    public void dismiss() {
        if(currentPlayer instanceof PlayerController) {
            ((PlayerController) currentPlayer).dismiss();
        }
    }

    public void recycle() {
        // Starts state polling on the P2P player only.
        if(null != p2pPlayer){
            p2pPlayer.startStatePolling();
        }
    }

}

/*
 * Plays a queue of media URLs back to back on a SurfaceView using two media players: one plays
 * while the other is loaded with the next queued URL and chained to it with setNextMediaPlayer.
 * URLs enter through addPlayUrl, and startPlay takes the first one. The checkNextPlayer runnable
 * repeats on the Handler and either restarts playback when the current player holds no source or
 * feeds the next URL into the spare player. When the current player completes, the two references
 * swap and the listener is asked for more URLs. The Handler binds to the constructing thread's
 * looper, so the object must be built on a thread that has one.
 */
package com.dorvania.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("NewApi")
public class ContinuePlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener, CompatMediaPlayer.OnMyCompletionListener,
		CompatMediaPlayer.OnMyPreparedListener {
	public static final String TAG = ContinuePlayer.class.getName();

	/**
	 * The player whose output is on screen; onMyCompletion swaps it with nextPlayer through
	 * switchPlayer.
	 */
	private CompatMediaPlayer currentPlayer;
	private CompatMediaPlayer nextPlayer;

	private Context context;

	private Handler handler;

	private Queue<String> playList = new LinkedList<String>();
	private SurfaceView surfaceView;

	private OnRequestNextPlayUrlListener onRequestNextPlayUrlListener;
	private OnPlayStateChangedListener onPlayStateChangedListener;

	/**
	 * Guards startPlay so a repeated call does not take another URL; restartPlay and the watchdog
	 * clear it before starting over.
	 */
	private boolean isPlayStarted;
	/**
	 * Makes the first onMyPrepared after a start or restart begin playback instead of chaining the
	 * spare player.
	 */
	private boolean isFirstTime = true;
	/**
	 * Set when the spare player reports an error; the next completion then only marks the spare
	 * for reloading instead of switching to it.
	 */
	private boolean nextPlayerFailed;
	private int seekPos = 0;

	/**
	 * Watchdog period in ms (15 s); the first run after playback begins is delayed 20 s instead.
	 */
	private static final int CHECK_TIME_WAIT = 15 * 1000;

	public interface OnPlayStateChangedListener {
		void onPlayeError();

		void onPlayStateChanged(boolean play);

		void onPlayStoped();

		void onPlayStarted();
	}

	public interface OnRequestNextPlayUrlListener {
		void onRequestNextUrl();

		void onPlayUrlChanged();
	}

	public void setOnPlayStateChangedListener(OnPlayStateChangedListener onPlayStateChangedListener) {
		this.onPlayStateChangedListener = onPlayStateChangedListener;
	}

	public void setOnRequestNextPlayUrlListener(OnRequestNextPlayUrlListener onRequestNextPlayUrlListener) {
		this.onRequestNextPlayUrlListener = onRequestNextPlayUrlListener;
	}

	/**
	 * Cancelling before posting keeps a single pending watchdog, and posting at once lets a newly
	 * added URL reach the spare player without waiting a full period.
	 */
	public void addPlayUrl(String u){
		handler.removeCallbacks(checkNextPlayer);
		playList.add(u);
		handler.post(checkNextPlayer);
	}

	public void clearPlayList(){
		playList.clear();
	}

	/**
	 * Collapses the surface to 0x0 when startPlay asks for it; setSurfaceSize restores a real size
	 * once video has dimensions.
	 */
	private void setSurfaceSizeToZero(){
		android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = 0;
		lp.height = 0;
		surfaceView.setBackgroundDrawable(null);
		surfaceView.setLayoutParams(lp);
	}

	/**
	 * Fits the surface to the screen width while keeping the video's aspect ratio: 640x360 on a
	 * 1080-px-wide screen gives 1080x607 (360/640 × 1080 = 607.5, truncated). context must be an
	 * Activity for the cast; when both dimensions are 0 the layout is left alone.
	 */
	private void setSurfaceSize() {
		int curVideoWidth = currentPlayer.getVideoWidth();
		int curVideoHeight = currentPlayer.getVideoHeight();
		if (curVideoHeight == 0 && curVideoWidth == 0) {
			return;
		}
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = screenWidth;
		lp.height = (int) ((float) curVideoHeight / curVideoWidth * screenWidth);
		surfaceView.setBackgroundDrawable(null);
		surfaceView.setLayoutParams(lp);
	}

	// Periodically restarts a stalled player or prepares the next queued URL for gapless playback
	Runnable checkNextPlayer = new Runnable() {
		@Override
		public void run() {
			// Rescheduling first keeps the watchdog running on every pass, including an empty
			// queue or a caught exception.
			handler.postDelayed(this, CHECK_TIME_WAIT);

			if(playList.isEmpty()) return;

			// Branches on the prepared flag, which this class sets as soon as a source is handed
			// over: a current player without a source means playback restarts from the queue;
			// otherwise an idle spare gets the next URL.
			if(!currentPlayer.isPrepared()){
				isPlayStarted = false;
				isFirstTime = true;
				try {
					startPlay(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!nextPlayer.isPrepared()) {
				String pUrl = playList.poll();
				nextPlayer.reset();
				nextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					nextPlayer.setDataSource(pUrl);
					nextPlayer.setPrepared(true);
					nextPlayer.prepareAsync();

					// Chaining happens in onMyPrepared once the next player has finished preparing.
					requestNextPlayUrl();

					Log.d("K3_PREPARED", pUrl);
				} catch (Exception e) {
					if(onPlayStateChangedListener != null){
						onPlayStateChangedListener.onPlayeError();
					}
					e.printStackTrace();
				}
			}
		}
	};

	private void init() {
		currentPlayer = new CompatMediaPlayer(); 
		nextPlayer = new CompatMediaPlayer();

		currentPlayer.setOnMyPreparedListener(this);
		currentPlayer.setOnMyCompletionListener(this);
		currentPlayer.setOnErrorListener(this);
		currentPlayer.setOnSeekCompleteListener(this);
		currentPlayer.setOnInfoListener(this);

		nextPlayer.setOnMyPreparedListener(this);
		nextPlayer.setOnMyCompletionListener(this);
		nextPlayer.setOnErrorListener(this);
		// Seek completions are reported from both players.
		nextPlayer.setOnSeekCompleteListener(this);
		nextPlayer.setOnInfoListener(this);
	}	

	public ContinuePlayer(Context context, SurfaceView surfaceView) {
		this.context = context;
		this.surfaceView = surfaceView;
		handler = new Handler();
		init();
	}


	public int getPlayListSize(){
		return playList.size();
	}

	/**
	 * Swaps roles so play2 becomes current and play1 the spare; onMyCompletion has already marked
	 * play1 not prepared, so the watchdog refills it.
	 */
	protected void switchPlayer(CompatMediaPlayer play1, CompatMediaPlayer play2){
		currentPlayer = play2;
		nextPlayer = play1;
	}


	public boolean isPlayStarted() {
		return isPlayStarted;
	}

	/**
	 * Does nothing while playback is marked started or the queue is empty; otherwise it polls one
	 * URL into the current player and prepares it asynchronously, so playback actually begins in
	 * onMyPrepared.
	 */
	public void startPlay(boolean hasMovedGravity) throws Exception{
		if(hasMovedGravity){
			setSurfaceSizeToZero();
		}
		if(!isPlayStarted){
			if(!playList.isEmpty()){
				isPlayStarted = true;
				String pUrl = playList.poll();
				
				currentPlayer.reset();
				currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				currentPlayer.setDataSource(pUrl);
				currentPlayer.setDisplay(surfaceView.getHolder());
				currentPlayer.prepareAsync();
				currentPlayer.setPrepared(true);
			}
		}
	}

	/**
	 * Stops the watchdog, resets both players and the flags, then starts again from the next
	 * queued URL; the URL that was playing is not put back, and the watchdog is rearmed only when
	 * that first preparation completes.
	 */
	public void restartPlay(int pos){
		handler.removeCallbacks(checkNextPlayer);
		
		isPlayStarted = false;
		isFirstTime = true;
		seekPos = pos;
		currentPlayer.reset();
		nextPlayer.reset();
		currentPlayer.setPrepared(false);
		nextPlayer.setPrepared(false);
		
		try {
			startPlay(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMyPrepared(CompatMediaPlayer player) {
		// The first preparation after a start begins playback, sizes the surface, asks for more
		// URLs and arms the watchdog; a later preparation of the spare chains it after the current
		// player so the switch needs no gap.
		if(isFirstTime){
			isFirstTime = false;
			
			currentPlayer.start();
			setSurfaceSize();
			requestNextPlayUrl();
			
			if(onPlayStateChangedListener != null){
				onPlayStateChangedListener.onPlayStarted();
			}
			handler.removeCallbacks(checkNextPlayer);
			handler.postDelayed(checkNextPlayer, 20000L);
		} else if (player == nextPlayer) {
			try {
				currentPlayer.setNextMediaPlayer(nextPlayer);
			} catch (Exception e) {
				if(onPlayStateChangedListener != null){
					onPlayStateChangedListener.onPlayeError();
				}
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMyCompletion() {
		Log.d(TAG, "onMyCompletion");
		// A completion that follows a spare-player error clears the flag and marks the spare for
		// reloading without switching players.
		if(nextPlayerFailed){
			nextPlayerFailed = false;
			nextPlayer.setPrepared(false);
			return;
		}
		// Marked before the swap so that, once this player becomes the spare, the watchdog loads
		// the next URL into it.
		currentPlayer.setPrepared(false);
		
		if(nextPlayer.isPrepared()){
			// The display moves to the incoming player so video keeps rendering on the same
			// surface.
			if(surfaceView != null){
				currentPlayer.setDisplay(null);
				nextPlayer.setDisplay(surfaceView.getHolder());
			}
			
			switchPlayer(currentPlayer, nextPlayer);
			if(onRequestNextPlayUrlListener != null){
				onRequestNextPlayUrlListener.onPlayUrlChanged();
			}
		} else {
			// No spare is loaded, so playback ends here; if URLs arrive later, the watchdog sees a
			// current player without a source and starts again.
			if(onPlayStateChangedListener != null){
				onPlayStateChangedListener.onPlayStoped();
			}
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError");
		if(mp == nextPlayer){
			nextPlayerFailed = true;
		}
		// IO errors and invalid-operation errors (-38) are not reported
		if(!(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO)
				&& (what != -38)) {
		
			if(onPlayStateChangedListener != null){
				onPlayStateChangedListener.onPlayeError();
			}
		}
		// Returning false leaves the error unhandled, which for MediaPlayer means its completion
		// callback follows.
		return false;
	}

	/**
	 * Returns 0 whenever the current player is not playing, including while paused.
	 */
	public int getCurrentPosition() {
		int pos = 0;
		if(currentPlayer != null && currentPlayer.isPlaying()){
			pos = currentPlayer.getCurrentPosition();
		}
		return pos;
	}

	public void resume() throws Exception {
		// Acts only while the surface is shown, reattaching its holder before playback restarts.
		if (currentPlayer != null && surfaceView.isShown()) {
			currentPlayer.setDisplay(surfaceView.getHolder());
			currentPlayer.start();
			setSurfaceSize();
		}
	}

	/**
	 * Seeks and resumes playback at once; onSeekComplete later reports the playing state.
	 */
	public void seekTo(int position){
		if (currentPlayer != null) {
			currentPlayer.seekTo(position);
			currentPlayer.start();
		}
	}

	/**
	 * Only players that are currently playing are stopped.
	 */
	public void stop(){
		if(currentPlayer.isPlaying()){
			currentPlayer.stop();
		}
		if(nextPlayer.isPlaying()){
			nextPlayer.stop();
		}
	}
	
	public void pause(){
		if(currentPlayer.isPlaying()){
			currentPlayer.pause();
		}
	}

	/**
	 * Cancelling the watchdog first removes any pending run before both players are released.
	 */
	public void release(){
		handler.removeCallbacks(checkNextPlayer);
		currentPlayer.release();
		nextPlayer.release();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Only the end of buffering on the current player is reported, as a return to playing.
		if(mp == currentPlayer){
			if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
				Log.d(TAG, "MEDIA_INFO_BUFFERING_END");
				if(onPlayStateChangedListener != null){
					onPlayStateChangedListener.onPlayStateChanged(true);
				}
			} 
		}
		return false;
	}

	public int getVideoWidth(){
		return currentPlayer.getVideoWidth();
	}

	public int getVideoHeight(){
		return currentPlayer.getVideoHeight();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(onPlayStateChangedListener != null){
			onPlayStateChangedListener.onPlayStateChanged(true);
		}
	}

	/**
	 * Asks the listener to supply more URLs through addPlayUrl; called after the first start and
	 * each time the spare takes a URL.
	 */
	public void requestNextPlayUrl(){
		if(onRequestNextPlayUrlListener != null){
			onRequestNextPlayUrlListener.onRequestNextUrl();
		}
	}
}

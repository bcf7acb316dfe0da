/*
 * Plays a video ad into a TextureView with an Android MediaPlayer and sizes itself to the video's
 * aspect ratio. Playback is a small state machine: start() only records the request until the
 * player is prepared and the surface exists, and onPrepared and onSurfaceTextureAvailable call
 * start() again once both hold. When the view leaves its window it saves its position and joins a
 * shared cache of detached views. Once five are cached, the oldest one's player is released and
 * flagged, and onAttachedToWindow later rebuilds that player, seeks back and reloads the saved
 * path. Playback events go to a MediaListener and view-level notices go to a MediaViewListener.
 */
package com.mob.adsdk.msad.nativ;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.mob.adsdk.bridge.ADTracker;
import com.mob.adsdk.bridge.TrackerReceiver;
import com.mob.adsdk.utils.MobAdLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;

public final class MediaViewAD extends TextureView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, BaseMediaViewImpl {
	//脱离窗口的播放器缓存，超过5个时释放最早的播放器
	private static class PlayerCache {
		private ArrayBlockingQueue<WeakReference<MediaViewAD>> cacheQueue = null;
		private PlayerCache() {
			// The queue is bounded at 16, but addToCache polls one entry whenever the size is 5
			// before offering, so entries added through it stay at five or fewer.
			cacheQueue = new ArrayBlockingQueue<WeakReference<MediaViewAD>>(16);
		}
		private static volatile PlayerCache instance;

		/**
		 * Double-checked lazy singleton; the volatile field makes the published instance visible
		 * to other threads.
		 */
		public static PlayerCache getInstance() {
			if (instance == null) {
				synchronized (PlayerCache.class) {
					if (instance == null) {
						instance = new PlayerCache();
					}
				}
			}
			return instance;
		}

		/**
		 * Eviction example: with five views cached, adding a sixth polls the oldest entry. If that
		 * view is still alive, its player is reset and released and needsReinit is set, so the
		 * view rebuilds its player when reattached. A cleared reference is just dropped. The new
		 * view is then appended at the tail.
		 */
		public final boolean addToCache(MediaViewAD mediaViewAD) {
			if (cacheQueue.size() == 5) {//总缓存达到5个

				WeakReference<MediaViewAD> peek = cacheQueue.poll();
				if (peek != null) {
					MediaViewAD peekPlayer = peek.get();
					if (peekPlayer != null) {
						MobAdLogger.e(peekPlayer.hashCode() + "'s player will be released, maxCacheCount = " + 5);
						if (peekPlayer.mediaPlayer != null) {
							peekPlayer.mediaPlayer.reset();
							peekPlayer.mediaPlayer.release();
							peekPlayer.mediaPlayer = null;
							// onAttachedToWindow and start() read these flags; without needsReinit
							// the reattached view would keep a null player.
							peekPlayer.mediaStatus = MediaStatus.UNINITIALIZED;
							peekPlayer.needsReinit = true;
							peekPlayer.dataSourceSet = false;
						}
					} else {
						MobAdLogger.d("player is released, remove it");
					}
				} else {
					MobAdLogger.e("queue is empty, why?!");
				}
			}
			boolean b = cacheQueue.offer(new WeakReference<MediaViewAD>(mediaViewAD));
			MobAdLogger.d(mediaViewAD.hashCode() + " add to cache, result = " + b + ", size = " + cacheQueue.size());
			return b;
		}

		/**
		 * Matches by identity on the referent, so it finds the entry for this exact view; returns
		 * false when the view was never cached or its entry was already evicted.
		 */
		public final boolean removeFromCache(MediaViewAD mediaViewAD) {
			WeakReference<MediaViewAD> remove = null;
			for (WeakReference<MediaViewAD> weakReference : cacheQueue) {
				if (mediaViewAD == weakReference.get()) {
					remove = weakReference;
					break;
				}
			}
			if (remove != null) {
				boolean b = cacheQueue.remove(remove);
				MobAdLogger.d(mediaViewAD.hashCode() + " removed from cache, result = " + b + ", size = " + cacheQueue.size());
				return b;
			} else {
				MobAdLogger.d(mediaViewAD.hashCode() + " not in cache");
				return false;
			}
		}
	}
	//视频的缩放类型
	public static final class ScaleType {
		/**
		 * CROP and FILL get their own branches in onMeasure; FIT and any other value use the
		 * aspect-fit branches.
		 */
		public static final int FIT = 1, CROP = 2, FILL = 3;
		private static final int[] VALUES = { FIT, CROP, FILL };

		protected ScaleType() {
		}
	}
	//视频的播放状态
	public enum MediaStatus {ERROR, UNINITIALIZED, PREPARED, PLAY, STOP, PAUSE, END}

	private ADTracker adTracker;
	private SurfaceTexture surfaceTexture = null;
	private volatile MediaPlayer mediaPlayer = null;
	private Surface surface = null;
	/**
	 * surfaceReady, prepared and playRequested are the three conditions start() waits on;
	 * seekPending with pendingSeekPosition holds a seek asked for before the player was ready.
	 */
	private boolean surfaceReady, prepared, muted, seekPending, playRequested, dataSourceSet, waitingDisabled;
	private int pendingSeekPosition, videoWidth, videoHeight, scaleType = ScaleType.FIT, fallbackWidth, fallbackHeight;
	/**
	 * Time of the last touch that reached the listener, used to throttle notices to one per 100
	 * ms.
	 */
	private long lastTouchTime = 0;

	public interface MediaListener {
		//暂停
		void onVideoPause();
		//开始播放
		void onVideoStart();
		//停止播放
		void onVideoStop();
		//恢复播放
		void onVideoResume();
		//播放出错
		void onVideoError();
		//视频播放结束
		void onVideoCompleted();
		//视频加载完成
		void onVideoLoaded();
	}
	private MediaListener mediaListener;

	private MediaStatus mediaStatus;

	private MediaViewListener mediaViewListener;
	//播放器在缓存中被释放后，重新附加到窗口时需要重新初始化播放器
	private boolean needsReinit = false, pausedByUser = false;
	/**
	 * Position in milliseconds captured on detach and sought back to after a reinit.
	 */
	private int savedPosition = 0;
	/**
	 * Kept so a reinit, or a restart after END or STOP, can load the same source again.
	 */
	private String dataSourcePath;
	private TrackerReceiver receiver = new TrackerReceiver();

	public MediaViewAD(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * Reuses an existing player through reset(), which returns it to the idle state and drops its
	 * data source, or else creates a new one. Every playback flag is cleared, so start() waits
	 * again for preparation.
	 */
	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.reset();
		}
		videoWidth = 0;
		videoHeight = 0;
		prepared = playRequested = seekPending = false;
		pendingSeekPosition = 0;
		mediaStatus = MediaStatus.UNINITIALIZED;
	}

	/**
	 * Listeners are attached after initPlayer so they land on the player it just created; a
	 * freshly created player needs them again, which is why the reinit path calls this rather than
	 * initPlayer alone.
	 */
	private void initListeners() {
		initPlayer();
		setSurfaceTextureListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
	}


	private void notifyMediaWaiting() {
		if (mediaViewListener != null) mediaViewListener.onMediaViewWaiting();
	}

	/**
	 * Not ready while no player exists, before preparation or after an error; the getters then
	 * return 0 instead of calling into the player.
	 */
	private boolean isPlayerReady() {
		return mediaPlayer != null && mediaStatus != MediaStatus.ERROR && mediaStatus != MediaStatus.UNINITIALIZED;
	}

	/**
	 * prepareAsync failures are only logged; mediaStatus is left as it was, and start() keeps
	 * waiting for onPrepared.
	 */
	private void prepareAsyncSafely() {
		String message = null;
		try {
			if (mediaPlayer != null) mediaPlayer.prepareAsync();
			return;
		} catch (IllegalArgumentException e) {
			message = e.getMessage();
		} catch (SecurityException e) {
			message = e.getMessage();
		} catch (IllegalStateException e) {
			message = e.getMessage();
		}
		MobAdLogger.d(message);
	}

	/**
	 * Leaves the cache first so a later eviction cannot touch this view; afterwards the getters
	 * return 0 until setDataSource creates a new player.
	 */
	public final void release() {
		MobAdLogger.d(hashCode() + " free");
		PlayerCache.getInstance().removeFromCache(this);
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			mediaStatus = MediaStatus.UNINITIALIZED;
			surfaceTexture = null;
		}
	}

	/**//*设置缩放类型*/
	public final void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}

	public final void setAdTracker(ADTracker adTracker) {
		this.adTracker = adTracker;
	}

	public final void setMediaStatus(MediaStatus mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	/**//*设置多媒体监听器*/
	public final void setMediaViewListener(MediaViewListener listener) {
		this.mediaViewListener = listener;
		// The waiting notice is sent right away; onMediaViewADLoad follows only when a player
		// exists.
		notifyMediaWaiting();
		if (this.mediaPlayer != null) {
			if (this.mediaViewListener != null) this.mediaViewListener.onMediaViewADLoad(this);
		}
	}

	/**//*设置播放源*/
	public final void setDataSource(String path) {
		// Resets the player and all flags first, so a new source starts from UNINITIALIZED and
		// must be prepared again before start() plays it.
		initPlayer();
		try {
			mediaPlayer.setDataSource(path);
			dataSourceSet = true;
			dataSourcePath = path;
			prepareAsyncSafely();
		} catch (IOException e) {
			MobAdLogger.d(e.getMessage());
			mediaStatus = MediaStatus.ERROR;
			if (this.mediaListener != null) mediaListener.onVideoError();
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// Throttle example: a touch at 0 ms notifies, one at 60 ms does not, and one at 120 ms
		// does. The event itself is dispatched to super in every case.
		if (System.currentTimeMillis() - lastTouchTime >= 100) {
			lastTouchTime = System.currentTimeMillis();
			if (mediaViewListener != null && !waitingDisabled) {
				// A shown listener gets the waiting notice; otherwise it gets onMediaViewPrepared.
				if (mediaViewListener.isShown()) {
					notifyMediaWaiting();
				} else {
					if (mediaViewListener != null) mediaViewListener.onMediaViewPrepared();
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**//*得到当前播放时间*/
	@Override
	public final int getCurrentPosition()	{
		// After completion the position reads as the full duration, so progress shows as finished;
		// before preparation or after an error it is 0.
		return isPlayerReady() ? mediaStatus == MediaStatus.END ? getDuration() : mediaPlayer.getCurrentPosition() : 0;
	}

	/**//*得到播放文件时长，单位是毫秒*/
	@Override
	public final int getDuration()	{
		return isPlayerReady() ? mediaPlayer.getDuration() : 0;
	}

	/**//*当前的多媒体状态*/
	@Override
	public final MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	/**//* 返回：当前mediaplayer是否静音 */
	@Override
	public final boolean isMute() {
		return muted;
	}

	@Override
	public final boolean isPlaying() {
		return isPlayerReady() && mediaPlayer.isPlaying();
	}

	/**//* 附加到窗口时从缓存中移除，播放器已被释放时重新初始化 */
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		MobAdLogger.d(hashCode() + " attached");
		// Leaving the cache first keeps eviction from releasing the player of a view that is back
		// on screen.
		PlayerCache.getInstance().removeFromCache(this);
		receiver.register(getContext(), adTracker);
		// Set only when the cache evicted this view's player. The new player is UNINITIALIZED
		// here, so seekTo only records savedPosition and onPrepared applies it.
		if (needsReinit) {
			MobAdLogger.d(hashCode() + " reInit");
			initListeners();
			if (savedPosition > 0) {
				seekTo(savedPosition);
			}
			// The muted state survives the rebuild by reapplying the volume to the new player.
			float volume = muted ? 0 : 1.0f;
			mediaPlayer.setVolume(volume, volume);
			String message = null;
			if (dataSourcePath != null) {
				try {
					mediaPlayer.setDataSource(dataSourcePath);
					dataSourceSet = true;
					prepareAsyncSafely();
				} catch (Exception e) {
					message = e.getMessage();
				}
			} else {
				message = hashCode() + " reInit failed, path is null";
			}
			if (message != null) MobAdLogger.e(message);
			// Cleared even when reloading failed, so the rebuild is tried once per eviction.
			needsReinit = false;
		}
	}

	/**//*当视频播放到文件结尾时，该方法被调用*/
	@Override
	public final void onCompletion(MediaPlayer mp) {
		// The guard makes onVideoCompleted fire once per END state; it can fire again after
		// start() restarts playback and the status changes.
		if (mediaStatus != MediaStatus.END) {
			mediaStatus = MediaStatus.END;
			MobAdLogger.d("Video is ended.");
			if (mediaListener != null) mediaListener.onVideoCompleted();
		}
	}

	/**//* 脱离窗口时记录播放位置，并把播放器加入缓存 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MobAdLogger.d(hashCode() + " detach");
		receiver.unregister(adTracker);

		// Read before caching, because eviction may release the player, and getCurrentPosition
		// would then return 0.
		savedPosition = getCurrentPosition();
		if (mediaPlayer != null) PlayerCache.getInstance().addToCache(this);
	}

	/**//*当播放过程中遇到了错误时，该方法被调用*/
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		// The error is reported once, until the status changes again.
		if (mediaStatus != MediaStatus.ERROR) {
			mediaStatus = MediaStatus.ERROR;
			MobAdLogger.e("Video encountered error, what = " + what + ", extra = " + extra);
			if (mediaListener != null) mediaListener.onVideoError();
		}
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}

	/**//* 根据视频尺寸和缩放类型计算视图大小 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until the video size is known, these are the spec defaults, with the video size as the
		// suggested size.
		int maxWidth = getDefaultSize(videoWidth, widthMeasureSpec);
		int maxHeight = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			// CROP enlarges one side so the video covers the area. For a 1920x1080 video in a
			// 1000x1000 spec, 1080*1000 < 1920*1000, so the width becomes 1920*1000/1080 = 1777
			// and the height stays 1000; both are then clamped against the display metrics.
			if (scaleType == ScaleType.CROP && ((widthSize != 0) || (heightSize != 0))) {
				if ((videoHeight * widthSize < videoWidth * heightSize) || (widthSize == 0)) {
					widthSize = videoWidth * heightSize / videoHeight;
				} else if ((videoHeight * widthSize > videoWidth * heightSize) || (heightSize == 0)) {
					heightSize = videoHeight * widthSize / videoWidth;
				}

				Resources r = getContext().getApplicationContext().getResources();
				DisplayMetrics dm = r.getDisplayMetrics();

				if (widthSize > dm.heightPixels) {
					widthSize = dm.widthPixels;
				}

				if (heightSize > dm.heightPixels) {
					heightSize = dm.heightPixels;
				}

				maxWidth = widthSize;
				maxHeight = heightSize;
			} else if (scaleType == ScaleType.FILL) {
				// FILL keeps the measured size and scales the content through the transform. With
				// 1920x1080 in 1000x1000, scaleX is about 0.52 and scaleY about 0.93, so x is
				// stretched by about 1.78 and y by 1 around the centre, which crops the sides.
				float scaleX = (float) maxWidth / videoWidth;
				float scaleY = (float) maxHeight / videoHeight;
				float scale = Math.max(scaleX, scaleY);
				int pX = maxWidth / 2;
				int pY = maxHeight / 2;
				Matrix matrix = getMatrix();
				matrix.setScale(scale / scaleX, scale / scaleY, pX, pY);
				this.setTransform(matrix);
			} else if ((widthMode == MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.EXACTLY)) {
				if (videoWidth * heightSize < videoHeight * widthSize) {
					maxWidth = videoWidth * heightSize / videoHeight;
					maxHeight = heightSize;
				} else if (videoWidth * heightSize > videoHeight * widthSize) {
					maxHeight = videoHeight * widthSize / videoWidth;
					maxWidth = widthSize;
				} else {
					maxWidth = widthSize;
					maxHeight = heightSize;
				}
			} else if (widthMode == MeasureSpec.EXACTLY) {
				maxHeight = videoHeight * widthSize / videoWidth;
				if ((heightMode == MeasureSpec.AT_MOST) && (maxHeight > heightSize)) {
					maxHeight = heightSize;
					maxWidth = widthSize;
				} else {
					maxWidth = widthSize;
				}
			} else if (heightMode == MeasureSpec.EXACTLY) {
				maxWidth = videoWidth * heightSize / videoHeight;
				if ((widthMode == MeasureSpec.AT_MOST) && (maxWidth > widthSize)) {
					maxWidth = widthSize;
				} else {
					maxHeight = heightSize;
				}
			} else {
				maxWidth = videoWidth;
				maxHeight = videoHeight;
				if ((heightMode == MeasureSpec.AT_MOST) && (maxHeight > heightSize)) {
					maxWidth = maxWidth * heightSize / maxHeight;
					maxHeight = heightSize;
				}
				if ((widthMode == MeasureSpec.AT_MOST) && (maxWidth > widthSize)) {
					maxHeight = videoHeight * widthSize / videoWidth;
					maxWidth = widthSize;
				}
			}
		} else if (fallbackWidth > 0 && fallbackHeight > 0) {
			maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			maxHeight = MeasureSpec.getSize(heightMeasureSpec);
			if ((fallbackHeight * maxWidth < fallbackWidth * maxHeight) || (maxHeight == 0)) {
				maxHeight = fallbackHeight * maxWidth / fallbackWidth;
			} else if ((fallbackHeight * maxWidth > fallbackWidth * maxHeight) || (maxWidth == 0)) {
				maxWidth = fallbackWidth * maxHeight / fallbackHeight;
			}
		}
		setMeasuredDimension(maxWidth, maxHeight);
	}

	/**//*当MediaPlayer准备好时，该方法被调用*/
	@Override
	public final void onPrepared(MediaPlayer mp) {
		// prepared is set before the seek and start below, because start() checks it.
		mediaStatus = MediaStatus.PREPARED;
		prepared = true;
		MobAdLogger.d("Video is prepared.");
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		if (mediaListener != null) mediaListener.onVideoLoaded();
		// Applies a seek queued while the player was not ready, such as savedPosition after a
		// reinit.
		if (seekPending) {
			MobAdLogger.d("Player is prepared and seekTo() was called.");
			seekTo(pendingSeekPosition);
		}
		// Plays only if start() was called earlier and the surface is already attached; otherwise
		// onSurfaceTextureAvailable completes the start.
		if (playRequested && surfaceReady) {
			MobAdLogger.d("Player is prepared and play() was called.");
			start();
		}
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		MobAdLogger.d("onSeekComplete: " + mp.getCurrentPosition());
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		MobAdLogger.d("onSurfaceTextureAvailable");
		// The first texture is kept. On a later attach, from API 16 the saved texture is handed
		// back to the view so the existing Surface stays valid; below that, the old texture and
		// Surface are released and replaced.
		if (this.surfaceTexture == null) {
			this.surfaceTexture = surfaceTexture;
		} else {
			// 复用之前保存的SurfaceTexture
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				setSurfaceTexture(this.surfaceTexture);
			} else {
				this.surfaceTexture.release();
				this.surfaceTexture = surfaceTexture;
				if (this.surface != null) this.surface.release();
				this.surface = new Surface(this.surfaceTexture);
			}
		}
		String message;
		if (this.surfaceTexture == null) {
			message = "SurfaceTexture is not available, can't open video.";
		} else if (mediaPlayer == null) {
			message = "MediaPlayer is null, can't open video.";
		} else {
			// The Surface is created once per texture and reused; the player needs it before it
			// can show frames.
			if (this.surface == null) {
				this.surface = new Surface(this.surfaceTexture);
			}
			mediaPlayer.setSurface(this.surface);
			surfaceReady = true;
			// Completes a start() that was requested before the surface existed.
			if (dataSourceSet && playRequested && prepared) {
				MobAdLogger.d("SurfaceTexture is available and play() was called.");
				start();
			}
			return;
		}
		MobAdLogger.d(message);
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		MobAdLogger.d("onSurfaceTextureDestroyed");
		// Clearing playRequested means a new start() call is needed after the surface returns.
		// Returning false while a texture is saved tells the TextureView not to release it, so
		// onSurfaceTextureAvailable can hand it back later.
		playRequested = surfaceReady = false;
		return surfaceTexture == null;
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture st) {
		// Tracks the texture that is currently delivering frames.
		surfaceTexture = st;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// Relayout only with real dimensions; with a zero side, onMeasure stays on its default
		// path anyway.
		if (videoWidth != 0 && videoHeight != 0) {
			requestLayout();
		}
	}

	/** 判断是否需要暂停 */
	@Override
	public final void pause() {
		String message;
		// Only PLAY and ERROR reach the pausing branch; in every other state the call is logged
		// and ignored.
		if (mediaStatus == MediaStatus.UNINITIALIZED) {
			message = "pause() was called but video is not initialized.";
		} else if (mediaStatus == MediaStatus.PREPARED) {
			message = "pause() was called but video is just prepared, not playing.";
		} else if (mediaStatus == MediaStatus.PAUSE) {
			message = "pause() was called but video already paused.";
		} else if (mediaStatus == MediaStatus.STOP) {
			message = "pause() was called but video already stopped.";
		} else if (mediaStatus == MediaStatus.END) {
			message = "pause() was called but video already ended.";
		} else {
			mediaStatus = MediaStatus.PAUSE;
			if (mediaPlayer.isPlaying()) {
				// pausedByUser lets start() resume playback instead of treating the call as a
				// first start.
				pausedByUser = true;
				mediaPlayer.pause();
			}
			if (mediaListener != null) mediaListener.onVideoPause();
			return;
		}
		MobAdLogger.d(message);
	}

	/**//*跳到指定位置播放*/
	@Override
	public final void seekTo(int pos) {
		// When ready, the seek goes straight to the player and the pending value is cleared to 0;
		// otherwise pos is kept and onPrepared applies it.
		if (isPlayerReady()) {
			mediaPlayer.seekTo(pos);
			pos = 0;
			seekPending = false;
		} else {
			seekPending = true;
		}
		pendingSeekPosition = pos;
	}

	@Override
	public final void setMediaListener(MediaListener mediaListener) {
		this.mediaListener = mediaListener;
	}

	/**//*开始或者继续播放*/
	@Override
	public final void start() {
		// Checks run in order: source set, prepared, surface ready, then the current status
		// decides between doing nothing, resuming, restarting and a first start. playRequested is
		// set before the waits so that onPrepared or onSurfaceTextureAvailable can finish the
		// start.
		if (!dataSourceSet) {
			MobAdLogger.d("play() was called but video data source was not set.");
		} else {
			playRequested = true;
			if (!prepared) {
				MobAdLogger.d("play() was called but video is not prepared yet, waiting.");
			} else if (!surfaceReady) {
				MobAdLogger.d("play() was called but SurfaceTexture is not available yet, waiting.");
			} else if (mediaStatus == MediaStatus.PLAY) {
				MobAdLogger.d("play() was called but video is already playing.");
			} else if (pausedByUser || mediaStatus == MediaStatus.PAUSE) { // 处于暂停状态，恢复播放
				MobAdLogger.d("play() was called but video is paused, resuming.");
				mediaStatus = MediaStatus.PLAY;
				pausedByUser = false;
				mediaPlayer.start();
				if (mediaListener != null) mediaListener.onVideoResume();
			} else if (mediaStatus == MediaStatus.END || mediaStatus == MediaStatus.STOP) {
				MobAdLogger.d("play() was called but video already ended/stopped, starting over.");
				// setDataSource resets the player and clears playRequested, so it is set again
				// here and onPrepared starts playback from the beginning.
				setDataSource(dataSourcePath);
				playRequested = true;
			} else {
				mediaStatus = MediaStatus.PLAY;
				mediaPlayer.start();
				if (mediaListener != null) mediaListener.onVideoStart();
			}
		}
	}

	@Override
	public final void turnOff() {
		// Skipped in ERROR or when already muted, so volumeChange fires only on a real change;
		// turnOn mirrors this for unmuting.
		if (mediaPlayer != null && mediaStatus != MediaStatus.ERROR && !muted) {
			MobAdLogger.d("Set volume off.");
			mediaPlayer.setVolume(0, 0);
			muted = true;
			if (mediaViewListener != null) mediaViewListener.volumeChange();
		}
	}

	@Override
	public final void turnOn() {
		if (mediaPlayer != null && mediaStatus != MediaStatus.ERROR && muted) {
			MobAdLogger.d("Set volume on.");
			mediaPlayer.setVolume(1, 1);
			muted = false;
			if (mediaViewListener != null) mediaViewListener.volumeChange();
		}
	}
}

/*
 * Connects a native playback engine to a Java data source and a video renderer. The constructor
 * picks a Looper for events and gives native code a weak reference to the player. setDataSource
 * and setDisplay hand mNativeContext to the source and renderer so native code can link them.
 * start and stop act on the renderer and source first and then call the native start or stop. Most
 * other public methods forward to the source or renderer when one is attached and return a fixed
 * code otherwise. Native events arrive through postEventFromNative and are queued onto
 * EventHandler, which only checks that each code is known.
 */
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.RecPlayCtrl;

import java.lang.ref.WeakReference;

public class GlnkPlayer {
	private static final String TAG = "GlnkPlayer-Java";
	
    private VideoRenderer mRenderer = null;
    private BaseDataSource mSource = null;
    /**
     * Zero means no native player: EventHandler drops events when it is zero, and the source and
     * renderer receive this value when they are attached.
     */
    private long mNativeContext; // accessed by native methods   
    
    /**
     * Kept so that a renderer attached later by setDisplay gets the value set earlier through
     * setYuyanAuth.
     */
    private int nFishEyeAuth = 0;
    /**
     * -1 means no track type has been chosen, and setDataSource forwards the stored value only
     * when it is set.
     */
    private int nTrackType = -1;
    public static final int LIVE_DEC_TYPE_BY_FRAMTE = 1;
    public static final int LIVE_DEC_TYPE_BY_TIMESATAMP = 2;
    public static final int PLAYER_TYPE_REAL = 0;
    public static final int PLAYER_TYPE_PLAY_BACK = 1;

    private final native void native_setup(Object GlnkPlayer_this);
    private final native void native_finalize();
    private final native void native_setliveDecType(int arg);
    private final native void native_setPlayerType(int arg);
    private final native int native_pause();
    private final native int native_resume();
    private final native int native_getDuration();
    private final native int native_getCurrentPosition();
    private final native void native_seekTo(int msec);

    private final native void native_setCtrlToJni(int ctrlType);

    private final native void native_setLocalFilePath(String path);
    private native void _release();
    
    private native void _reset();
    
    private native void _start() throws IllegalStateException;
    
    private native void _stop() throws IllegalStateException;
    
    public native void prepare();
    
    public native boolean isPlaying();

    /**
     * Default constructor.
     * <p>
     * When done with the GlnkPlayer, you should call {@link #release()}, to free the resources.
     * </p>
     */
    public GlnkPlayer() {
    	// Uses the calling thread's Looper, or the main Looper if there is none; with neither,
    	// mEventHandler stays null and postEventFromNative drops every event.
    	Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // Native code gets a WeakReference and not the player itself, so postEventFromNative
        // returns early once the player has been collected.
        native_setup(new WeakReference<GlnkPlayer>(this));
    }
  
    
    
	public void LocalFilePlay(String path){
		// The path must reach native code before start() runs, because start() starts the renderer
		// and then native playback.
		native_setLocalFilePath(path);
		start();

	}

	public void LocalFileSeekto(int msec){
		native_seekTo(msec);

	}
	public int LocalFileStop(){
		// Always returns 0, but stop() can still throw IllegalStateException.
		stop();
		return 0;

	}

	@Override
	protected void finalize() {
		// Collection runs the same release path as an explicit release() call.
		release();
	}
	
    /**
     * Releases resources associated with this GlnkPlayer object, including the data source and the renderer.
     */
    public void release() {
    	// Native resources go first; then the source and renderer are each released and set to
    	// null, so a repeated call skips them.
    	_release();
        if (mSource != null) {
        	mSource.release();
        	mSource = null;
        }
        if (mRenderer != null) {
        	mRenderer.release();
        	mRenderer = null;
        }
   }
    
    /**
     * Sets the data source to use, releasing the previous one.
     *
     * @param dataSource the data source to play from
     */
    public void setDataSource(BaseDataSource dataSource) {
    	if (mSource != null){
            mSource.release();
            mSource = null;
    	}
    	mSource = dataSource;
    	// The source gets the native context before setPlayer and before any stored track type is
    	// applied.
    	mSource.setPlayerDataSource(mNativeContext);
    	mSource.setPlayer(this);
    	if(nTrackType != -1)
    		mSource.setTrackType(nTrackType);
    }
    
    public BaseDataSource getDataSource() {
    	return mSource;
    }
	
   /**
     * Sets the renderer to use. Ignored if a renderer is already set.
     *
     * @param renderer the renderer to display the video on
     *
     * @throws RuntimeException if the renderer cannot be locked
     */
    public void setDisplay(VideoRenderer renderer) { 
    	if (mRenderer != null){
    		return;
    	}
    	// Only a return of exactly 1 is accepted; the base VideoRenderer returns -1, so a subclass
    	// that does not override lockRenderer makes this throw.
    	if(renderer.lockRenderer() != 1)
    		throw new RuntimeException("Use a using Renderer.");
    	mRenderer = renderer;
    	mRenderer.setPlayerRenderer(mNativeContext);
    	// Applies the fish-eye authorization that was stored before any renderer existed.
    	mRenderer.setYuyanAuth(nFishEyeAuth);
    }
    
    public VideoRenderer getDisplay() {
    	return mRenderer;
    }    
    
    /**
     * Starts the renderer, if any, and playback.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() throws IllegalStateException {
    	// The renderer is started before native playback begins.
    	if (mRenderer != null)
    		mRenderer.start();
        _start();
    }
    
    /**
     * Stops the data source, the renderer and playback, and unlocks the renderer.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void stop() throws IllegalStateException {
    	// Order is source, then renderer (stopped and then unlocked), then native stop; after the
    	// unlock the renderer no longer holds its lock.
    	if (mSource != null)
    		mSource.stop();
    	if (mRenderer != null){
			mRenderer.stop();
    		mRenderer.unlockRenderer();
    	}
        _stop();
    }
    
    public int pause(){
    	if (mSource != null){
    		// Streaming types 0 and 1 refuse to pause and return -1; GlnkVodDataSource reports -1,
    		// so for it the call reaches native_pause.
    		if ((mSource.getStreamingType() == 0) ||
    				(mSource.getStreamingType() == 1)){
        		return -1;
        	}
	    	else{
	    		return native_pause();
	        }
    	}
    	return -1;
    }
       
    public int resume(){
    	// Same gate as pause(): types 0 and 1 give -1 and every other type calls native_resume.
    	if (mSource != null){
    		if ((mSource.getStreamingType() == 0) ||
    				(mSource.getStreamingType() == 1)){
        		return -1;
        	}
	    	else{
	    		return native_resume();
	        }
    	}
    	return -1;
    }
    
    public int  getCurrentPosition() {
    	if (mSource != null){
	        // The position comes from native code, but only when a source is attached; otherwise
	        // the result is 0.
	        return native_getCurrentPosition();
    	}
        return 0;
    }
   
    /**
     * Gets the duration reported by the data source.
     *
     * @return the duration, or -1 if no data source is set.
     */ 
    public int  getDuration() {
    	int i = -1;
    	if (mSource != null){
    		// The duration comes from the source, not from native_getDuration.
    		i = mSource.getDuration();
    	}
    	return i;
    }
  
    public void seekTo(int msec) {
    	if (mSource != null){
    		mSource.seekTo(msec);
    	}
    }  

    private static void postEventFromNative(Object GlnkPlayer_ref,
    		int what,  int arg1, int arg2, Object obj)
    {
		// Expects the WeakReference created in the constructor.
		GlnkPlayer _this = (GlnkPlayer)((WeakReference)GlnkPlayer_ref).get();
    	if (_this == null) {
    		return;
  		}
  	
    	if (_this.mEventHandler != null) {
    		Message m = _this.mEventHandler.obtainMessage(what, arg1, arg2, obj);
    		_this.mEventHandler.sendMessage(m);
  		}
    } 
    
    private class EventHandler extends Handler
    {
        private GlnkPlayer mMediaPlayer;

        public EventHandler(GlnkPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {

            // A zero native context means the player was torn down, so queued events are discarded
            // with a warning.
            if (mMediaPlayer.mNativeContext == 0) {
                Log.w(TAG, "mediaplayer went away with unhandled events");
                return;
            }
            // Known codes are accepted without further action; only unknown codes are logged.
            switch (msg.what) {
            case MEDIA_PREPARED:        
            case MEDIA_PLAYBACK_COMPLETE:
            case MEDIA_BUFFERING_UPDATE:
            case MEDIA_SET_VIDEO_SIZE:
            case MEDIA_SEEK_COMPLETE:
            case MEDIA_NOP:
            case MEDIA_ERROR:
            case MEDIA_INFO:
                break;

            default:
                Log.e(TAG, "Unknown message type " + msg.what);
                return;
            }          
        }
    }
    
    /**
     * Event codes that native code passes as the message's what value.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;

    private EventHandler mEventHandler;
    
    public int startStream(int nStreamType,int nVideoChannel,int matchTo){
    	if (mSource != null){
    		// Returns -3 when no source is attached, and the same holds for stopStream.
    		return mSource.startStream(nStreamType,nVideoChannel,matchTo);
    	}
    	return -3;
    }  
    
    public int stopStream(){
    	if (mSource != null){
    		return mSource.stopStream();
    	}
    	return -3;
    }
    
    public void setYuyanAuth(int nAuth){
    	if (mRenderer != null){
    		mRenderer.setYuyanAuth(nAuth);
    	}    
    	// Stored even when no renderer is attached, so setDisplay can apply it later.
    	nFishEyeAuth = nAuth;
    } 
    
    public void setTrackType(int nTrackType){
    	// Stored first, so a source attached later still receives the value.
    	this.nTrackType = nTrackType;
        if (mSource != null){
        	mSource.setTrackType(nTrackType);
        }
    }     
    public void setliveDecType(int nliveDecType){
        native_setliveDecType(nliveDecType);
    }    
    public void setPlayerType(int nLocalPlayType){
        native_setPlayerType(nLocalPlayType);
    } 
    
	public boolean isMicrophoneMute(){
		if (mSource != null){
			return mSource.isMicrophoneMute();
		}
		return false;
	}
	
	public int setSpeakerMute(boolean bMute){
		if (mSource != null){
			return mSource.setSpeakerMute(bMute);
		}
		// With no source this returns 6, not -1.
		return 6;
	}
	
	public int setMicrophoneMute(boolean bMute){
		if (mSource != null){
			return mSource.setMicrophoneMute(bMute);
		}
		return -1;
	}
	
	public boolean isSpeakerMute(){
		if (mSource != null){
			return mSource.isSpeakerMute();
		}
		return false;
	}
	
	public Bitmap getFrame() {
		if (mRenderer != null){
			return mRenderer.getFrame();
		}
        return null;
	}
	
	public int getVideoWidth() {
		if (mRenderer != null){
			return mRenderer.getVideoWidth();
		}
        return 0;
	}

	public int getVideoHeight() {
		if (mRenderer != null){
			return mRenderer.getVideoHeight();
		}
        return 0;
	}

	public int setTrackFlag(boolean toTracking){
		if (mSource != null){
			return mSource.setTrackFlag(toTracking);
		}
		return -1;
	}
	
	public int setTalkFlag(boolean toTalking){
		if (mSource != null){
			return mSource.setTalkFlag(toTalking);
		}
		return -1;
	}
	
	public void setCtrlToJni(RecPlayCtrl ctrl,int arg) {
		RecPlayCtrl Plus = RecPlayCtrl.Play_Ctrl_Plus;
		RecPlayCtrl Minus = RecPlayCtrl.Play_Ctrl_Minus;

		// Defaults to 1, and only args 2 and 4 change it: Plus with 4 gives 4, Minus with 2 gives
		// -2, and any other ctrl or arg leaves 1.
		int ctrlType = 1;
		if(ctrl == Plus)
		{
			switch(arg)
			{
			case 2: ctrlType = 2;break;
				case 4: ctrlType = 4;break;
			}
		}
		else if(ctrl == Minus)
		{
			switch(arg)
			{
				case 2: ctrlType = -2;break;
				case 4: ctrlType = -4;break;
			}
		}

	    native_setCtrlToJni(ctrlType);
	}
	
	public int speed(int speed){
		if (mSource != null)
			return mSource.speed(1,speed);
        return -1;
	}
}

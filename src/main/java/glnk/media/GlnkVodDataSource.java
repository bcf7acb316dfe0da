/*
 * Supplies playback data from a DataChannel created from a GlnkClient, and its native context is
 * set up from that channel. Native code reports events through postEventFromNative; EventHandler
 * runs them on a Looper thread and turns each code into a call on GlnkDataSourceListener.
 * onDataSIOCtrl and onDataSIOCtrlByManu pass raw control bytes to the same listener. Tracking and
 * talking use the native talking calls with type 1 or 2, and speaker and microphone mute use the
 * native audio mode calls with handle 1 or 2. release frees the channel and the native context
 * once.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.util.HashMap;

public final class GlnkVodDataSource extends BaseDataSource{
	private static final String TAG =  "GlnkVodDataSource-Java";
	
    private long mNativeContext; 	// accessed by native methods
    private DataChannel channel;
    private GlnkChannel gchannel;
    private GlnkDataSourceListener channelListener; 
    
    private EventHandler mEventHandler;

    private final native void native_setup(long nativeDataSourceCtx);
    private final native int native_setPlayerDataSource(long av_format_ctx);
    private final native void native_stop();
    private final native void native_release();
    private final native int native_start();
    private native int native_remoteFileRequest(String filename);
    
    private native void native_stopRecording(int type);
    private native boolean native_isRecording(int type);
    private native int native_startRecording(String path, int type);

    private native int native_stopTalking(int type);
    private native boolean native_isTalking(int type);
    private native int native_startTalking(int type);
	private native int native_setAudioMode(int handle, int mode);
	private native int native_getAudioMode(int handle);
    
    
    /**
     * Does nothing if no listener is set.
     */
    private void onDataSIOCtrl(int recv_ctx,byte[] recv_data){
        if (channelListener != null) 
        	channelListener.onIOCtrl(recv_ctx, recv_data);
    }
    
    private void onDataSIOCtrlByManu(byte[] recv_data){
        if (channelListener != null) 
        	channelListener.onIOCtrlByManu(recv_data);
    }

    public GlnkVodDataSource(GlnkClient client){
		Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		// The channel must exist before native_setup, which receives the context that
		// MyDataChannelProvider gets for it.
		channel = new DataChannel(client,608714);
		/*创建JNI层实例*/ 
        native_setup(new MyDataChannelProvider().provideCtx(channel)); 		
    }

    /* (non-Javadoc)
	 * @see glnk.media.BaseDataSource#release()
	 */
	@Override
	public void release(){
		// The null check and reset make a second call do nothing; the channel is released before
		// the native context.
		if (channel != null){
			channel.release();
			native_release();
			channel = null;
		}
	}

    /* (non-Javadoc)
	 * @see glnk.media.BaseDataSource#start()
	 */
	@Override
	public int start(){
    	// Does nothing and always reports success with 0; stop() below is also empty.
    	return 0;
	}
	
    /* (non-Javadoc)
	 * @see glnk.media.BaseDataSource#stop()
	 */
    @Override
    public void stop() {
    }	

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener){
    	channelListener = listener;
    }
    
	public int setMetaData(String userName, String userPwd,
			String deviceSn, int videoNo, int audioNo, int encodeType){
		// The strings are turned into bytes with the platform default charset.
		return channel.setMetaData(
				userName.getBytes(),userPwd.getBytes(),deviceSn.getBytes(),
				videoNo,audioNo,encodeType);
	}
	
	public HashMap<String, Object> getDeviceInfo(){
		return channel.getDeviceInfo();
	}
	
	public int remoteFileRequest(String filename){
		return native_remoteFileRequest(filename);
	}
	
	public void stopTracking(){
		// Tracking uses the talking calls with type 1 (AUDIO_TRACK), and talking uses type 2
		// (AUDIO_TALK).
		native_stopTalking(1);
	}
	
    public int startTracking(){
    	return native_startTalking(1);
    }
	
	public boolean isTracking(){
		return native_isTalking(1);
	}

    public void stopTalking(){
    	native_stopTalking(2);
    }

	public boolean isTalking(){
		return native_isTalking(2);
	}	
	
    public int startTalking(){
    	return native_startTalking(2);
    }
    
    public GlnkChannel getGlnkChannel(){
    	// Created on first request and then reused.
    	if (gchannel == null)
    		gchannel = new GlnkChannel(channel);
    	return gchannel;
    } 
	
	///////////////////////////////////////////////////////////////////////////
	//    继承BaseDataSource方法                                                //
	///////////////////////////////////////////////////////////////////////////
    
	public static final int REC_H264 = 1;
	public static final int REC_MP4 = 2;
	/**
	 * Holds the type from the last startRecordVideo call, so stopRecordVideo and isRecordingVideo
	 * use the same type; before any start it is REC_H264.
	 */
	private int mRecType = REC_H264;
	
	@Override
	int setPlayerDataSource(long mNativeCtx){
		return native_setPlayerDataSource(mNativeCtx);
	}

	public int startRecordVideo(int recType,String path){
		mRecType = recType;
		return native_startRecording(path, recType);
	}

	public void stopRecordVideo(){
		native_stopRecording(mRecType);
	}


	public boolean isRecordingVideo(){
		return native_isRecording(mRecType);
	}

	@Override
	int getStreamingType(){
		// Returning -1 lets GlnkPlayer.pause and resume reach their native calls.
		return -1;
	}

	@Override
	boolean isSpeakerMute(){
		// Handle 1 is playout and 2 is record; mode 1 is muted and 0 is normal, as the AUDIO
		// constants below give them.
		return (native_getAudioMode(1) == 1 ? true : false);
	}

	@Override
	int setSpeakerMute(boolean bMute){
		return native_setAudioMode(1,(bMute ? 1 : 0));
	}

	@Override
	boolean isMicrophoneMute(){
		return (native_getAudioMode(2) == 1 ? true : false);
	}

	@Override
	int setMicrophoneMute(boolean bMute){
		return native_setAudioMode(2,(bMute ? 1 : 0));
	}	
	
	///////////////////////////////////////////////////////////////////////////
    //    处理JNI调用                                                         //
    ///////////////////////////////////////////////////////////////////////////

    private static void postEventFromNative(Object GlnkVodDataSource_ref,
    		int what,  int arg1, int arg2, Object obj){
    	// Here native code passes the object itself, not a WeakReference as in GlnkPlayer.
    	GlnkVodDataSource _this = (GlnkVodDataSource)GlnkVodDataSource_ref;
    	if (_this != null){
	    	if (_this.mEventHandler != null) {
	    		Message m = _this.mEventHandler.obtainMessage(what, arg1, arg2, obj);
	            _this.mEventHandler.sendMessage(m);
	  		}
    	}
    }
	
    private static class EventHandler extends Handler{
        private GlnkVodDataSource mDataSource;

        public EventHandler(GlnkVodDataSource mp, Looper looper) {
            super(looper);
            mDataSource = mp;
        }

		@Override
		public void handleMessage(Message msg){
			// Each case calls the listener only when one is set; otherwise the event is dropped.
			switch (msg.what){
    		case MSG_EVENT_CONNECTING:
    			if (mDataSource.channelListener != null) 
    				mDataSource.channelListener.onConnecting();
    			break;
    		case MSG_EVENT_CONNECTED:
    			if (mDataSource.channelListener != null) 
    				mDataSource.channelListener.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
    			break;
    		case MSG_EVENT_AUTHORIZED: 
	        	if (mDataSource.channelListener != null) {
	        		mDataSource.channelListener.onAuthorized(msg.arg1); 
	        		// One message carries two results: arg1 goes to onAuthorized and arg2 to
	        		// onPermision.
	        		mDataSource.channelListener.onPermision(msg.arg2);
	        	}
				break;	    		
    		case MSG_EVENT_MODECHANGED:
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onModeChanged(msg.arg1, (String)msg.obj, msg.arg2);
				break;
    		case MSG_EVENT_RECONNECTING:
	        	if (mDataSource.channelListener != null) 
	        		mDataSource.channelListener.onReConnecting(); 
				break;
    		case MSG_EVENT_DISCONNECTED:
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onDisconnected(msg.arg1);
				break;
    		case MSG_EVENT_DATARATE:	    		
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onDataRate(msg.arg1);
				break;	        		
    		case MSG_EVENT_RECTALKCTRL:		
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onTalkingResp(msg.arg1);
    			break;
    		case MSG_EVENT_FILEREADCTRL:    			
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onRemoteFileResp((msg.arg1 >> 16),(msg.arg1 & 0x0000FFFF), msg.arg2);
	        	break;
    		case MSG_EVENT_FILEEND:
	        	if (mDataSource.channelListener != null)
	        		mDataSource.channelListener.onRemoteFileEOF();
    	        break;
    		default:
    			break;
    		}
			
		}
	}	
	
	///////////////////////////////////////////////////////////////////////////
    //    JNI回调事件                                                       
    ///////////////////////////////////////////////////////////////////////////
	private static final int MSG_EVENT_CONNECTING = 1;
	/**
	 * Codes are not in numeric order, and the values must match what native code sends as what.
	 */
	private static final int MSG_EVENT_CONNECTED = 2;
	private static final int MSG_EVENT_AUTHORIZED = 5;
	private static final int MSG_EVENT_MODECHANGED = 4;
	private static final int MSG_EVENT_RECONNECTING = 7;
	private static final int MSG_EVENT_DISCONNECTED = 3;
	private static final int MSG_EVENT_DATARATE = 6;
	private static final int MSG_EVENT_RECTALKCTRL = 9;
	private static final int MSG_EVENT_FILEREADCTRL = 51;
	private static final int MSG_EVENT_FILEEND = 59;
	

	/**
	 * Gives this class access to DataChannelProvider.provide for its channel.
	 */
	private class MyDataChannelProvider extends DataChannelProvider{
    	public long provideCtx(DataChannel gDataChannel){
    		return super.provide(gDataChannel);
    	}
    }
	
    /**
     * Record the values given to the native audio and talking calls; they are not referenced
     * anywhere in this class.
     */
    private static final int AUDIO_MUTED = 1;
    private static final int AUDIO_NORMAL = 0;	    
	private static final int AUDIO_PLAYOUT = 1;
	private static final int AUDIO_RECORD = 2;
	private static final int AUDIO_TRACK = 1;
	private static final int AUDIO_TALK = 2;
}

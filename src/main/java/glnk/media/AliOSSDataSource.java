/*
 * Wraps a native streaming data source for a player, passing playback-date selection, seeking by
 * day, metadata, recording and tracking straight to native methods. The constructor binds an
 * EventHandler to the current or main looper and gives native code only a weak reference. Native
 * events arrive through postEventFromNative, become Messages, and reach the listener on that
 * looper's thread. Code 10 reports a data rate and code 20 an end with a mode, and other codes are
 * ignored. start and stop do nothing on the Java side, and release frees the native peer.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource extends BaseDataSource {
	
	/**
	 * Values of msg.what matched in handleMessage; msg.arg1 carries the rate for 10 and the mode
	 * for 20.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS = 20;
	
	@SuppressWarnings("unused")
	private long mNativeContext = 0;
	private EventHandler mEventHandler = null;
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
	
	public AliOSSDataSource(){
		Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		// A weak reference lets this object be collected while native code still holds a handle,
		// after which postEventFromNative drops events.
		native_setup(new WeakReference<AliOSSDataSource>(this));
	}
	
	public void setAliOSSDataSourceListener(
			AliOSSDataSourceListener listener) {
		mAliOSSDataSourceListener = listener;
	}
	
	public interface AliOSSDataSourceListener {
		void onEnds(AliOSSDataSource dataSource,int mode);
		void onDataRate(int rate);
	}
	
	private static class EventHandler extends Handler {
		/**
		 * Strong reference, so queued messages keep the data source reachable until they are
		 * handled.
		 */
		private AliOSSDataSource mDataSource;
		
		public EventHandler(AliOSSDataSource dataSource, Looper looper) {
            super(looper);
            mDataSource = dataSource;
        }
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_OSS_DATASOURCE_ONENDS:
				// The listener is read at dispatch time, so a listener set after an event was
				// queued still receives it.
				if(mDataSource.mAliOSSDataSourceListener != null){
					mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource,msg.arg1);
				}
				break;
			case ALI_OSS_DATASOURCE_ONDATARATE:
				if(mDataSource.mAliOSSDataSourceListener != null){
					mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
				}
				break;
			}
		}
	}
	
	private static void postEventFromNative(Object dataSource_ref,
            int what, int ext1, int ext2, Object obj) {
		// Events posted after the object is collected, or when no looper existed at construction,
		// are silently dropped.
		AliOSSDataSource dataSource = (AliOSSDataSource)((WeakReference)dataSource_ref).get();
		if(dataSource == null){
			return;
		}
		
		if(dataSource.mEventHandler !=null){
			Message msg = dataSource.mEventHandler.obtainMessage(what, ext1, ext2, obj);
			dataSource.mEventHandler.sendMessage(msg);
		}
	}
	
	@Override
	public int start() {
		// Returns 0 without calling native_start.
		return 0;
	}

	@Override
	public void stop() {

	}

	@Override
	public void release() {
		native_release();
	}

	@Override
	int getStreamingType() {
		// Fixed streaming type 2 for this source.
		return 2;
	}

	@Override
	int speed(int flag,int s) {
		// flag is ignored; only s reaches native code.
		return native_speed(s);
	}

	@Override
	int setPlayerDataSource(long player_ref) {
		return native_setPlayerDataSource(player_ref);
	}

	public void setContinueFlag(int flag){
		native_setContinueFlag(flag);
	}
	
	
	public boolean isRecording(){
		return(native_isRecording());
	}
	
	public void stopRecordVideo(){
		native_stopRecording();
	}
	
	public static final int REC_H264 = 1;
	public static final int REC_MP4 = 2;
	public static final int REC_Original = 3;
	/**
	 * mode is one of the REC_ constants; the native call takes path first, then mode.
	 */
	public int startRecordVideo(int mode,String path){
		return native_startRecording(path, mode);
	}
	
	public int setPlayDate(String playDate){
		return native_setPlayDate(playDate);
	}
	
	public void seekTo(int year,int month,int day){
		native_seekTo(year, month, day);
	}
	
	public int setMetaData(String id,String key,String value){
		return native_setMetaData(id,key,value);
	}
	
	public int startTracking() {
		return (native_startTracking());	
	}
	public void stopTracking() {
		native_stopTracking();
	}
	
	private final native int native_setPlayerDataSource(long player_ref);
	private final native void native_setup(Object dataSource_this);
	private final native void native_release();
	private final native int native_start();
	private final native void native_seekTo(int year,int month,int day);
	private final native int native_speed(int s);
	private final native void native_stopRecording();
	private final native int native_startRecording(String path,int type);
	private final native boolean native_isRecording();
	private final native int native_setPlayDate(String playDate);
	private final native void native_setContinueFlag(int flag);
	private final native int native_startTracking();
	private final native void native_stopTracking();
	private final native int native_setMetaData(String id,String key,String value);
}

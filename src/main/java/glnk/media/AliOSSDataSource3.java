/*
 * Wraps a native streaming data source for a player. Playback date, a start-to-end date interval,
 * seeking by day, metadata of play date, endpoint, version and bucket name, recording and tracking
 * all go straight to native methods. The constructor binds an EventHandler to the current or main
 * looper and hands native code a weak reference. postEventFromNative turns native events into
 * Messages that reach the listener on that looper's thread: code 10 gives a data rate, code 20 an
 * end with a mode. start and stop do nothing in Java, and release frees the native peer.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource3 extends BaseDataSource {
	
	/**
	 * Values of msg.what matched in handleMessage; msg.arg1 carries the rate for 10 and the mode
	 * for 20, and any other value is ignored.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_DATASOURCE_ONENDS = 20;
	
	@SuppressWarnings("unused")
	private long mNativeContext = 0;
	private EventHandler mEventHandler = null;
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
	
	public AliOSSDataSource3(){
		Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		// Native code holds only a weak reference, so once this object is collected its events are
		// dropped in postEventFromNative.
		native_setup(new WeakReference<AliOSSDataSource3>(this));
	}
	
	public void setAliOSSDataSourceListener(
			AliOSSDataSourceListener listener) {
		mAliOSSDataSourceListener = listener;
	}
	
	public interface AliOSSDataSourceListener {
		void onEnds(AliOSSDataSource3 dataSource,int mode);
		void onDataRate(int rate);
	}
	
	private static class EventHandler extends Handler {
		/**
		 * Strong reference, so pending messages keep the data source alive until they are handled.
		 */
		private AliOSSDataSource3 mDataSource;
		
		public EventHandler(AliOSSDataSource3 dataSource, Looper looper) {
            super(looper);
            mDataSource = dataSource;
        }
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALI_OSS_DATASOURCE_ONENDS:
				// The listener is read when the message is handled, not when it was posted.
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
		// Returns quietly when the object was collected or no looper existed at construction.
		AliOSSDataSource3 dataSource = (AliOSSDataSource3)((WeakReference)dataSource_ref).get();
		if(dataSource == null){
			return;
		}
		
		if(dataSource.mEventHandler !=null){
			Message msg = dataSource.mEventHandler.obtainMessage(what, ext1, ext2, obj);
			dataSource.mEventHandler.sendMessage(msg);
		}
	}
	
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
	
	/**
	 * Start and end dates go to native code as six separate year, month and day values, in that
	 * order.
	 */
	public void setPlayInterval(int strartYear,int strartMonth,int strartDay,int endYear,int endMonth,int endDay){
		native_setPlayInterval(strartYear,strartMonth,strartDay,endYear,endMonth,endDay);
	}
	
	public void seekTo(int year,int month,int day){
		native_seekTo(year, month, day);
	}
	
	public int setMetaData(String playDate,String endPoint,int version,String bucketName){
		return native_setMetaData(playDate,endPoint,version,bucketName);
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
	private final native void native_setPlayInterval(int strartYear,int strartMonth,int strartDay,int endYear,int endMonth,int endDay);
	private final native int native_startTracking();
	private final native void native_stopTracking();
	private final native int native_setMetaData(String playDate,String endPoint,int version,String bucketName);
}

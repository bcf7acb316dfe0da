/*
 * Bridges a native OSS source, configured with key/value metadata and a picture start time, to an
 * AliOSSSourceCB. Rate and end events are queued through postEventFromNative onto the
 * EventHandler's looper, while media and file data reach the callback directly from native
 * threads. stop both stops and releases the native context.
 */
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSSource {
	private long mNativeContext=0;
	private EventHandler mEventHandler=null;
	private static final int ALI_OSS_SOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_SOURCE_ONENDS = 20;
	private AliOSSSourceCB callback = null;
	
	private final native void native_setup(Object obj);
	private final native void native_release();
	private final native int native_setMetaData(String key,String ep,String bn,boolean live);
	private final native int native_setPicBegTime(String time);
	private final native int native_start();
	private final native void native_stop();
	
	public AliOSSSource(AliOSSSourceCB cb){
		callback=cb;
        Looper looper;
        // Events run on the creating thread's looper when it has one, otherwise on the main
        // looper; a null mEventHandler means native events are discarded.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		native_setup(new WeakReference(this));
	}
	
	//user设置的参数
	//key:AccessKeyId,AccessKeySecret,SecurityToken,uid,
	//    para,did,MaxTimePerFile,DiskKeepTime,xy,Host
	//Value:字符串
	public int setMetaData(String key, String Value,String Savetype, boolean push) {
		return native_setMetaData(key,Value, Savetype, push);
	}
	
	public int setPicBegTime(String time) {
		// A null time is rejected with -1 without reaching native code.
		if(time == null)return -1;
		return native_setPicBegTime(time);
	}
	
	public int start(){
		return native_start();
	}
	
	public void stop() {
		native_stop();
		native_release();
	}
	
	
	private static class EventHandler extends Handler {
		private AliOSSSource mSource;
		
		public EventHandler(AliOSSSource source, Looper looper) {
			super(looper);
			mSource = source;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the native event code and msg.arg1 the value: code 10 with value
			// 250 calls onDataRate(250), and code 20 calls onEnds.
			switch (msg.what) {
			case ALI_OSS_SOURCE_ONDATARATE:
				if(mSource.callback != null){
					mSource.callback.onDataRate(msg.arg1);
				}
				break;
			case ALI_OSS_SOURCE_ONENDS:
				if(mSource.callback != null){
					mSource.callback.onEnds(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	private static void postEventFromNative(Object weakThiz, int arg1, int arg2, int arg3, Object obj){
		// If this object has been collected, the weak reference yields null and the event is
		// dropped.
		AliOSSSource ass = (AliOSSSource)((WeakReference)weakThiz).get();
        if (ass == null || ass.mEventHandler == null) {
            return;
        }
        Message m = ass.mEventHandler.obtainMessage(arg1, arg2, arg3, obj);
        ass.mEventHandler.sendMessage(m);
	}
	
	/**
	 * Called from native code; it bypasses the handler, so it runs on the native thread.
	 */
	private void _onVideoData_(byte[] data,int isKey,int pts,int len){
		callback.onVideoData(data,isKey,pts,len);
	}
	private void _onAudioData_(byte[] data,int pts){
		callback.onAudioData(data,pts);
	}
	private void _onAVStreamFormat_(byte[] codec){
		callback.onAVStreamFormat(codec);
	}
	
	/** 文件数据回调
	 * @param data  数据
	 */
	private void _onFileData_(byte[] data){
		callback.onFileData(data);
	}
	
	private void _onFileLength_(int len){
		callback.onFileLength(len);
	}
	
}

/*
 * Bridges a native OSS data source to an AliOSSSourceCB. Rate and end events arrive in
 * postEventFromNative and are re-posted to an EventHandler, so onDataRate and onEnds run on the
 * looper chosen in the constructor. Video, audio, format and file callbacks are called straight
 * from native code on its own thread. setMetaData and start forward to native code, and stop also
 * releases the native state.
 */
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSConfigSource4 {
	private long mNativeContext=0;
	private EventHandler mEventHandler=null;
	private static final int ALI_OSS_SOURCE_ONDATARATE = 10;
	private static final int ALI_OSS_SOURCE_ONENDS = 20;
	private AliOSSSourceCB callback = null;
	
	private final native void native_setup(Object obj);
	private final native void native_release();
	private final native int native_setMetaData(String key,int mode,String AK,int count);
	private final native int native_start();
	private final native void native_stop();
	
	public AliOSSConfigSource4(AliOSSSourceCB cb){
		callback=cb;
        Looper looper;
        // Prefer the constructing thread's looper, else the main one; with neither, mEventHandler
        // stays null and postEventFromNative drops every event.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
		// Registered last, so mEventHandler is already set by the time native code holds the weak
		// reference it posts through.
		native_setup(new WeakReference(this));
	}
	
	//user设置的参数
	//key:如下
	//		PLUGIN_KEY_ALI_OSS_END_POINT = "AliOssEndpoint";
	//		PLUGIN_KEY_ALI_OSS_FILES = "AliOssFiles";"cam.length"
	///		PLUGIN_KEY_ALI_OSS_SOURCE_FRAMERATE = "AliOssFrameRate";"0"
	///		ALI_OSS_FILTER_MODE = "AliOssFilterMode";"2"
	///		PLUGIN_KEY_ALI_OSS_BUCKET_NAME = "AliOssBucketName";"cam.mp4"
	///		ALI_OSS_ACCESS_KEY_ID = "AliOssAccessKeyId";
	///		ALI_OSS_ACCESS_KEY_SECRET = "AliOssAccessKeySecret";
	///		ALI_OSS_SECURITY_TOKEN = "AliOssSecurityToken";
	//mode:1字符串  0二进制如：1<key>2<value>3<key>4<value>
	//count:如果是2进制mode=0，则key,value长度为mode的绝对值,否则为0      其中值为负定义为二进制
	public int setMetaData(String key, int mode, String AK, int count){
		return native_setMetaData(key,mode,AK,count);
	}
	
	public int start(){
		return native_start();
	}
	
	public void stop() {
		native_stop();
		native_release();
	}
	
	
	private static class EventHandler extends Handler {
		private AliOSSConfigSource4 mSource;
		
		public EventHandler(AliOSSConfigSource4 source, Looper looper) {
			super(looper);
			mSource = source;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// what is the event code native code passed as arg1; e.g. postEventFromNative(ref, 10,
			// 300, 0, null) yields onDataRate(300), and code 20 yields onEnds.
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
		// The referent is null once this object has been collected, and the event is then ignored.
		AliOSSConfigSource4 ass = (AliOSSConfigSource4)((WeakReference)weakThiz).get();
        if (ass == null || ass.mEventHandler == null) {
            return;
        }
        // Shifts the arguments: arg1 becomes what, and arg2 and arg3 become msg.arg1 and msg.arg2.
        Message m = ass.mEventHandler.obtainMessage(arg1, arg2, arg3, obj);
        ass.mEventHandler.sendMessage(m);
	}
	
	/**
	 * Unlike the handler events, this calls callback directly on the native calling thread.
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

/*
 * Bridges a native data channel to a Java IDataSourceForJava. The constructor registers a weak
 * reference to itself with native code for the given channel context. Events passed with that
 * reference to the static postEventFromNative are queued as Messages on an EventHandler bound to a
 * Looper. They are then dispatched on that Looper's thread to the data source, some through small
 * private forwarders. Stream data and other payload callbacks are private methods that call the
 * data source directly on the calling thread, and both release and finalize end in native_release.
 */
package glnk.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class JNIDataAdapter {
	/**
	 * Receives every callback; no forwarder checks it for null, so the constructor needs a
	 * non-null source.
	 */
	private IDataSourceForJava datasource = null;
	
	/**
	 * JNI native 环境指针
	 */
	private long mNativeContext;
	
	public final String TAG = "JNIDataAdapter java";
	
	/**
	 * These codes are compared with Message.what in handleMessage; a value not listed falls to the
	 * default branch and is ignored.
	 */
	private final static int MSG_CHANNEL_STATE_CONNNECT = 				1;//连接中 
	private final static int MSG_CHANNEL_STATE_CONNNECTED = 			2;//连接成功 
	private final static int MSG_CHANNEL_STATE_DISCONNNECT = 			3;//连接断开 
	private final static int MSG_CHNL_MODE_CHANGE					= 4;
	private final static int MSG_CHNL_AUTHORIZED					= 5;//授权
	private final static int MSG_CHANNEL_STATUS 						= 6;//传输速率
	private final static int MSG_CHANNEL_STATE_RECONNNECT =				7;//重连中 
	private final static int MSG_CHANNEL_STATE_KEEPLIVERSP =			8;//心跳回复
	private final static int MSG_CHANNEL_ADDR_NOTIFY				= 10;
	private final static int MSG_CHNL_FILE_LIST_ITEM				= 41;
	private final static int MSG_CHNL_FILE_LIST_ITEM2				= 42;
	private final static int MSG_CHNL_FILE_LIST						= 51;
	private final static int MSG_CHNL_FILE_CTRL_RESP				= 0x0034;
	private final static int MSG_CHNL_FILE_CTRL_RESP2				= 0x0035;
	private final static int MSG_CHNL_END_OF_FILE_CTRL				= 0x0036;
	private final static int MSG_CHNL_END_OF_LIST					= 0x003B;
	private final static int MSG_CHANNEL_VER = 				   			60;
	private final static int MSG_CHNL_DNLD_RESP						= 64;
	private final static int MSG_CHNL_DOWNLOAD_DATA					= 0x0042;
	private final static int MSG_CHNL_DOWNLOAD_END                  = 0x0043;
	private final static int MSG_DOWNLOAD_PROCESS 					    = 69;
	private final static int MSG_CHANNEL_VIDEO_FRAME_RATE 	            = 70;
	private final static int MSG_CHANNEL_APP_VIDEO_FRAME_RATE = 		71;
	
	/**
	 * 事件处理类
	 */
	private EventHandler mEventHandler = null;
	@SuppressWarnings("unused")
	private int	 tellu = 0; 
	
	/**
	 * Static nested class that holds a strong reference to its adapter, so queued messages keep
	 * the adapter alive until they are handled.
	 */
	private static class EventHandler extends Handler {
		private JNIDataAdapter mDataAdapter = null;
		
		public EventHandler(JNIDataAdapter dataAdapter, Looper looper) {
			super(looper);
			mDataAdapter = dataAdapter;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the Looper chosen in the constructor, so every data-source callback below
			// arrives on that thread in posting order.
			switch (msg.what) {
				case MSG_CHANNEL_ADDR_NOTIFY:
					mDataAdapter.onGetFwdAddr(msg.arg1, (String) msg.obj, msg.arg2);
					break;
				
				case MSG_CHNL_AUTHORIZED:
					// One authorization event yields two callbacks: arg1 as the authorization
					// type, then arg2 as the permission value.
					mDataAdapter.onAuthorized(msg.arg1);
					mDataAdapter.datasource.onPermision(msg.arg2);
					break;
				
				case MSG_CHNL_MODE_CHANGE:
					mDataAdapter.onModeChanged(msg.arg1, (String) msg.obj, msg.arg2);
					break;

				/**********************回放控制**********************/
				case MSG_CHNL_DNLD_RESP:
					mDataAdapter.datasource.onDownloadResp(msg.arg1, msg.arg2);
					break;
				
				case MSG_CHNL_FILE_CTRL_RESP:
					mDataAdapter.datasource.onRemoteFileCtrlResp(msg.arg1, msg.arg2);
					break;
				
				case MSG_CHNL_FILE_CTRL_RESP2:
					mDataAdapter.datasource.onRemoteFileCtrlResp2(msg.arg1, msg.arg2);
					break;
				
				case MSG_CHNL_END_OF_FILE_CTRL:
					mDataAdapter.datasource.onEndOfFileCtrl(msg.arg1);
					break;
				
				case MSG_CHNL_FILE_LIST:
					// 高16位与低16位分别传给回调
					int currPage = msg.arg1 >> 16;
					int totalPage = 0x0000FFFF & msg.arg1;
					mDataAdapter.datasource.onRemoteFileResp(currPage, totalPage, msg.arg2);
					break;
				
				case MSG_CHNL_FILE_LIST_ITEM:
					mDataAdapter.datasource.onRemoteFileSearchResp(msg.arg1, msg.arg2);
					break;
                
                case MSG_CHNL_FILE_LIST_ITEM2:
                    mDataAdapter.datasource.onRemoteFileSearchResp2(msg.arg1, msg.arg2);
                    break;
				
				case MSG_CHNL_END_OF_LIST:
					mDataAdapter.datasource.onRemoteFileEOF();
					break;
				
				case MSG_CHNL_DOWNLOAD_DATA:
					mDataAdapter.datasource.onDownloadDataInfo(msg.arg1, msg.arg2);
					break;
				
				case MSG_CHNL_DOWNLOAD_END:
					mDataAdapter.datasource.onDownloadEOF(msg.arg1);
					break;
				
				case MSG_CHANNEL_STATE_CONNNECT:
					mDataAdapter.datasource.onConnecting();
					break;
				case MSG_CHANNEL_STATE_CONNNECTED:
					mDataAdapter.onConnected(msg.arg1, (String)msg.obj, msg.arg2);
					break;
				case MSG_CHANNEL_STATE_RECONNNECT:
					mDataAdapter.datasource.onReConnecting();
					break;
				case MSG_CHANNEL_STATE_DISCONNNECT:
					mDataAdapter.onDisconnected(msg.arg1);	
					break;
				case MSG_CHANNEL_STATE_KEEPLIVERSP:
					mDataAdapter.datasource.onKeepliveResp(msg.arg1);
					break;
				case MSG_CHANNEL_VER:
					mDataAdapter.datasource.onDevRecVersion(msg.arg1, msg.arg2);
					break;
				case MSG_CHANNEL_STATUS:
					mDataAdapter.datasource.onDataRate(msg.arg1);
					break;
				case MSG_CHANNEL_VIDEO_FRAME_RATE:
					// Both frame-rate events and the download-process event read arg2; arg1 is
					// ignored for them.
					mDataAdapter.datasource.onVideoFrameRate(msg.arg2);
					break;
				case MSG_CHANNEL_APP_VIDEO_FRAME_RATE:
					mDataAdapter.datasource.onAppVideoFrameRate(msg.arg2);
					break;
				case MSG_DOWNLOAD_PROCESS:
					mDataAdapter.datasource.onOpenVideoProcess(msg.arg2);
					break;
				default:
					break;
			}
		}
	}
	/*********************************回调函数*********************************/
	@SuppressWarnings("unused")
	private static void postEventFromNative(Object dataAdapter_ref, int what, int arg1, int arg2, Object obj) {
		// Expects the WeakReference given to native_setup; a null reference or an already
		// collected adapter makes the event vanish silently.
		if (null == dataAdapter_ref) {
			return ;
		}

		JNIDataAdapter dataAdapter = (JNIDataAdapter) ((WeakReference<?>) dataAdapter_ref).get();
		if (null == dataAdapter) {
			return ;
		}
        
		if (null != dataAdapter.mEventHandler) {
			// obtainMessage reuses pooled Messages and sendMessage only queues one, so this
			// returns before the data source sees the event.
			Message m = dataAdapter.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            dataAdapter.mEventHandler.sendMessage(m);
		}
	}

	/**
	 * Forwarders like this one are not reached from handleMessage, so they call the data source on
	 * whatever thread invokes them.
	 */
	private void incomingData(byte[] data) {
		datasource.incomingData(data);
	}

	@SuppressWarnings("unused")
	private void onAVStreamFormat(byte[] data) {
		datasource.onAVStreamFormat(data);
	}
	
	private void onAudioData(byte[] data, int len) {
		datasource.onAudioData(data, len);
	}
	
	private void onAudioDataByManu(byte[] data, byte[] data1, int len) {
		datasource.onAudioDataByManu(data, data1, len);
	}
	
	/**
	 * Reached from handleMessage, so this and the other forwarders used there run on the handler's
	 * Looper.
	 */
	private void onAuthorized(int type) {
		datasource.onAuthorized(type);
	}
	
	private void onChaneDevPasswd(int error, int result) {
		datasource.onChaneDevPasswd(error, result);
	}
	
	private void onConnected(int mode, String address, int checkNum) {
		datasource.onConnected(mode, address, checkNum);
	}
	
	private void onDisconnected(int cause) {
		datasource.onDisconnected(cause);
	}
	
	private void onDownloadData(byte[] data) {
		datasource.onDownloadData(data);
	}
	
	private void onGetFwdAddr(int result, String objAddr, int stoAddr) {
		datasource.onGetFwdAddr(result, objAddr, stoAddr);
	}
	
	private void onIOCtrl(int cmdID, byte[] data) {
		datasource.onIOCtrl(cmdID, data);
	}
	
	private void onIOCtrlByManu(byte[] data) {
		datasource.onIOCtrlByManu(data);
	}
	
	private void onJsonDataRsp(byte[] data) {
		datasource.onJsonDataRsp(data);
	}
	
	private void onModeChanged(int result, String addr, int port) {
		datasource.onModeChanged(result, addr, port);
	}
	
	private void onOptLockResp(int type, int result) {
		datasource.onOptLockResp(type, result);
	}
	
	private void onPanoFileDownload(int seq, int result, byte[] errMsg, byte[] stateStr, int errCode) {
		datasource.onPanoFileDownload(seq, result, errMsg, stateStr, errCode);
	}
	
	private void onPrivateProtocolRsep(byte[] data, int type) {
		datasource.onPrivateProtocolRsep(data, type);
	}
    
	private void onRemoteFileSearchItem(String fileID,int channel, int beginTimeHour,int beginTimeMinite,int beginTimeSecond
			,int endTimeHour, int endTimeMinite,int endTimeSecond, int streamId,int fileType,int fileAlarmType, int pageNum
			,int pageTatol,int extraData1,int extraData2,int extraData){
		// Passes all sixteen values through in the same order; any reordering here would silently
		// misassign times and page numbers.
		datasource.onRemoteFileSearchItem(fileID,channel,beginTimeHour,beginTimeMinite,beginTimeSecond
				,endTimeHour,endTimeMinite,endTimeSecond,streamId,fileType,fileAlarmType,pageNum,pageTatol,extraData1,extraData2,extraData);
	}
	private void onRemoteFileSearchItem2(int fileType, int channel, int beginTimeHour,int beginTimeMinite,int beginTimeSecond
			,int endTimeHour, int endTimeMinite,int endTimeSecond, int streamId,int flag,int fileAlarmType, int pageNum
			,int pageTatol,int extraData1,int extraData){	
		// The same pass-through with fifteen values; the first is an int fileType rather than a
		// file ID string.
		datasource.onRemoteFileSearchItem2(fileType, channel, beginTimeHour, beginTimeMinite, beginTimeSecond
			, endTimeHour, endTimeMinite, endTimeSecond, streamId, flag, fileAlarmType, pageNum, pageTatol, extraData1, extraData);
	}
	
	private void onSwitchStreamResp(byte[] data) {
		datasource.onSwitchStreamResp(data);
	}
    
    private void onTalkingResp(int channelNum, int errCode, int talkNum, int audioType, int sampleRate) {
        datasource.onTalkingResp(channelNum, errCode, talkNum, audioType, sampleRate);
    }
    
	private void onVideoData(byte[] data, int len, int codecID, boolean isKeyFrame) {
		datasource.onVideoData(data, len, codecID, isKeyFrame);
	}
	
	private void onVideoDataByManu(byte[] data, byte[] data1, int VideoType, int mVIDEO_WIDTH, int mVIDEO_HEIGHT) {
		datasource.onVideoDataByManu(data, data1, VideoType, mVIDEO_WIDTH, mVIDEO_HEIGHT);
	}

	public JNIDataAdapter(IDataSourceForJava source, DataChannel dataChl) {
		super();

		// Prefers the constructing thread's Looper so callbacks return to the creator's thread; a
		// thread without one falls back to the main Looper.
		Looper myLooper = Looper.myLooper();
		if (myLooper != null) {
			mEventHandler = new EventHandler(this, myLooper);
		} else {
			myLooper = Looper.getMainLooper();
			if (myLooper != null) {
				mEventHandler = new EventHandler(this, myLooper);
			} else {
				mEventHandler = null;
			}
		}

		// The source is stored before native_setup, so it is already in place if events start
		// right after registration.
		this.datasource = source;
		long sourceHandle = dataChl.getChannelContext();
		// Only a weak reference goes to native code, so the native side alone does not keep the
		// adapter from being collected.
		WeakReference<JNIDataAdapter> sourceRef = new WeakReference<JNIDataAdapter>(this);
		this.native_setup(sourceRef, sourceHandle);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Makes native_release run when the adapter is collected, even if release was never
		// called.
		this.release();
		super.finalize();
	}

	private native void native_release();

	private native void native_setup(Object ref, long sourceHandle);

	public final void release() {
		// Final, so a subclass cannot skip native_release; datasource and mEventHandler are not
		// cleared here.
		this.native_release();
	}
}

/*
 * Adapts a DataChannel into a media data source for a GlnkPlayer, forwarding audio, talk,
 * recording, speed and remote-file requests to native code tied to mNativeContext. The channel is
 * either created by the one-argument constructor or supplied by the caller, and its provider
 * context is handed to native_setup. Native code reports events through postEventFromNative, which
 * queues them on an EventHandler bound to a looper; handleMessage then dispatches each code to the
 * registered GlnkDataSourceListener. The stream type recorded by the setMetaData variants and the
 * player set by setPlayer both feed updatePlayType, so either call may come first. Byte-array
 * callbacks skip the handler and reach the listener on whatever thread invokes them.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import glnk.client.DataChannel;
import glnk.client.DataChannelProvider;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;

import java.util.HashMap;

public final class GlnkDataSource extends BaseDataSource{
	
	private static final String TAG = "GlnkDataSource-Java";


	/**
	 * Recording type given to startRecordVideo; it is kept in mRecType so isRecordingVideo and
	 * stopRecordVideo act on that same type.
	 */
	public final static int REC_H264 = 1;
	public final static int REC_MP4  = 2;
	public final static int REC_Original  = 3;
	public final static int REC_MP4_2 = 4;
	public final static int REC_MP4_3 = 5;

	/**
	 * Selects the audio direction in native calls: AUDIO_PLAYOUT backs the track and speaker
	 * accessors, AUDIO_RECORD the talk and microphone ones.
	 */
	private static final int AUDIO_NORMAL = 0;
	private static final int AUDIO_PLAYOUT = 1;
	private static final int AUDIO_RECORD = 2;

	private static final int TALK_TRACK_DISABLE = 0;
	private static final int TALK_TRACK_ENABLE = 1;

	/**
	 * Never assigned in Java after its initial 0; its value comes from native code and is exposed
	 * by getCamera.
	 */
	@SuppressWarnings("unused")
	private long mNativeContext = 0;

	/**
	 * channel is built by the one-argument constructor, longChannel is the one passed in.
	 * startStream and stopStream prefer longChannel, getDeviceInfo prefers channel, and
	 * setMetaData and setLongConnFlag use channel alone.
	 */
	private DataChannel channel = null;
	private DataChannel longChannel = null;
	private GlnkChannel gchannel = null;
	private GlnkPlayer player = null;
	private EventHandler mEventHandler = null;
	private GlnkDataSourceListener channelListener;
	private int streamType = 0;
	private int mRecType = REC_H264;
	private static final int AUDIO_MUTED = 1;



	public GlnkDataSource(GlnkClient client) {

		// Events are delivered on the constructing thread when it has a looper, otherwise on the
		// main thread; with neither, native events are dropped.
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}
		channel = new DataChannel(client, 608714);
		native_setup(new MyDataChannelProvider().provideCtx(channel));
	}

	public GlnkDataSource(GlnkClient client, DataChannel chn){

		// A null chn returns before the handler or native_setup, leaving mEventHandler null so
		// postEventFromNative discards every event.
		if(chn == null)
			return;

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}


		this.longChannel = chn;
		native_setup(new MyDataChannelProvider().provideCtx(longChannel));
	}

	public long getCamera() {
		return mNativeContext;
	}

	//jni回调接口
	private class MyDataChannelProvider extends DataChannelProvider{
		public long provideCtx(DataChannel channel) {
			return super.provide(channel);
		}

	}
	@Override
	public boolean getTrackFlag(){
		// True only when native mode is exactly 1; every other value reads as false.
		return native_getAudioMode(AUDIO_PLAYOUT)==1?true:false;
	}

	@Override
	public int setTrackFlag(boolean trackFlag){
		return native_setAudioMode(AUDIO_PLAYOUT,trackFlag?1:0);
	}
	@Override
	public boolean getTalkFlag(){
		return native_getAudioMode(AUDIO_RECORD) == 1 ? true: false;
	}

	@Override
	public int setTalkFlag(boolean talkFlag){
		return native_setAudioMode(AUDIO_RECORD, talkFlag ? 1 : 0);
	}

	@Override
	boolean isMicrophoneMute() {
		// True only for exactly 0, so a native value of 2 gives false here and also false from
		// getTalkFlag.
		return native_getAudioMode(AUDIO_RECORD) == 0 ? true : false;
	}

	@Override
	int setMicrophoneMute(boolean mute) {
		// Mute maps to 0 and unmute to 1, the inverse of setTalkFlag, so setMicrophoneMute(true)
		// matches setTalkFlag(false).
		return native_setAudioMode(AUDIO_RECORD, mute == true ? 0 : 1);
	}

	@Override
	boolean isSpeakerMute() {
		return native_getAudioMode(AUDIO_PLAYOUT) == 0 ? true : false;
	}

	@Override
	int setSpeakerMute(boolean mute) {

		return native_setAudioMode(AUDIO_PLAYOUT, mute == true ? 0 : 1);
	}
	
	public void setTrackVole(double vole){
		native_setTrackVolue(vole);
	}
	
	public void setTalkVolue(double vole){
		native_setTalkVolue(vole);
	}

	@Override
	public int speed(int streamid, int spd) {

		// Negative speeds go to the player as Play_Ctrl_Minus with the magnitude: spd -2 sends
		// Minus with 2, spd 0 sends Plus with 0. native_speed still receives the signed value, and
		// the player step is skipped when no player is set.
		if (spd < 0)
			setCtrlToJni(RecPlayCtrl.Play_Ctrl_Minus, -1 * spd);
		else
			setCtrlToJni(RecPlayCtrl.Play_Ctrl_Plus, spd);

		Log.e("java setCtrlToJni", "value = " + spd);

		return native_speed(streamid, spd);
	}

	@Override
	int setPlayerDataSource(long nativeMediaPlayer) {
		return native_setPlayerDataSource(nativeMediaPlayer);
	}

	@Override
	int getStreamingType() {
		return streamType;
	}

	@Override
	void seekTo(int msec) {
		native_seekTo(msec);
	}

	@Override
	int getDuration() {
		return native_getDuration();
	}

	public int startTalking(){
		return native_startTalking(AUDIO_RECORD);//语音对讲
	}

	public int startTracking(){
		return native_startTalking(AUDIO_PLAYOUT);//音频包
	}

	public void stopTalking(){
		native_stopTalking(AUDIO_RECORD);//语音对讲
	}

	public void stopTracking(){
		native_stopTalking(AUDIO_PLAYOUT);//音频包
	}

	public boolean isTalking(){
		return native_isTalking(AUDIO_RECORD);//是否启动语音对讲;
	}

	public boolean isTracking(){
		return native_isTalking(AUDIO_PLAYOUT);//是否启动音频广播
	}

	@Override
	public void setPlayer(GlnkPlayer player) {

		this.player = player;
		updatePlayType();
	}

	@Override
	public void release() {
		if (channel != null) {
			channel.release();
			channel = null;
		}
		native_release();
	}
	/**
	 * stop does nothing and start always reports 0; streaming is driven by startStream and
	 * stopStream instead.
	 */
	@Override
	public void stop() {
	}

	@Override
	public int start(){
		return 0;
	}
	
	public void setLongConnFlag(final int longConnFlag) {
		// Has no effect on a source built around a supplied channel.
		if (channel == null)
			return;
		channel.setLongConnFlag(longConnFlag);
	}

	@Override
	public int startStream(final int streamType, final int isHD,
			final int recordCount) {

		// -3 means neither channel exists. If both were set, longChannel would win.
		if (channel == null && longChannel == null)
			return -3;

		if (longChannel != null)
			return longChannel.startStream(streamType, isHD, recordCount);
		else if (channel != null)
			return channel.startStream(streamType, isHD, recordCount);
		else
			return -3;
	}

	@Override
	public int stopStream() {


		if (channel == null && longChannel == null)
			return -3;

		if (longChannel != null)
			return longChannel.stopStream();
		else if (channel != null)
			return channel.stopStream();
		else
			return -3;

	}

	public int setMetaData(String talkName, String talkID,
						   byte[] talkIcon, final int streamCount, final int streamType,
						   final int defaultStream) {

		// Returns -4 without the self-created channel. streamType is stored before updatePlayType
		// so the player type follows the new value.
		if (channel == null)
			return -4;

		this.streamType = streamType;


		// Null strings become empty so getBytes is never called on null; talkIcon is passed
		// through unchanged.
		String dev = talkName == null ? "" : talkName;
		String logoUrl = talkID  == null ? "" : talkID;
		updatePlayType();
		native_setPhoneModel(android.os.Build.MODEL);
		return channel.setMetaData(dev.getBytes(), logoUrl.getBytes(), talkIcon,
				streamCount, streamType, defaultStream);
	}

	/**
	 * The byte-array names are passed as given, with no substitution for null.
	 */
	public int setMetaData2(String alarmData, int iChnCount, byte[] talkName,
							byte[] talkID, final int streamCount, final int streamType,
							final int defaultStream) {
		if (channel == null)
			return -4;

		this.streamType = streamType;

		updatePlayType();
		native_setPhoneModel(android.os.Build.MODEL);

		return channel.setMetaData2(alarmData, iChnCount, talkName, talkID,
				streamCount, streamType, defaultStream);
	}

	public int setMetaData(String talkName, String talkPwd,
						   String talkID, final int streamCount, final int streamType,
						   final int defaultStream) {
		if (channel == null)
			return -4;

		this.streamType = streamType;

		// A null name, password or ID is sent as an empty byte array.
		String dev = talkName == null ? "" : talkName;
		String pwd = talkPwd == null ? "" : talkPwd;
		String logo = talkID == null ? "" : talkID;

		updatePlayType();
		native_setPhoneModel(android.os.Build.MODEL);

		return channel.setMetaData(dev.getBytes(), pwd.getBytes(), logo.getBytes(),
				streamCount, streamType, defaultStream);
	}

	public int setMetaData2(String alarmData, int iChnCount,
							String talkName, String talkPwd, final int streamCount,
							final int streamType, final int defaultStream) {
		if (channel == null)
			return -4;

		this.streamType = streamType;

		String dev = talkName == null ? "" : talkName;
		// alarmData is not substituted and goes to the channel as given.
		String pwd = talkPwd != null ? talkPwd : "";

		updatePlayType();
		native_setPhoneModel(android.os.Build.MODEL);
		return channel.setMetaData2(alarmData, iChnCount, dev.getBytes(), pwd.getBytes(),
				streamCount, streamType, defaultStream);
	}

	/**
	 * Static, so it holds the source through an explicit field rather than an implicit outer
	 * reference.
	 */
	private static class EventHandler extends Handler {
		private GlnkDataSource mDataSource;

		public EventHandler(GlnkDataSource dataSource, Looper looper) {
			super(looper);
			mDataSource = dataSource;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onConnecting();
				break;
			case 2:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onConnected(msg.arg1,
							(String) msg.obj, msg.arg2);
				break;
			case 3:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onDisconnected(msg.arg1);
				break;
			case 4:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onModeChanged(msg.arg1,
							(String) msg.obj, msg.arg2);
				break;
			case 5:
				// One message carries both results: arg1 goes to onAuthorized, then arg2 to
				// onPermision.
				if (mDataSource.channelListener != null) {
					mDataSource.channelListener.onAuthorized(msg.arg1);
					mDataSource.channelListener.onPermision(msg.arg2);
				}
				break;
			case 6:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onDataRate(msg.arg1);
				break;
			case 7:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onReConnecting();
				break;
			case 10:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onGetFwdAddr(msg.arg1,
							(String) msg.obj, msg.arg2);
				break;
			case 53:
				if (mDataSource.channelListener!= null)
					mDataSource.channelListener.onRemoteFileCtrlResp2(msg.arg1, msg.arg2);
				break;
			// For example arg1 = 0x00030005 yields 3 and 5. The shift is arithmetic, so a high
			// half at or above 0x8000 comes out negative.
			case 51:
				// arg1 packs two 16-bit values: high half and low half
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onRemoteFileResp(msg.arg1 >> 16,
							msg.arg1 & 0x0000FFFF,  msg.arg2);
				break;
			case 54:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onEndOfFileCtrl(msg.arg1);
				break;
			case 59:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onRemoteFileEOF();
				break;
			case 61:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onLocalFileOpenResp(msg.arg1, msg.arg2);
				break;
			case 62:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onLocalFilePlayingStamp(msg.arg1);
				break;
			case 63:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onLocalFileEOF();
				break;
			case 69:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onOpenVideoProcess(msg.arg1);
				break;

			case 9:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onTalkingResp(msg.arg1);
				break;

			// Unlike the other codes, this goes to the player through setYuyanAuth, not to the
			// listener.
			case 68:
				if(mDataSource != null)
					mDataSource.setYuyanAuth(msg.arg1);

				break;
				
			case 70:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onVideoFrameRate(msg.arg1);
				break;
			case 71:
				if (mDataSource.channelListener != null)
					mDataSource.channelListener.onAppVideoFrameRate(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the source as an untyped reference. Events are dropped if it or its handler is
	 * null; otherwise delivery is asynchronous on the handler's looper thread, after native code
	 * has returned.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what,
			int arg1, int arg2, Object obj) {

		GlnkDataSource source = (GlnkDataSource) mediaplayer_ref;

		if (source == null)
			return;
		if (source.mEventHandler == null)
			return;

		Message m = source.mEventHandler.obtainMessage(what, arg1, arg2, obj);

		source.mEventHandler.sendMessage(m);
	}

	// 设置通道监视器
	public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
		channelListener = listener;
	}
	
	
	public HashMap<String, Object> getDeviceInfo() {
		// Prefers channel over longChannel and returns null when neither exists.
		if (channel != null || longChannel != null) {
			if (channel != null)
				return channel.getDeviceInfo();
			else
				return longChannel.getDeviceInfo();
		}
		return null;
	}
	
	/**
	 * The recording type passed to startRecordVideo is the one checked and stopped.
	 */
	public boolean isRecordingVideo() {
		
		// Checks the type from the most recent startRecordVideo, or REC_H264 before any recording
		// has started.
		return native_isRecording(mRecType);
	}
	
	public int startRecordVideo(int recTpye,String recPath) {
		// mRecType is updated even if the native start fails, so later checks and stops use the
		// requested type.
		mRecType = recTpye;
		return native_startRecording(recPath ,recTpye);
	}
	
	public void stopRecordVideo() {
		native_stopRecording(mRecType);
	}
	
	@Override
	public void setTrackType(int trackType) {
		super.setTrackType(trackType);
		Log.e(TAG, "native_setTrackType = " + trackType);
		native_setTrackType(trackType);
	}

	public boolean isSysnEnable() {
		// True only for a native value of exactly 1.
		int nRet = native_getSynchroSwitch();
		return nRet == 1? true:false;
	}

	public void setSysnEnable(boolean flag) {
		if(flag){
			native_setSynchroSwitch(1);
		}else{
			native_setSynchroSwitch(0);
		}

	}

	
	public int remoteFileRequest(String param) {
		
		return native_remoteFileRequest(param);
	}

	public int remoteFileRequest2(int tm, int speed, int kdir, int inx,
								  int plType,int openType) {

		// Sends headBuf as 0; remoteFileRequest2_2 lets the caller choose it.
		return native_remoteFileRequest2(tm, speed, kdir, inx, plType,openType, 0);
	}
	public int remoteFileRequest2_2(int tm, int speed, int kdir, int inx,
									int plType, int openType, int headBuf) {

		return native_remoteFileRequest2(tm, speed, kdir, inx, plType,openType,headBuf);
	}
	
	private void updatePlayType() {
		// streamType 2 sets player type 1, and 0 or 1 set player type 0. Any other value leaves
		// the player type unchanged, and nothing happens without a player.
		if (streamType == 2 && player != null){
			player.setPlayerType( 1);
		}else if (streamType == 1 || streamType == 0) {
			if (player != null)
				player.setPlayerType( 0);
		}
	}
	
	public void setCtrlToJni(RecPlayCtrl ctrlCode, int value) {
		// Silently ignored until setPlayer has supplied a player.
		if (player != null)
			player.setCtrlToJni(ctrlCode,value);
	}

	public void setYuyanAuth(int enable) {
		if (player != null)
			player.setYuyanAuth(enable);
	}

	/**
	 * Has no Java caller here; it passes raw bytes to the listener directly, without the handler.
	 */
	private void onDataSIOCtrl(int chan,byte[] result) {
		
		if (channelListener != null)
			channelListener.onIOCtrl(chan, result);
	}
	
	private void onCallBackJson(byte[] result) {

		if (channelListener != null)
			channelListener.onJsonDataRsp(result);
	}
	private void onDataSIOCtrlByManu(byte[] strInfo){
		if (channelListener != null)
			channelListener.onIOCtrlByManu(strInfo);
	}

	private native int native_getDuration();
	private native void native_setTrackType(int trackType);
    private native int native_setPlayerDataSource(long nativeMediaDataSource);
    private native int native_speed(int msec,int spd);
    private native int native_remoteFileRequest(String test);
    private native int native_remoteFileRequest2(int tm,int speed,int kdir,int inx,int plType,int recType,int headBuf);
    private native int native_seekTo(int msec);
    private native int native_startTalking(int codeType);
    private native int native_stopTalking(int codeType);
    private native boolean native_isTalking(int codeType);

    private native int native_setAudioMode(int codeType ,int on);
    private native int native_getAudioMode(int codeType);
    private native void native_setTrackVolue(double value);
    private native void native_setTalkVolue(double value);
    private native int native_getDevRecVersion();

    private native void native_setup(long dataSource);
    private native void native_release();

    private native void native_stop();
    private native int native_start();

    private native void native_setPhoneModel(String modelName);
    private native void native_setPlayBackVersion(int version);
    
    private native boolean native_isRecording(int recType);
    private native int native_startRecording(String recPath,int recType);
    private native void native_stopRecording(int recType);

	private native int native_getSynchroSwitch(); //是否开启音视频同步
	private native void native_setSynchroSwitch(int status); //开启音视频同步
	
	public int getDevRecVersion() {
		return native_getDevRecVersion();
	}
	
	public GlnkChannel getGlnkChannel() {
		
		// Created once and cached, wrapping channel in preference to longChannel. It is linked
		// back to this source before being returned, and null is returned without caching when no
		// channel exists.
		if(gchannel == null) {
			
			if(channel != null)
				gchannel = new GlnkChannel(channel);
			else if (longChannel != null)
				gchannel = new GlnkChannel(longChannel);
			else
				return null;

			gchannel.setGlnkSource(this);
		}

		return gchannel;
	}
}

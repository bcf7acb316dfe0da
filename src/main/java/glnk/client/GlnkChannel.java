/*
 * Wraps a DataChannel and exposes its device operations (streaming, talk audio, PTZ commands,
 * remote file search and playback control, lock and password requests), mostly as direct
 * pass-through calls that return the channel's own result codes. A GlnkChannel either borrows an
 * existing DataChannel, which release then leaves alone, or builds its own channel on the
 * GlnkClient singleton. In the second case it also creates a JNIDataAdapter that routes the
 * channel's events to the supplied IDataSourceForJava. Playback control requests also notify an
 * optional GlnkDataSource, set through setGlnkSource, but only when the channel accepts them.
 */
package glnk.client;

import glnk.media.GlnkDataSource;

import java.util.HashMap;

public final class GlnkChannel {
	public static final String KEY_CHANNELS = "channelNum";
	public static final String KEY_COMID = "comid";

	public static final String KEY_NAME = "name";
	public static final String KEY_PRODUCTID = "productId";
	
	public static final String KEY_RESERVE1 = "reserve1";
	public static final String KEY_RESERVE2 = "reserve2";
	
	/**
	 * Every method delegates to this channel; after an owned channel is released it is null, so no
	 * method may be called after that.
	 */
	private DataChannel mChannel = null;
	private JNIDataAdapter dataAdapter = null;
	/**
	 * True only when this object created mChannel and dataAdapter itself; release uses it to
	 * decide whether to free them.
	 */
	private boolean ownChennel = true;
	/**
	 * Optional playback sink; it stays null unless setGlnkSource is called, and while it is set,
	 * accepted control requests are mirrored to it.
	 */
	private GlnkDataSource source = null;
	
	/**
	 * Borrows a channel owned elsewhere: no adapter is created and release does nothing, so
	 * whoever owns chl must release it.
	 */
	public GlnkChannel(DataChannel chl) {
		mChannel = chl;
		ownChennel = false;
		source = null;
	}
	
	/**
	 * GlnkClient.getInstance() returns null when the native libraries failed to load, and that
	 * value is what the new channel receives.
	 */
	public GlnkChannel(IDataSourceForJava dataSource) {
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		dataAdapter = new JNIDataAdapter(dataSource, mChannel);
		ownChennel = true;
	}
	
	public int PanoFileDownload(String fileName) {
		return mChannel.PanoFileDownload(fileName);
	}
	
	public int changeLockPasswd(String userName, String password, byte[] myLockId) {
		return mChannel.changeLockPasswd(userName, password, myLockId);
	}
	
	public int changeLoginPasswd(String userName, String oldPwd, String newPwd, byte[] myLockId) {
		return mChannel.changeLoginPasswd(userName, oldPwd, newPwd, myLockId);
	}
	
	/**
	 * Gives direct access to the wrapped channel, including one borrowed through the first
	 * constructor.
	 */
	public DataChannel getChannel() {
		return mChannel;
	}
	
	public HashMap<String, Object> getDeviceInfo() {
		return mChannel.getDeviceInfo();
	}
	
	public int getPlayBackVersion() {
		return mChannel.getPlayBackVersion();
	}
	
	public int keepliveReq() {
		return mChannel.keepliveReq();
	}
	
	public int optLockReq(int opt, String userName, int kCode, int appVersion,
			byte[] myLockId) {
		return mChannel.optLockReq(opt, userName, kCode, appVersion, myLockId);
	}
	
	/**
	 * Frees the channel first, then the adapter, and drops both references; for a borrowed channel
	 * this is a no-op and mChannel stays usable.
	 */
	public void release() {
		if (ownChennel) {
			mChannel.release();
			dataAdapter.release();
			
			dataAdapter = null;
			mChannel = null;
		}
	}
	
	/**
	 * The sink hears about the control only when the channel returns 0; for example, a result of
	 * -1 is returned to the caller but setCtrlToJni is skipped.
	 */
	public int remoteFileCtrlRequest(RecPlayCtrl ctrlVal, int context, int curMSec, int totalSec) {
		int rv = mChannel.remoteFileCtrlRequest(ctrlVal.value(), context, curMSec, totalSec);
		if (0 == rv) {
			if (null != source) {
				source.setCtrlToJni(ctrlVal, context);
			}
		}
		return rv;
	}
	
	/**
	 * Same accept-then-mirror flow as remoteFileCtrlRequest, through the channel's second request
	 * form.
	 */
	public int remoteFileCtrlRequest2(RecPlayCtrl ctrlVal, int context, int curMSec, int totalSec) {
		int rv = mChannel.remoteFileCtrlRequest2(ctrlVal.value(), context, curMSec, totalSec);
		if (0 == rv) {
			if (null != source) {
				source.setCtrlToJni(ctrlVal, context);
			}
		}
		return rv;
	}

	public int remoteFileRequest(String file_name) {
		return mChannel.remoteFileRequest(file_name);
	}
	
	public int remoteFileRequest2(int mode, int file_version, int pos, int max_counts, int pre_index, int first_stream_type) {
		return mChannel.remoteFileRequest2(mode, file_version, pos, max_counts, pre_index, first_stream_type);
	}

	// 省略的参数位置分别补0,0和59,59
	public int searchRemoteFile(long para1, int para2, int para3, int para4, int para5, int para6,
								int para7, int para8, int para9, int para10) {
		// Example: arguments (a,b,c,d,e,f,g,h,i,j) become (a,b,c,d,e,f,0,0,g,h,i,j,59,59), so
		// para7 to para10 land in slots nine to twelve of the fourteen-argument form.
		return mChannel.searchRemoteFile(para1, para2, para3, para4, para5, para6, 0, 0,
				para7, para8, para9, para10, 59, 59);
	}

	public int searchRemoteFile(long para1, int para2, int para3, int para4, int para5,
								int para6, int para7, int para8, int para9
			,int para10, int para11, int para12, int para13, int para14) {
		return mChannel.searchRemoteFile(para1, para2, para3, para4, para5, para6, para7, para8, para9
				,para10, para11, para12, para13, para14);
	}

	public int searchRemoteFile2(long para1, int para2, int para3, int para4, int para5, int para6,
								 int para7, int para8, int para9
			,int para10, int para11, int para12, int para13, int para14) {
		return mChannel.searchRemoteFile2(para1, para2, para3, para4, para5, para6,
				para7, para8, para9
				,para10, para11, para12, para13, para14);
	}

	public int sendAudioData(int type, byte[] data) {
		return mChannel.sendAudioData(type, data);
	}
	
	public int sendAudioData2(byte[] data) {
		return mChannel.sendAudioData2(data);
	}
	
	public int sendAudioDataByManu(byte[] headerData, byte[] rawData) {
		return mChannel.sendAudioDataByManu(headerData, rawData);
	}
	
	public int sendData(int type, byte[] data) {
		return mChannel.sendData(type, data);
	}
	
	public int sendData(byte[] data) {
		return mChannel.sendData(data);
	}
	
	public int sendManuData(byte[] data) {
		return mChannel.sendManuData(data);
	}
	
	public int sendPTZCmd(int cmd, int param) {
		return mChannel.sendPTZCmd(cmd, param);
	}
	
	public int sendTalkOfVideoData(int type, byte[] data, int length) {
		// Always passes 0 as the channel's second argument; only type, data and length come from
		// the caller.
		return mChannel.sendTalkOfVideoData(type, 0, data, length);
	}
	
	public void setAliveInterval(int seconds) {
		mChannel.setAliveInterval(seconds);
	}
	
	public void setAuthMode(int mode) {
		mChannel.setAuthMode(mode);
	}
	
	/**
	 * 设置glnk数据回调类
	 * @param source 数据回调类实例
	 */
	public void setGlnkSource(GlnkDataSource source) {
		this.source = source;
	}
	
	public int setMetaData(String username, String password, String ip, int devType, int port, int privateData) {
		// The strings are encoded with the platform default charset, and a null argument throws
		// NullPointerException before the channel is reached.
		return mChannel.setMetaData(username.getBytes(), password.getBytes(), ip.getBytes(), devType, port, privateData);
	}
	
	public int setMetaData(byte[] username, byte[] password, byte[] ip, int devType, int port, int privateData) {
		return mChannel.setMetaData(username, password, ip, devType, port, privateData);
	}
	
	public int setMetaData2(String crmsserurl, int type, String product, String company, int androidType, int hasChn, int androidproID) {
		// Only product and company are converted to bytes; crmsserurl goes to the channel as a
		// String.
		return mChannel.setMetaData2(crmsserurl, type, product.getBytes(), company.getBytes(), androidType, hasChn, androidproID);
	}
	
	public void setModeChangeable(boolean canChange) {
		mChannel.setModeChangeable(canChange);
	}
	
	public void setReconnectable(boolean reconnectable) {
		mChannel.setReconnectable(reconnectable);
	}
	
	public boolean setSendAudioEnable(boolean enable) {
		return mChannel.setSendAudioEnable(enable);
	}
	
	public void setTimeout(int seconds) {
		mChannel.setTimeout(seconds);
	}
	
	public int setVideo2VideoBuffSize(int buff_type, int size) {
		return mChannel.setVideo2VideoBuffSize(buff_type, size);
	}
	
	public int start() {
		return mChannel.start();
	}

	public int startTalking() {
		// Starting and stopping a talk use the same channel command and differ only in the value
		// sent: 1 here, 2 in stopTalking.
		return mChannel.sendTalkCmd(1);
	}
	
	public void stop() {
		mChannel.stop();
	}
	
	public int stopStream() {
		return mChannel.stopStream();
	}
	
	public int stopTalking() {
		return mChannel.sendTalkCmd(2);
	}
	
	public int switchStream(int channel, int type) {
		return mChannel.switchStream(channel, type);
	}
}

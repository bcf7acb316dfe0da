/*
 * Runs a live-video session over one DataChannel created on the shared GlnkClient instance. A
 * JNIDataAdapter pairs the channel with the caller's GlnkLiveDataSource so that channel events
 * reach that data source. Metadata, the reconnect and mode-switch flags, start, stop and the talk
 * commands all pass straight to the channel, and release frees both the channel and the adapter.
 */
package glnk.ants;

import glnk.client.DataChannel;
import glnk.client.GlnkClient;
import glnk.client.JNIDataAdapter;

/**
 * 视频传输通道实现类
 */
public final class GlnkLiveChannel {

	/**
	 * 视频传输通道类
	 */
	private DataChannel mChannel = null;
	
	/**
	 * 视频传输通道处理实体
	 */
	private JNIDataAdapter dataAdapter;
	
	public GlnkLiveChannel(GlnkLiveDataSource dataSource) {
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		// The adapter is kept in a field only so that release can free it along with the channel.
		dataAdapter = new JNIDataAdapter(dataSource, mChannel);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		// The channel is released before the adapter.
		mChannel.release();
		dataAdapter.release();
	}

	/**
	 * 发送语音广播(对讲)数据
	 * @param audioData		数据
	 * @param endMsg		结束标志
	 */
	public int sendAudioDataByManu(byte[] audioData, byte[] endMsg) {
		return mChannel.sendAudioDataByManu(audioData, endMsg);
	}

	/**
	 * 发送DataSource子类自定义数据
	 * @param type		自定义类型
	 * @param data		自定义数据
	 */
	public int sendIOCtrlByManu(int type, byte[] data) {
		// Utils.packetManuData combines the type and the payload into one frame, which goes out
		// through sendManuData rather than the typed sendData path.
		byte[] sendData = Utils.packetManuData(type, data);
		return mChannel.sendManuData(sendData);
	}
	
	/**
	 * 设置认证登录信息
	 */
	public int setMetaData(String token, String gbid, String streamid,
			int syscode, int connecttype, int role) {
		// Each string is encoded with the platform default charset; a null argument throws
		// NullPointerException before anything reaches the channel.
		return mChannel.setMetaData(token.getBytes(), gbid.getBytes(),
				streamid.getBytes(), syscode, connecttype, role);
	}
	
	/**
	 * 设置是否可以模式切换 p2p/relay
	 * @param bChangeable
	 */
	public void setModeChangeable(boolean bChangeable) {
		mChannel.setModeChangeable(bChangeable);
	}
	
	/**
	 * 设置是否可以自动重连
	 * @param bReconnectable
	 */
	public void setReconnectable(boolean bReconnectable) {
		mChannel.setReconnectable(bReconnectable);
	}
	
	/**
	 * 启动视频传输通道
	 */
	public int startChannelVideo() {
		return mChannel.start();
	}
	
	/**
	 * 向前端发送YY对讲请求
	 * 
	 * @return 调用结果
	 */
	public int startTalking() {
		// Talk command 1 starts talking and stopTalking sends 2; replies come back through
		// GlnkLiveDataSource.onTalkResponse.
		return mChannel.sendTalkCmd(1);
	}
	
	/**
	 * 断开连接
	 */
	public void stop() {
		mChannel.stop();
	}

	/**
	 * 向前端发送YY对讲停止命令
	 */
	public void stopTalking() {
		// The channel's result code is discarded here, unlike in startTalking.
		mChannel.sendTalkCmd(2);
	}
	
}

/*
 * Requests playback of a recorded file over one DataChannel created on the shared GlnkClient
 * instance and linked to a GlnkVodDataSource. startChannelVod builds a fixed-size little-endian
 * request and sends it as control type 0x0150, and setMetaData fixes connect type 2.
 */
package glnk.ants;

import glnk.client.DataChannel;
import glnk.client.GlnkClient;
import glnk.client.JNIDataAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录像传输通道实现类
 */
public class GlnkVodChannel {

	/**
	 * 录像下载请求标志码
	 */
	private static final int TLV_T_PLAY_RECORD_REQ = 0x0150;
	
	/**
	 * 录像传输通道类
	 */
	private DataChannel mChannel = null;
	
	/**
	 * 录像传输通道处理实体
	 */
	private JNIDataAdapter dataAdapter;
		
	public GlnkVodChannel(GlnkVodDataSource dataSource) {
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		dataAdapter = new JNIDataAdapter(dataSource, mChannel);
	}
	
	/**
	 * 启动Channel连接
	 */
	public int connect() {
		return mChannel.start();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		mChannel.release();
		dataAdapter.release();
	}

	/**
	 * 设置认证登录信息
	 */
	public int setMetaData(String token, String gbid, String streamid, int syscode) {
		return mChannel.setMetaData(token.getBytes(), gbid.getBytes(), streamid.getBytes(), 
				syscode, 2, 0);
	}
	
	/**
	 * 启动录像传输通道
	 */
	public int startChannelVod(int startTime, String fileName, int controlSpeed) {
		// Layout is 4 bytes of start time, 260 of name, 28 of padding, 1 of speed and 3 fixed
		// bytes, adding up to 296.
		ByteBuffer buffer = ByteBuffer.allocate(296);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		buffer.putInt(startTime);							// start time
		byte[] nameArray = fileName.getBytes();
		// A name of 260 bytes or more is cut to 260 with no terminator; a shorter one gets a zero
		// byte and padding, so a 10-byte name fills 10 + 1 + 249 bytes.
		if (nameArray.length >= 260){
			buffer.put(nameArray, 0, 260);
		}else{
			buffer.put(nameArray);							// name
			buffer.put((byte)0);
			buffer.put(new byte[259 - nameArray.length]);
		}
		
		// The array is already zeroed, but these puts move the position so that the speed lands at
		// offset 292.
		buffer.put(new byte[28]);
		// Only the low 8 bits of the speed are kept, so 258 is sent as 2.
		buffer.put((byte)(controlSpeed & 0xFF));			// speed
		buffer.put((byte)1);
		buffer.put((byte)1);
		buffer.put((byte)0);
		
		// array() returns the whole 296-byte backing array, which is completely filled at this
		// point.
		int ret = mChannel.sendData(TLV_T_PLAY_RECORD_REQ, buffer.array());
		
		return ret;
	}
	
	/**
	 * 断开连接
	 */
	public void stop() {
		mChannel.stop();
	}

}

/*
 * Receives callbacks from the native channel layer and turns raw control frames into typed
 * callbacks that subclasses override. onIOCtrl passes only type 0x014c on to parseTalkRsp, which
 * reads a little-endian short result and a 20-byte info block and hands them to onTalkResponse.
 * onIOCtrlByManu splits off a 4-byte little-endian type and forwards the rest to the two-argument
 * overload. The raw audio, video and control hooks are final, so subclasses can override only the
 * public callbacks, each of which does nothing by default.
 */
package glnk.ants;

import glnk.client.IDataSourceForJava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 视频传输数据回调类
 */
public abstract class GlnkLiveDataSource extends IDataSourceForJava {

	/**
	 * Control type that onIOCtrl matches to choose talk-response parsing.
	 */
	private static final int TLV_T_TALK_RSP = 0x014c;

	/**
	 * 开始YY对讲的回复
	 * 
	 * @param result			对讲结果
	 * @param resultInfo		对讲具体结果信息
	 */
	public void onTalkResponse(int result, byte[] resultInfo) {}

	/**
	 * 前端控制返回数据帧回调
	 * @param type				自定义数据类型标识
	 * @param data				自定义数据
	 */
	public void onIOCtrlByManu(int type, byte[] data) {}

	/***
	 * 获取IOCTRL类型的数据, 并针对返回的数据做相应的业务处理
	 */
	@Override
	protected final void onIOCtrl(int type, byte[] data) {
		// Every other control type is silently ignored.
		switch (type) {
		case TLV_T_TALK_RSP:
			parseTalkRsp(data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 解析自定义数据：前4字节为类型标识，其余为数据
	 * @param data				自定义数据区
	 */
	@Override
	protected final void onIOCtrlByManu(byte[] data) {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			int type = buffer.getInt();
			// For example, a 10-byte frame gives a type from bytes 0 to 3 and a 6-byte payload; a
			// frame shorter than 4 bytes throws, and the catch below only prints the stack trace.
			byte[] manuData = new byte[data.length - 4];
			buffer.get(manuData);

			// Calls the public two-argument overload, not this final one.
			this.onIOCtrlByManu(type, manuData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/***
	 * 处理设备对YY对讲回复的数据，调用onTalkResponse回调方法
	 * @param data			回复的结果数据
	 * 
	 */
	private void parseTalkRsp(byte[] data) {
		try {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			// The short is sign-extended when passed as int, so the bytes FF FF give a result of
			// -1.
			short result = buffer.getShort();
			// Data must hold at least 22 bytes; a shorter reply throws BufferUnderflowException,
			// so onTalkResponse is skipped and only the length is logged.
			byte[] errorInfo = new byte[20];
			buffer.get(errorInfo);

			this.onTalkResponse(result, errorInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Logs an empty line when the data is null.
			String msg = (data == null ?"":"parseTalkRsp: " + data.length);
			System.out.println(msg);
		}
	}
		
	/**
	 * 音频数据，不进行回调
	 */
	@Override
	protected final void onAudioData(byte[] data, int timestamp) {}
	
	/**
	 * 视频数据，不进行回调
	 */
	@Override
	protected final void onVideoData(byte[] data, int timestamp, int frameNo, boolean isKeyFrame) {}
	
	/**
	 * 视频数据回调
	 */
	@Override
	public void onVideoDataByManu(byte[] data, byte[] sps, int frameNo, int timestamp, int length){}

	/**
	 * 音频数据回调
	 */
	@Override
	public void onAudioDataByManu(byte[] data, byte[] sps, int type) {}

	/**
	 * 认证回调
	 * @param result
	 */
	@Override
	public void onAuthorized(int result) {}

	/**
	 * 连接回调
	 * @param result			连接结果					
	 * @param connectype		连接方式					
	 * @param token
	 */
	@Override
	public void onConnected(int result, String connectype, int token) {}

	/**
	 * 码率回调
	 * @param rate
	 */
	@Override
	public void onDataRate(int rate){}
	
	/**
	 * 断开连接回调
	 */
	@Override
	public void onDisconnected(int lastMode) {}

	/**
	 * 模式改变回调
	 */
	@Override
	public void onModeChanged(int newMode, String primaryIP, int primaryPort) {}

	/**
	 * 重新连接回调
	 */
	@Override
	public void onReConnecting() {}

}

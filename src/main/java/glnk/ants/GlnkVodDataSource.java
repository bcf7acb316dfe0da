package glnk.ants;

import glnk.client.IDataSourceForJava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录像数据回调类
 */
public abstract class GlnkVodDataSource extends IDataSourceForJava {

	/**
	 * 录像下载请求回复码
	 */
	private static final int TLV_T_PLAY_RECORD_RSP = 0x0151;

	/***
	 * 获取IOCTRL类型的数据, 并针对返回的数据做相应的业务处理
	 */
	@Override
	protected final void onIOCtrl(int type, byte[] data) {
		switch (type) {
		// Only the play-record reply reaches onVodResponse. Other IOCTRL types are dropped, and
		// this method is final.
		case TLV_T_PLAY_RECORD_RSP:
			this.parseRecordRsp(data);
			break;
			default:
				break;
		}
	}

	/**
	 * 处理设备对录像请求回复的数据，调用onVodResponse回调方法
	 * @param data			回复的结果数据
	 * 
	 */
	private void parseRecordRsp(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// The result is the first byte, sign-extended, so 0xFF gives -1. Byte order has no effect
		// on a single byte, and an empty reply throws without being caught.
		int result = buffer.get();
		
		this.onVodResponse(result);
	}

	/***
	 * 处理开启录像的请求回应
	 *
	 * @param result              回应结果
	 */
	public void onVodResponse(int result) {}
	
	/**
	 * 视频流格式信息回调
	 * @param data
	 */
	@Override
	public void onAVStreamFormat(byte[] data) {}

	/**
	 * 接收服务器传过来的别的类型数据 
	 * @param type					自定义数据类型标识
	 * @param data					自定义数据
	 */
	public void onIOCtrlByManu(int type, byte[] data){}
	
	@Override
	protected final void onIOCtrlByManu(byte[] data) {
		// This uses the same 4-byte little-endian type prefix as the other sources, and data
		// shorter than 4 bytes throws.
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		int type = buffer.getInt();
		byte[] manuData = new byte[data.length - 4];
		buffer.get(manuData);
		
		onIOCtrlByManu(type, manuData);
	}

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
	 * 断开连接回调
	 */
	@Override
	public void onDisconnected(int lastMode) {}

}

package glnk.ants;

import glnk.client.IDataSourceForJava;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 配置传输数据回调类
 */
public abstract class GlnkSettingDataSource extends IDataSourceForJava{

	/**
	 * 前端控制返回数据帧回调
	 * @param type					自定义数据类型标识
	 * @param data					自定义数据
	 */
	public void onIOCtrlByManu(int type, byte[] data){}
	
	@Override
	protected final void onIOCtrlByManu(byte[] data) {
		// The first 4 bytes are a little-endian type and the rest is the payload. Data must hold
		// at least 4 bytes, because nothing here catches the underflow.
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

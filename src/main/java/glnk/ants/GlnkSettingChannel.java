/*
 * Runs a configuration session over one DataChannel created on the shared GlnkClient instance and
 * linked to a GlnkSettingDataSource through a JNIDataAdapter. Custom frames are packed by
 * Utils.packetManuData before sending; setMetaData fixes the connect type and role.
 */
package glnk.ants;

import glnk.client.DataChannel;
import glnk.client.GlnkClient;
import glnk.client.JNIDataAdapter;

/**
 * 配置传输通道实现类
 */
public class GlnkSettingChannel {
	
	/**
	 * 配置传输通道类
	 */
	private DataChannel mChannel = null;
	
	/**
	 * 配置传输通道处理实体
	 */
	private JNIDataAdapter dataAdapter;
		
	public GlnkSettingChannel(GlnkSettingDataSource dataSource) {
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		dataAdapter = new JNIDataAdapter(dataSource, mChannel);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		mChannel.release();
		// The channel is released before the adapter.
		dataAdapter.release();
	}

	/**
	 * 发送DataSource子类自定义数据
	 * @param type		自定义类型
	 * @param data		自定义数据
	 */
	public int sendIOCtrlByManu(int type, byte[] data) {
		byte[] sendData = Utils.packetManuData(type, data);
		return mChannel.sendManuData(sendData);
	}
	
	/**
	 * 设置认证登录信息
	 */
	public int setMetaData(String token, String gbid, String streamid, int syscode) {
		// Connect type 3 and role 0 are fixed, the same values the record-search channel uses.
		return mChannel.setMetaData(token.getBytes(), gbid.getBytes(), streamid.getBytes(), 
				syscode, 3, 0);
	}
	
	/**
	 * 启动配置传输通道
	 */
	public int startChannelSetting() {
		return mChannel.start();
	}
	
	/**
	 * 断开连接
	 */
	public void stop() {
		mChannel.stop();
	}

}

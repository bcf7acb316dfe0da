/*
 * Sends a record-file search over one DataChannel created on the shared GlnkClient instance and
 * linked through a JNIDataAdapter to the data source passed to the constructor. searchVod parses
 * two date strings, rejects the range unless the start is strictly earlier, and packs a channel
 * bit mask and calendar fields into an 80-byte little-endian request sent as control type 333.
 */
package glnk.ants;

import glnk.client.DataChannel;
import glnk.client.GlnkClient;
import glnk.client.JNIDataAdapter;
import glnk.utils.DateUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

/**
 * 录像搜索通道实现类
 */
public class GlnkVodSearchChannel {
	
	/**
	 * 录像搜索请求标志码
	 */
	private static final int TLV_T_SEARCH_FILE_REQ = 333;	
	
	/**
	 * 录像搜索通道类
	 */
	private DataChannel mChannel = null;
	
	/**
	 * 录像搜索通道处理实体
	 */
	private JNIDataAdapter dataAdapter;
		
	public GlnkVodSearchChannel(GlnkVodSearchDataSource dataSource) {
		mChannel = new DataChannel(GlnkClient.getInstance(), 608714);
		dataAdapter = new JNIDataAdapter(dataSource, mChannel);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		mChannel.release();
		dataAdapter.release();
	}

	
	/**
	 * 发送录像搜索请求
	 * @param channelIndex
	 * @param alarmEnabled
	 * @param startTime
	 * @param endTime
	 * @return 0 已发送；-1 开始时间不早于结束时间
	 */
	public int searchVod(int channelIndex, int alarmEnabled, String startTime, String endTime){
		// Both strings are parsed by DateUtil, so the accepted format is the one it expects.
		Date tempStartDate = DateUtil.getDateFromString(startTime);
		Date tempEndDate = DateUtil.getDateFromString(endTime);

		// Calendar.getInstance uses the default time zone, so the fields sent are local time.
		Calendar cldrBegin = Calendar.getInstance();
		cldrBegin.setTime(tempStartDate);
		Calendar cldrEnd = Calendar.getInstance();
		cldrEnd.setTime(tempEndDate);
		
		// 判断时间先后
		if (cldrBegin.before(cldrEnd)) {
			// An index outside 0 to 31 falls back to 0 so that the shift stays within an int; for
			// example, 3 gives mask 8 and 40 gives mask 1.
			int index = channelIndex;
			if(index < 0 || index > 31)
				index = 0;
			
			// The request is 20 ints: 3 header fields, 7 start fields, 6 end fields, the alarm
			// flag and 3 trailing fields.
			ByteBuffer buffer = ByteBuffer.allocate(80);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(0);
			buffer.putInt(1 << index); // channel
			buffer.putInt(0);
			buffer.putInt(cldrBegin.get(Calendar.YEAR)); // start year
			// Calendar.MONTH counts from zero, so March (2) is sent as 3.
			buffer.putInt(cldrBegin.get(Calendar.MONTH) + 1); // month
			buffer.putInt(cldrBegin.get(Calendar.DAY_OF_MONTH)); // day
			buffer.putInt(cldrBegin.get(Calendar.HOUR_OF_DAY)); // hour
			buffer.putInt(cldrBegin.get(Calendar.MINUTE)); // minute
			buffer.putInt(cldrBegin.get(Calendar.SECOND)); // second
			// Only the start time carries a millisecond field, fixed at 999; the end time stops at
			// seconds.
			buffer.putInt(999); // millisecond
			buffer.putInt(cldrEnd.get(Calendar.YEAR)); // end year
			buffer.putInt(cldrEnd.get(Calendar.MONTH) + 1); // month
			buffer.putInt(cldrEnd.get(Calendar.DAY_OF_MONTH)); // day
			buffer.putInt(cldrEnd.get(Calendar.HOUR_OF_DAY)); // hour
			buffer.putInt(cldrEnd.get(Calendar.MINUTE)); // minute
			buffer.putInt(cldrEnd.get(Calendar.SECOND)); // second
			buffer.putInt(alarmEnabled);
			buffer.putInt(0);
			buffer.putInt(255);
			buffer.putInt(0);
			
			// The result of sendData is ignored, so the method returns 0 whenever the range is
			// valid.
			mChannel.sendData(TLV_T_SEARCH_FILE_REQ, buffer.array());
		}else{
			// before() is strict, so equal start and end times are rejected as well.
			System.out.println("searchVod: " + startTime + " is not before " + endTime);
			return -1;
		} 
				
		return 0;
	}
	
	/**
	 * 设置认证登录信息
	 */
	public int setMetaData(String token, String gbid, String streamid, int syscode) {
		// Connect type 3 and role 0 are fixed, the same values GlnkSettingChannel uses.
		return mChannel.setMetaData(token.getBytes(), gbid.getBytes(), streamid.getBytes(), 
				syscode, 3, 0);
	}
	
	/**
	 * 启动录像搜索传输通道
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

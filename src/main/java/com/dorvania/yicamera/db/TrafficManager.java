/*
 * Exposes traffic storage for the current user and shapes it into a 15-day daily series. Each call
 * hands off to the TrafficDbManager singleton, so that manager must be initialised first.
 */
package com.dorvania.yicamera.db;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.ScoreEntry;
import com.dorvania.yicamera.util.AppDateUtil;

import java.util.ArrayList;
import java.util.List;

public class TrafficManager {

	private static final String TAG = "TrafficManager";

    private static TrafficManager instance;

    private TrafficManager() {
    }

    public static TrafficManager getInstance() {
        if (instance == null) {
            instance = new TrafficManager();
        }
        return instance;
    }

    /**
     * 查询该记录已经记录的流量mb
     *
     * @param entry 要查询的记录
     * @return 已记录的流量mb
     */
    public double getCurrentTraffic(ScoreEntry entry) {
        return TrafficDbManager.getInstance().getCurrentTraffic(entry);
    }

    /**
     * 获取近15天每天的流量数据，某天没有记录则为0
     *
     * @return 15个每天的流量值
     */
    public List<Double> getDailyTrafficList(int isWifi) {
        // The result always has 15 values, oldest first: index 0 is 14 days ago and index 14 is
        // today.
        List<Double> trafficList = new ArrayList<Double>();
        
        long startTime = AppDateUtil.getStartOfDaysAgo(14);
        // The query range ends at today's start, inclusive, so a row for today is included only if
        // its time is exactly that start.
        long endTime = AppDateUtil.getTodayStartMillis();

        String userName = UserManager.getInstance().getUser().getUserAccount();
        List<ScoreEntry> list = TrafficDbManager.getInstance().queryDaysTraffic(startTime, endTime, isWifi, userName);

        long timestamp = 0;
        ScoreEntry entry = null;

        for (int i = 14; i >= 0; i--) {
        	timestamp = AppDateUtil.getStartOfDaysAgo(i);
        	boolean hasTraffic = false;
        	for (int j = 0; j < list.size(); j++) {
        		entry = list.get(j);
        		// A row counts for a day only if its timestamp equals that day's start exactly.
        		// Rows stored at any other time of day add nothing, and the day gets 0.
        		if (timestamp == entry.timestamp) {
        			hasTraffic = true;
        			trafficList.add(entry.score);
        			break;
        		}
        	}
        	if (!hasTraffic) {
        		trafficList.add(0d);
        	}
        }
        return trafficList;
    }

    /**
     * 将流量上层的对象封装为数据库的ContentValues中保存起来
     */
    public void saveTraffic(ScoreEntry entry) {
        TrafficDbManager.getInstance().saveTraffic(entry);
    }

    /**
     * 删除从14天前到今天这段时间内的流量数据
     *
     * @return 是否删除成功
     */
    public boolean deleteOldTraffic(){
    	// Deletes the same inclusive window that getDailyTrafficList reads, from the start of 14
    	// days ago through today's start.
    	long startTime = AppDateUtil.getStartOfDaysAgo(14);
        long endTime = AppDateUtil.getTodayStartMillis();
        return TrafficDbManager.getInstance().deleteTrafficBetween(startTime, endTime);
    }
}

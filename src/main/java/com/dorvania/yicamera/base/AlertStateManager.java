/*
 * Tracks which device uids have new alerts and groups the latest batch of alerts by uid, in shared
 * static state. updateLatest adds uids to latestUids and rebuilds alertsByUid from each batch.
 * loadLatest and saveLatest move the uid set to and from the cache file "-latest.bat".
 * removeLatest, updateLatest, clearLatest and containsLatest hold LOCK while they touch the set.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class AlertStateManager {
	public static final String TAG = "AlertMessageStateManager";

	private static final Object LOCK = new Object();
	private static HashSet<String> latestUids = new HashSet<>();
	public static HashMap<String , ArrayList<Alert> > alertsByUid = new HashMap<>();

	public static String lastUid = "";


	public static int getLatestCount() {
		AntsLog.d(TAG, " LatestInfoSize size: " + latestUids.size());
		return latestUids.size();
	}

	public static void loadLatest(Context context) {
		// A missing or unreadable cache gives null, which is replaced below by an empty set so the
		// other methods can use it without null checks.
		latestUids = (HashSet<String>) FileUtils2.readObjectFromCache(context, "-latest.bat");
		if (latestUids == null) {
			latestUids = new HashSet<>();
		}
	}

	public static void removeLatest(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		synchronized (LOCK) {
			latestUids.remove(uid);
		}
	}

	public static void updateLatest(List<Alert> tempAlerts) {
		if (tempAlerts == null || tempAlerts.size() == 0) {
			return;
		}
		synchronized (LOCK) {
			// alertsByUid holds only the current batch, while latestUids keeps uids from earlier
			// calls until removeLatest or clearLatest drops them.
			alertsByUid.clear();
			for (Alert alert:tempAlerts) {
				// The key comes from the alert's timezone value with a leading "yunyi." (six
				// characters) removed, so "yunyi.ABC" and "ABC" both land under the key "ABC".
				if(alert.getTimezone().startsWith("yunyi.")) {
					latestUids.add(alert.getTimezone().substring(6));

					ArrayList<Alert> alertByUid = alertsByUid.get(alert.getTimezone().substring(6));
					if (alertByUid == null){
						alertByUid = new ArrayList<>();
					}
					alertByUid.add(alert);
					alertsByUid.put(alert.getTimezone().substring(6) , alertByUid);
				}
				else{
					latestUids.add(alert.getTimezone());

					ArrayList<Alert> alertByUid = alertsByUid.get(alert.getTimezone());
					if (alertByUid == null){
						alertByUid = new ArrayList<>();
					}
					alertByUid.add(alert);
					alertsByUid.put(alert.getTimezone() , alertByUid);
				}
			}
			logLatestUids();
		}
	}

	public static void clearLatest() {
		synchronized (LOCK) {
			latestUids.clear();
		}
	}

	public static void saveLatest(Context context) {
		 FileUtils2.saveObjectToCache(context, "-latest.bat", latestUids);
	}

	public static boolean containsLatest(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		synchronized (LOCK) {
			return latestUids.contains(uid);
		}
	}

	public static void logLatestUids() {
		for (String uid : latestUids) {
			AntsLog.d(TAG, " uid: " + uid);
		}

	}
}

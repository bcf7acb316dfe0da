package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * Alarm event identified by device, type and time.
 */
public class WarnMode implements Serializable {
	public int warnType;
	public String deviceUid;
	public long timestamp;

	public WarnMode(String deviceUid, int warnType, long timestamp) {
		this.warnType = warnType;
		this.deviceUid = deviceUid;
		this.timestamp = timestamp;
	}

	/**
	 * equals is overridden together with hashCode, so equal instances land in the same hash
	 * bucket. A null deviceUid in the argument throws.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof WarnMode) {
			WarnMode warnMode = (WarnMode) o;
			if (warnMode.timestamp == this.timestamp && warnMode.warnType == this.warnType && warnMode.deviceUid.equals(this.deviceUid)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = warnType;
		result = 31 * result + (deviceUid != null ? deviceUid.hashCode() : 0);
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}

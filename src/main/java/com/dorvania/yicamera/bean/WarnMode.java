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
	 * equals is overridden without hashCode, so equal instances can land in different hash
	 * buckets. A null deviceUid in the argument throws.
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
}

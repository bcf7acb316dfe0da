/*
 * Request body of a device uid and an integer mode, both marked @Expose so that a Gson instance
 * requiring @Expose serializes them.
 */
package com.syvolin.babycam.voice;

import com.google.gson.annotations.Expose;
import com.syvolin.babycam.util.SignedPostBody;

public class BabyVoiceMode extends SignedPostBody {
	@Expose
	public String devUid;
	@Expose
	public int mode;

	public BabyVoiceMode(String devUid, int mode) {
		this.devUid = devUid;
		this.mode = mode;
	}

	@Override
	public String toString() {
		return "BabyVoiceMode{" +
				"devUid='" + devUid + '\'' +
				", mode=" + mode +
				'}';
	}
}

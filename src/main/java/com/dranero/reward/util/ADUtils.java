/*
 * Converts ad types to numeric codes and limits how often clicks are accepted.
 */
package com.dranero.reward.util;

import com.dranero.reward.type.ADType;

public class ADUtils {

	public static int getADType(ADType adType) {
		if (adType == null) {
			return 0;
		}
		switch (adType) {
		case AD_BANNER:
			return 2;
		case AD_INSERT:
			return 7;
		case AD_ICON:
			return 3;
		case AD_SPLASH:
			return 1;
		case AD_OUTPUT:
			return 8;
		case AD_INSERT_WEB:
			return 9;
		case YJF_NO_ENTRANCE:
			return 10;
		case YJF_FRAGMENT:
			return 11;
		// AD_ACTIVITY has no case of its own, so it returns 0 just like a null type.
		default:
			break;
		}
		return 0;
	}

	private static long lastLoadTime;

	/**
	 * Returns true only if more than 2000 ms have passed since the previous call. The time is
	 * stored even on a rejected call, so taps 1500 ms apart keep returning false.
	 */
	public static boolean isClickEnable() {
		long immTime = System.currentTimeMillis();
		long diffTime = immTime - lastLoadTime;
		boolean enable = diffTime > 2000;
		lastLoadTime = System.currentTimeMillis();
		return enable;
	}

}

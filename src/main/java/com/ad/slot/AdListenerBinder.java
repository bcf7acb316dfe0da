/*
 * Registers a new PangleAdFactory on the given AdLoader through its configure call.
 */
package com.ad.slot;

import com.ad.nativead.AdLoader;
import com.ad.nativead.PangleAdFactory;

public class AdListenerBinder {

	public static void attachDefaultAdapter(AdLoader adLoader) {
		adLoader.configure(new PangleAdFactory());
	}
}

/*
 * Holds an Android Handler field that the empty constructor leaves null.
 */
package com.dorvania.util;

import android.os.Handler;

public class UIThread {
	private Handler mHandlerUI = null;

	public UIThread() { }
}

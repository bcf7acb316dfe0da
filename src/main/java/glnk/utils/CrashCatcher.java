/*
 * Keeps one lazily created shared instance whose start method calls the native setup routine; the
 * private static callback only writes an error-level log line under the class tag.
 */
package glnk.utils;

import android.util.Log;

public class CrashCatcher {
	public static final String TAG               = "CrashCatcher";

	private static CrashCatcher mInstance = null;

	public CrashCatcher() {
	}

	public static CrashCatcher getInstance() {
		if (mInstance == null) mInstance = new CrashCatcher();
		return mInstance;
	}
	
	private static void postEventFromNative(int what) {
		Log.e(TAG, "postEventFromNative +++++++++++++---------------------------");
	}
	
	private static final native int native_setup();

	public static int enable(boolean enable) {
		return 0;
	}
	
	public void start() {
		native_setup();
	}
}

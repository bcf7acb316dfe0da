/*
 * Shows a toast from any thread by posting it to the activity's UI thread.
 */
package jni;

import android.app.Activity;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtils
{

	public static void showToast(final Activity activity, final CharSequence msg, final int which)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, msg, which).show();
			}
		});
	}

	/**
	 * An empty marker annotation the compiler discards.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SourceRetention
	{

	}


}

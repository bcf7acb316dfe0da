/*
 * Lets a class hand out its ActivityHelper to code that needs one.
 */
package com.dorvania.base;

import com.syvolin.base.ui.ActivityHelper;

public interface IGetHelper {
	public ActivityHelper getHelper();
}

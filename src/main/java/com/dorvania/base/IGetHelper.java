package com.dorvania.base;

import com.dorvania.util.ActivityHelper;

/**
 * Implemented by components that can supply an ActivityHelper.
 */
public interface IGetHelper {
	public ActivityHelper getHelper();
}

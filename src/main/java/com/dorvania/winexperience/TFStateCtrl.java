/*
 * Integer codes 6 through 9 for the TF wait, formatting, timeout and default check states.
 */
package com.dorvania.winexperience;

public class TFStateCtrl {

	public static final int TF_STATE_WAIT_CHECK = 6;
	public static final int TF_STATE_FORMATTING = 7;
	public static final int TF_STATE_CHECK_TIMEOUT = 8;
	public static final int TF_STATE_CHECK_DEFAULT = 9;
}

/*
 * Maps camera error state codes to string resource ids so callers can show a message for each
 * state.
 */
package com.dorvania.util;

import android.content.Context;

import com.dorvania.yicamera.R;

public class ErrorMessage {

	private int message;
	private Context context;
	
	public ErrorMessage(Context context) {
		this.context=context;
		
	}

	public ErrorMessage() {
		
	}

	/**
	 * Any state not listed returns 1 rather than a resource id; the result is also kept in the
	 * message field, which each call overwrites.
	 */
	public int getErrorMessage(int state) {
		
		switch (state) {
		
		case -20012:
			message = R.string.data_not_receiver;
			
			break;
			
		case -20011:
			message =  R.string.operation_timeout;
			
			break;
			
		case -20016:
			message = R.string.session_failed;
			
			break;
			
		case -20009:
			message = R.string.accountorpassword_authentication_failed;
			
			break;
			
		case -20006:
			message = R.string.exceed_max_size;
			
			break;
			
		case -19:
			message = R.string.not_found_device;
			
			break;
			
		case -23:
			message = R.string.device_contect_timeout;
			
			break;
			
		case -27:
			message = R.string.device_contect_failed;
			
			break;
			
		case -42:
			message = R.string.replay_failed;
			
			break;

		default:
			message = 1;
			
			break;
		}
		return message;
	}

}

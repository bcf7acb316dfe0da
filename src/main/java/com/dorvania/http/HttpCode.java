/*
 * Holds integer result codes as named constants, so callers can compare a response's code against
 * names instead of raw numbers.
 */
package com.dorvania.http;

public class HttpCode {
	public final static int FAILTURE_CODE=-10002;
	
	public final static int SUCCESS_CODE=20000;
	
	public final static int V2_HMAC_REQUIRED_CODE=20201;
	
	public final static int DEVICE_IS_NOT_YOU=20202;
	
	public final static int TOKEN_INVAID=20231;
	
	public final static int UID_REQUIRED_CODE=20240;
	
	public final static int UID_INVALID_BY_CACHE_CODE=20241;
	
	public final static int UID_NOT_EXIST_CODE=20242;
	
	public final static int UID_ISADDED_BY_OTHER_CODE=20243;
	
	public final static int ACCOUNT_REQUIRED_CODE=20250;
	
	public final static int ACCOUNT_IS_EXIST_CODE=20254;
	
	public final static int ACCOUNT_NOT_EXISTS=20253;
	
	public final static int BIND_TIMEOUT=20272;
	
	/**
	 * PASSWORD_INVALID_CODE (20261) and PASSWORD_INVAID (30103) are separate values, so a check
	 * against one will not match the other.
	 */
	public final static int PASSWORD_INVALID_CODE=20261;
	
	public final static int PASSWORD_INVAID=30103;
	
	public final static int PASSWORD_EXCEED_MAX_RETRY=30104;
	
	public final static int PASSWORD_EXPIERED=30105;
	
	public final static int NEW_NOT_XIAMMI_USER_LOGIN=30301;
	
	public final static int V3_ADD_FORBIDDEN_CODE=30302;
}

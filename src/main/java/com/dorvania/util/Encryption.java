/*
 * Returns HmacSha1Util.hmacSha1 with the key as the first argument and the data as the second.
 */
package com.dorvania.util;

import com.syvolin.base.http.digest.HmacSha1Util;

public class Encryption {
	
	public static String  EnResult(String data,String hmac_sha1_key)
	{
		String base64Data="";
		base64Data = HmacSha1Util.hmacSha1(hmac_sha1_key, data);
		return base64Data;
	}

}

package com.dorvania.util;

public class Encryption {
	
	public static String  EnResult(String data,String hmac_sha1_key)
	{
		String base64Data="";
		base64Data = hmac_sha1.hmac_sha1(hmac_sha1_key, data);
		return base64Data;
	}

}

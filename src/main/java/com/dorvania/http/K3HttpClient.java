/*
 * Sends signed HTTP POSTs to a file service and also offers a standalone RC4 byte cipher with hex
 * output. One shared instance holds the service URL, access key id and a user token/secret pair,
 * which setUser loads from a User. Each request sets expires to five minutes ahead, signs the JSON
 * body with getsignature using the user secret, puts key id, token, expires and signature in the
 * query string, and posts the body through httpPost. getPictrueUrl chains two such requests: it
 * lists the newest picture entry for a device, then asks for that file's download URL.
 */
package com.dorvania.http;

import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.camera.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K3HttpClient {   

    /**
     * Five minutes in milliseconds: 1000 × 60 × 5 = 300000, added to the current epoch-millisecond
     * time to form each request's expires value.
     */
    public static final int EXPIRE_AGE = 1000*60*5;   

    private String k3AccessKeyId = "YOUR_K3_ACCESS_KEY_ID";
    
    private String k3Url = "http://203.0.113.10:8080/camera_service/";
    
    private String k3UserAccessToken = "";
    
    private String k3UserSerect = "";
    
    private static final String HMAC_SHA1 = "HmacSHA1"; 
    
    private static K3HttpClient k3HttpClient;
    
    /**
     * Set only by init; getInstance can create the instance without touching it, so isInited
     * reports whether init has run, not whether an instance exists.
     */
    private static boolean inited=false;
    
    private User user;
    
    private K3HttpClient(){
    	
    }
    
    /**
     * Creates the shared instance on first use, and on every call reloads all four credentials
     * from the given user, overwriting values set through the setters.
     */
    public static K3HttpClient init(User user){
    	if(k3HttpClient == null){
    		k3HttpClient = new K3HttpClient();
    	}
    	k3HttpClient.setUser(user);
    	inited = true;
    	return k3HttpClient;
    }
    
    public static boolean isInited(){
    	return inited;
    }
    
    /**
     * Uses the user from UserManager only when it creates the instance; an existing instance keeps
     * its current user and credentials.
     */
    public static K3HttpClient getInstance(){
    	if(k3HttpClient == null){
    		k3HttpClient = new K3HttpClient();
    		k3HttpClient.setUser(UserManager.getInstance().getUser());
    	}
    	return k3HttpClient;
    }    
    
    public void setK3Url(String k3Url){
    	this.k3Url=k3Url;
    }
    
    public void setK3AccessKeyId(String k3AccessKeyId){
    	this.k3AccessKeyId=k3AccessKeyId;
    }
    
    public void setK3UserAccessToken(String k3UserAccessToken){
    	this.k3UserAccessToken=k3UserAccessToken;
    }
    
    public void setK3UserSerect(String k3UserSerect){
    	this.k3UserSerect=k3UserSerect;
    }
	/**
	 * The string to sign is expires alone when the body is null or empty; otherwise it is expires,
	 * a newline, and the Base64 MD5 digest of the UTF-8 body. It is signed with HMAC-SHA1 keyed by
	 * the secret's bytes and Base64-encoded, then + becomes - and / becomes _.
	 */
	public static String getsignature(String secret, String expires, String post_data) throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException{
		//Content_md5 = base64.b64encode(hashlib.md5(post_data).digest())
		//msg = expires + "\n" + Content_md5
    	MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
    	String msg;
    	if(post_data != null && !"".equals(post_data)){    		
    		String content_md5 = new String(Base64.encode(md5.digest(post_data.getBytes("utf-8"))));
    		msg = expires+"\n"+content_md5; 
    	}else{
    		msg = expires;
    	}
        byte[] data = msg.getBytes();  
        SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);  
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data);  
        String signature = new String(Base64.encode(rawHmac));
        signature = signature.replace('+', '-');
        signature = signature.replace('/', '_');
        System.out.println("signature:"+signature);
        return signature;
    }
	
	 /**
	  * Posts the body as form-encoded UTF-8 and returns the response lines joined with no
	  * separators. A MalformedURLException or IOException, including an error status that makes
	  * getInputStream throw, is printed and yields null. The finally block closes the streams and
	  * disconnects in every case.
	  */
	 public static String httpPost(String http_url, String post_data) {
		 String credential = null;
		 StringBuffer sb = new StringBuffer("");	    
		 BufferedReader reader = null;
		 DataOutputStream out = null;
		 HttpURLConnection connection = null;
			try {
				URL url = new URL(http_url);
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setDoOutput(true);
		        connection.setDoInput(true);
		        connection.setRequestMethod("POST");
		        connection.setUseCaches(false);
		        connection.setInstanceFollowRedirects(true);
	            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		        connection.connect();
		        // the query string carries the user token, so only the path is logged
		        System.out.println("url:"+connection.getURL().getPath());
		    	out = new DataOutputStream(connection.getOutputStream());
		    	out.write(post_data.getBytes("utf-8"));
		        out.flush();
		        out.close();
		
		        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));            
		        String lines;
		        
	            while ((lines = reader.readLine()) != null) {
			            lines = new String(lines.getBytes(), "utf-8");
			            sb.append(lines);
		        }
		        reader.close();
		        connection.disconnect();
		        credential = sb.toString();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try { out.close(); } catch (IOException e) { }
				}
				if (reader != null) {
					try { reader.close(); } catch (IOException e) { }
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
	        return credential;
    }

    /**
     * Returns null when either argument is null, otherwise runs the data's default-charset bytes
     * through RC4Base. Running the output through again with the same key restores the input,
     * because the output is the input XORed with a key-derived stream.
     */
    public static byte[] encry_RC4_byte(String data,String key) {
        if (data == null || key == null) {
            return null;
        }
        byte[] b_data = data.getBytes();
        return RC4Base(b_data, key);
    }

    /**
     * Key scheduling: fills a 256-entry state with 0..255, then swaps each position i with index2.
     * index2 accumulates the current key byte, state[i] and its own previous value modulo 256,
     * cycling through the key bytes. An empty key returns null.
     */
    private static byte[] initKey(String aKey) {
    	byte[] b_key = aKey.getBytes();
        byte state[] = new byte[256];
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int index1 = 0;
        int index2 = 0;
        if (b_key == null || b_key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % b_key.length;
        }
        return state;
    }

    /**
     * Each step advances x, adds state[x] into y, swaps the two entries, and XORs the input byte
     * with the state entry at (state[x]+state[y]) mod 256. The state is rebuilt on every call, so
     * every call starts the stream from the beginning.
     */
    private static byte[] RC4Base(byte[] input, String mKkey) {
        int x = 0;
        int y = 0;
        byte key[] = initKey(mKkey);
        int xorIndex;
        byte[] result = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            x = (x + 1) & 0xff;
            y = ((key[x] & 0xff) + y) & 0xff;
            byte tmp = key[x];
            key[x] = key[y];
            key[y] = tmp;
            xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
            result[i] = (byte) (input[i] ^ key[xorIndex]);
        }
        return result;
    }

    public static String encry_RC4_string(String data,String key) {
        if (data == null || key == null) {
            return null;
        }
        return toHexString(asString(encry_RC4_byte(data,key)));
    }

    /**
     * Casts each byte straight to a char, so negative bytes become chars above 0xFF: byte 0xF3
     * (-13) becomes char 0xFFF3, which toHexString masks back to one byte.
     */
    private static String asString(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length);
        for (int i = 0; i < buf.length; i++) {
            strbuf.append((char) buf[i]);
        }
        return strbuf.toString();
    }



    /**
     * Writes each char's low byte as two lowercase hex digits, padding with a leading 0: 0x0A
     * gives 0a and 0xFFF3 gives f3. The result is twice as long as the input.
     */
    private static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = s.charAt(i);
            String hex = Integer.toHexString(ch & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            str = str + hex;
        }
        return str;
    }
    
    public  String listUserFiles(String list_user_files){
	//Fill required parameters    	
	        String post_data = list_user_files ;
	        // An absolute epoch-millisecond time five minutes ahead, so a current time of 1000000
	        // gives 1300000; the same string is both signed and sent in the query.
	        String expires = String.valueOf(new Date().getTime()+EXPIRE_AGE);
	        String signature = "";
	        try {
				// If signing throws, the stack trace is printed and the request still goes out
				// with an empty signature.
				signature = getsignature(this.k3UserSerect, expires, post_data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        String ADD_URL = k3Url + "list_user_files?access_key_id="+k3AccessKeyId+"&user_token="+k3UserAccessToken+"&expires="+expires+"&signature="+signature;  
	        return httpPost(ADD_URL, post_data);
   }
    
    public String requestDownload(String list_user_files){
    	//Fill required parameters    	
    	        String post_data = list_user_files ;
    	        String expires = String.valueOf(new Date().getTime()+EXPIRE_AGE);
    	        String signature = "";
    	        try {
    				signature = getsignature(this.k3UserSerect, expires, post_data);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	        String ADD_URL = k3Url + "request_download?access_key_id="+k3AccessKeyId+"&user_token="+k3UserAccessToken+"&expires="+expires+"&signature="+signature;  
    	        return httpPost(ADD_URL, post_data);
    }
    
    /**
     * Before signing, switches the shared instance's token and secret to the user's public or
     * private pair and reloads the URL and key id. Later calls on this instance keep whichever
     * pair was picked last.
     */
    private String requestDownload(String list_user_files,boolean isPublic){
    	if(isPublic){
    		k3UserAccessToken = user.getK3PublicToken();
    		k3UserSerect = user.getK3PublicSecret();
    	}else{
    		k3UserAccessToken = user.getK3PrivateToken();
    		k3UserSerect = user.getK3PrivateSecret();
    	}
    	k3Url = user.getK3Url();
    	k3AccessKeyId = user.getK3AccessKey();
    	//Fill required parameters    	
    	        String post_data = list_user_files ;
    	        String expires = String.valueOf(new Date().getTime()+EXPIRE_AGE);
    	        String signature = "";
    	        try {
    				signature = getsignature(this.k3UserSerect, expires, post_data);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    	        String ADD_URL = k3Url + "request_download?access_key_id="+k3AccessKeyId+"&user_token="+k3UserAccessToken+"&expires="+expires+"&signature="+signature;  
    	        return httpPost(ADD_URL, post_data);
    }
    
    /**
     * Loads the public token and secret by default; user must be non-null, since its getters are
     * called directly.
     */
    private void setUser(User user){
    	this.user = user;
    	k3AccessKeyId = user.getK3AccessKey();
    	k3Url = user.getK3Url();
    	k3UserAccessToken = user.getK3PublicToken();
		k3UserSerect = user.getK3PublicSecret();
    }
    
    public static void test(){
    }
    
    /**
     * Lists at most one entry for the device in descending order from the marker
     * /<uid>/picture/9999, so uid abc gives /abc/picture/9999. Returns null when the listing fails
     * or is empty, when the first name lacks "picture", when the download request fails or its
     * stat is not OK, or on a JSON error.
     */
    public String getPictrueUrl(String uid){
    	String marker = "/"+uid+"/picture/9999";
    	String query_user_files = "{\"marker\": \""+marker+"\",\"order\":\"desc\", \"max_keys\": \"1\"}";
        String listUserFiles = listUserFiles(query_user_files);
		
		if(listUserFiles == null){
			return null;
		}
		try {
			JSONObject jo = new JSONObject(listUserFiles);
			
			JSONArray contents = jo.optJSONArray("contents");
			if (contents==null || contents.length()==0) {
				return null;
			}
			
			// Each entry in contents is itself an array, and its first element is taken as the
			// file name.
			JSONArray content = contents.getJSONArray(0);
			String fileName = content.getString(0);
			
			if (fileName != null && fileName.contains("picture")) {					
				//Get the url of a document
				String expires = String.valueOf(new Date().getTime()+EXPIRE_AGE);
				// The download request names the file and passes a fresh five-minute expiry as
				// url_expires.
				String download_params = "{\"name\":\""+fileName+"\", \"url_expires\":\""+expires+"\"}";
				// getInstance returns the shared instance, which is this same object, because
				// instances are only ever created into that static field.
				K3HttpClient k3HttpDownClient = K3HttpClient.getInstance();
				String downResponse = k3HttpDownClient.requestDownload(download_params);
				if (downResponse == null) {
					return null;
				}
				
				JSONObject downloadJo = new JSONObject(downResponse);									
				String downStat = downloadJo.optString("stat");
				if ("OK".equals(downStat)) {
					return downloadJo.optString("url");
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		return null;
		
    }
    
}

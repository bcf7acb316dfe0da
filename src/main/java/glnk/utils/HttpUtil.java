/*
 * Sends blocking HTTP GET and POST requests from one shared instance and returns the response
 * body. Each public method picks a method and content mode, then hands off to a request overload.
 * That overload opens a configured connection via getConnection, writes any POST body with
 * writeData, reads the reply and always disconnects. Failures never throw: the text path returns
 * an empty string and the byte path an empty array.
 */
package glnk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	private        final String POST               = "POST";
	private        final String GET                = "GET";
	private        final String FORM               = "form";
	private        final String JSON               = "json";
	/**
	 * Used as both the connect and the read timeout for every connection opened afterwards, and
	 * shared by all callers because the instance is a singleton.
	 */
	private        int          serverTimeout      = 5000;
	private static final int    SERVER_TIMEOUT_DEFAULT     = 5000;

	private HttpUtil() {
	}
	
	private static class LazyHolder {   
        private final static HttpUtil INSTANCE = new HttpUtil();   
	}

	public static final HttpUtil getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	private HttpURLConnection getConnection(String type, String absoluteUrl, String contentType) throws Exception{
		URL url = new URL(absoluteUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		if (type.equalsIgnoreCase(POST)) {
			con.setDoOutput(true);
		}
		con.setRequestMethod(type);
		con.setRequestProperty("Accept-Charset", "utf-8");
		// Only JSON mode sets the Accept and Content-Type headers; form mode sends no Content-Type
		// of its own.
		if(contentType.equalsIgnoreCase(JSON)){
			con.setRequestProperty("Accept", "application/json");
			con.setRequestProperty("Content-Type", "application/json");
		}
		con.setConnectTimeout(serverTimeout);
		con.setReadTimeout(serverTimeout);
		con.setInstanceFollowRedirects(true);
		con.connect();
		return con;
	}

	private String request(String type, String absoluteUrl,String apiParam,String contentType) {
		HttpURLConnection con = null;
		try {
			con = getConnection(type, absoluteUrl,contentType);
			if (type.equalsIgnoreCase(POST)) {
				writeData(con, apiParam);
			}
			
			// Any status other than 200 returns the error stream's body instead, so callers get
			// text either way and cannot tell success from failure by the return value.
			if(con.getResponseCode() == 200) {
				InputStream is = con.getInputStream();
				byte[] buf = new byte[4096];
				StringBuffer sb = new StringBuffer();
				int len;
				while ((len = is.read(buf)) > 0) {
					sb.append(new String(buf, 0, len, "utf-8"));
				}
				is.close();
				return sb.toString();
			} else {
				InputStream is = con.getErrorStream();
				byte[] buf = new byte[4096];
				StringBuffer sb = new StringBuffer();
				int len;
				while ((len = is.read(buf)) > 0) {
					sb.append(new String(buf, 0, len, "utf-8"));
				}
				is.close();
				return sb.toString();
			}
		} catch (Exception ex) {
			// Any failure, such as a timeout or a null error stream, ends here as an empty string.
			return "";
		}finally{
			if(con != null)
				con.disconnect();
		}
	}	
	
	private byte[] request(String type, String absoluteUrl,byte[] apiParam,String contentType) {
		HttpURLConnection con = null;
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		try {
			con = getConnection(type, absoluteUrl,contentType);
			if (type.equalsIgnoreCase(POST)) {
				writeData(con, apiParam);
			}
			// No status check is made here; HttpURLConnection throws from getInputStream for error
			// statuses, which falls through to the empty array.
			InputStream is = con.getInputStream();
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = is.read(buf)) > 0) {
				outSteam.write(buf, 0, len);
			}
			is.close();
			return outSteam.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "".getBytes();
		}finally{
			if(con != null)
				con.disconnect();
		}
	}	


	/**
	 * Encodes the body as UTF-8, then flushes and closes the request stream before the caller
	 * reads the response.
	 */
	private void writeData(HttpURLConnection con, String apiParam) throws IOException {
		DataOutputStream wr;
		wr = new DataOutputStream(con.getOutputStream());
		wr.write(apiParam.getBytes("utf-8"));
		wr.flush();
		wr.close();
	}
	
	private void writeData(HttpURLConnection con, byte[] apiParam) throws IOException {
		DataOutputStream wr;
		wr = new DataOutputStream(con.getOutputStream());
		wr.write(apiParam);
		wr.flush();
		wr.close();
	}

	public String funcPost(String absoluteUrl,String apiParam) {
		return request(POST, absoluteUrl, apiParam , JSON);
	}
	
	/**
	 * The empty body is never sent, because only POST requests reach writeData.
	 */
	public String get(String absoluteUrl) {
		return request(GET, absoluteUrl, "" , FORM);
	}
	
	public String post(String absoluteUrl,String apiParam) {
		return request(POST, absoluteUrl, apiParam , FORM);
	}
	
	public byte[] post(String absoluteUrl,byte[] apiParam) {
		return request(POST, absoluteUrl, apiParam , FORM);
	}
	
	/**
	 * 设置连接和读取超时，单位毫秒
	 */
	public void setServerTimeout(int value) {
		this.serverTimeout = value;
	}	
}

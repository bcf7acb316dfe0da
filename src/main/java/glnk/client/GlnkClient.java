/*
 * Provides the process-wide entry point to the glnk native client: a static block loads the native
 * libraries, and getInstance hands out one shared GlnkClient, or null when loading failed. Nearly
 * every instance method forwards to the GlnkService singleton, so client state lives there rather
 * than in this object. The two authentication requests chain three steps: GlnkService encrypts the
 * request, Presenter sends it to the server, and the encrypted reply is decrypted and read as JSON
 * for its "re" field. release tears down the service and clears the singleton, so a later
 * getInstance builds a fresh client.
 */
package glnk.client;

import android.app.Application;
import android.util.Log;

import glnk.io.GlnkService;
import glnk.io.OnDeviceStatusChangedListener;
import glnk.utils.Presenter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GlnkClient {
	@SuppressWarnings("unused")
	private static final String TAG = "GlnkClient";
	/**
	 * Written only by the static loader; false means a library failed to load, and getInstance
	 * then returns null.
	 */
	private static boolean bSpported = true;
	
	public final static int CLI_COMELIT_LBS = 5;
	public final static int CLI_HUACHUANG_LBS = 4;
	public final static int CLI_JALDEZO_4_CONTINENTS = 6;
	public final static int CLI_JALDEZO_TEST = 1;
	public final static int CLI_PLANEX_JAPAN = 2;
	public final static int CLI_TIANDI_FAGUO = 3;
	
	
	public static final int ENC_PWD_TYPE_BY_FUN = 1;
	public static final int ENC_PWD_TYPE_NON = 0;
	
	
	static {
        // The libraries load in this order inside one try, so the first failure skips the rest and
        // marks the client unsupported instead of failing class initialization.
        try {
    		System.loadLibrary("asp");
    		System.loadLibrary("anativehelper");
    		System.loadLibrary("glnkio");
        } catch (UnsatisfiedLinkError e) {
        	e.printStackTrace();
			Log.e("GlnkClient-Java", "UnsatisfiedLinkError");
			bSpported = false;
        }
    }
	
	private GlnkClient() {
		// Touching the service here makes sure the GlnkService singleton exists whenever a client
		// does.
		GlnkService.getInstance();
	}
	
	/** 获取gio构建时间的方法
	 * @return 构建时间
	 */
	public static final String getGlnkBuildDate() {
		return GlnkService.getInstance().getGlnkBuildDate();
	}
	
	/**获取glnk c版本
	 * @return 一个字符串类表示glnk c版本
	 */
	public static final String getGlnkCVersion() {//glnk libc version
		// The result is the IO version, a dash, then cVersion; cVersion is a compile-time
		// constant, so its later declaration does not leave it null here.
		return String.format("%s-%s", GlnkService.getGlnkIOVersion(), cVersion);
	}
	
	private static final String cVersion = "b110214";
	
	/**
	 * An empty array used only as the monitor that guards instance.
	 */
	private static byte[] slock = new byte[0];
	private static GlnkClient instance = null;
	
	/**
	 * 因为glnk客户端库只支持一个实例，所以通过此方法获得唯一的实例
	 * @return glnk单实例
	 */
	public static GlnkClient getInstance() {
		// Read outside the lock because the flag is written only during class initialization.
		if (!bSpported) {
			return null;
		}
		
		// Creation and reads both happen under slock, so concurrent callers get the same instance.
		synchronized (slock) {
			if (instance == null) {
				instance = new GlnkClient();
			}
			return instance;
		}
	}
	
	public static boolean supported() {
		// Copies the load result into GlnkService's own flag each time this is called.
		GlnkService.bSpported = bSpported;
		return bSpported;
	}
	
	/**
	 * 添加GID
	 * @param GID	要添加的设备GID
	 */
	public int addGID(String GID) {
		// Defaults to an empty remark and zero for both numeric ids.
		return addGID(GID, "", (short) 0, (short) 0);
	}
	
	public int addGID(String GID, String remark, short gid_id, short mi) {
		// A null remark becomes empty before it reaches the service.
		if (remark == null) {
			remark = "";
		}
		
		return GlnkService.getInstance().addGID(GID, remark, gid_id, mi);
	}
	
	public void addVasId(int vasId) {
		GlnkService.getInstance().addVasId(vasId);
	}
	
	/**
	 * 
	 * @param pstr 加密的认证信息字符串
	 * @return 返回解密后的明文，客户端未创建时返回null
	 */
	public String decStAuthInfoStr(String pstr, int keyIndex) {
		// Tests the singleton field, so before any getInstance() or after release() this returns
		// null without calling the service.
		if (null == instance) {
			return null;
		}
		return GlnkService.getInstance().decStAuthInfoStr(pstr, keyIndex);
	}
	
	/**
	 * 获取客户端账号下的设备列表
	 * @return 设备列表
	 */
	public ArrayList<String> getAccountGidList(){
		return GlnkService.getInstance().getAccountGidList();
	}
	
	/**
	 * 获取SDK授权结果
	 */
	public int getAuthResult() {
		return GlnkService.getInstance().getAuthResult();
	}
    
    /**
     * 
     * @param gid 设备GID号
     */
    public int getDevLbsSvrTime(String gid) {
		return GlnkService.getInstance().getDevLbsSvrTime(gid);
	}
	
	/**
	 * 获取GlnkService实例
	 */
	public GlnkService getGlnkService() {
		return GlnkService.getInstance();
	}
	
    public String getGoosvrIp(String gid) {
    	// A null or empty gid returns null without asking the service.
    	if (gid != null && !gid.isEmpty()) {
    		return GlnkService.getInstance().getGoosvrIp(gid);
    	}
    	
		return null;
	}
	
	/**
	 * 初始化
	 * @param app		Android Application实例
	 * @return			始终返回0
	 */
	public int init(Application app, String appkey, String username, String password, int id, int domain) {
		// The application context, not the Application itself, is passed on; the return value
		// carries no status.
		GlnkService.getInstance().init(app.getApplicationContext(), appkey, username, password, id, domain);
		return 0;
	}
	
	/**
	 * 
	 * @return 认证结果中"re"字段的值；请求失败返回""，解析失败返回"-2"
	 */
	public String openStAuthReq(String dwExpCode, String strAcount, String strDevDid,
			String strUserPwd, int lbsProvider, int productId, int vas) {
		String strLoginAuth = GlnkService.getInstance().encStAuthInfoStr(dwExpCode, strAcount, strDevDid, strUserPwd, lbsProvider, productId, vas);//获得签名加密
		String szValue = Presenter.requestStAuthReg(strLoginAuth);//向服务器发送验证,并获得认证返回的密文
		
		 // An empty reply gives an empty string here, while stAuthPwdChangeReq maps the same case
		 // to "-2".
		 if (szValue.equals("")) {   
			return ""; 	//请求失败
		}else {
			/*解密认证返回结果
			 *解析认证返回结果 */
			String strAuthRes = decStAuthInfoStr(szValue, 0);//解密
			JSONObject jsonObj;
			try {
				// The decrypted text must parse to a JSON object holding "re"; because getString
				// throws JSONException for a missing key, that case also returns "-2".
				jsonObj = (JSONObject) new JSONTokener(strAuthRes).nextValue();
				return jsonObj.getString("re");//返回认证结果
			} catch (JSONException e) {
				e.printStackTrace();
				return "-2";//解析结果失败
			}
		}
	}
	
	/**
	 * 解析报警数据
	 * @param strAlarmInfo	报警消息
	 * @return 				解析结果，报警消息为空时返回null
	 */
	public String parseAlarmInfo(String strAlarmInfo) {
		if (strAlarmInfo != null && !strAlarmInfo.isEmpty()) {
			return GlnkService.getInstance().parseAlarmInfo(strAlarmInfo);
		}
		
		return null;
	}
	
	/**
	 * 释放客户端
	 */
	public void release() {
		// The service is released before the singleton is cleared; once cleared, the next
		// getInstance constructs a new client.
		GlnkService.getInstance().release();
		
		synchronized (slock) {
			if (instance == null) {
				return;
			}
			
			instance = null;
		}
	}
	
	public void removeGid(String gid) {
	}
	
	public void setAInfoAgain(String expCode, String account, String pwd, int domain) {
		GlnkService.getInstance().setAInfoAgain(expCode, account, pwd, domain);
	}
	
	/**
	 * 更改客户或者账户的认证信息
	 * @param accessKey
	 * @param accountName
	 * @param password
	 */
	public void setAccountInfo(String accessKey, String accountName, String password) {
		GlnkService.getInstance().setAccountInfo(accessKey, accountName, password);
	}
	
	/**
	 * 更改客户或者账户的认证信息
	 * @param accessKey
	 * @param accountName
	 * @param password
	 * @param domain
	 */
	public void setAccountInfo(String accessKey, String accountName, String password, int domain) {
		GlnkService.getInstance().setAccountInfo(accessKey, accountName, password, domain);
	}
	
	public void setAppKey(String appKey) {
		GlnkService.getInstance().setAppKey(appKey);
	}
	
	/**
	 * 设置要使用的LBS类型
	 * 
	 * @param lbsId	CLI_*_LBS 等常量之一
	 */
	public int setCliLbsType(int lbsId) {
		return GlnkService.getInstance().setCliLbsType(lbsId);
	}
	
	public void setDevEncType(String gid, int encType) {
		GlnkService.getInstance().setDevEncType(gid, encType);
	}
	
	public void setDoubleAudio(boolean isDoubleAudio) {
		GlnkService.getInstance().setDoubleAudio(isDoubleAudio);
	}
	
	public void setEncPaswdType(int type) {
		GlnkService.getInstance().setEncPaswdType(type);
	}
	
	public void setFwdFlag(int flag) {
		GlnkService.getInstance().setFwdFlag(flag);
	}
	
	public void setFwdType(int type) {
		GlnkService.getInstance().setFwdType(type);
	}
	
	public void setLanConnType(int type) {
		GlnkService.getInstance().setLanConnType(type);
	}
	
	public int setNeedKeepHole(boolean needKeepHoled) {
		return GlnkService.getInstance().setNeedKeepHole(needKeepHoled);
	}
	
	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener listener) {
		GlnkService.getInstance().setOnDeviceStatusChangedListener(listener);
	}
	
	public void setPrintFlag(int flag) {
		GlnkService.getInstance().setPrintFlag(flag);
	}
	
	public void setSdkLan2(int modeType) {
		GlnkService.getInstance().setSdkLan2(modeType);
	}
	
	public void setSdkLan(boolean lan) {
		GlnkService.getInstance().setSdkLan(lan);
	}
	
	/**
	 * 设置设备在线状态定时器，间隔为60s
	 * @param status 是否启用定时器
	 */
	public int setStatusAutoUpdate(boolean status) {
		// The interval goes to the service in milliseconds: 60 * 1000 = 60000.
		return GlnkService.getInstance().setStatusAutoUpdate(status, 60 * 1000);
	}

	public String stAuthPwdChangeReq(String dwExpCode, String strAcount, String oldPwd, String newPwd) {
		String strChangePass = GlnkService.getInstance().encStAuthPwdInfoStr(dwExpCode, strAcount, oldPwd, newPwd);
		String szValue = Presenter.requestStAuthPwdChange(strChangePass);
		
		if (szValue.equals("")) {
			return "-2";//认证返回结果失败
		}else {
			//解密服务器返回的认证信息
			String strAuthRes = getInstance().decStAuthInfoStr(szValue, 0);
			JSONObject jsonObj;
			try {
				jsonObj = (JSONObject) new JSONTokener(strAuthRes).nextValue();
				return jsonObj.getString("re");//返回认证结果
			} catch (JSONException e) {
				e.printStackTrace();
				return "-2";//解析结果失败
			}
		}
	}
	
	public int start() {
		return GlnkService.getInstance().start();
	}
	
}

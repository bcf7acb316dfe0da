/*
 * Java side of a native network library, shared through a singleton from getInstance. The
 * constructor binds an EventHandler to a Looper and hands native_setup a weak reference; native
 * code calls postEventFromNative, which queues a Message that handleMessage splits into fields and
 * passes to the OnDeviceStatusChangedListener. Calls must go init, then start (which registers a
 * connectivity receiver, starts native code and any CloudAuthMgr), and finally release, which
 * undoes both and clears the singleton. Connectivity broadcasts are forwarded to
 * native_networkChange, and account setup encodes an auth string natively before handing it to
 * CloudAuthMgr.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import glnk.cloud.CloudAuthMgr;
import glnk.utils.HttpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * the G-LINK lib instance,GlnkService.getInstance() will return the object of this class,
 * all the params can be set by the fucntion "native_init"
 * the Usage like this:
 * "GlnkService glnkSrv = GlnkService.getInstance();" and  "glnkSrv.init( xxx )"
 * 
 */
public class GlnkService {
	/**
	 * Set by start after registering wifiReceiver and cleared by release after unregistering it,
	 * so the receiver is registered at most once and unregistered only when registered.
	 */
	private boolean	bRegWifi = false;	// registered wifi or not
	
	private static final String TAG	= "GlnkService-Java";
	
	/**
	 * When false, wifiReceiver returns on every broadcast without reaching native code.
	 */
	public static boolean bSpported = true;
	
	public static final String getGlnkIOVersion() {
		return native_getGlnkIOVersion();
	}
	
	public final String getGlnkBuildDate() {
		return native_getGlnkBuildDate();
	}
	
	private static final native String native_getGlnkIOVersion();
	private final native String native_getGlnkBuildDate();	
    private static final native String native_getLBSAddr();
	
	/**
	 * init the glnkIO object
	 */
	private final native int native_init(Context mContext,String m_appID,String m_accID,String m_accPwd,int m_macID,int password);
	private final native void native_release();
	private final native void native_setPrintFlag(int printFlag);
	private final native void native_setFwdType(int fwdType);
	private final native int native_setLbsType(int lbsOrg);
	private final native void native_setDevEncType(String devId, int encType);
	private final native int  native_setStatusAutoUpdate( boolean bAutoUpdate,int arg );
	private final native int  native_lookUpState( );
	private final native int  native_reqDevFunInfo( String devId );
	
	static private final native int native_setNameserver(String ipstr);
	
	/**
	 * start the G-Link Instance, must call after init the glnkIO
	 */
	private final native int native_start( );
	
	// post the network change with the given network type
	private final native void native_networkChangeTo(int netType,boolean isWapConn);
	
	// only post a message to the connectivity thread of netowrk
	private final native void native_networkChange();
	
	// hand off the network type
	private final native void native_setNetworkType(int netType, boolean isWapConn);

	private final native void native_setAccountInfo(String serverIP,String serverValue);
	private final native void native_setLanConnType( int connType );
	private final native void native_setFwdFlag( int nFwdFlag);
	private final native void native_setSdkLan( int nLan);
	private final native void native_setEncPaswdType( int nType);
	// key
	private final native void native_setAppKey( String appKey);
	private final native void native_setPackageName(String packageName);
	private final native void native_addVasId( int nVasID);
	
	// decode alarm info into plain text string
	private final native String native_parseAlarmInfo(String alarmInfo);

	// user the stun-link service
	private final native int native_setNeedKeepHole( boolean bNeedKeepHole );
	
	//gid ==> gsid
	private final native int native_addGID( String gid, String appKey, short returnType, short timeout);
	
	private final native String native_getDevGoosvr( String devId );
	
	private final native int native_getDevLbsSvrTime( String devId );
	
	private final native String native_getDevPushServerInfo( String devId );
	
	/**
	 * set local IP..
	 * @param 	String  strLocalIP
	 * @return 	int
	 */
	private final native int native_setLocalIP( String strLocalIP );
	
	private static final native String native_getNameserver();
	
	// new account auth encoding and decoding interfaces
	private final native String native_encStAuthInfoStr( String account, String password, String appKey, String keyWords, int opType, int subOptType, int appId );
	private final native String native_encStAuthPwdInfoStr( String account, String password, String token, String keyWords);
	private final native String native_decStAuthInfoStr(String base64EncStr, int decParam);
	private final native String native_encStAuthSdkInfoStr( String ccomId,String account, String password);
	
	/**
	 * 
	 *  pointer to the native object
	 */
	private long		mNativeContext;
	
	/**
	 * the callback thread of this object, which is transferred by the message
	 */
	private EventHandler	mEventHandler = null;
	private Context mContext	= null;
	/**
	 * Holds NOT_INIT or ALREADY_INIT; init refuses a second call and start refuses to run until it
	 * is ALREADY_INIT.
	 */
	private int				init= 0;
	private boolean 	bIsDoubleAudio = true;   //default is double audio mode
	private static GlnkService			instance	= null;			// singleinstance of GlnkService
	/**
	 * A zero-length array used purely as a monitor, guarding both the singleton field and the
	 * listener swap.
	 */
	private static byte[]				slock		= new byte[0];	// lock for the singleinstance
	
	private CloudAuthMgr cloudAuthMgr = null;
	
	/**
	 * Receives only the three actions start adds to its filter.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( !bSpported )
				return;
		
			if ( intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION) ) {

			}
			else if ( intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if ( networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)	) {
					
				}
				else if ( networkInfo.getState().equals(NetworkInfo.State.CONNECTED) ) {
					WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
					wifiMgr.getConnectionInfo();
				}
			}
			else if ( intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 1);
			}
			else if ( intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) ){
				ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMan.getActiveNetworkInfo();
				
				if ( netInfo == null){
					native_networkChange();
					return;
				} else {
				
					if ( netInfo.getType() == ConnectivityManager.TYPE_WIFI ){
						
						if ( netInfo.getState().equals(NetworkInfo.State.CONNECTED) ){
							WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
							wifiMgr.getConnectionInfo();
						}
						native_networkChange();
					}
					else if ( netInfo.getType() == ConnectivityManager.TYPE_ETHERNET ){
						if ( netInfo.getState().equals(NetworkInfo.State.CONNECTED) ){
						}
						native_networkChange();
					}
					else if ( netInfo.getType() == ConnectivityManager.TYPE_MOBILE ){
					
						if ( netInfo.getState().equals(NetworkInfo.State.CONNECTED) ) {
							TelephonyManager teleMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						}
						native_networkChange();
					}
				}
			}
		}
	};
	
	/**
	 * the singleton pattern, This class provide the entry to the Glnk service; this class is designed to singleton
	 * @return
	 */
	public static GlnkService getInstance() {
		// Creation and the return are both guarded by slock.
		synchronized(slock) {
			if ( instance == null ) {
				instance = new GlnkService();
			}
			return instance;
		}
	}

        public static String getLBSAddr(){
            return native_getLBSAddr();
        }
	
	/**
	 * constructor: init the mEventHandler with the current thread's Looper OR MainLooper  
	 */
	private GlnkService()
	{
		// The current thread's Looper is preferred, so native events are handled on the thread
		// that first called getInstance; the main Looper is used when that thread has none.
		Looper looper	= null;
		
		if ((looper = Looper.myLooper()) != null)
        {
            mEventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            mEventHandler = new EventHandler(this, looper);
        }
        else
        {
            mEventHandler = null;
        }

		// A WeakReference is passed so the reference held by native code does not keep this object
		// alive; postEventFromNative unwraps it and stops once it has been collected.
		native_setup(new WeakReference(this));
	}
	
	/**
	 * Codes native code passes as the message what; AUTH_SDK_MSG is used only between startAB and
	 * stSdkAuthHandler.
	 */
	private static final int DEV_STATE_CHG             = 1;
	private static final int DEV_PUSHSERVER_INFO   = 2;
	private static final int DEV_FUN_LIST_INFO	      = 5;
	private static final int	DEV_FUN_CALL_AB  = 6;
	private static final int DEV_OF_LBS_NEWOROLD = 7;
	private static final int DEV_OF_VERSION		= 8;
	private static final int DEV_OF_LBS_SVR_TIME	= 9;
	private static final int DEV_OF_ST_VER				= 10;
	private static final int DEV_OF_WEB_DOAMIN			= 11;
	private static final int	NATIVE_CRASH_REPORT = 4;
	private static final int  AUTH_SDK_MSG         = 103;
	
	private OnDeviceStatusChangedListener mOnDeviceStatusChangedListener = null;
	
	
	
	// native setup function, passes a weak reference of this object to the native side
	private final native void native_setup(Object reference);
	
	/**
	 * destroy the mNativeContext
	 */
	private void _release()
	{
		// Clearing the listener first means messages still queued in EventHandler no longer reach
		// it.
		mOnDeviceStatusChangedListener	= null;
		native_release();
	}
	
	// called by the native side to post an event to the EventHandler
	private static void postEventFromNative(Object glnkServiceRef, int what, int arg1, int arg2, Object obj)
	{
		// Only queues the event, so the listener runs later on the EventHandler's Looper thread,
		// not on the native caller's thread.
		GlnkService service = (GlnkService)((WeakReference)glnkServiceRef).get();
		if (service == null) {
			return;
		}
		
		if (service.mEventHandler != null) {
			Message m = service.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			service.mEventHandler.sendMessage(m);
		}
	}
	
	private static class EventHandler extends Handler {
		private GlnkService service;
	
		public EventHandler(GlnkService s, Looper looper) {
			super(looper);
			service = s;
		}
	
		@Override
		public void handleMessage(Message msg) {
			// Events that arrive while the native context reads 0 are logged and dropped.
			if (service.mNativeContext == 0) {
				Log.w(TAG, "GlnkService went away with unhandled events");
				return;
			}
			switch( msg.what ){
			case  NATIVE_CRASH_REPORT:{
                Log.e(TAG, "++++++++++++++++ callback native crash report -----------------");
        	}
        	break;                                                                                                     
			// Payload is "devId--funInfo" and must split into exactly two parts: "D1--abc" gives
			// D1 and abc, while "D1--" splits to one part because split drops trailing empty
			// strings, so the event is ignored.
			case  DEV_FUN_LIST_INFO: {
				String strMsg = msg.obj.toString();
				String [] array = strMsg.split("--");
				if (array  == null			|| array.length!=2) {
					return;
				}
				
				String devId      = array[0];
				String devFunInfo = array[1];
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevFunInfo(devId, devFunInfo);
				}
				return;
				
			}
			case DEV_OF_ST_VER: {
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevStVersion(msg.obj.toString(), msg.arg1);
				}
				return;
			}
			// The object is turned into a string by concatenation with ""; arg1 carries the state
			// value.
			case DEV_STATE_CHG: {
				if (service.mOnDeviceStatusChangedListener != null  && msg.obj != null) {
					service.mOnDeviceStatusChangedListener.onChanged("" + msg.obj, msg.arg1);
				}
				return;
			}
			case DEV_PUSHSERVER_INFO: {
				String strMsg = msg.obj.toString();
				String [] array = strMsg.split(":");
				if (array  == null		|| array.length!= 3) {
					return;
				}
				
				String devId    		= array[0];
				String pushServerIp 	= array[1];
				int    pushServerPort 	= Integer.parseInt(array[2]);
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onPushSvrInfo(devId, pushServerIp, pushServerPort);
				}
				return;
			}
			// Ignored before init; "a---b" makes startAB("a", "b") run on a background thread.
			case   DEV_FUN_CALL_AB:  {
				if ( service.init == NOT_INIT ) {
					return;
				}
				String strMsg = msg.obj.toString();
				String [] array = strMsg.split("---");
				if (array  == null			|| array.length!= 2) {
					return;
				}
				
				String strAA    	=  array[0];
				String strBB 	=  array[1];	
				service.startAB( strAA, strBB);
				return;
			}
			case DEV_OF_LBS_NEWOROLD:{
				// arg1 is passed to onDevNewLbs unchanged as the new-or-old flag.
				int   isNewLbs                   = msg.arg1;
				String strDevID               = msg.obj.toString();
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevNewLbs(strDevID, isNewLbs);
				}

				return;
			}
			case DEV_OF_VERSION: {
				if ( service.init == NOT_INIT ) {
					return;
				}
				String strMsg = msg.obj.toString();
				// Payload is "devId---version"; anything not splitting into exactly two parts is
				// ignored.
				String [] array = strMsg.split("---");
				if (array  == null			|| array.length!= 2) {
					return;
				}
				
				String strDevId    	=  array[0];
				String strVersion = array[1];	
				
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevVersion(strDevId, strVersion);
				}
				return;
			}
			case DEV_OF_LBS_SVR_TIME: {
				if ( service.init == NOT_INIT ) {
					return;
				}
				// Payload is "devId---number": "D1---1700" reports 1700; a non-numeric number
				// makes parseInt throw.
				String strMsg = msg.obj.toString();
				String [] array = strMsg.split("---");
				if (array  == null			|| array.length!= 2) {
					return;
				}
				
				String strDevId    	=  array[0];
				String strLbsSvrTS = array[1];	
				int nLbsSvrTS = Integer.parseInt(strLbsSvrTS);
				
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevLbsSvrTimeStamp(strDevId, nLbsSvrTS);
				}
				return;
			}
			case DEV_OF_WEB_DOAMIN:  {
				// arg1 is forwarded as the on/off value alongside the devId and web domain split
				// from "devId---domain".
				int  isOn                = msg.arg1;
				String strMsg        = msg.obj.toString();
				String [] array   = strMsg.split("---");
				if (array  == null			|| array.length!= 2) {
					return;
				}
				
				String strDevId    	=  array[0];
				String strWebDomain = array[1];	
				
				if (service.mOnDeviceStatusChangedListener != null) {
					service.mOnDeviceStatusChangedListener.onDevDoorDellWebDomain(strDevId, strWebDomain, isOn);
				}
				
				return;
			}
			
			}
		}
	}
	
	/**
	 * Runs only once the object is collectable, which needs release to have cleared the static
	 * instance first.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		 _release();
		 super.finalize();
	}
	
	/**
	 * Package-private, so other classes in glnk.io can reach the native context pointer.
	 */
	final long getGlnkServiceL() {
		return mNativeContext;
	}
	
	private void setNetworkType( int netType, int subType ) {
	}
	
	public GlnkNetStateReceiver getGlnkNetState() {		
		return null;		
	}
	
	public int getNetType() {
		return -1;
	}
	
	public int getNetworkClass() {
		return 0;
	}

	public void networkChangeTo(GlnkNetStateReceiver netStateReceiver, int netType, int subType ) 
	{
	}

	public void addVasId( int vasID ){
		native_addVasId(vasID);
	}
	
	public void setSdkLan2(int nSdkLan){
		native_setSdkLan(nSdkLan);
	}
	
	public void setSdkLan( boolean bEn){
		// Maps the boolean to 1 or 0; setSdkLan2 passes any int through unchanged.
		if(bEn){
			native_setSdkLan( 1 );
		}else{
			native_setSdkLan( 0 );
		}
	}
	
	public void setPackName()
	{
	}
	
	/**
     * Initializes the GlnkService object
     */
	public int init( Context context, String appID, String account, String pswd, int mode, int nFlag )
	{
		// Returns 1 without touching native code when already initialised; the flag is set before
		// native_init, so even a failing native result leaves it set and further init calls return
		// 1 until release.
		if (init > NOT_INIT) {
			return 1;
		}
		this.mContext	= context;
		setPackName();
		init	= ALREADY_INIT;
		
		return native_init( context, appID, account, pswd, mode, nFlag);
	}
	
	
	public int setCliLbsType( int org) {

		return native_setLbsType(org);
	}
	
	public void setDevEncType( String devid, int enc){
		native_setDevEncType( devid,  enc);
	}
	
	/**
     * disconnect and release the local obj, this function must be called
     */
	public void release() 	{
		// Order matters: the receiver is unregistered while mContext is still held, cloud auth is
		// stopped and native code released, and clearing instance makes the next getInstance build
		// a new object.
		if ( bRegWifi ) {
			mContext.unregisterReceiver(wifiReceiver);
			bRegWifi = false;
		}
		
		if(cloudAuthMgr != null){
			cloudAuthMgr.stop();
		}
		
		_release();
		
		synchronized ( slock )	{
			instance	= null;
		}
		
		init	= NOT_INIT;
	}
	
	public void setLanConnType( int type) {
		native_setLanConnType( type);
	}
	
	public void	setEncPaswdType( int nType){
		native_setEncPaswdType( nType);
	}
	
	
	private static final int   NOT_INIT       =  0x0;
	private static final int   ALREADY_INIT =  0x01;
	
	/**
     * start the G-Link Instance, returns -1 if init has not been called
     */
	public int start() {
		// Returns -1 before init; otherwise returns native_start's result, and starts CloudAuthMgr
		// whatever that result is, but only if an account was set beforehand.
		if ( init <= NOT_INIT )
			return -1;
		
		if ( (mContext != null) && !bRegWifi ) {
			IntentFilter mFilter= new IntentFilter();
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	
			mContext.registerReceiver(wifiReceiver, mFilter);
			bRegWifi = true;
		}
		
		int nStart=  native_start();
		
		if(cloudAuthMgr != null){
			cloudAuthMgr.start();
		}
		
		return nStart;
	}
	
	public void setPrintFlag( int flag)
	{
		native_setPrintFlag( flag );
	}
	
	public void setFwdType(int fwdType){
		native_setFwdType( fwdType);
	}
    
    public int  setStatusAutoUpdate( boolean bAutoUpdate,int arg )
	{	
    	return native_setStatusAutoUpdate( bAutoUpdate,arg);
	}
    
    public   int  setNeedKeepHole( boolean bNeedKp){
    	return native_setNeedKeepHole( bNeedKp );
    }
    
    public String getGoosvrIp( String devId) {
    	// Null or empty ids return null without a native call; getDevLbsSvrTime uses -2,
    	// reqDevFunInfo -1 and parseAlarmInfo null for the same case.
    	if (devId == null  || devId.isEmpty()){
    		return null;
    	}
    	return native_getDevGoosvr( devId);
    }
    
    public int getDevLbsSvrTime( String devId) {
    	if (devId == null  || devId.isEmpty()){
    		return -2;
    	}
    	return native_getDevLbsSvrTime( devId);
    }
    
    public String getLocalIP() {
    	return null;
	}
    
    public Context getContext() {
    	return mContext;
    }
    
    public void setDoubleAudio( boolean bdb) {
    	bIsDoubleAudio = bdb;
    }
    
    public boolean getDoubleAudio() {
    	return bIsDoubleAudio;
    }
    
    /**
     * Binds to the Looper of the thread that constructs GlnkService, or to the main Looper when
     * that thread has none.
     */
    private Handler stSdkAuthHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// A non-empty HTTP result from startAB is handed to native_setPackageName, but only
    		// while a singleton still exists.
    		if(msg.what == AUTH_SDK_MSG){
    			if(instance == null){
    				Log.e(TAG, "instance is nul ...");
    				return;
    			}
    			
    			native_setPackageName(msg.obj.toString());
    		}
    	}
    	
    };
    
    public String encStAuthSdkInfoStr(String ccomId,String account, String password) {

			return native_encStAuthSdkInfoStr(ccomId,account,password);
	}
    
    /**
     * Each call starts a new thread that calls HttpUtil's post with the two strings; a null or
     * empty result is dropped, any other result reaches native code through stSdkAuthHandler.
     */
    public void	startAB( final String strAA, final String strBB) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
    			String res = HttpUtil.getInstance().post(strAA, strBB);
    			if ( res != null && !res.isEmpty() ) {
    				Message msg = new Message();
    				msg.what	= AUTH_SDK_MSG;
    				msg.obj		= res;
    				stSdkAuthHandler.sendMessage(msg);
    			}
			}
		}).start();
    	

    }
    
    public int reqDevFunInfo(String devId) {
    	if ( devId == null || devId.isEmpty() ) {
    		return -1;
    	}
    	return native_reqDevFunInfo( devId );
    }
    
    /***
     * 
     * @param gid						设备ID
     * @param key						密钥
     * @param connType				连接类型
     * @param timeOutSeconds			超时时间
     * @return
     */
    public int addGID( String gid, String key, short connType, short timeOutSeconds ){
    	return native_addGID( gid, key, connType, timeOutSeconds);
    }
    
    public String parseAlarmInfo(String alarmInfo) {
    	if (alarmInfo == null || alarmInfo.isEmpty()){
    		return null;
    	}
    	return native_parseAlarmInfo( alarmInfo );
    }
    
    
    public void setFwdFlag( int nFwdFlag)
    {
    	native_setFwdFlag( nFwdFlag);
    }
    
    /**
     * native_lookUpState runs only when a non-null listener replaces none; swapping one listener
     * for another does not call it, while clearing and then setting again does.
     */
    public void setOnDeviceStatusChangedListener( OnDeviceStatusChangedListener listener) {
    	synchronized(slock) {
    		boolean registered 		= (mOnDeviceStatusChangedListener == null);
    		mOnDeviceStatusChangedListener 	= listener;
    		
    		if ( registered && listener != null ) {	// first listener will inform the status by javaNative
    			native_lookUpState();				// if listener == null, no need to call
    		}
    	}
    }
    
    public String encStAuthInfoStr(String account, String password, String serverKey, String appKey, int opType, int option, int appID )
    {

    		return native_encStAuthInfoStr( account, password, serverKey, appKey ,opType, option, appID );
    }
    
    public String encStAuthPwdInfoStr(String account, String password, String serverKey, String appKey )
    {

    		return native_encStAuthPwdInfoStr( account, password, serverKey, appKey );
    	
    }
    
    public String decStAuthInfoStr(String account, int opType)
    {
    	
    		return native_decStAuthInfoStr(account, opType);
    }
    
    public void setAppKey(String appKey) {
    	native_setAppKey(appKey);
    }
    
    /**
     * Creates CloudAuthMgr lazily and always uses CloudAuthMgr.sJaldezoCouldComId whatever ccomID
     * is passed; called before start, the manager is also started by start.
     */
    public void setAccountInfo(String ccomID, String strID, String strPwd){
    	if(cloudAuthMgr == null){
    		cloudAuthMgr = new CloudAuthMgr();
    	}
    	
    	String jaldezoComID = CloudAuthMgr.sJaldezoCouldComId;
    	
    	String authSdkInfoStr = encStAuthSdkInfoStr(jaldezoComID, strID, strPwd);
    	cloudAuthMgr.setAccountInfo(jaldezoComID, strID, strPwd,authSdkInfoStr);
    }
    
    public void setAInfoAgain(String ccomID,
			String strID, String strPwd,
			int clientType){
		if ( cloudAuthMgr == null ){
			cloudAuthMgr = new CloudAuthMgr();
		}
		
		// clientType alone chooses the id: CLOUD_CLIENT_VISTO selects sVistoCouldComId and any
		// other value sJaldezoCouldComId, overwriting the argument.
		ccomID = ( clientType == CloudAuthMgr.CLOUD_CLIENT_VISTO ? CloudAuthMgr.sVistoCouldComId : CloudAuthMgr.sJaldezoCouldComId);
		
		String authSdkInfoStr = encStAuthSdkInfoStr(ccomID, strID, strPwd);
		cloudAuthMgr.setAccountInfo(ccomID, strID, strPwd,authSdkInfoStr, clientType);
	}
    
    public void setAccountInfo(String ccomID,
			String strID, String strPwd,
			int clientType) {
    	if(cloudAuthMgr == null){
    		cloudAuthMgr = new CloudAuthMgr();
    	}
    	
    	// Same id choice as setAInfoAgain; the encoded auth string is built with the chosen id.
    	ccomID = ( clientType == CloudAuthMgr.CLOUD_CLIENT_VISTO ? CloudAuthMgr.sVistoCouldComId : CloudAuthMgr.sJaldezoCouldComId);
    	
    	String authSdkInfoStr = encStAuthSdkInfoStr(ccomID, strID, strPwd);
    	cloudAuthMgr.setAccountInfo(ccomID, strID, strPwd,authSdkInfoStr, clientType);
    }
    
    public int getAuthResult(){
    	if(cloudAuthMgr == null){
    		// -1000 means no account info has been set, so no CloudAuthMgr exists yet.
    		return -1000;
    	}
    	return cloudAuthMgr.getAuthResult();
    }
    
    public ArrayList<String> getAccountGidList(){
    	if(cloudAuthMgr == null){
    		return null;
    	}
    	return cloudAuthMgr.getAccountGidList();
    }
	
    public static int setNameserver(String nameserver){
        return native_setNameserver(nameserver);
    }  

    public static String getNameserver(){
        return native_getNameserver();
    }  

}

/*
 * Sends the app's analytics events to two SDKs, Umeng's MobclickAgent and Xiaomi's
 * MiStatInterface. Each public event method builds a fresh HashMap of string parameters, often
 * turning an enum constant or numeric code into a fixed lowercase string. It then hands the event
 * id and map to the private UmengStatistic and XiaomiStatistic helpers, which forward them and
 * write a debug log line. onScanCameraEvent, onCameraViewEvent and the first two onP2PConnectError
 * versions reach Umeng only, as do the fragment page methods. The activity page methods notify
 * both services and are meant to be called in start/end pairs.
 */
package com.dorvania.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

public class StatisticHelper {
    private static final boolean NeedLog = true;
    private static final boolean NeedSend = true;

    /**
     * These categories are passed only to the Xiaomi side, where they group event ids. Umeng
     * receives the bare event id with no category.
     */
    private static final String XIAOMI_CATE_CONNECTDEVICE = "ConnectDevice";
    private static final String XIAOMI_CATE_WATCHVIDEO = "WatchVideo";
    private static final String XIAOMI_CATE_BARCODE_BIND = "BarcodeBind";
    private static final String XIAOMI_CATE_OTHER = "Other";

    public static void onScanCameraSummary(Context context, String result) { // 添加设备事件
        // The caller's result string is sent as is under "result". Nothing checks it against the
        // ScanCameraEvent values.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        UmengStatistic.onUMengEvent(context, "ScanCameraSummary", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "ScanCameraSummary", map);
    }

    /**
     * onScanCameraEventV2 reports these constants as lowercase strings, not by their enum names.
     */
    public enum ScanCameraEvent{
    	SUCCESS,	//添加成功
    	ERROR_DEVICE_NOTFOUND,  //未搜索到设备
    	ERROR_DEVICE_BOUND,		//设备已被绑定
    	BAD_CLOSEWINDOW,        //关闭对话框
    	BAD_WRONGWIFIPASSWORD,  //WiFi密码错误
    }
    
	@Deprecated
    public static void onScanCameraEvent(Context context, String result) { // 添加设备事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        // Only Umeng receives this "ScanCamera" event. onScanCameraEventV2 reports to both
        // services under "ScanCameraV2".
        UmengStatistic.onUMengEvent(context, "ScanCamera", map);
    }
    
    public static void onScanCameraEventV2(Context context, ScanCameraEvent result) { // 添加设备事件
        HashMap<String, String> map = new HashMap<String, String>();
        // A null argument throws NullPointerException at this switch before anything is sent. The
        // default branch drops the event rather than sending an empty map. The other enum switches
        // below follow the same pattern.
        switch(result){
        case SUCCESS        	  	: map.put("result", "success");                break;
        case ERROR_DEVICE_NOTFOUND	: map.put("result", "error_device_notfound");  break;
        case ERROR_DEVICE_BOUND		: map.put("result", "error_device_bound");     break;
        case BAD_CLOSEWINDOW		: map.put("result", "bad_closewindow");        break;
        case BAD_WRONGWIFIPASSWORD	: map.put("result", "bad_wrongwifipassword");  break;
        default	: return;
        }
        UmengStatistic.onUMengEvent(context, "ScanCameraV2", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "ScanCameraV2", map);
    }
    
    public static void onScanCameraMiEvent(Context context, String result) { // 添加设备事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        UmengStatistic.onUMengEvent(context, "ScanCameraMi", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "ScanCameraMi", map);
    }
    
    public static void onScanCameraAntsEvent(Context context, String result) { // 添加设备事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        UmengStatistic.onUMengEvent(context, "ScanCameraAnts", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "ScanCameraAnts", map);
    }
    
    public static void onScanCameraTimeEventValue(Context context, int time) { // 添加设备用时
        HashMap<String, String> map = new HashMap<String, String>();
        // Umeng gets the duration as a string under "__ct__", while the Xiaomi call receives the
        // same int as a calculate value with a null map, so no parameters go with it. For example,
        // time 42 sends {"__ct__":"42"} to Umeng and the value 42 to Xiaomi.
        map.put("__ct__", String.valueOf(time));
        UmengStatistic.onUMengEvent(context, "ScanCameraTime", map);
        XiaomiStatistic.onXiaomiCalculateEvent(XIAOMI_CATE_CONNECTDEVICE, "ScanCameraAnts", time, null);
    }

	public static void onQuickConnectErrorEvent(Context context, String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("result", result);
		UmengStatistic.onUMengEvent(context, "QuickConnectError", map);
		XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "QuickConnectError", map);
	}
	
    @Deprecated
    public static void onCameraViewEvent(Context context, String result) { // 观看摄像头事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        UmengStatistic.onUMengEvent(context, "CameraView", map);
    }
    
    public enum CameraViewEvent{
    	SUCCESS,		//观看摄像头成功
    	ERROR_NOTCONNECT, //摄像头未连接
    	BAD_CLOSEWINDOE, //关闭窗口
    }

    /**
     * The isJaldezo flag picks the event name, so the two connection types are reported as
     * separate events on both services.
     */
    public static void onCameraViewEventV2(Context context, CameraViewEvent event, boolean isJaldezo) { // 观看摄像头成功/失败事件
        HashMap<String, String> map = new HashMap<String, String>();
        
        switch(event){
        case SUCCESS          	  : map.put("result", "success"); break;
        case ERROR_NOTCONNECT  	  : map.put("result", "error_notconnect"); break;
        // BAD_CLOSEWINDOE is reported as "bad_closewindow", the same string onScanCameraEventV2
        // sends for BAD_CLOSEWINDOW.
        case BAD_CLOSEWINDOE	  : map.put("result", "bad_closewindow"); break;
        default : return;
        }
        UmengStatistic.onUMengEvent(context, isJaldezo ? "CameraViewJaldezo" : "CameraViewTutk", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_WATCHVIDEO, isJaldezo ? "CameraViewJaldezo" : "CameraViewTutk", map);
    }
    
    public static void onCameraViewTimeEvent(Context context, int time) { // 观看摄像头事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", "success");
        String mTime = String.valueOf(time);
        map.put("__ct__", mTime);
        UmengStatistic.onUMengEvent(context, "CameraViewTime", map);

        // A second map is built without "__ct__" because Xiaomi takes the time as the numeric
        // calculate value. Reusing the Umeng map would also send the time as a string parameter.
        HashMap<String, String> xiaomiMap = new HashMap<String, String>();
        xiaomiMap.put("result", "success");
        XiaomiStatistic.onXiaomiCalculateEvent(XIAOMI_CATE_WATCHVIDEO, "CameraViewTime", time, xiaomiMap);
    }

	@Deprecated
    public static void onP2PConnectError(Context context, String type, String error) { // P2P连接错误处理统计
        HashMap<String, String> map = new HashMap<String, String>();
        // This first version sends type and error under separate keys. Later versions join them
        // into a single "error" value.
        map.put("type", type);
        map.put("error", error);
        UmengStatistic.onUMengEvent(context, "P2PConnectError", map);
    }
    @Deprecated
    public static void onP2PConnectErrorV2(Context context, String type, String error) { // P2P连接错误处理统计
        HashMap<String, String> map = new HashMap<String, String>();
        // String concatenation joins the two parts with a colon, so type "a" and error "b" give
        // "a:b". A null part becomes the text "null".
        map.put("error", type+":"+error);
        UmengStatistic.onUMengEvent(context, "P2PConnectErrorV2", map);
    }
    @Deprecated
    public static void onP2PConnectErrorV3(Context context, String type, String error) { // P2P连接错误处理统计
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error", type+":"+error);
        UmengStatistic.onUMengEvent(context, "P2PConnectErrorV3", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "P2PConnectErrorV3", map);
    }
    public static void onP2PConnectErrorV4(Context context, String type, String error) { // P2P连接错误处理统计
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("error", type+":"+error);
        // Differs from V3 only in the event id, so counts for the two versions stay separate on
        // both services.
        UmengStatistic.onUMengEvent(context, "P2PConnectErrorV4", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "P2PConnectErrorV4", map);
    }

    public static void onShoppingCartEvent(Context context, String result) { // 购物车事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        UmengStatistic.onUMengEvent(context, "ShoppingCart", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_OTHER, "ShoppingCart", map);
    }
    
    public static void onTutkAvServerStartEvent(Context context, boolean result) { // av server开启事件
        HashMap<String, String> map = new HashMap<String, String>();
        // Concatenating with "" turns the boolean into "true" or "false".
        map.put("enable", result + "");
        UmengStatistic.onUMengEvent(context, "TutkAvServerStart", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "TutkAvServerStart", map);
    }

    public static void onMediaEncryptedEvent(Context context, boolean result) { // 媒体加密事件
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("enable", result + "");
        UmengStatistic.onUMengEvent(context, "MediaEncrypted", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "MediaEncrypted", map);
    }

    public enum BindConfirmEvent {
    	BIND_CONFIRM, NOT_BIND_CONFIRM, 
	}
    public static void onBindConfirmEvent(Context context, BindConfirmEvent bind) { // bind_confirm返回值
        HashMap<String, String> map = new HashMap<String, String>();
        switch(bind){
        	case BIND_CONFIRM		: map.put("result", "bind_confirm") ; break;
        	case NOT_BIND_CONFIRM	: map.put("result", "not_bind_confirm") ; break;
        	default : return;
        }
        UmengStatistic.onUMengEvent(context, "BindConfirm", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "BindConfirm", map);
    }

    /**
     * 摄像头返回的TFCard状态
     */
    public static void onCheckedSdcardState(Context context, byte tfstat, int size) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only state codes 0 to 5 are reported. Any other byte returns before anything is sent,
        // whereas a missing size only drops the "size" key.
        switch (tfstat)
        {
        case  0: map.put("tfstat", "state_good"); break;
        case  1: map.put("tfstat", "speed_low"); break;
        case  2: map.put("tfstat", "need_format"); break;
        case  3: map.put("tfstat", "err_after_format"); break;
        case  4: map.put("tfstat", "space_shortage"); break;
        case  5: map.put("tfstat", "tf_not_found"); break;
        default: return;
        }

        // A size of zero or less leaves out "size", and the event goes out with "tfstat" alone.
        // Sizes up to 0x800000 give "8G", up to 0x1000000 give "16G", and anything larger gives
        // "32G_plus". For example, 0x800001 maps to "16G".
        if (size > 0) {
	        if (size <= 0x800000) { //8G
	            map.put("size", "8G");
	        } else if (size <= 0x1000000) { //16G
	            map.put("size", "16G");
	        } else {
	            map.put("size", "32G_plus");
	        }
        }               

        UmengStatistic.onUMengEvent(context, "CheckSdcardState", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "CheckSdcardState", map);
    }

    /**
     * 固件升级
     */
    public static void onUpdateFinish(Context context, boolean isSuccess, int progress) {
        HashMap<String, String> map = new HashMap<String, String>();

        // A successful update carries no progress. A failure appends the bucket from getProgress,
        // so progress 65 becomes "fail_60%".
        if (isSuccess) {
            map.put("updateResult", "success");
        } else {
            map.put("updateResult", "fail_" + getProgress(progress));
        }

        UmengStatistic.onUMengEvent(context, "CameraUpdateResult", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "CameraUpdateResult", map);
    }
    
    private static String getProgress(int progress) {
    	// Only exactly 100 yields "100%". Otherwise values round down to steps of 20: 80 to 99
    	// give "80%", and anything below 20, including negatives, gives "0%". Values above 100
    	// fail the equality test and land in "80%", so 150 yields "80%".
    	return progress == 100 ? "100%" : (progress>=80 ? "80%" : (progress >= 60 ? "60%" : (progress>=40 ? "40%" : (progress>=20 ? "20%" : "0%"))));
    }
    
    
    public enum MigrateResultEvent {
    	SUCCESS,FAIL,CONFLICT
	}
    public static void onMigrateFinish(Context context, MigrateResultEvent event) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch(event){
        	// Each result is the enum name in lowercase.
        	case SUCCESS   	:  map.put("result", "success")      ; break;
        	case FAIL   	:  map.put("result", "fail")         ; break;
        	case CONFLICT	:  map.put("result", "conflict")     ; break;
        	default : return;
        }

        UmengStatistic.onUMengEvent(context, "MigrateResult", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_CONNECTDEVICE, "MigrateResult", map);
    }

    public static void checkBindStats(Context context, CheckBindKeyEvent event) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch(event){
        // Every result here carries the prefix "checkbind_", for example WIFI_WRONG maps to
        // "checkbind_wifi_wrong".
        case NOT_HEARD  : map.put("result", "checkbind_not_heard") ; break;
        case CLOSE_WINDOW 		: map.put("result", "checkbind_close_window") ; break;
        case WIFI_WRONG  		: map.put("result", "checkbind_wifi_wrong") ; break;
        case SUCCESS 		: map.put("result", "checkbind_success") ; break;
        case FAILED  		: map.put("result", "checkbind_failed") ; break;
        default:
            return;
        }
        UmengStatistic.onUMengEvent(context, "CheckBindResult", map);
        // Filed under the same Xiaomi category as barcodeBindStats. The two are told apart only by
        // their event ids, "CheckBindResult" and "BarCodeBindResult".
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_BARCODE_BIND, "CheckBindResult", map);
    }
    
    public enum CheckBindKeyEvent{
    	NOT_HEARD, CLOSE_WINDOW, WIFI_WRONG, SUCCESS, FAILED,	
    }
    
    /** 
     * sina
     * qzone
     * wechat
     * WechatMoments
     * WechatFavorite
     * facebook
     * twitter
     * */
    public static void onShare(Context context, int platformId) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	
  	    // Only ids 1, 3, 4, 5, 6, 8 and 9 are mapped, in the order of the names listed above. Ids
  	    // 2 and 7, and any other value, return without sending anything.
  	    switch(platformId){
		    case 1 : map.put("result", "sina") ; break;
		    case 3 : map.put("result", "qzone") ; break;
		    case 4 : map.put("result", "wechat") ; break;
		    case 5 : map.put("result", "WechatMoments") ; break;
		    case 6 : map.put("result", "WechatFavorite") ; break;
		    case 8 : map.put("result", "facebook") ; break;
		    case 9 : map.put("result", "twitter") ; break;
		    default:
		        return;
    	  }
    	 UmengStatistic.onUMengEvent(context, "SharePlatform", map);
        XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_OTHER, "SharePlatform", map);
	}
    
    public enum BarcodeBindEvent{
    	SUCCESS, FAIL_GET_BINDKEY, FAIL_GENCODE, FAIL_SCAN_CODE, FAIL_BARCODE_EXPIRE, FAIL_CHECK_BINDKEY,
    }
    /**
	 * 二维码绑定过程数据统计
	 */
	public static void barcodeBindStats(Context context, BarcodeBindEvent event) {
		HashMap<String,String> map=new HashMap<String,String>();
		switch(event){
		// Each result string is the enum name in lowercase, so FAIL_SCAN_CODE is sent as
		// "fail_scan_code".
		case SUCCESS 				: map.put("result","success");    break;
		case FAIL_GET_BINDKEY 		: map.put("result","fail_get_bindkey");break;
		case FAIL_GENCODE 			: map.put("result","fail_gencode");break;
		case FAIL_SCAN_CODE			: map.put("result","fail_scan_code");	    break;
		case FAIL_BARCODE_EXPIRE 	: map.put("result","fail_barcode_expire");   break;
		case FAIL_CHECK_BINDKEY		: map.put("result","fail_check_bindkey");	     break;
		default:return;
		}
		UmengStatistic.onUMengEvent(context, "BarCodeBindResult", map);
		XiaomiStatistic.onXiaomiCountEvent(XIAOMI_CATE_BARCODE_BIND, "BarCodeBindResult", map);
	}
    
    public static void onActivityPageStart(android.app.Activity activity) {
    	// Umeng gets onResume and Xiaomi a page start for the same activity. Each call should be
    	// matched by onActivityPageEnd, so both services see every visible period both open and
    	// close.
    	UmengStatistic.UmengOnResume(activity);
        XiaomiStatistic.XiaomiRecordPageStart(activity);
    }
    
    public static void onActivityPageEnd(android.app.Activity activity) {
    	UmengStatistic.UmengOnPause(activity);
        XiaomiStatistic.XiaomiRecordPageEnd(activity);
    }
    
    public static void onFragmentPageStart(String fragmentName) {
    	// Fragment pages are reported to Umeng only. Pass the same name to onFragmentPageEnd so
    	// the start and end refer to the same page.
    	UmengStatistic.UmengOnPageStart(fragmentName);
    }
    
    public static void onFragmentPageEnd(String fragmentName) {
    	UmengStatistic.UmengOnPageEnd(fragmentName);
    }
    
    /**
     * Every method first checks openUmeng, so when it is false nothing reaches MobclickAgent. No
     * code shown here changes it from true.
     */
    private static class UmengStatistic{
    	private static boolean openUmeng = true;
    	private static void onUMengEvent(Context context, String eventId, HashMap<String, String> map) {
    		if (!openUmeng) return;
   	        MobclickAgent.onEvent(context, eventId, map);
   	        // The log line is written only after the event has been handed to MobclickAgent. It
   	        // shows the id and the map contents.
   	        Log.d("onUMengEvent", eventId + " : " + map.toString());
    	}
    	
    	private static void UmengOnResume(android.app.Activity activity)
    	{
    		if (!openUmeng) return;
			MobclickAgent.onResume(activity);
    	}
    	
    	private static void UmengOnPause(android.app.Activity activity)
    	{
    		if (!openUmeng) return;
			MobclickAgent.onPause(activity);
    	}
    	
    	private static void UmengOnPageStart(String name)
    	{
    		if (!openUmeng) return;
    		MobclickAgent.onPageStart(name);
    	}
    	
    	private static void UmengOnPageEnd(String name)
    	{
    		if (!openUmeng) return;
    		MobclickAgent.onPageEnd(name);
    	}
    }
    
    /**
     * Unlike the Umeng side, these helpers have no on/off flag and always call MiStatInterface.
     */
    private static class XiaomiStatistic{
    	private static void onXiaomiCountEvent(String category, String key, HashMap<String, String> map) {
			// A null or empty map selects the overload without parameters, so callers may pass
			// null, as onScanCameraTimeEventValue does.
			if (map != null && !map.isEmpty())
				MiStatInterface.recordCountEvent(category , key , map);
			else
				MiStatInterface.recordCountEvent(category , key);
   	        // String concatenation prints a null map as "null" instead of throwing.
   	        Log.d("onXiaomiCountEvent", category + "-" + key + " : " + map);
    	}
    	
    	private static void onXiaomiCalculateEvent(String category, String key, int value, HashMap<String, String> map) {
    		if (map != null && !map.isEmpty())
    			MiStatInterface.recordCalculateEvent(category, key, value, map);
    		else
    			MiStatInterface.recordCalculateEvent(category, key, value);
   	        Log.d("onXiaomiCalculateEvent", category + "-" + key + " : " + value + " : " + map);
    	}
    	
    	private static void XiaomiRecordPageStart(Activity activity)
    	{
    		MiStatInterface.recordPageStart(activity, "");
    	}
    	
    	private static void XiaomiRecordPageEnd(Activity activity)
    	{
    		// recordPageEnd takes no arguments, so the activity parameter is not used here.
    		MiStatInterface.recordPageEnd();
    	}
    }
}

/*
 * Runs a repeating cloud authorization loop on stSdkAuthHandler. Setting account info posts
 * ST_DEV_AUTH_REQ. ReqSdkStAuth then fetches an encrypted reply on a worker thread for the
 * selected client type and posts it back as ST_AUTH_ORG_DATA. parseJsonData decrypts that reply
 * and fills sGidList on success; otherwise it posts ST_DEV_AUTH_RESULT, which schedules the next
 * request. bIsStart gates every handler step, and stop also removes queued requests.
 */
package glnk.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import glnk.client.GlnkClient;
import glnk.utils.Presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CloudAuthMgr {
	
	public static int CLOUD_CLIENT_GENERAL = 0;
	public static int CLOUD_CLIENT_VISTO = 1;
	public static int CLOUD_CLIENT_EDNET =2;
	public static int CLOUD_CLIENT_HC =3;
	
	//中国区vip1微商云平台
	public static int CLOUD_CLIENT_VIP1_CN = 4;
	//美国区vip1微商云平台
	public static int CLOUD_CLIENT_VIP1_USA = 5;
	//中国区vip1微商云平台管理员账号
	public static int CLOUD_CLIENT_VIP1_CN_ADMIN = 6;
	
	public static String TAG = "CloudAuthMgr";
	public static String sJaldezoCouldComId = "COMPANY_ID_PLACEHOLDER_1";
	public static String sVistoCouldComId = "COMPANY_ID_PLACEHOLDER_2";
	
	private final static int ST_DEV_AUTH_REQ = 100;
	private final static int ST_DEV_AUTH_RESULT = 101;
	private final static int ST_AUTH_DEV_LIST = 102;
	private final static int ST_AUTH_ORG_DATA = 103;
	
	private String sAccount = null;
	private String sPasswd = null;
	private String sComId = null;
	private String sEncData = null;
	private boolean bIsStart = true;
	private int m_nCloudClientType = CLOUD_CLIENT_GENERAL;
	private ArrayList<String> sGidList = new ArrayList<String>();
	/**
	 * Stays -1000 until a reply is decoded and its re field parsed.
	 */
	private int nAuthResult = -1000;
	
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * constructing this manager, which must have one; all parsing and list updates run there.
	 */
	private Handler stSdkAuthHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Once stopped, every message, including replies already in flight, is ignored.
			if(bIsStart == false)return;
			
			switch(msg.what){
			case ST_DEV_AUTH_REQ:
				ReqSdkStAuth();
				break;
			case ST_DEV_AUTH_RESULT: 
				// A non-empty obj is a server result code other than 1 and retries after 20 s; an
				// empty obj comes from an empty or malformed reply and retries after 2 s.
				if(!msg.obj.toString().equals(""))
				{
					stSdkAuthHandler.sendEmptyMessageDelayed(ST_DEV_AUTH_REQ, 20000);
				}
				else
				{
					stSdkAuthHandler.sendEmptyMessageDelayed(ST_DEV_AUTH_REQ, 2000);
				}
				break;
				
			case ST_AUTH_ORG_DATA:
				String sOrgData = msg.obj.toString();
				parseJsonData(sOrgData);
				break;
			default: 
				break;
			}
						
		}
	};
	
	private void parseJsonData(String sOrgData)
	{
		// An empty reply counts as failure and takes the 2 s retry path.
		if(sOrgData.equals(""))
		{
			Message msg = new Message();
			msg.obj = "";
			msg.what = ST_DEV_AUTH_RESULT;
			stSdkAuthHandler.sendMessage(msg);	
			return;
		}
		
		String jsonStr = null;
		jsonStr = GlnkClient.getInstance().decStAuthInfoStr(sOrgData, 1);
		// A null decryption result ends the loop here, because no retry is posted.
		if (jsonStr == null)
		{
			return;
		}
		try {
			JSONObject jobject = (JSONObject) new JSONTokener(jsonStr).nextValue();
			String sResult = jobject.getString("re");
			// re equal to 1 is success, and no further request is scheduled on this path.
			if(sResult.equals("1"))
			{
				JSONArray jsonArray=jobject.getJSONArray("list");
				for(int i =0 ;i != jsonArray.length(); i++) 
				{
					Object json_array_child= jsonArray.get(i);
					JSONObject jobject_child= (JSONObject) new JSONTokener(json_array_child.toString()).nextValue();
					String strGid= jobject_child.getString("gid");
					String strStatus= jobject_child.getString("status");
					String strVas= jobject_child.getString("vas");
					// Only gids whose vas is above 1 are kept, e.g. vas 2 is added and vas 1 is
					// skipped, but each item is still posted as ST_AUTH_DEV_LIST.
					if(Integer.parseInt(strVas) > 1)
					sGidList.add(strGid);
					
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString ("gid", strGid);
					data.putString ("status", strStatus);
					data.putString ("vas", strVas);
					msg.what = ST_AUTH_DEV_LIST;
					msg.setData(data);	
					
					stSdkAuthHandler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = new Message();
				msg.obj = sResult;
				msg.what = ST_DEV_AUTH_RESULT;
				stSdkAuthHandler.sendMessage(msg);	
			}
			// Recorded after the messages are posted; a JSONException skips this, leaving the
			// previous result.
			nAuthResult = Integer.parseInt(sResult);
			
		} catch (JSONException e) {
			Message msg = new Message();
			msg.obj = "";
			msg.what = ST_DEV_AUTH_RESULT;
			stSdkAuthHandler.sendMessage(msg);
		}	
	}
	
	public void ReqSdkStAuth()
	{		
		// The blocking request runs off the handler thread, and its reply is handed back through
		// the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sInfo = null;
				if(m_nCloudClientType == CLOUD_CLIENT_GENERAL){
					sInfo = Presenter.requestSdkStAuthGen(sEncData);
				}else if(m_nCloudClientType == CLOUD_CLIENT_VISTO){
					sInfo = Presenter.requestSdkStAuthVisto(sEncData);
				}else if(m_nCloudClientType == CLOUD_CLIENT_EDNET){
					sInfo = Presenter.requestSdkStAuthEdnet(sEncData);
				}else if(m_nCloudClientType == CLOUD_CLIENT_HC){
					sInfo = Presenter.requestSdkStAuthHC(sEncData);
				}
				else if(m_nCloudClientType == CLOUD_CLIENT_VIP1_CN){
					sInfo = Presenter.requestSdkStAuthVip1OfCn(sEncData);
				}
				else if(m_nCloudClientType == CLOUD_CLIENT_VIP1_CN_ADMIN){
					sInfo = Presenter.requestSdkStAuthVip1OfCnAdmin(sEncData);
				}
				else if(m_nCloudClientType == CLOUD_CLIENT_VIP1_USA){
					sInfo = Presenter.requestSdkStAuthVip1OfUsa(sEncData);
				}
				else
				{
					Log.e(TAG, "ReqSdkStAuth err type = " + m_nCloudClientType );
					return;
				}
				Message msg = new Message();
				msg.what = ST_AUTH_ORG_DATA;
				msg.obj = sInfo;
				stSdkAuthHandler.sendMessage(msg);	
			}
		}).start();	
	}
	
	/**
	 * Returns the live list, which is cleared whenever new account info is accepted.
	 */
	public ArrayList<String> getAccountGidList()
	{
		return sGidList;
	}
	
	public int getAuthResult()
	{
		return nAuthResult;
	}
	
	/**
	 * Unlike setAccountInfo, this re-requests even when the credentials are unchanged; VISTO uses
	 * its own company id and every other type uses the general one.
	 */
	public void setAInfoAgain(String compID, String account,String password,String sEncDatas,int nCouldClientType)
	{
		if(bIsStart == false)return;
		m_nCloudClientType = nCouldClientType;
		sAccount = account;
		sPasswd = password;
		if(m_nCloudClientType == CLOUD_CLIENT_GENERAL){
			sComId =  sJaldezoCouldComId;
		}else if(m_nCloudClientType == CLOUD_CLIENT_VISTO){
			sComId =  sVistoCouldComId;;
		}else
		{
			sComId =  sJaldezoCouldComId;
		}
				
		sEncData = sEncDatas;
		Message msg = new Message();
		msg.what = ST_DEV_AUTH_REQ;
		stSdkAuthHandler.sendMessage(msg);
		sGidList.clear();
	}
	
	public void setAccountInfo(String compID, String account,String password,String sEncDatas)
	{
		// Only a changed account or password triggers a new request; the first call, with both
		// still null, proceeds unless stopped.
		if(sAccount != null || sPasswd != null)
		{
			if(!TextUtils.equals(sAccount, account) || !TextUtils.equals(sPasswd, password))
			{
				if(bIsStart == false)return;
				sAccount = account;
				sPasswd = password;
				sComId =sJaldezoCouldComId;;
				
				sEncData = sEncDatas;
				Message msg = new Message();
				msg.what = ST_DEV_AUTH_REQ;
				stSdkAuthHandler.sendMessage(msg);	
				sGidList.clear();
			}		
			else
			{
				Log.e(TAG, "accout info is set ,do not set again");
			}
		}
		else
		{
			if(bIsStart == false)return;
			sAccount = account;
			sPasswd = password;
			sComId =  sJaldezoCouldComId;
				
			sEncData = sEncDatas;
			Message msg = new Message();
			msg.what = ST_DEV_AUTH_REQ;
			stSdkAuthHandler.sendMessage(msg);	
			sGidList.clear();
		}		
	}
	/**
	 * Applies the same change check as the four-argument form, but also switches the client type,
	 * which picks both the Presenter request and the company id.
	 */
	public void setAccountInfo(String compID, String account,String password,String sEncDatas,int nCouldClientType)
	{
		if(sAccount != null || sPasswd != null)
		{
			if(!TextUtils.equals(sAccount, account) || !TextUtils.equals(sPasswd, password))
			{
				if(bIsStart == false)return;
				m_nCloudClientType = nCouldClientType;
				sAccount = account;
				sPasswd = password;
				if(m_nCloudClientType == CLOUD_CLIENT_GENERAL){
					sComId =  sJaldezoCouldComId;
				}else if(m_nCloudClientType == CLOUD_CLIENT_VISTO){
					sComId =  sVistoCouldComId;;
				}else
				{
					sComId =  sJaldezoCouldComId;
				}
						
				sEncData = sEncDatas;
				Message msg = new Message();
				msg.what = ST_DEV_AUTH_REQ;
				stSdkAuthHandler.sendMessage(msg);	
				sGidList.clear();
			}		
			else
			{
				Log.e(TAG, "accout info is set ,do not set again");
			}
		}
		else
		{
			if(bIsStart == false)return;
			m_nCloudClientType = nCouldClientType;
			sAccount = account;
			sPasswd = password;
			if(m_nCloudClientType == CLOUD_CLIENT_GENERAL){
				sComId =  sJaldezoCouldComId;
			}else if(m_nCloudClientType == CLOUD_CLIENT_VISTO){
				sComId =  sVistoCouldComId;;
			}else
			{
				sComId =  sJaldezoCouldComId;
			}
					
			sEncData = sEncDatas;
			Message msg = new Message();
			msg.what = ST_DEV_AUTH_REQ;
			stSdkAuthHandler.sendMessage(msg);	
			sGidList.clear();
		}		
	}
	
	
	/**
	 * Only re-enables the handler; start itself posts no request.
	 */
	public void start(){
		bIsStart = true;
	}
	
	public void stop(){
		// Removing queued requests cancels a pending 2 s or 20 s retry.
		bIsStart = false;
		stSdkAuthHandler.removeMessages(ST_DEV_AUTH_REQ);
	}

}

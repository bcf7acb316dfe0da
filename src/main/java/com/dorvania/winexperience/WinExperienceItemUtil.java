/*
 * Describes one scored check item, chosen by its WinExperienceItemId, with its display resource
 * ids, score, ignore flags, a cached item value and a TF total. The constructor builds preference
 * key heads from the enum name and seeds both cached values with per-item defaults.
 * setPreferenceKey or saveItem updates the cache, and saveItem writes all three values under
 * uid-prefixed keys through ActivityHelper. getValueFromPreference reads them back only while the
 * cache still holds defaults. Callers compare values against getDefaultValue, getTerminateValue
 * and getMaxScore.
 */
package com.dorvania.winexperience;

import com.dorvania.check.InternetCheckResponse;
import com.syvolin.base.ui.ActivityHelper;

public class WinExperienceItemUtil  {
	
	/**
	 * getValue returns the number passed to each constant, 0 to 4 here, not its ordinal.
	 */
	public enum WinExperienceItemId
	{	
		SHOULD_UPDATE (0),            //是否需要升级
		INTRANET_CHECK (1),  //内网：可否连接到设备，设备系统是否正常
		INTERNET_CHECK (2), 		//外网：可否通过外网登录设备
		DEVICENET_CHECK (3),       //可否联网
		TFCARD_STATE (4),   //TF卡状态
		;
		
		private int nValue = 0;
		private WinExperienceItemId(int value)
		{
			nValue = value;
		}
		public int  getValue()
		{
			return nValue;
		}
	}
	
	public  WinExperienceItemId index = null;
	public  int nTitleRes = 0;
	public  int nEmotionRes = 0;
	public  int nInfoRes = 0;
	public	int nScore = 0;
	public 	int nOKButtonTextRes = 0;
	public 	int nCancelButtonTextRes = 0;
	public 	boolean isShowIgnoreButton = false; //是否显示“Ignore This”按钮
	public	boolean hasIgnored = false;        //本项是否已经被ignore了

	public String SAVE_PREFERENCE_KEY_HEAD;
	public String SAVE_PREFERENCE_KEY_HEAD_TFTOTAL;
	public String SAVE_PREFERENCE_KEY_HEAD_IGNORE;

	private int nPreferenceKey;
	private int nPreferenceKey_Tftotal;
	
	/**
	 * The five maxima add up to 100 across all items.
	 */
	private static final int MAXSCORE_SHOULDUPDATE = 25;
	private static final int MAXSCORE_INTRANETCHECK = 15;
	private static final int MAXSCORE_INTERNETCHECK = 15;
	private static final int MAXSCORE_DEVICENETCHECK = 20;
	private static final int MAXSCORE_TFCARDSTATE = 25;

	public int getMaxScore()
	{
		switch(index)
		{
		case SHOULD_UPDATE:
			return MAXSCORE_SHOULDUPDATE;
		case INTRANET_CHECK:
			return MAXSCORE_INTRANETCHECK;
		case INTERNET_CHECK:
			return MAXSCORE_INTERNETCHECK;
		case DEVICENET_CHECK:
			return MAXSCORE_DEVICENETCHECK;
		case TFCARD_STATE:
			return MAXSCORE_TFCARDSTATE;
		// Reached only by an enum constant that has no case here.
		default:
			return 0;
		}
	}
	
	/**
	 * A null itemId fails at index.toString() with a NullPointerException.
	 */
	public WinExperienceItemUtil(WinExperienceItemId itemId){
		index = itemId;
		
		//存储Preference的key全局唯一
		SAVE_PREFERENCE_KEY_HEAD = "-WinExperienceItem_"+index.toString()+":";
		// Saved keys are uid plus head, e.g. uid "u1" with SHOULD_UPDATE gives
		// "u1-WinExperienceItem_SHOULD_UPDATE:".
		SAVE_PREFERENCE_KEY_HEAD_TFTOTAL = "-WinExperienceItem_"+index.toString()+"TfTotal:";
		SAVE_PREFERENCE_KEY_HEAD_IGNORE = "-WinExperienceItem_"+index.toString()+"IsIgnore:";
		
		// Seeding with defaults lets getValueFromPreference tell an untouched cache apart and load
		// stored values into it.
		nPreferenceKey = getDefaultValue();
		nPreferenceKey_Tftotal = getTfTotalDefaultValue();
	}
	
	public void saveItem(ActivityHelper activityHelper,String uid,int nItemValue,int nTfTotal)
	{
		// Updates the cache first, so the write below persists the new values plus hasIgnored as
		// it currently stands.
		setPreferenceKey(nItemValue,nTfTotal);
		saveItem(activityHelper,uid);
	}
	
	public void setPreferenceKey(int nItemValue,int nTfTotal)
	{
		nPreferenceKey = nItemValue;
		// The TF total changes only for TFCARD_STATE; other items keep their earlier total.
		setTfCardStatePreferenceKey(nItemValue,nTfTotal);
	}
	
	public void setTfCardStatePreferenceKey(int nItemValue,int nTfTotal)
	{
		if(index == WinExperienceItemId.TFCARD_STATE)
		{
			// A negative total falls back to 9, the same as getTfTotalDefaultValue, so -1 becomes
			// 9 and then reads as default.
			nPreferenceKey_Tftotal = nTfTotal < 0 ? 9 : nTfTotal;
		}
	}
	
	public void saveItem(ActivityHelper activityHelper,String uid)
	{	
		activityHelper.saveConfig( uid+ SAVE_PREFERENCE_KEY_HEAD , nPreferenceKey);
		activityHelper.saveConfig( uid+ SAVE_PREFERENCE_KEY_HEAD_TFTOTAL , nPreferenceKey_Tftotal);
		activityHelper.saveConfig( uid+ SAVE_PREFERENCE_KEY_HEAD_IGNORE , hasIgnored);
	}
	
	/**
	 * Loads a field only while its cached value equals the default, so a non-default value set by
	 * setPreferenceKey wins over the stored one; e.g. for TFCARD_STATE a cached 6 is replaced by
	 * the stored value, a cached 2 is returned as is. hasIgnored is always reread, with its
	 * current value passed as fallback.
	 */
	public int getValueFromPreference(ActivityHelper activityHelper,String uid)
	{			
		int nDefaultValue = getDefaultValue();
		int nDefaultTfValue = getTfTotalDefaultValue();

		if(nPreferenceKey == nDefaultValue)
			nPreferenceKey = activityHelper.getConfig( uid+ SAVE_PREFERENCE_KEY_HEAD ,nDefaultValue);
		
		if(nPreferenceKey_Tftotal == nDefaultTfValue)
			nPreferenceKey_Tftotal = activityHelper.getConfig( uid+ SAVE_PREFERENCE_KEY_HEAD_TFTOTAL ,nDefaultTfValue);
		
		hasIgnored = activityHelper.getConfig( uid+ SAVE_PREFERENCE_KEY_HEAD_IGNORE ,hasIgnored);
		
		return nPreferenceKey;
	}
	
	/**
	 * Both parameters are unused; this returns the cache only, so getValueFromPreference must run
	 * first to reflect stored data.
	 */
	public int getTfCardStateValueFromPreference(ActivityHelper activityHelper,String uid)
	{			
		return nPreferenceKey;
	}
	
	public int getTfCardTotalValueFromPreference(ActivityHelper activityHelper,String uid)
	{			
		return nPreferenceKey_Tftotal;
	}
	
	public int getDefaultValue()
	{
		switch(index)
		{
		case SHOULD_UPDATE:
			return 6;
		case INTRANET_CHECK:
			return  -1;
		case INTERNET_CHECK:
			return -1;
		case DEVICENET_CHECK:
			// DEVICENET_CHECK defaults to the WAIT mode value from InternetCheckResponse; the
			// other items use fixed numbers.
			return InternetCheckResponse.RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_WAIT.getValue();
		case TFCARD_STATE:
			return 6;
		default:
			return 0;
		}
	}
	
	private int getTfTotalDefaultValue()
	{
		return 9;
	}
	
	//包括总数值
	public boolean isDefaultValue(int nItemValue,int nTfTotal)
	{
		int nDefaultValue = getDefaultValue();

		boolean bRet = nItemValue == nDefaultValue;
		if(index == WinExperienceItemId.TFCARD_STATE)
		{
			int nDefaultValue_total = getTfTotalDefaultValue();
			bRet = (bRet && (nTfTotal == nDefaultValue_total));
		}
		return bRet;
	}
	
	public boolean isPrefenceKeyDefaultValue()
	{
		return isDefaultValue(nPreferenceKey , nPreferenceKey_Tftotal);
	}
	
	public int getTerminateValue()
	{
		// Stays -1 only when no case matches.
		int nTermateValue = -1;
		switch(index)
		{
		case SHOULD_UPDATE:
			nTermateValue = 3;
			break;
		case INTRANET_CHECK:
		case INTERNET_CHECK:
			nTermateValue = 13;
			break;
		case DEVICENET_CHECK:
			nTermateValue = InternetCheckResponse.RESPONSE_RESULT_MODE.RESPONSE_RESULT_MODE_UNKNOWN.getValue();
			break;
		case TFCARD_STATE:
			nTermateValue = 8;
			break;
		default:
			break;
		}
		return nTermateValue;
	}
}

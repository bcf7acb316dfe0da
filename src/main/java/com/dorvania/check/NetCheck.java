/*
 * Base class for the network checks. It holds the context, the callback and the in-progress and
 * terminate flags, and turns endCheck calls from any thread into a message handled on the thread
 * that built the object. There the result goes to ICheckCallback unless the check was terminated;
 * then the terminate flag and the matching in-progress flag are reset. Subclasses such as
 * IntranetCheck set mInIntranetChecking when they start and rely on this path to clear it.
 */
package com.dorvania.check;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvania.widget.MyProgressBar;

public abstract class NetCheck {
	private static final String TAG = "NetCheck";
	protected Context mContext = null;
	/* 结束网络检测 */
	private static final int END_CHECK = 6;
	/* 结束内网连接检测-成功 */
	private static final int ENDCHECK_OK = 1;
	/* 结束外网连接检测-成功 */
	private static final int ENDCHECK_INTERNET = 1;
	private MyProgressBar myProgressBar_testnet;
	/* 是否正在本地网络检测 */
	protected boolean mInIntranetChecking = false;
	/* 是否正在外网网络检测 */
	protected boolean mInInternetChecking = false;
	/* 检测是否被中断 */
	protected boolean mIsTerminate = false;
	private ICheckCallback mCallback = null;
	
	/**网络测试结果状态**/
	public enum EnumCheckResultState{
		//! 没有检测
		UnChecked,
		//! 检测成功
		Success,
		//! 检测失败
		Failed
	}
	
	public NetCheck(Context c, ICheckCallback callback)
	{
		mContext = c;
		setCallback(callback);
	}
	
	/**
	 * 设置测试回调
	 * @param callback
	 */
	public void setCallback(ICheckCallback callback)
	{
		mCallback = callback;
	}
	
	/**
	 * 中断查询
	 */
	public void TerminateCheck()
	{
		mIsTerminate = true;
	}
	
	/** 结束网络检测，并显示检测的相关结果信息 */
	protected void endCheck(boolean bIsOK, boolean bIsInternet, String strPrompt)
	{
		// arg1 carries 1 for OK and arg2 carries 1 for an internet check. Both constants equal 1,
		// matching the == 1 tests in endCheck(Message).
		Message m = handler.obtainMessage(END_CHECK, bIsOK ? ENDCHECK_OK : 0, bIsInternet ? ENDCHECK_INTERNET : 0,
				strPrompt);
		handler.sendMessage(m);
	}
	
	/**
	 * 显示网络测试进度条
	 * @param progress
	 */
	protected void showProgressBar(MyProgressBar progress)
	{
		// A null bar is ignored and any bar stored earlier is kept, so hideProgress may dismiss
		// that older one.
		if (progress != null)
		{
			myProgressBar_testnet = progress;
			myProgressBar_testnet.show();
		}
	}
	
	protected void hideProgress()
	{
		if(myProgressBar_testnet != null)
		{
			myProgressBar_testnet.dismiss();
		}
	}
	
	 /** 结束网络检测 */
    protected void endCheck(Message msg)
    {
        boolean bIsOK = msg.arg1 == 1 ? true : false;
        String strPrompt = "";
        if(msg.obj != null)
        {
        		strPrompt = (String)msg.obj;
        }
        boolean bInternetCheckEnd = msg.arg2 == 1 ? true : false;
        // 如果主动终止, 则不发结束消息
        if(mIsTerminate == false && mCallback != null)
        {
        		// This call is only reached while mIsTerminate is false, so the bIsTerminate
        		// argument passed here is false.
        		mCallback.endCheck(bIsOK, strPrompt, mIsTerminate, bInternetCheckEnd, this);
        }
        else if(mCallback == null)
        {
        	// Without a callback, the progress bar is dismissed here; when a terminated check has
        	// a callback, neither happens.
        	hideProgress();
        }
        // 重置中断标记
        mIsTerminate = false;
        // arg2 decides which in-progress flag is cleared, which lets the next check of that kind
        // start.
        if (bInternetCheckEnd)
        {
            mInInternetChecking = false;
        }
        else
        {
            mInIntranetChecking = false;
        }
        Log.i(TAG, bInternetCheckEnd ? "internet " : "intranet endCheck");
    }
    
    public boolean isInInternetChecking()
    {
    	return mInInternetChecking;
    }
    
    public boolean isInIntranetChecking()
    {
    	return mInIntranetChecking;
    }

	/**
	 * Created with the object, so END_CHECK is processed on the constructing thread's Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case END_CHECK:
				endCheck(msg);
				break;
			}
		}
	};
	
	/**
	 * 网络测试回调
	 *
	 */
	public static interface ICheckCallback
	{
		/**
		 * 网络测试结束
		 * @param bIsOK
		 * @param strPrompt
		 * @param bIsTerminate 标记本次检测是否被中断,中断后界面不需要进行任何响应
		 * @param bInternetCheckEnd
		 * @param check
		 */
		public void endCheck(boolean bIsOK, String strPrompt, boolean bIsTerminate, boolean bInternetCheckEnd, NetCheck check);
	}
}

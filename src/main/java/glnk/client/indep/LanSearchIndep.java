/*
 * Wraps a native LAN device search: the constructor keeps the context and listener and hands
 * native code a weak reference to this object, start passes a device type and channel to native
 * code, and native code reports each found device and the end of the search through the private
 * callbacks, which forward them to the listener.
 */
package glnk.client.indep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;

public final class LanSearchIndep {

	private long mNativeContext=0;
	private OnLanSearchListener mListener=null;
	private Context mContext = null;
	
	public LanSearchIndep(Context context,OnLanSearchListener lsl){
		mContext = context;
		mListener = lsl;
		// A WeakReference does not by itself keep this object reachable, so finalize can still run
		// and release the native state.
		native_setup(new WeakReference(this));
	}
	
	private final native void native_setup(Object obj);
	private final native void native_release();
	private final native int native_start(int devType,int devchannel);
	private final native int native_stop();
	
	/**
	 * Invoked from native code for each result; with no listener set, the result is dropped.
	 */
	private void onLanSearchResult(String uid,String ip){
		if(mListener!=null){
			mListener.onSearched(uid, ip);
		}
	}
	
	private void onLanSearchResult2(String uid, String ip) {
		if (mListener != null) {
			mListener.onSearched2(uid, ip);
		}
	}

	private void onLanSearchFinish(){
		if(mListener!=null){
			mListener.onSearchFinish();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	public void release() {
		native_release();
	}
	
	public int start(){
		return start(0,0);
	}
	
	/**
	 * 开始搜索
	 * @param devType 设备类型
	 * @param devchannel 通道类型
	 */
	public int start(int devType,int devchannel){
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ninfo = manager.getActiveNetworkInfo();
		int type = 0;
		if(ninfo != null)type = ninfo.getType();
		
		return native_start(devType,devchannel);
	}
	
	public void stop(){
		native_stop();
	}
}

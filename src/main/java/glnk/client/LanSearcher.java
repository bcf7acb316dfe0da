/*
 * Runs a local-network device search through native code and relays each found device's gid and
 * IP, and the end of the search, to an optional OnLanSearchListener.
 */
package glnk.client;

import glnk.io.GlnkServiceProvider;

import java.lang.ref.WeakReference;

public final class LanSearcher extends GlnkServiceProvider {
	private long mNativeContext = 0;
	private OnLanSearchListener mListener = null;
	
	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		mListener = listener;
		
		// Native setup gets a handle from the client's GlnkService and a weak self reference, so
		// it does not keep this object reachable.
		long handle = super.provide(608714, client.getGlnkService());
		WeakReference<LanSearcher> selfRef = new WeakReference<LanSearcher>(this);
		this.native_setup(selfRef, handle);
	}
	
	private final native void native_setup(Object obj, long channelHandle);
	private final native void native_release();
	private final native int  native_start();
	private final native int  native_stop();
	
	private void onLanSearchFinish() {
		// A null listener makes each of the three callbacks a no-op.
		if (null != mListener) {
			mListener.onSearchFinish();
		}
	}
	
	// 由native层回调
	private void onLanSearchResult(String gid, String ip) {
		if (null != mListener) {
			mListener.onSearched(gid, ip);
		}
	}
	
	private void onLanSearchResult2(String gid, String ip) {
		if (null != mListener) {
			mListener.onSearched2(gid, ip);
		}
	}

	public int start() {
		return native_start();
	}

	public void stop() {
		native_stop();
	}
	
	public void release() {
		native_release();
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.release();
		super.finalize();
	}
	
}

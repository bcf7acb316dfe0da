/*
 * Drives a native test object bound to a client's GlnkService. The constructor passes the value
 * returned by provide, called with a fixed number and the client's service, to native_setup.
 * start, arriveAt, stop and release forward to native code, and finalize releases it again.
 */
package glnk.io;

import glnk.client.GlnkClient;

public class GlnkTest extends GlnkServiceProvider {

	private	long	mNativeContext;
	
	private final native int native_start( String ip );
	private final native String native_arriveAt( int delay );
	private final native void native_stop();
	private final native void native_release();
	private final native void native_setup(long glnkServiceL);
	
	public GlnkTest( GlnkClient host ) {
		native_setup(provide(608714, host.getGlnkService()));
	}
	
	 public void release() {
	        native_release();
	    }
	
	public int start( String ip) {
		return native_start( ip );
	}
	
	public String arriveAt( int delay ){
		return native_arriveAt(delay);
	}
	
	public void stop () {
		native_stop();
	}
	
	@Override
    protected void finalize() throws Throwable {
		native_release();
		super.finalize();
    }
}

/*
 * Exposes a native cloud file listing object to Java. The constructor stores the listener and
 * passes native_setup a weak reference to this instance. Each public method calls one native
 * method and returns its int result. Two private methods forward list items and the final response
 * to the stored listener. The package-private getCloudHandler returns the native handle as a long,
 * which CloudHandlerProvider passes on to other packages.
 */
package glnk.cloud;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class GlnkCloud implements Serializable {
    private static final long serialVersionUID = 2453956991376226967L;

    private long mNativeContext;
    private CloudFileListListener mFileListListener;

    public GlnkCloud(CloudFileListListener fileListListener) {
        mFileListListener = fileListListener;
        // The listener is assigned before native setup so it is already set when setup runs. The
        // reference is weak, so holding it does not keep this object reachable.
        native_setup(new WeakReference<GlnkCloud>(this));
    }

    private void _onListItem_(String path, String name, int length, String hash, int time) {
        // If the constructor was given a null listener, this throws NullPointerException, and so
        // does _onResponse_.
        mFileListListener.onListItem(path, name, length, hash, time);
    }

    private void _onResponse_(String path, int error, int count) {
        mFileListListener.onResponse(path, error, count);
    }

    private final native long native_getCloudHandler();

    private final native void native_release();

    private final native int native_requestList(String dir, int type, int limit);

    private final native int native_setBeginTime(int year, int month, int day, int hour, int minute, int second);

    private final native int native_setEndTime(int year, int month, int day, int hour, int minute, int second);

    private final native void native_setup(Object weakThis);

    private final native void native_stopRequestList();

    long getCloudHandler() {
        return native_getCloudHandler();
    }

    public void release() {
        native_release();
    }

    public int requestList(String dir, int type, int limit) {
        return native_requestList(dir, type, limit);
    }

    public int setBeginTime(int year, int month, int day, int hour, int minute, int second) {
        return native_setBeginTime(year, month, day, hour, minute, second);
    }

    public int setEndTime(int year, int month, int day, int hour, int minute, int second) {
        return native_setEndTime(year, month, day, hour, minute, second);
    }

    public void stopRequestList() {
        native_stopRequestList();
    }
}

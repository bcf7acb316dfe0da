/*
 * Wraps a native data source that is set up from a GlnkCloud's native handle and reports
 * QINIU_ONENDS events to an optional listener. The constructor chooses a Looper the same way
 * H26xFileSource does. It gets the handle through a CloudHandlerProvider subclass and passes it to
 * native_setup with a weak reference to this instance. postEventFromNative turns calls into
 * Messages, and EventHandler acts only on QINIU_ONENDS. request and setMetaData return the native
 * int result, start returns 0, and stop does nothing.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import glnk.cloud.CloudHandlerProvider;
import glnk.cloud.GlnkCloud;

import java.lang.ref.WeakReference;

public final class QiniuCloudDataSource extends BaseDataSource {
    private static final String TAG = "QiniuCloudDataSource-Java";

    /**
     * This is the only Message.what value EventHandler reacts to; a message with any other value
     * is ignored.
     */
    private static final int QINIU_ONENDS = 1;

    public interface QiniuCloudDataSourceListener {
        void onEnds(QiniuCloudDataSource dataSource, int channel);
    }

    /**
     * This listener is optional; while it is null, QINIU_ONENDS messages are dropped in
     * handleMessage.
     */
    private QiniuCloudDataSourceListener mQiniuCloudDataSourceListener = null;

    private EventHandler mEventHandler = null;

    private long mNativeContext = 0;

    public QiniuCloudDataSource(GlnkCloud cloud) {
        mEventHandler = null;
        Looper looper;
        // The calling thread's Looper is preferred and the main Looper is the fallback. With
        // neither, mEventHandler stays null and postEventFromNative drops every event.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        }

        /** Native setup gets a weak reference to our object. */
        MyCloudHandlerProvider provider = new MyCloudHandlerProvider();
        // getCloudHandler is package-private to glnk.cloud, so the handle is fetched through a
        // subclass of CloudHandlerProvider. A null cloud makes provide throw NullPointerException
        // before native_setup runs.
        native_setup(new WeakReference<BaseDataSource>(this),
                provider.provideCtx(cloud));
    }

    @SuppressWarnings("unused")
    private static void postEventFromNative(Object data_source_ref,
                                            int what, int arg1, int arg2, Object obj) {
        // get() returns null after this source is collected, and the event is then discarded; the
        // cast assumes the reference holds a QiniuCloudDataSource.
        QiniuCloudDataSource source =
                (QiniuCloudDataSource)((WeakReference<BaseDataSource>)data_source_ref).get();
        if (source == null) {
            return;
        }
        if (source.mEventHandler != null) {
            Message m = source.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            source.mEventHandler.sendMessage(m);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // release therefore runs on finalization even if the caller already released, so
        // native_release may be called twice.
        release();
        super.finalize();
    }

    @Override
    public void release() {
        native_release();
    }

    public int request(int cmd) {
        int ret = 0;
        ret = native_request(cmd);
        return ret;
    }

    public int setMetaData(String key, String value, String mime, int bitrate) {
        return native_setMetaData(key, value, mime, bitrate);
    }

    @Override
    int setPlayerDataSource(long glnk_MediaPlayer_ctx) {
        return native_setPlayerDataSource(glnk_MediaPlayer_ctx);
    }

    public void setQiniuCloudDataSourceListener(QiniuCloudDataSourceListener qiniuCloudDataSourceListener) {
        mQiniuCloudDataSourceListener = qiniuCloudDataSourceListener;
    }

    @Override
    public int start() {
        int ret = 0;
        return ret;
    }

    @Override
    public void stop() {
    }

    private static class EventHandler extends Handler {
        private QiniuCloudDataSource mDataSource;

        public EventHandler(QiniuCloudDataSource dataSource, Looper looper) {
            super(looper);
            this.mDataSource = dataSource;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The listener is read when the message is handled, not when it is posted. If it
                // is cleared in between, the event is silently dropped. onEnds runs on the
                // handler's Looper thread and receives arg1 as the channel.
                case QINIU_ONENDS:
                    if (mDataSource.mQiniuCloudDataSourceListener != null) {
                        mDataSource.mQiniuCloudDataSourceListener.onEnds(mDataSource, msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Only a subclass can call the protected provide from this package. provideCtx makes that call
     * available to the enclosing constructor.
     */
    private class MyCloudHandlerProvider extends CloudHandlerProvider {
        public long provideCtx(GlnkCloud cloud) {
            return super.provide(cloud);
        }
    }

    private final native void native_release();

    private final native int native_request(int cmd);

    private final native int native_setMetaData(String key, String value, String mime, int bitrate);

    private final native int native_setPlayerDataSource(long glnk_MediaPlayer_ctx);

    private final native void native_setup(Object dataSource_weak_this, long cloud_handle);

    private final native int native_start();

    private final native void native_stop();

}

/*
 * Wraps a native data source created from a file path and an int type, which a player attaches
 * through setPlayerDataSource. The constructor picks a Looper for an EventHandler and gives
 * native_setup a weak reference to this instance. postEventFromNative resolves that reference and
 * queues a Message on the handler. handleMessage has only a default branch, so queued messages
 * have no effect. release and stop call native code, finalize also calls release, and start
 * returns 0 without a native call.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class H26xFileSource extends BaseDataSource {
    private static final String TAG = "H26xFileSource-Java";
    private EventHandler mEventHandler = null;

    private long mNativeContext = 0;

    public H26xFileSource(String path, int type) {
        mEventHandler = null;
        Looper looper;
        // Events are handled on the constructing thread's Looper, with the main Looper as a
        // fallback. If neither exists, mEventHandler stays null and events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        }
        /** Native setup gets a weak reference to our object. */
        native_setup(new WeakReference<BaseDataSource>(this), path, type);
    }

    @SuppressWarnings("unused")
    private static void postEventFromNative(Object data_source_ref,
                                            int what, int arg1, int arg2, Object obj) {
        // The cast relies on the reference holding an H26xFileSource. get() returns null once this
        // source has been garbage collected, and the event is then discarded.
        H26xFileSource source =
                (H26xFileSource)((WeakReference<BaseDataSource>)data_source_ref).get();
        if (source == null) {
            return;
        }
        if (source.mEventHandler != null) {
            // obtainMessage carries the what, arg1, arg2 and obj values through unchanged.
            // sendMessage queues the message, so it is handled later on the Looper thread, not on
            // the caller's thread.
            Message m = source.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            source.mEventHandler.sendMessage(m);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Java has no guard here, so native_release can run twice: once from an explicit release()
        // and once on finalization.
        release();
        super.finalize();
    }

    @Override
    public void release() {
        native_release();
    }

    @Override
    public int start() {
        int ret = 0;
        return ret;
    }

    @Override
    public void stop() {
        native_stop();
    }

    @Override
    int setPlayerDataSource(long glnk_MediaPlayer_ctx) {
        return native_setPlayerDataSource(glnk_MediaPlayer_ctx);
    }

    private static class EventHandler extends Handler {
        private H26xFileSource mDataSource;

        public EventHandler(H26xFileSource dataSource, Looper looper) {
            super(looper);
            this.mDataSource = dataSource;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    private final native void native_release();

    private final native int native_setPlayerDataSource(long glnk_MediaPlayer_ctx);

    private final native void native_setup(Object dataSource_weak_this, String path, int type);

    private final native int native_start();

    private final native void native_stop();

}

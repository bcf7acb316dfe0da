/*
 * Draws video frames that native code decodes onto the Surface of a SurfaceView. native_setup
 * hands native code a weak reference, and native code then drives the static callbacks with it:
 * prepareBitmap swaps in a new RGB_565 buffer as mCanvasBitmap, postRender paints that buffer
 * through the matrix, and postEventFromNative queues size events. The lock monitor ties together
 * buffer swaps, drawing, getFrame, release and the pause flag, so a buffer is never recycled while
 * it is being drawn or copied. pause stops onRender from drawing until resume clears the flag, and
 * resume can first repaint the last frame.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public final class ASurfaceRenderer extends VideoRenderer implements SurfaceHolder.Callback {
    /**
     * Message codes carried in Message.what; only SURFACE_SET_VIDEO_SIZE reaches a listener, and
     * SURFACE_RENDER is accepted without action.
     */
    private static final int SURFACE_RENDER = 1;
    private static final int SURFACE_SET_VIDEO_SIZE = 5;

    private SurfaceView surfaceView = null;

    // set by native code
    private long mNativeContext;

    private Bitmap mCanvasBitmap = null;
    private Context mContext = null;
    private EventHandler mEventHandler = null;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    private Matrix matrix = new Matrix();
    private Paint mPaint = new Paint();
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(
            PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(
            PorterDuff.Mode.DST_OVER);
    private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Zero-length array used only as a monitor; it guards mCanvasBitmap, mFlags and every
     * lockCanvas/unlockCanvasAndPost pair on mSurface.
     */
    private byte[] lock = new byte[0];
    private static String TAG_LOG = "ASurfaceRender-Java";
    /**
     * 0 lets onRender draw; pause sets 1 and frames are skipped until resume sets it back to 0.
     */
    private int mFlags;
    private Surface mSurface;

    public ASurfaceRenderer(Context context, SurfaceView view) {
        mFlags = 0;
        mContext = context;
        surfaceView = view;
        if (surfaceView != null) {
            // The Surface is taken once here and never refreshed by the holder callbacks, which is
            // why each draw checks isValid first.
            mSurface = view.getHolder().getSurface();
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(this);

        }else
            mSurface = null;
        // Events go to the constructing thread's looper if it has one, otherwise to the main
        // looper; with neither, mEventHandler stays null and postEventFromNative drops every
        // event.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        mPaint.setAntiAlias(true);
        matrix.reset();
        // Native code keeps only a weak reference, so every static callback resolves it first and
        // returns without effect once the renderer has been collected.
        native_setup(new WeakReference<ASurfaceRenderer>(this));
    }

    /**
     * Like releaseBitmap, this checks the weak reference for null, so a callback that arrives
     * after the renderer is collected is ignored.
     */
    private static void postRender(Object ref, Bitmap bitmap) {
        ASurfaceRenderer rnder = (ASurfaceRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        rnder.onRender(bitmap);
    }

    /**
     * Returns the buffer native code should write the next frame into, or null when the renderer
     * is gone.
     */
    private static Bitmap prepareBitmap(Object ref, int width, int height) {
        ASurfaceRenderer rnder = (ASurfaceRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return null;
        return rnder.onPrepareBitmap(width, height);
    }

    private static void releaseBitmap(Object ref, Bitmap bitmap) {
        ASurfaceRenderer rnder = (ASurfaceRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        rnder.onReleaseBitmap(bitmap);
    }

    /**
     * The new bitmap is allocated outside the lock, and the old one is recycled and replaced
     * inside it; e.g. a switch from 640x360 to 1280x720 recycles the 640x360 buffer before anyone
     * can draw or copy it again.
     */
    private Bitmap onPrepareBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);
        try {
            synchronized (lock) {
                onReleaseBitmap(mCanvasBitmap);
                mCanvasBitmap = bitmap;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return mCanvasBitmap;
    }

    private void onReleaseBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * The whole draw runs under lock, so release cannot recycle the bitmap mid-draw and pause
     * takes effect before the next frame.
     */
    private void onRender(Bitmap bitmap) {
        try {
            synchronized (lock) {
                if (mFlags != 0) {
                    return;
                }

                if (mSurface.isValid()) {
                    Canvas canvas;
                    // lockCanvas may return null, in which case this frame is dropped without
                    // error.
                    if ((canvas = mSurface.lockCanvas(null)) != null) {
                        // A CLEAR paint wipes the previous frame first; drawBitmap is given a null
                        // paint, so the DST_OVER mode left on mPaint does not affect the frame
                        // itself.
                        mPaint.setXfermode(clearMode);
                        canvas.drawPaint(mPaint);
                        mPaint.setXfermode(dstoverMode);
                        canvas.setDrawFilter(paintFilter);
                        canvas.drawBitmap(bitmap, getMatrix(), null);
                        mSurface.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakRef, int what, int arg1,
                                            int arg2, Object obj) {
        // Posting through the Handler moves listener calls off the native calling thread onto the
        // looper thread.
        ASurfaceRenderer p = (ASurfaceRenderer) ((WeakReference) weakRef).get();
        if (p == null)
            return;
        if (p.mEventHandler != null) {
            Message msg = p.mEventHandler
                    .obtainMessage(what, arg1, arg2, obj);
            p.mEventHandler.sendMessage(msg);

        }
    }

    private static class EventHandler extends Handler {
        private ASurfaceRenderer mRender;

        public EventHandler(ASurfaceRenderer render, Looper looper) {
            super(looper);
            mRender = render;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero native context means no native renderer is attached, so any messages still
            // queued are dropped with a warning.
            if (mRender.mNativeContext == 0) {
                Log.w(TAG_LOG,
                        "ASurfaceRender went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case SURFACE_RENDER:

                    break;
                case SURFACE_SET_VIDEO_SIZE:

                    // arg1 and arg2 are forwarded unchanged as the listener's size arguments.
                    if (mRender.mOnVideoSizeChangedListener != null) {
                        mRender.mOnVideoSizeChangedListener
                                .onVideoSizeChanged(mRender, msg.arg1, msg.arg2);
                    }

                    break;
                default:
                    Log.e(TAG_LOG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    @Override
    public SurfaceView getView() {
        return surfaceView;
    }

    @Override
    int setPlayerRenderer(long ptr) {
        return native_setPlayerRenderer(ptr);
    }

    @Override
    public void release() {
        // The buffer is recycled and cleared under lock so a concurrent onRender or getFrame
        // cannot use it; native_release then runs outside the lock.
        synchronized (lock) {
            if (mCanvasBitmap != null) {
                mCanvasBitmap.recycle();
                mCanvasBitmap = null;
            }
        }
        native_release();
    }

    private final native void native_setup(Object weak_this);

    private final native int native_setPlayerRenderer(long ptr);

    private final native void native_release();

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated");
    }

    public native int getVideoWidth();

    public native int getVideoHeight();

    @Override
    public Bitmap getFrame() {
        // A negative value means the native side would not lock the renderer, so no frame is
        // copied. The copy is made while both locks are held so that neither native code nor
        // release can replace or recycle mCanvasBitmap during it.
        int ts = nativeLockRender();
        if (ts < 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            synchronized (lock) {
                bitmap = Bitmap.createBitmap(mCanvasBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        nativeUnlockRender();
        return bitmap;
    }
    @Override
    public int start() {
        // Returns -1 with no other effect; drawing here is driven entirely by native postRender
        // calls.
        return -1;
    }

    @Override
    public void stop() {
    }

    @Override
    public void clearScreen() {

    }

    private native void nativeUnlockRender();

    private native int nativeLockRender();

    @Override
    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Returns the previous matrix so a caller can restore it later; the new matrix is stored by
     * reference, so later edits to it change subsequent frames.
     */
    public Matrix matrixChangeTo(Matrix newMatrix) {
        Matrix currentMatrix = getMatrix();
        setMatrix(newMatrix);
        return currentMatrix;
    }

    /**
     * getFrame is called before this method takes lock because getFrame acquires the native lock
     * and lock itself; the surface is then wiped and repainted with that copy, or left blank when
     * no frame was available.
     */
    public boolean resume(boolean clearScreen) {

        if (clearScreen) {
            Bitmap bitmap = getFrame();
            try {
                synchronized (lock) {
                    if (mSurface.isValid()) {
                        Canvas canvas;
                        if ((canvas = mSurface.lockCanvas(null)) != null) {
                            mPaint.setXfermode(clearMode);
                            canvas.drawPaint(mPaint);
                            mPaint.setXfermode(dstoverMode);
                            if (bitmap != null) {
                                canvas.drawBitmap(bitmap, getMatrix(), null);
                            }
                            mSurface.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Always returns true; clearing mFlags under lock lets the next onRender draw again.
        synchronized (lock) {
            mFlags = 0;
            return true;
        }

    }

    /**
     * Setting the flag under lock waits for any onRender already drawing to finish, and every
     * later frame is skipped; always returns true.
     */
    public boolean pause() {
        synchronized (lock) {
            mFlags = 1;
            return true;
        }
    }
}

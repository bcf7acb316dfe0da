/*
 * Shows video frames decoded by native code inside an AView, drawing from the view's own draw pass
 * instead of a Surface, and forwards raw YUV or RGB frame data to registered callbacks.
 * native_setup hands native code a weak reference, and native code then calls the static
 * callbacks: prepareBitmap swaps in a new RGB_565 buffer as mCanvasBitmap, postRender records that
 * data has arrived, notifies the image callback and asks the view to redraw. The view is expected
 * to call onRender with its Canvas, which draws the buffer through the matrix between
 * nativeLockRender and nativeUnlockRender. The lock monitor guards mCanvasBitmap and the
 * rendererLocker counter, and size events reach the listener through a Handler on the creating
 * thread's looper or the main looper. clearScreen and stop make the next onRender paint black
 * instead of a frame.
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
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.glnk.yuyan.a_2;

import java.lang.ref.WeakReference;

/**
 * Renders decoded video frames onto an AView.
 */
public final class AViewRenderer extends VideoRenderer {

    public static final int CB_DATA_TYPE_YUV = 1;
    /**
     * Evaluates to 2 while CB_DATA_TYPE_YUV is 1, so the two types occupy distinct bits when
     * passed to setCallBackDataType.
     */
    public static final int CB_DATA_TYPE_RGB = CB_DATA_TYPE_YUV << 1;

    private static final int SURFACE_SET_VIDEO_SIZE = 5;
    private static final int SURFACE_RENDER = 1;
    private static final String TAG = "AViewRenderer-java";
    private AView mView = null;
    private Bitmap mCanvasBitmap = null;
    private Bitmap testbitmap;
    private Context mContext = null;
    private EventHandler mEventHandler = null;
    /**
     * When true, the next onRender paints opaque black, resets this flag and skips the frame.
     */
    private boolean isClearScreen = false;//clear screen
    private Matrix matrix = new Matrix();
    private Paint mPaint = new Paint();
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Zero-length array used only as a monitor for mCanvasBitmap and rendererLocker.
     */
    private byte[] lock = new byte[0];
    private static String TAG_LOG = "AViewRenderer-Java";
    /**
     * Counter raised by lockRenderer and lowered by unlockRenderer; release forces it to -1.
     */
    private int rendererLocker = 0;
    public Canvas mCanvas = null;
    /**
     * Static, so it is shared by all instances; the constructor resets it and the first postRender
     * sets it. While it is false, onRender shows testbitmap in place of the decoded frame if one
     * is set.
     */
    private static boolean isRefreshData = false;
    private boolean bIsRunning = false;
    /**
     * True only while onRender is running.
     */
    private boolean bIsBmpCallBack;

    // set by native code
    private long mNativeContext;

    public static final int MODE_DEFAULT = 1;
    public static final int MODE_TEST = 2;
    public InvalidateCallBack callBack;
    private InvalidateImgCallback invalidateCallBack;
    /**
     * In any mode other than MODE_DEFAULT, onRender also falls back to testbitmap when no decoded
     * buffer exists.
     */
    private int MODE = MODE_DEFAULT;

    /**
     * Read through bIsNeedFrashView and written through setDrawing.
     */
    private boolean bIsFrashView = true;

    /*cache the yuyan*/
    private Bitmap yuyanBitmap;
    private boolean yuyaninit = false;
    /**
     * Width and height of the most recent buffer accepted by onPrepareBitmap.
     */
    private int m_w = 0;
    private int m_h = 0;
    public boolean iscenter;
    public boolean isflashYuyan;
    private boolean threadstar;
    /* the translate position*/
    public int translateX;
    public int translateY;

    private int canvasWidth, canvasHeight;

    private long lasttime;

    private ValidateYUVCallback validateYUVCallBack = null;
    private ValidateRGBCallback validateRGBCallBack = null;

    public boolean fillview;

    public AViewRenderer(Context context, AView view) {
        mContext = context;
        mView = view;
        if (mView != null) {
            // Hands this renderer to the view, which is how the view can reach onRender and
            // onLayoutchange.
            mView.setAViewRender(this);
        }
        Looper looper;
        // Events go to the constructing thread's looper if it has one, otherwise to the main
        // looper; with neither, mEventHandler stays null and native events are dropped.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        mPaint.setAntiAlias(true);
        matrix.reset();
        rendererLocker = 0;
        isRefreshData = false;
        bIsRunning = true;
        mCanvas = null;
        // Native code keeps only a weak reference, so every static callback resolves it and
        // returns without effect once the renderer has been collected.
        native_setup(new WeakReference<AViewRenderer>(this));
    }

    private static void callback_rgb(Object ref, byte[] data, int width, int height, int size) {
        AViewRenderer rnder = (AViewRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        rnder.onCallback_rgb(data,width,height,size);
    }

    /**
     * The plane arrays and strides pass through unchanged; onCallback_yuv adds the frame size from
     * getVideoWidth and getVideoHeight.
     */
    private static void callback_yuv(Object ref, byte[] y, int ystride, byte[] u, int ustride, byte[] v, int vstride) {
        AViewRenderer rnder = (AViewRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        rnder.onCallback_yuv(y, ystride, u, ustride, v, vstride);
    }

    /**
     * The bitmap argument is not read, since the frame already sits in mCanvasBitmap;
     * postInvalidate is the View call that may be made from a non-UI thread, and the image
     * callback runs on whichever thread native code calls from.
     */
    private static void postRender(Object ref, Bitmap bitmap) {
        AViewRenderer rnder = (AViewRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        if (!isRefreshData) {
            isRefreshData = true;
        }
        if (rnder.invalidateCallBack != null) {
            rnder.invalidateCallBack.imgCallback();
        }
        if (rnder.mView != null) {
            rnder.mView.postInvalidate();
        }
    }

    private static Bitmap prepareBitmap(Object ref, int width, int height) {
        AViewRenderer rnder = (AViewRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return null;
        return rnder.onPrepareBitmap(width, height);
    }

    private static void releaseBitmap(Object ref, Bitmap bitmap) {
        AViewRenderer rnder = (AViewRenderer) ((WeakReference) ref).get();
        if (rnder == null)
            return;
        rnder.onReleaseBitmap(bitmap);
    }

    private void onCallback_rgb(byte[] data, int width, int height, int size){
        if(validateRGBCallBack!=null){
            validateRGBCallBack.rgb_Callback(data,width,height,size);
        }
    }
    private void onCallback_yuv(byte[] y, int ystride, byte[] u, int ustride, byte[] v, int vstride) {
        if(validateYUVCallBack!=null){
            validateYUVCallBack.yuv_Callback(getVideoWidth(),getVideoHeight(),y,ystride,u,ustride,v,vstride);
        }
    }

    /**
     * Sizes below 1 return null without touching the current buffer. For 1280x720, m_w becomes
     * 1280, m_h 720, and a 1280x720 RGB_565 buffer replaces the old one, which is recycled under
     * lock before it is dropped.
     */
    private Bitmap onPrepareBitmap(int width, int height) {
        if (width < 1 || height < 1) {
            return null;
        }
        m_w = width;
        m_h = height;
        Debug.getNativeHeapFreeSize();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        if (bitmap == null) {
            return null;
        }
        try {
            synchronized (lock) {
                onReleaseBitmap(mCanvasBitmap);
                mCanvasBitmap = bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCanvasBitmap;
    }

    private void onReleaseBitmap(Bitmap bmp) {
        if (bmp != null) {
            bmp.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakRef, int what, int arg1,
                                            int arg2, Object obj) {
        AViewRenderer p = (AViewRenderer) ((WeakReference) weakRef).get();
        if (p == null)
            return;
        if (p.mEventHandler != null) {
            Message msg = p.mEventHandler
                    .obtainMessage(what, arg1, arg2, obj);
            p.mEventHandler.sendMessage(msg);

        }

    }

    /**
     * Inner class, so the listener is read from the enclosing renderer rather than through
     * mRender.
     */
    private class EventHandler extends Handler {
        private AViewRenderer mRender;

        public EventHandler(AViewRenderer render, Looper looper) {
            super(looper);
            mRender = render;
        }

        @Override
        public void handleMessage(Message msg) {
            // A zero native context means no native renderer is attached, so queued messages are
            // dropped with a warning.
            if (mRender.mNativeContext == 0) {
                Log.w(TAG_LOG,
                        "AViewRenderer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case SURFACE_RENDER:
                    break;
                case SURFACE_SET_VIDEO_SIZE:

                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener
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
    public AView getView() {
        return mView;
    }

    @Override
    int setPlayerRenderer(long ptr) {
        return native_setPlayerRenderer(ptr);
    }

    @Override
    public void release() {
        synchronized (lock) {
            // The counter is set to -1 and the buffer is recycled under the same lock, so
            // lockRenderer and unlockRenderer observe both changes together.
            rendererLocker = -1;
            if (mCanvasBitmap != null) {
                mCanvasBitmap.recycle();
                mCanvasBitmap = null;
            }
        }
        native_release();
    }

    private final native void native_setup(Object weak_this);

    private final native void native_setCallBackDataType(int type);

    private final native void native_setYuvRequestRGBFrame();

    private final native int native_setPlayerRenderer(long ptr);

    private final native void native_release();


    public final native int getVideoWidth();

    public final native int getVideoHeight();

    @Override
    public boolean isSupportYuyan() {
        return false;
    }


    @Override
    public Bitmap getFrame() {
        // Returns a new bitmap copied from the current buffer, or null when no buffer exists or
        // the copy throws.
        if (mCanvasBitmap == null)
            return null;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(mCanvasBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int start() {
        // Cancels a pending clear so the next onRender draws a frame again; always returns 0.
        isClearScreen = false;
        return 0;
    }

    @Override
    public void stop() {
        isClearScreen = true;
    }

    public boolean bIsNeedFrashView() {
        return bIsFrashView;
    }

    @Override
    public void clearScreen() {
        isClearScreen = true;
        if (null != mView) {
            mView.postInvalidate();
        }
    }


    private final native void nativeUnlockRender();

    private final native int nativeLockRender();

    @Override
    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The matrix is stored by reference and read by the next onRender.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        Log.e("AViewRender", "setMatrix +++++=");
    }

    /**
     * Returns the previous matrix so a caller can restore it afterwards.
     */
    public Matrix matrixChangeTo(Matrix newMatrix) {
        Matrix currentMatrix = getMatrix();
        setMatrix(newMatrix);
        return currentMatrix;
    }

    public void setInvalidateCallBack(InvalidateImgCallback invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
    }

    public void setCallBack(InvalidateCallBack callBack) {
        this.callBack = callBack;
    }

    public InvalidateCallBack getCallBack() {
        return callBack;
    }

    public InvalidateImgCallback getInvalidateCallBack() {
        return invalidateCallBack;
    }

    public int getMODE() {
        return MODE;
    }

    public void setMODE(int mODE) {
        MODE = mODE;
    }

    @Override
    int lockRenderer() {
        // Returns the count after incrementing; right after release has set -1, the first call
        // returns 0.
        synchronized (lock) {
            return ++rendererLocker;
        }
    }

    @Override
    int unlockRenderer() {
        synchronized (lock) {
            return --rendererLocker;
        }
    }

    public void setDrawing(boolean bIsFrashView) {
        this.bIsFrashView = bIsFrashView;
    }


    public void flashYuyanCanvas() {
        try {
            if (mView != null) {
                mView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Bitmap getYuyanFrame() {
        return yuyanBitmap;
    }

    /**
     * Multiplying by 1.0F forces float division, so 1920x1080 gives 0.5625, and a width of 0 gives
     * Infinity or NaN instead of throwing; yuyaninit is reset so cached state is rebuilt for the
     * new size.
     */
    public void onLayoutchange(int w, int h) {
        canvasWidth = w;
        canvasHeight = h;
        a_2.a().a(canvasHeight / (canvasWidth * 1.0F));
        yuyaninit = false;
    }

    protected void onRender(Canvas canvas) {
        lasttime = System.currentTimeMillis();
        // lasttime is assigned immediately beforehand, so this difference is taken between two
        // adjacent clock reads.
        if (System.currentTimeMillis() - lasttime > 150) {
            System.gc();
        }
        mCanvas = canvas;
        bIsBmpCallBack = true;
        try {
            // A CLEAR paint wipes the canvas before either a black fill or a frame is drawn.
            mPaint.setXfermode(clearMode);
            canvas.drawPaint(mPaint);
            mPaint.setXfermode(dstoverMode);
            canvas.setDrawFilter(paintFilter);
            // The clear path never touches the native lock and skips callBack.invalidate.
            if (isClearScreen) {
                canvas.drawColor(0xFF000000);
                isClearScreen = false;
                bIsBmpCallBack = false;
                return;
            }
            // A negative result means the native side refused the lock, so nothing beyond the
            // clear is drawn and callBack is not notified; the finally below pairs each successful
            // lock with exactly one unlock, even if drawBitmap throws.
            if (nativeLockRender() < 0) {
                bIsBmpCallBack = false;
                return;
            }

            try {
                Bitmap frame = mCanvasBitmap;
                // Until the first postRender arrives, a set testbitmap is shown in place of the
                // decoded buffer.
                if (!isRefreshData && testbitmap != null) {
                    frame = testbitmap;
                }

                if (MODE != MODE_DEFAULT) {
                    if (frame == null && testbitmap != null) {
                        frame = testbitmap;
                    }
                }

                if (frame != null) {
                    canvas.drawBitmap(frame, getMatrix(), null);
                }
            } finally {
                nativeUnlockRender();
            }
            bIsBmpCallBack = false;
        } catch (Exception e) {
            bIsBmpCallBack = false;
            e.printStackTrace();
        }
        bIsBmpCallBack = false;
        // Reached after a drawn frame and after a caught exception, but not after either early
        // return.
        if (callBack != null) {
            callBack.invalidate();
        }
    }

    public void setTestBitmap(Bitmap testbitmap) {
        this.testbitmap = testbitmap;
    }


    public static interface InvalidateCallBack {
        void invalidate();
    }

    public static interface InvalidateImgCallback {
        void imgCallback();
    }

    public static interface ValidateYUVCallback{
        void yuv_Callback(int dst_width, int dst_height, byte[] y, int ystride, byte[] u, int ustride, byte[] v, int vstride);
    }

    public static interface ValidateRGBCallback{
        void rgb_Callback(byte[] data, int width, int height, int size);
    }

    public void setValidateYUVCallback(ValidateYUVCallback yuvCallback) {
        this.validateYUVCallBack = yuvCallback;
    }

    /**
     * Forwards one of the CB_DATA_TYPE values to native code; any exception is printed rather than
     * thrown.
     */
    public void setCallBackDataType(int type){
        try {
            native_setCallBackDataType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setYuvRequestRGBFrame(ValidateRGBCallback callback) {
        try {
            // The callback is stored before the native request, so an RGB frame delivered straight
            // away already finds it in place.
            validateRGBCallBack = callback;
            native_setYuvRequestRGBFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

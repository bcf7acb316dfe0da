/*
 * Draws decoded video frames onto an AView canvas, with a native peer doing the decoding. Native
 * code reaches the Java side through static callbacks that receive the WeakReference made in the
 * constructor. prepareBitmap supplies a frame bitmap of the requested size, postRender marks that
 * data has arrived and asks for a redraw, and postEventFromNative queues events onto a Handler.
 * onRender clears the canvas and draws the stored bitmap through the current matrix while it holds
 * the native render lock. The lock object guards the bitmap and a lock counter, and release
 * recycles the bitmap before it tears down the native peer.
 */
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.glnk.yuyan.a_2;

import java.lang.ref.WeakReference;

public final class AViewRenderer2 extends glnk.media.VideoRenderer {
	private static final String TAG = "AViewRenderer-java";
	private static String TAG_LOG = "AViewRenderer-Java";
	private AView mView = null;
	private Bitmap mCanvasBitmap = null;
	private Context mContext = null;
	private EventHandler mEventHandler = null;
	private boolean isClearScreen = false;
	private Matrix matrix = new Matrix();
	private Paint mPaint = new Paint();
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode dstoverMode = new PorterDuffXfermode(
			PorterDuff.Mode.DST_OVER);
	private PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Zero-length array used only as a monitor; it guards rendererLocker and the replacing and
	 * recycling of mCanvasBitmap.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Counter changed by lockRenderer and unlockRenderer; release forces it to -1, so a later
	 * lockRenderer returns 0.
	 */
	private int rendererLocker = 0;
	public Canvas mCanvas = null;
	private boolean bIsRunning = false;
	/**
	 * Outside MODE_DEFAULT, onRender falls back to the test bitmap whenever no frame bitmap exists
	 * yet.
	 */
	private int MODE = MODE_DEFAULT;
	public static final int MODE_DEFAULT = 1;
	public static final int MODE_TEST = 2;
	private boolean threadstar;
	/**
	 * Last size accepted by onPrepareBitmap; sizes below one pixel never reach these fields.
	 */
	private int m_w = 0;
	private int m_h = 0;

	@Override
	public AView getView() {
		return mView;
	}

	public AViewRenderer2(Context context, AView view) {
		mContext = context;
		mView = view;
		// The view is linked to this renderer before native_setup runs.
		if (view != null)
			view.setAViewRender2(this);
		// Events are delivered on the constructing thread's looper if it has one, otherwise on the
		// main looper; with neither, native events are dropped.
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
		this.rendererLocker = 0;
		// isRefreshData is static, so creating any renderer resets the no-frame-yet state for
		// every instance.
		this.isRefreshData = false;
		this.bIsRunning = true;
		this.mCanvas = null;
		// Native code holds only a weak reference, so the static callbacks below return early once
		// this object has been collected.
		native_setup(new WeakReference<AViewRenderer2>(this));
	}

	@Override
	int lockRenderer() {
		// Each call adds one and returns the new count, so from 0 it returns 1.
		synchronized (this.lock) {
			return ++this.rendererLocker;
		}
	}

	@Override
	int unlockRenderer() {
		synchronized (this.lock) {
			return --this.rendererLocker;
		}
	}

	private class EventHandler extends Handler {
		private AViewRenderer2 mRender;

		public EventHandler(AViewRenderer2 render, Looper looper) {
			super(looper);
			this.mRender = render;
		}

		public void handleMessage(Message msg) {
			// A zero native context counts as no native peer, so queued events are discarded with
			// a warning.
			if (mRender.mNativeContext == 0) {
				Log.w(TAG_LOG, "AViewRenderer went away with unhandled events");
				return;
			}
			switch (msg.what) {
			// Render events are accepted and ignored; redraws come from postRender instead.
			case SURFACE_RENDER:
				break;
			case SURFACE_SET_VIDEO_SIZE:
				// arg1 and arg2 go to the listener unchanged; without a listener the size change
				// is dropped.
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mRender,
							msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG_LOG, "Unknown message type " + msg.what);
			}
		}
	}

	public static interface InvalidateCallBack {
		public void invalidate();
	}

	private static boolean isRefreshData = false;

	@SuppressWarnings("unused")
	private static void postEventFromNative(Object render_ref, int what,
			int arg1, int arg2, Object obj) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) render_ref)
				.get();
		if (render == null) {
			return;
		}
		if (render.mEventHandler != null) {
			Message msg = render.mEventHandler.obtainMessage(what, arg1, arg2,
					obj);
			render.mEventHandler.sendMessage(msg);
		}
	}

	@SuppressWarnings("unused")
	private static void postRender(Object render_ref, Bitmap srcbitmap) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) render_ref)
				.get();
		if (render == null) {
			return;
		}

		// Set on the first frame; from then on onRender stops substituting the test bitmap for
		// real frames.
		if (isRefreshData == false) {
			isRefreshData = true;
		}

		// Only requests a redraw; srcbitmap is not drawn here, because onRender reads
		// mCanvasBitmap instead.
		if (render.mView != null)
			render.mView.postInvalidate();
	}

	@SuppressWarnings("unused")
	private static Bitmap prepareBitmap(Object render_ref, int w, int h) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) render_ref)
				.get();
		if (render == null) {
			return null;
		}

		return render.onPrepareBitmap(w, h);
	}

	@SuppressWarnings("unused")
	private static void releaseBitmap(Object render_ref, Bitmap bitmap) {
		AViewRenderer2 render = (AViewRenderer2) ((WeakReference) render_ref)
				.get();
		if (render == null) {
			return;
		}

		render.onReleaseBitmap(bitmap);
	}

	private Bitmap onPrepareBitmap(int w, int h) {
		// Sizes below one pixel yield null and leave the stored size and bitmap untouched.
		if ((w < 1) || (h < 1)) {
			return null;
		}

		m_w = w;
		m_h = h;

		// RGB_565 uses two bytes per pixel, so a 640x480 frame takes 614400 bytes.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		if (null == bitmap) {
			return null;
		}

		try {
			// Recycling and replacing under the lock keeps this swap from interleaving with
			// release, which recycles the same field.
			synchronized (this.lock) {
				onReleaseBitmap(mCanvasBitmap);
				mCanvasBitmap = bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCanvasBitmap;
	}

	private void onReleaseBitmap(Bitmap bitmap) {
		if (null != bitmap) {
			bitmap.recycle();
		}
	}

	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * Stores the caller's matrix by reference, so later changes the caller makes to it affect
	 * every following frame.
	 */
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		Log.e("AViewRender", "setMatrix +++++=");
	}

	/**
	 * Returns the matrix that was installed before, so the caller can put it back later.
	 */
	public Matrix matrixChangeTo(Matrix mMatrix) {
		Matrix tmpMatrix = getMatrix();
		setMatrix(mMatrix);
		return tmpMatrix;
	}

	public void clearScreen() {
		// One-shot flag: the next onRender paints black and then resets it.
		isClearScreen = true;
		if (mView != null)
			mView.postInvalidate();
	}

	/**
	 * Unlike clearScreen, this asks for no redraw, so the black frame appears only when the view
	 * next redraws for another reason.
	 */
	public void stop() {
		isClearScreen = true;
	}

	public int start() {
		// Clearing the flag before native_start keeps a pending clear from blanking the first
		// frame after a restart.
		isClearScreen = false;
		native_start();
		return 0;
	}

	protected void onRender(Canvas canvas) {

		lasttime = System.currentTimeMillis();
		if (System.currentTimeMillis() - lasttime > 150) {
			System.gc();
		}

		// The canvas is kept in a public field, so the one passed to the last onRender stays
		// reachable after drawing.
		mCanvas = canvas;
		try {
			// CLEAR sets every pixel to transparent before anything else is drawn; the paint is
			// left in DST_OVER mode afterward.
			mPaint.setXfermode(clearMode);
			mCanvas.drawPaint(mPaint);
			mPaint.setXfermode(dstoverMode);
			mCanvas.setDrawFilter(paintFilter);
			if (isClearScreen) {
				mCanvas.drawColor(Color.BLACK);
				isClearScreen = false;
				return;
			}

			// A negative result means the native side refused the lock, so the frame is skipped
			// and no unlock is done.
			if (nativeLockRender() < 0) {
				return;
			}

			Bitmap frame = mCanvasBitmap;
			// Until the first postRender, a test bitmap, if one is set, is shown in place of real
			// frames.
			if (this.isRefreshData == false && testbitmap != null) {
				frame = testbitmap;
			}

			if (MODE != MODE_DEFAULT && frame == null
					&& testbitmap != null) {
				frame = testbitmap;
			}

			try {
				if (frame != null) {
					// Drawn with no paint, so only the current matrix decides where the bitmap
					// lands and how it is scaled.
					mCanvas.drawBitmap(frame, getMatrix(), null);
				}
			} finally {
				// The native render lock is released even if drawBitmap throws.
				nativeUnlockRender();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		synchronized (this.lock) {
			// -1 marks the renderer as released; the bitmap is recycled under the same lock as
			// onPrepareBitmap's swap, before the native peer is torn down.
			rendererLocker = -1;
			if (mCanvasBitmap != null) {
				mCanvasBitmap.recycle();
				mCanvasBitmap = null;
			}
		}
		native_release();
	}


	public int translateX;
	public int translateY;
	public boolean fillview;
	public boolean iscenter;
	private long lasttime;
	private int canvasWidth;
	private int canvasHeight;

	public void onLayoutchange(int canvasWidth, int canvasHeight) {
		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		// The ratio is height over width in float, so 1080 over 1920 gives 0.5625; a width of zero
		// gives Infinity instead of throwing.
		a_2.a().a(canvasHeight / (canvasWidth * 1.0f));
	}

	private native int nativeLockRender();

	private native void nativeUnlockRender();

	private static final int SURFACE_RENDER = 1;
	private static final int SURFACE_SET_VIDEO_SIZE = 5;
 
	private native void native_setup(Object glnk_this);

	private native void native_release();

	private native void native_drawData(byte[] _buffer, int _startpos, int _end);

	private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

	private native void native_start();

	@SuppressWarnings("unused")
	private long mNativeContext;

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void drawData(byte[] _buffer, int _startpos, int _end) {
		// The base class sees the buffer first, then the same range goes to native code.
		super.drawData(_buffer, _startpos, _end);
		native_drawData(_buffer, _startpos, _end);
	}

	private Bitmap testbitmap = null;

	public void setTestBitmap(Bitmap bitmap) {
		testbitmap = bitmap;
	}

	public int getMODE() {
		return MODE;
	}

	public void setMODE(int mODE) {
		MODE = mODE;
	}

	@Override
	public final native int getVideoHeight();

	@Override
	public final native int getVideoWidth();

	@Override
	int setPlayerRenderer(long player_ref) {
		// Ignores player_ref and always reports 0.
		return 0;
	}

	@Override
	public Bitmap getFrame() {
		// The field is read once, and a failed copy is reported as null instead of being thrown.
		Bitmap bitmap = mCanvasBitmap;
		if (bitmap == null) {
			return null;
		}
		try {
			bitmap = Bitmap.createBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public boolean isSupportYuyan() {
		return false;
	}

}

package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the dm7 barcode scanner view (not served), which shows the phone's camera and
 * reads QR codes from its frames. As the real view, it is the camera's preview callback: each
 * preview frame (NV21, at the camera's preview size) the phone's camera delivers while the view
 * is started is read with ZXing, and a code found goes to the result handler on the main thread,
 * once per start. The callers use the shrunk names e() (start the camera) and f() (stop it).
 */
public class ZXingScannerView extends FrameLayout implements Camera.PreviewCallback {

    /** Receives each code read. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;
    private volatile boolean cameraRunning;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** Starts the camera preview. */
    public void e() {
        cameraRunning = true;
    }

    /** Stops the camera preview. */
    public void f() {
        cameraRunning = false;
    }

    /** A preview frame of the phone's camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!cameraRunning || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            final Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            cameraRunning = false;
            mainHandler.post(() -> {
                if (resultHandler != null) {
                    resultHandler.handleResult(result);
                }
            });
        } catch (ReaderException e) {
            // No code in this frame: wait for the next.
        }
    }
}

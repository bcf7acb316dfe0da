package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.Result;

/**
 * Stand-in for the dm7 barcode scanner view (not served), which shows the phone's camera and
 * reads QR codes from its frames. There is no phone camera here: the view starts and stops like
 * the real one and, seeing no picture, reads no code. The callers use the shrunk names e() (start
 * the camera) and f() (stop it).
 */
public class ZXingScannerView extends FrameLayout {

    /** Receives each code read. */
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraRunning;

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
}

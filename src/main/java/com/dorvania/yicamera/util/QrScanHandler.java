/*
 * Runs a barcode scan loop between a camera controller and HMS Scan Kit. Preview frames arrive on
 * a background decode thread as messages (arg1 width, arg2 height, obj NV21 bytes). Each frame is
 * decoded synchronously, and the outcome is forwarded to this main-thread handler or triggers a
 * zoom change. Every decode outcome ends in setZoom, which hands decodeHandler back to the camera
 * through setZoomAndOneShotPreview. On the main thread, the first non-empty result is posted as
 * text on RxBus and turns scanning off until setScanEnabled(true); release stops the preview and
 * quits the decode looper.
 */
package com.dorvania.yicamera.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.event.StringValueHolder;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class QrScanHandler extends Handler {
    private static final String TAG = "MainHandler";

    /**
     * Used both as the zoom to reset to and as the value meaning Scan Kit suggested no zoom
     * change.
     */
    private static final double DEFAULT_ZOOM = 1;
    private CameraController camera;
    private Activity activity;
    /**
     * One-shot gate: cleared after the first delivered result, so later frames are ignored until
     * it is set again.
     */
    private boolean scanEnabled = true;
    //扫码类型
    private int scanType;

    //解码
    private Handler decodeHandler;
    private HandlerThread decodeThread;

    public QrScanHandler(final Activity activity, CameraController camera, int scanType) {
        this.camera = camera;
        this.activity = activity;
        this.scanType = scanType;
        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        // Decoding runs on DecodeThread's looper, so the bitmap conversion and scan never block
        // the main thread.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                Log.d("CommonHandler", "-----------------------------msg--" + msg.what);
                HmsScan[] temp;
                temp = decodeSync(msg.arg1, msg.arg2, (byte[]) msg.obj, activity, scanType, 0);
                //识别结果为空
                if (temp == null || temp.length == 0) {
                    setZoom(DEFAULT_ZOOM);
                    return;
                }
                // An empty value with a suggested zoom, for example 2.0, re-zooms the camera so
                // the next frame is magnified instead of being reported.
                if (TextUtils.isEmpty(temp[0].getOriginalValue()) && (temp[0].getZoomValue() != DEFAULT_ZOOM)) {
                    setZoom(temp[0].getZoomValue());
                } else if (!TextUtils.isEmpty(temp[0].getOriginalValue())) {
                    Log.d("CommonHandler", "-----------------------------msg--2");
                    Message message = new Message();
                    // msg.what is copied so that handleMessage, which acts only on what 0, treats
                    // the result like the frame message.
                    message.what = msg.what;
                    message.obj = temp;
                    //将解码结果传回主线程Handler
                    QrScanHandler.this.sendMessage(message);
                    setZoom(DEFAULT_ZOOM);
                } else {
                    setZoom(DEFAULT_ZOOM);
                }
            }
        };

        // Starting the preview and setting zoom here requests the first frame, which starts the
        // loop.
        camera.startPreview();
        setZoom(DEFAULT_ZOOM);
    }

    /**
     * 通过byte数组获取bitmap对象
     */
    private Bitmap convertToBitmap(int width, int height, byte[] data) {
        // 通过byte数组获取bitmap对象
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.toByteArray().length);

    }

    /**
     * 异步解码
     */
    private void decodeAsync(int width, int height, byte[] data, final Activity activity, int scanType) {

        // The Bitmap is recycled in both callbacks below, after the analyzer has finished with it.
        final Bitmap bitmap = convertToBitmap(width, height, data);
        MLFrame frame = MLFrame.fromBitmap(bitmap);

        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().
                setHmsScanTypes(scanType).create();
        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);
        analyzer.analyzInAsyn(frame).a(new com.huawei.a.a.i<List<HmsScan>>() {
            @Override
            public void a(List<HmsScan> hmsScans) {
                // 识别成功
                if (hmsScans != null && hmsScans.size() > 0 && hmsScans.get(0) != null && !TextUtils.isEmpty(hmsScans.get(0).getOriginalValue())) {
                    // A new Message has what 0 by default, so handleMessage processes this result.
                    HmsScan[] info = new HmsScan[hmsScans.size()];
                    Message message = new Message();
                    message.obj = hmsScans.toArray(info);
                    //将解码结果传回主线程Handler
                    sendMessage(message);
                    setZoom(DEFAULT_ZOOM);
                } else {
                    //识别结果为空
                    setZoom(DEFAULT_ZOOM);
                }
                //释放
                bitmap.recycle();
            }
        }).a(new com.huawei.a.a.h() {
            @Override
            public void a(Exception e) {
                Log.w(TAG, e);
                // 识别失败
                setZoom(DEFAULT_ZOOM);
                //释放资源
                bitmap.recycle();

            }
        });
    }

    /**
     * 同步解码：
     */
    private HmsScan[] decodeSync(int width, int height, byte[] data, final Activity activity, int scanType, int type) {
        final Bitmap bitmap = convertToBitmap(width, height, data);
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().
                setHmsScanTypes(scanType).setPhotoMode(false).create();
        return ScanUtil.decodeWithBitmap(activity, bitmap, options);
    }

    /**
     * Stops the camera, quits the decode looper and waits at most 500 ms for its thread to end; an
     * interrupt is only logged.
     */
    public void release() {
        try {
            camera.stopPreview();
            decodeHandler.getLooper().quit();
            decodeThread.join(500L);
        } catch (InterruptedException re) {
            Log.w(TAG, re);
        }
    }

    public void setZoom(double zoom) {
        camera.setZoomAndOneShotPreview(decodeHandler, zoom);
    }

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    /**
     * Reconfigures the camera for the given surface and restarts the loop by requesting a frame
     * through setZoom.
     */
    public void startPreview(boolean isSurfaceCreated, SurfaceHolder holder) {
        camera.configureCamera(isSurfaceCreated, holder);
        camera.startPreview();
        setZoom(DEFAULT_ZOOM);
    }

    // 处理解码线程传回的识别结果
    @Override
    public void handleMessage(Message message) {
        Log.e("MainHandler", String.valueOf(message.what));
        // Any pending messages with what 1 are dropped each time a message is handled.
        removeMessages(1);

        if (message.what == 0) {
            HmsScan[] result = (HmsScan[]) message.obj;
            Log.d("MainHandler", "-----------------------------handleMessage result = " + result);
            if (result != null && result.length > 0) {
                String text = result[0].getOriginalValue();
                Log.d("MainHandler", "-----------------------------handleMessage : result[0].getOriginalValue() = " + result[0].getOriginalValue());
                // Only the first non-empty text is posted; scanEnabled is cleared before posting,
                // so repeat results from later frames are ignored.
                if (scanEnabled && !TextUtils.isEmpty(text)) {
                    scanEnabled = false;
                    RxBus.getInstance().post(new StringValueHolder(text));
                }
            }
        }
    }

}

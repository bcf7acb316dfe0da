/*
 * Builds a QR code from the string in the launching intent's "extra" value, shows it, and lets the
 * user save a snapshot of the surrounding layout as a PNG. onCreate first shows a placeholder
 * error image, then posts generation to the handler. A successful result replaces the image and is
 * kept in a field so onDestroy can recycle it. Saving renders a view into a fresh bitmap, writes
 * it to the user media directory and asks the media scanner to index it.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class CameraBarcodeActivity extends SimpleBarRootActivity {
    private static final String TAG = "CameraBarcodeActivity";
    private ImageView mBarImageView;
    /**
     * Generated QR bitmap; null until generation succeeds, and null again after onDestroy recycles
     * it.
     */
    private Bitmap bitmap;
    private String qrCode;
    private View saveBtn;
    private View wechatScan;

    /**
     * Returns null, after a failure toast, when the text is empty or encoding throws
     * WriterException. Otherwise it returns a square bitmap whose side is qrSize times 0.9,
     * truncated.
     */
    private Bitmap genBarcodeBitmap(String barStr, int qrSize) {
        Bitmap bitmap = null;
        try {
            AntsLog.d(TAG, "Barcode:" + barStr);
            if (TextUtils.isEmpty(barStr)) {
                showFailure();
                return bitmap;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(barStr, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            // Only the central 90% of the encoded matrix is drawn
            int size = (int) (((double) qrSize) * 0.9d);
            // Offset that centers the cropped square in the matrix. For example, qrSize 1000 gives
            // size 900 and a 50-pixel offset on each side.
            int startX = (qrSize - size) / 2;
            int startY = (qrSize - size) / 2;
            int[] pixels = new int[(size * size)];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (matrix.get(x + startX, y + startY)) {
                        // Set modules become opaque black; unset ones get -1, which as an ARGB int
                        // is opaque white.
                        pixels[(size * y) + x] = ViewCompat.MEASURED_STATE_MASK;
                    } else {
                        pixels[(size * y) + x] = -1;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            AntsLog.d(TAG, "screen width:" + qrSize + ", height:" + qrSize + ", bitmap width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
            // The icon bounds form a centered square one fifth of size wide. For size 900, margin
            // is 720, so the icon spans 360 to 540 on both axes.
            int margin = size - (size / 5);
            drawable.setBounds(margin / 2, margin / 2, (size + (size / 5)) / 2, (size + (size / 5)) / 2);
            drawable.draw(canvas);
        } catch (WriterException e) {
            e.printStackTrace();
            showFailure();
        }
        return bitmap;
    }

    /**
     * Renders the view at its current width and height onto an opaque white ARGB_8888 bitmap. The
     * view must already have been measured, since a zero width or height makes createBitmap throw.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(-1);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * Always writes the same barcode.png in the user media directory, so each save overwrites the
     * previous file. Success or any exception is reported by toast, and the stream is closed in
     * every case.
     */
    private void saveBarcode(Bitmap b) {
        String url = FileUtils2.getUserMediaDir() + "/";
        File dir = new File(url);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = url + "barcode.png";
        FileOutputStream fos = null;
        if (!(b == null || path == null)) {
            try {
                File file = new File(path);
                fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                // Asks the media scanner to index the new file so gallery apps can list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(new File(path)));
                sendBroadcast(intent);
                getHelper().showToast(R.string.save_success);
            } catch (Exception e) {
                e.printStackTrace();
                getHelper().showToast(R.string.save_failed);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    private void showFailure() {
        getHelper().showToast(R.string.use_barcode_bindkey_error);
    }

    @Override
    public void onClick(View v) {
        // Saves a snapshot of the wechat_scan view rather than the raw QR bitmap, so everything
        // drawn in that view is included.
        if (v.getId() == R.id.save_bar) {
            saveBarView(this.wechatScan);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_barcode);
        setTitle(R.string.camera_add_hint52);
        this.qrCode = getIntent().getStringExtra("extra");
        this.mBarImageView = (ImageView) findViewById(R.id.barcode_image);
        // The error image is shown first and stays if generation returns null.
        Bitmap failureBit = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_err);
        this.mBarImageView.setImageBitmap(failureBit);
        this.saveBtn = findViewById(R.id.save_bar);
        this.saveBtn.setOnClickListener(this);
        this.wechatScan = findViewById(R.id.wechat_scan);
        // Posted to the handler so generation runs after onCreate returns instead of inline. The
        // code is sized to the screen width minus 50 dp.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                CameraBarcodeActivity.this.bitmap = CameraBarcodeActivity.this.genBarcodeBitmap(qrCode, DensityUtil.screenWidth - DensityUtil.dpToPx(50.0F));
                if (CameraBarcodeActivity.this.bitmap != null) {
                    mBarImageView.setImageBitmap(CameraBarcodeActivity.this.bitmap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the generated bitmap and clears the field.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    @SuppressWarnings("deprecation")
    public void saveBarView(View v) {
        // These drawing-cache settings are applied and the cache is destroyed afterwards, but
        // loadBitmapFromView draws the view straight into its own bitmap and never reads the
        // cache.
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(-1);
        saveBarcode(loadBitmapFromView(v));
        v.destroyDrawingCache();
    }
}

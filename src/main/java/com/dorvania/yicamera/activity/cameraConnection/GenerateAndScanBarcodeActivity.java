/*
 * Shows a QR code that a camera scans to receive the bind key and Wi‑Fi credentials, then hands
 * the same bind key to ConnectionForBarcodeActivity. genBarcode builds the text b=<bind
 * key>&s=<name>&p=<password>. The name is Base64 encoded, and the password is XORed with a fixed
 * key before Base64. genBarcodeBitmap draws that text as a cropped black and white bitmap. The
 * timer runnable checks every 10 seconds, only while the screen is resumed, whether 5 minutes have
 * passed since onCreate and then offers a reset.
 */
package com.dorvania.yicamera.activity.cameraConnection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.config.YiConfig;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.listener.SimpleDialogClickListener;
import com.dorvania.yicamera.util.DensityUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.camera.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class GenerateAndScanBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    private Button nextBtn;
    private String bindKey;
    /**
     * Kept so onDestroy can recycle it; stays null when generation fails.
     */
    private Bitmap bitmap;
    private Handler handler = new Handler();
    /**
     * Taken in onCreate, so time spent paused still counts toward expiry.
     */
    private long startTime;
    /**
     * encode XORs the password with this key and repeats the key for passwords longer than it.
     */
    private static final String key = "89JFSjo8HUbhou5776NJOMp9i90ghg7Y78G78t68899y79HY7g7y87y9ED45Ew30O0jkkl";

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // 5 * 60 * 1000 is 300000 ms. Because checks run every 10 s, the dialog appears up to
            // 10 s after the limit. For example, a check at 295 s reposts and the one at 305 s
            // shows the dialog.
            if ((System.currentTimeMillis() - startTime) >= 5 * 60 * 1000) {
                getHelper().showSingleButtonDialog(R.string.use_barcode_bindkey_expire, R.string.use_barcode_retry, new SimpleDialogClickListener.SimpleListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                        // Retry means starting a new bind: the user is sent to the reset screen
                        // and this screen closes.
                        toActivity(ResetCameraActivity.class);
                        finish();
                    }
                });
                StatisticHelper.barcodeBindStats(GenerateAndScanBarcodeActivity.this,
                        StatisticHelper.BarcodeBindEvent.FAIL_BARCODE_EXPIRE);
            } else {
                // Reschedules only while not expired; once expired, the runnable stops posting
                // itself.
                handler.postDelayed(timer, 10 * 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_and_scan_barcode);
        setTitle(R.string.title_camera_config_scan);
        startTime = System.currentTimeMillis();
        bindKey = getIntent().getStringExtra("bindkey");
        nextBtn = (Button) findViewById(R.id.next);
        nextBtn.setOnClickListener(this);
        // Outside isChina the next button gets a region-specific label.
        if (!YiConfig.isChina) {
            nextBtn.setText(getString(R.string.use_barcode_heard_taiwan));
        }
        TextView tvHeardNothing = (TextView) findView(R.id.heard_nothing);
        tvHeardNothing.getPaint().setFlags(tvHeardNothing.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvHeardNothing.setOnClickListener(this);
        playSound(R.raw.voice_wait_scan_barcode);
        // The code is built once, since the bind key and credentials come from the intent and
        // don't change while this screen is shown.
        genBarcodeBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on each resume and removed on pause, so one timer chain runs at a time.
        handler.postDelayed(timer, 10 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the QR bitmap's pixel memory when the screen is destroyed.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private void genBarcodeBitmap() {
        try {
            String content = genBarcode();
            // Null content means an encoding step returned null, so the user sees an error and no
            // code is drawn.
            if (TextUtils.isEmpty(content)) {
                showFailure();
                return;
            }
            // The square side is the screen width minus 20 dp. Example: screenWidth 1080 with
            // dip2px(20) = 60 gives 1020 px.
            int IMAGE_WIDTH = DensityUtil.screenWidth - DensityUtil.dip2px(20);
            int IMAGE_HEIGHT = DensityUtil.screenWidth - DensityUtil.dip2px(20);
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // QRCodeWriter scales the code to the requested size and centres it inside a white
            // quiet-zone margin.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, IMAGE_WIDTH, IMAGE_HEIGHT, hints);

            //Crop
            int CORP_WIDTH = (int) (IMAGE_WIDTH * 0.9);
            int CORP_HEIGHT = (int) (IMAGE_HEIGHT * 0.9);
            // Keeps the middle 90% to trim part of the white border. With a 1020 px side the crop
            // is 918 and the start is (1020 - 918) / 2 = 51, so source pixels 51 to 968 are kept
            // on each axis.
            int startX = (IMAGE_WIDTH - CORP_WIDTH) / 2;
            int startY = (IMAGE_HEIGHT - CORP_HEIGHT) / 2;
            //~Crop

            int[] pixels = new int[CORP_WIDTH * CORP_HEIGHT];
            // Copies the cropped area row by row into ARGB pixels, black for set modules and white
            // otherwise. The index y * CORP_WIDTH + x matches the stride passed to setPixels.
            for (int y = 0; y < CORP_HEIGHT; y++) {
                for (int x = 0; x < CORP_WIDTH; x++) {
                    if (matrix.get(x + startX, y + startY)) {
                        pixels[y * CORP_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * CORP_WIDTH + x] = 0xffffffff;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(CORP_WIDTH, CORP_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, CORP_WIDTH, 0, 0, CORP_WIDTH, CORP_HEIGHT);
            ImageView barImageView = (ImageView) findViewById(R.id.barcode_image);
            barImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            showFailure();
        }
    }

    /**
     * Only shows a message and reports FAIL_GENCODE; the screen stays open with its next button.
     */
    private void showFailure() {
        getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
        StatisticHelper.barcodeBindStats(this, StatisticHelper.BarcodeBindEvent.FAIL_GENCODE);
    }

    /**
     * Reads the Wi‑Fi extras each time it runs. If either encoding returns null the whole result
     * is null. The bind key is inserted as it is, without any encoding.
     */
    private String genBarcode() {
        String wifiName = getIntent().getStringExtra("wifi_name");
        String wifiPwd = getIntent().getStringExtra("wifi_pwd");
        String result = null;
        StringBuilder sb = new StringBuilder();
        String encodeWifiName = getBase64(wifiName, false);
        String encodeWifiPwd = getBase64(wifiPwd, true);
        if (encodeWifiName != null && encodeWifiPwd != null) {
            sb.append("b=").append(bindKey).append("&")
                    .append("s=").append(encodeWifiName).append("&")
                    .append("p=").append(encodeWifiPwd);
            result = sb.toString();
        }
        return result;
    }

    private String getBase64(final String value, boolean isPwd) {
        String result = null;
        try {
            byte[] b = null;
            if (isPwd) {
                // Only the password goes through encode before the UTF-8 conversion; the name is
                // converted as plain UTF-8.
                b = encode(value).getBytes("UTF-8");
            } else {
                b = value.getBytes("UTF-8");
            }

            // The Base64 text becomes the s or p value in the QR text.
            result = new String(Base64.encode(b));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // XOR with the key; a char that would become 0 keeps its original value
    private String encode(final String pwd) {
        int pwdLen = pwd.length();
        int keyLen = key.length();
        char[] result = new char[pwdLen];
        for (int i = 0; i < result.length; i++) {
            result[i] = 0;
        }
        for (int i = 0; i < pwdLen; i++) {
            // The key index wraps with i % keyLen, and the output has the same length as the
            // input. A zero result happens exactly when the password char equals the key char at
            // that index.
            result[i] = (char) (pwd.charAt(i) ^ key.charAt(i % keyLen));
            if (result[i] == 0) {
                result[i] = pwd.charAt(i);
            }
        }
        return new String(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next: {
                Intent intent = new Intent(GenerateAndScanBarcodeActivity.this, ConnectionForBarcodeActivity.class);
                // Passes the bind key on so ConnectionForBarcodeActivity can poll the server with
                // it.
                intent.putExtra("bindkey", bindKey);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.heard_nothing: {
                // The help page is chosen by region. In both cases a failed scan and a not-heard
                // check event are reported.
                if (YiConfig.isChina) {
                    WebViewActivity.launch(this, "", "http://www.vendor.example/faq/camera/sound.html");
                } else {
                    WebViewActivity.launch(this, "", "http://www.vendor.example/faq/camera/sound-tw.html");
                }
                StatisticHelper.barcodeBindStats(this, StatisticHelper.BarcodeBindEvent.FAIL_SCAN_CODE);
                StatisticHelper.checkBindStats(this, StatisticHelper.CheckBindKeyEvent.NOT_HEARD);
                break;
            }
            default:
                break;
        }
    }
}

/*
 * Builds a QR code that holds the bind key, the Wi-Fi name and the Wi-Fi password for the camera
 * to scan, and shows it close to screen width. onCreate starts a fade loop on the tip text, opens
 * a tip dialog with an animated GIF, and renders the code. The next button passes only the bind
 * key on to CameraBarcodeConnectingActivity. While the screen is resumed, a timer checks every 10
 * seconds whether five minutes have passed since creation. When they have, it shows an expiry
 * dialog that leads to CameraConfigStateIncorretActivity.
 */
package com.dorvania.newui.cameraconfig;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.base.BaseTitleBarCameraConfigActivity;
import com.dorvania.newui.setting.FAQActivity;
import com.dranero.reward.view.GifView;
import com.syvolin.camera.util.Base64;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.util.StatisticHelper;
import com.dorvania.yicamera.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import eu.inmite.android.lib.dialogs.CustomDialogCallback;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class CameraBarcodeGenActivity extends BaseTitleBarCameraConfigActivity implements View.OnClickListener {
    /**
     * XOR key applied only to the password, cycled by character index modulo its length.
     */
    private static final String key = "89JFSjo8HUbhou5776NJOMp9i90ghg7Y78G78t68899y79HY7g7y87y9ED45Ew30O0jkkl";
    private Button nextButton;
    private ImageView barImageView;
    private TextView heardNothingTextView;
    private TextView tipTextView;
    private Dialog dialog;
    private Bitmap bitmap;
    private String mWifiName = null;
    private String mWifiPwd = null;
    private String bindKey;
    /**
     * Expiry is measured from creation, not from resume, so pausing the screen does not extend the
     * five minutes.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gen_barcode);
        setTitle(R.string.title_camera_config_guide);
        setUpRightXButton();
        startTime = System.currentTimeMillis();

        bindKey = getIntent().getStringExtra("bindkey");
        mWifiName = getIntent().getStringExtra("wifi_name");
        mWifiPwd = getIntent().getStringExtra("wifi_pwd");
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        barImageView = (ImageView) findViewById(R.id.barcode_image);
        heardNothingTextView = (TextView) findViewById(R.id.heard_nothing);
        heardNothingTextView.setOnClickListener(this);
        heardNothingTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipTextView = (TextView) findViewById(R.id.tip_text);
        handler.post(animRunnable);
        showTipDialog();
        genBarcodeBitmap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first expiry check runs 10 seconds after each resume. onPause cancels it, so no
        // dialog appears while the screen is paused.
        handler.postDelayed(timer, 10000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(timer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // animRunnable reposts itself without end, so it is removed only here. The timer is
        // removed in onPause.
        handler.removeCallbacks(animRunnable);
        if (bitmap != null)
            bitmap.recycle();
    }

    private void genBarcodeBitmap() {
        BitMatrix matrix;
        try {
            String deviceWifiInfo = genBarcode();
            // genBarcode returns null when either field could not be encoded. The error message is
            // then shown instead of an image.
            if (!TextUtils.isEmpty(deviceWifiInfo)) {
                // The square side is the screen width minus 20 dp, converted to pixels.
                int width = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 20);
                int height = width;
                Hashtable<EncodeHintType, String> hs = new Hashtable<EncodeHintType, String>();
                hs.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter writer = new QRCodeWriter();
                matrix = writer.encode(deviceWifiInfo, BarcodeFormat.QR_CODE, width, height, hs);
                // Only the central 82% of the matrix is copied. For a 1000-pixel side, wg and hg
                // are 820 and the offsets w and h are 90, so matrix columns and rows 90 to 909
                // fill the bitmap.
                int[] color = new int[(int) (width * 0.82) * (int) (height * 0.82)];
                int wg = (int) (width * 0.82);
                int hg = (int) (height * 0.82);
                int w = (width - wg) / 2;
                int h = (height - hg) / 2;
                for (int r = 0; r < hg; r++) {
                    for (int l = 0; l < wg; l++) {
                        if (matrix.get(l + w, r + h)) {
                            // Set modules become opaque black and clear modules become opaque
                            // white. The index r * wg + l walks the smaller bitmap row by row.
                            color[r * wg + l] = 0xFF000000;
                        } else {
                            color[r * wg + l] = 0xFFFFFFFF;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(wg, hg,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(color, 0, wg, 0, 0,
                        wg, hg);
                // The view is sized to the full square, so it is larger than the 82% bitmap it
                // shows.
                ViewGroup.LayoutParams para = barImageView.getLayoutParams();
                para.height = height;
                para.width = width;
                barImageView.setLayoutParams(para);
                barImageView.invalidate();
                barImageView.setImageBitmap(bitmap);
            } else {
                showFailure();
            }
        } catch (WriterException e) {
            e.printStackTrace();
            showFailure();
        }
    }

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            // 5 * 60 * 1000 is 300000 ms, measured from startTime.
            if (System.currentTimeMillis() - startTime >= 5 * 60 * 1000) {
                SimpleDialogFragment.createBuilder(getApplicationContext(),
                        CameraBarcodeGenActivity.this.getSupportFragmentManager())
                .setMessage(R.string.use_barcode_bindkey_expire)
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText(getString(R.string.use_barcode_retry))
                .setCancelable(false)
                .setCancelableOnTouchOutside(false)
                .setCustomDialogListener(new CustomDialogCallback() {
                    @Override
                    public void onPositiveButtonClicked(int requestCode) {
                        Intent intent = new Intent(CameraBarcodeGenActivity.this,
                                CameraConfigStateIncorretActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
                StatisticHelper.barcodeBindStats(CameraBarcodeGenActivity.this,
                        StatisticHelper.BarcodeBindEvent.FAIL_BARCODE_EXPIRE);
            } else {
                // The expiry branch does not repost. The dialog therefore appears once, until a
                // later resume arms the timer again.
                handler.postDelayed(timer, 10 * 1000);
            }
        }
    };

    private void showFailure() {
        // Only a message is shown. The screen stays open without a code, and the next button still
        // works.
        getHelper().showMessage(getResources().getString(R.string.use_barcode_bindkey_error));
        StatisticHelper.barcodeBindStats(CameraBarcodeGenActivity.this,
                StatisticHelper.BarcodeBindEvent.FAIL_GENCODE);
    }

    /**
     * Produces b=<bindKey>&s=<ssid>&p=<pwd>. The ssid is the Base64 of the UTF-8 name and pwd is
     * the Base64 of the XORed password. bindKey is appended as is. The result is null if either
     * encoding returned null.
     */
    private String genBarcode() {
        String barcode = null;
        StringBuilder barcodeBuilder = new StringBuilder();
        String ssid = getBase64(mWifiName, false);
        String pwd = getBase64(mWifiPwd, true);
        if (!(ssid == null || pwd == null)) {
            barcodeBuilder.append("b=").append(bindKey).append("&").append("s=").append(ssid)
                    .append("&").append("p=").append(pwd);
            barcode = barcodeBuilder.toString();
        }
        return barcode;
    }

    /**
     * With needEncode set, the text is XORed with the key before UTF-8 encoding; otherwise it is
     * encoded directly. The bytes are then Base64 encoded. The result is null only when UTF-8 is
     * reported as unsupported.
     */
    private String getBase64(String str, boolean needEncode) {
        String string = null;
        byte[] strByte;
        try {
            if (needEncode) {
                // XOR with the key; a char that would become zero is kept unchanged
                int strLen = str.length();
                int keyLen = key.length();
                char[] strChars = new char[strLen];
                for (int i = 0; i < strChars.length; i++) {
                    strChars[i] = 0;
                }
                for (int i = 0; i < strLen; ++i) {
                    // A zero occurs only when the password character equals the key character at
                    // the same position. Past the key's length the index wraps, so position keyLen
                    // uses key character 0 again.
                    strChars[i] = (char) (str.charAt(i) ^ key.charAt(i % keyLen));
                    if (strChars[i] == 0) {
                        strChars[i] = str.charAt(i);
                    }
                }
                // XORed characters can fall outside ASCII, so UTF-8 may give more than one byte
                // per character.
                strByte = new String(strChars).getBytes("UTF-8");
            } else {
                strByte = str.getBytes("UTF-8");
            }
            string = new String(Base64.encode(strByte));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }

    private Handler handler = new Handler();
    private Runnable animRunnable = new Runnable() {
        // Alternates the two animations: after a fade-in, 1200 ms pass before the fade-out, and
        // after a fade-out, 800 ms pass before the next fade-in.
        private boolean isFadeIn = true;
        @Override
        public void run() {
            isFadeIn = startAnimation(isFadeIn);
            handler.postDelayed(this, isFadeIn ? 800 : 1200);
        }
        private boolean startAnimation(boolean isFadeIn) {
            if (isFadeIn) {
                tipTextView.startAnimation(AnimationUtils.loadAnimation(
                        CameraBarcodeGenActivity.this, R.anim.fade_in));
                return false;
            } else {
                tipTextView.startAnimation(AnimationUtils.loadAnimation(
                        CameraBarcodeGenActivity.this, R.anim.fade_out));
                return true;
            }
        }
    };

    private void showTipDialog() {
        View bindTipDialog = LayoutInflater.from(this).inflate(R.layout.barcode_bind_tip_dialog, null);
        Button okButton = (Button) bindTipDialog.findViewById(R.id.ok);
        // The dialog's OK button goes to this activity's onClick, whose R.id.ok case dismisses it.
        okButton.setOnClickListener(this);
        dialog = new Dialog(this, R.style.umengUpdateDialog);
        dialog.setContentView(bindTipDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        GifView gifView = (GifView) bindTipDialog.findViewById(R.id.gif);
        // The raw GIF stream is closed in the finally block once Movie has decoded it, whether or
        // not decoding throws.
        java.io.InputStream gifStream = getResources().openRawResource(R.drawable.barcode_use_tip);
        try {
            gifView.setGifMovie(android.graphics.Movie.decodeStream(gifStream));
        } finally {
            try {
                gifStream.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                Intent intent = new Intent(this, CameraBarcodeConnectingActivity.class);
                // Only the bind key is forwarded. The Wi-Fi name and password stay in this screen.
                intent.putExtra("bindkey", bindKey);
                startActivity(intent);
                finish();
                break;
            case R.id.heard_nothing:
                // Opens the FAQ page and reports both a scan failure and a not-heard event. This
                // screen stays open behind it.
                FAQActivity.launch(this, "", "http://www.vendor.example/faq/camera/sound.html");
                StatisticHelper.barcodeBindStats(CameraBarcodeGenActivity.this,
                        StatisticHelper.BarcodeBindEvent.FAIL_SCAN_CODE);
                StatisticHelper.checkBindStats(CameraBarcodeGenActivity.this,
                        StatisticHelper.CheckBindKeyEvent.NOT_HEARD);
                break;
            case R.id.ok:
                dialog.dismiss();
                break;
        }
    }
}

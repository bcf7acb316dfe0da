/*
 * Asks the cloud API for a device share invitation and draws the returned URL as a QR code. The
 * device uid and access right come from intent extras, and the renew label repeats the request
 * with the same right. The QR views start invisible. genQRcodeBitmap reveals the code on success,
 * and showFailure reveals an error image instead, both inside the same background. The window is
 * kept awake while this screen is up.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.http.CloudApiClient;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.ScreenBrightnessUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.log.AntsLog;

import java.util.Hashtable;

import org.json.JSONObject;

public class DeviceShareQRCodeActivityGen extends SimpleBarRootActivity {
    private static final String TAG = "DeviceShareQRCodeActivityGen";

    /**
     * Access right from the "access_right" extra, kept so renew can send the same value.
     */
    private String right;
    private ImageView ivQRcode, ivQRcodeErr;
    private RelativeLayout llQRcodeBk;
    /**
     * Latest rendered code, replaced on each successful render.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the activity's views are
        // created.
        setTheme(R.style.CameraShareTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.icon_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle(getString(R.string.devshare_title_qrcode_gen));
        hideBaseLine(false);
        setContentView(R.layout.activity_device_share_qrcode_gen);
        setTitleBarBackground(R.color.white);

        llQRcodeBk = (RelativeLayout) findViewById(R.id.qrcode_image_bk);
        // All three QR views stay hidden until the first request answers.
        llQRcodeBk.setVisibility(View.INVISIBLE);

        ivQRcode = (ImageView) findViewById(R.id.qrcode_image);
        ivQRcode.setVisibility(View.INVISIBLE);

        ivQRcodeErr = (ImageView) findViewById(R.id.qrcode_image_err);
        ivQRcodeErr.setVisibility(View.INVISIBLE);

        this.right = getIntent().getStringExtra("access_right");
        getDeviceShareToken(this.right);

        TextView tvRenew = (TextView) findViewById(R.id.renew_qrcode);
        tvRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDeviceShareToken(right);
            }
        });

        ScreenBrightnessUtil.setBrightness(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requests a share invitation for the device in the intent and shows its URL as a QR code.
     */
    private void getDeviceShareToken(String rights) {
        showLoading();
        User user = UserManager.getInstance().getUser();
        // A client is built for each request from the current user's token and secret.
        CloudApiClient cloudApiClient = new CloudApiClient(user.getUserToken(), user.getUserTokenSecret());

        cloudApiClient.inviteDeviceShare(
                rights,
                user.getUserAccount(),
                getIntent().getStringExtra("uid"),
                RegionConfig.resolveLocaleTag(),
                new JsonResponseHandler() {
                    @Override
                    public void onJsonResult(int statusCode, JSONObject response) {
                        // A missing code reads as -1 and falls through to the generic failure.
                        int code = response.optInt("code", -1);
                        if (code == 20000) {
                            // Success
                            JSONObject data = response.optJSONObject("data");
                            // optString yields an empty string when url is absent, which
                            // genQRcodeBitmap treats as a failure.
                            String url = data.optString("url");
                            genQRcodeBitmap(url);
                        } else if (code == 41402) {
                            // 被邀人类透支，显示不同提示语
                            showFailure(getString(R.string.devshare_accept_max_count_exceed));
                        } else {
                            // An empty message makes showFailure use its default text.
                            showFailure("");
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onResult(int code, String content) {
                        // This other result path always ends in the generic failure.
                        dismissLoading();
                        showFailure("");
                    }
                }
        );
    }

    private void genQRcodeBitmap(String url) {
        try {
            AntsLog.d(TAG, "Barcode:" + url);
            if (TextUtils.isEmpty(url)) {
                showFailure("");
                return;
            }

            // The code is a square with a side of 240 dp in pixels. Because width equals height,
            // pad_w and both offsets are 0, so each bitmap pixel reads the matrix cell at the same
            // coordinates. If dpToPx gives 480, the array holds 230400 ints and pixel (3, 1) sits
            // at index 1 * 480 + 3 = 483.
            int QR_WIDTH = DensityUtil.dpToPx(240.0F);
            int QR_HEIGHT = QR_WIDTH;

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // Encode the URL text as UTF-8.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT,hst);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            int pad_w = QR_WIDTH-QR_HEIGHT;
            int offset_x = pad_w / 2;
            int offset_y = pad_w / 2;

            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    // Set cells become opaque black and clear cells opaque white, so the RGB_565
                    // bitmap, which has no alpha, loses nothing.
                    if (bitMatrix.get(x + offset_x, y + offset_y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            // Show the code and hide any error image left from an earlier failure.
            llQRcodeBk.setVisibility(View.VISIBLE);
            ivQRcode.setImageBitmap(bitmap);
            ivQRcode.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivQRcode.setVisibility(View.VISIBLE);
            ivQRcodeErr.setVisibility(View.INVISIBLE);

        } catch (WriterException e) {
            e.printStackTrace();
            showFailure("");
        }
    }

    /**
     * Shows the message, or the default error text when it is empty, then swaps the QR image for
     * the error image while keeping the background visible.
     */
    private void showFailure(String error) {
        if (TextUtils.isEmpty(error)) {
            error = getResources().getString(R.string.use_barcode_bindkey_error);
        }

        getHelper().showMessageText(error);
        llQRcodeBk.setVisibility(View.VISIBLE);
        ivQRcode.setVisibility(View.INVISIBLE);
        ivQRcodeErr.setVisibility(View.VISIBLE);
        ivQRcodeErr.setImageResource(R.drawable.qr_code_err);
    }
}

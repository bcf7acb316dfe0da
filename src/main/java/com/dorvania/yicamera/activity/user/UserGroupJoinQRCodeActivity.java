/*
 * Draws a join QR code for a group and lets the user share a join link. The group name and id come
 * from intent extras. They are joined into a text payload, which ZXing encodes into a matrix, and
 * the matrix is painted pixel by pixel into a bitmap. If encoding fails, an error image and a
 * toast are shown instead. The share button builds a URL carrying the encoded id and name and
 * hands it to ShareManager's chooser. The bitmap is owned by the activity and recycled in
 * onDestroy.
 */
package com.dorvania.yicamera.activity.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.util.DensityUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.log.AntsLog;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class UserGroupJoinQRCodeActivity extends SimpleBarRootActivity {
    private static final String TAG = "UserGroupJoinQRCodeActivity";

    private static final String RELEASE_SHARE_URL = "http://www.vendor.example/mobile/groupqrcode/groupqr.html";
    private static final String DEBUG_SHARE_URL = "http://www.vendor.example/test/groupqrcode/groupqr.html";

    /**
     * SHARE_CANCEL works out to 300, so the three result codes are 100, 200 and 300 and never
     * clash.
     */
    private static final int SHARE_SUCCESS = 100;
    private static final int SHARE_FAIL = 200;
    private static final int SHARE_CANCEL = SHARE_FAIL + 100;

    private RelativeLayout llQRcodeBk;
    private ImageView ivQRcode;
    private ImageView ivQRcodeErr;
    private Bitmap bitmap;
    private static final String GROUP_ID = "groupId";
    private static final String GROUP_NAME = "groupName";

    private String groupId;
    private String groupName;

    private ShareResultHandler mHandler = new ShareResultHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a queued message cannot keep a finished
     * activity in memory.
     */
    private static class ShareResultHandler extends Handler {

        private final WeakReference<UserGroupJoinQRCodeActivity> activityRef;

        public ShareResultHandler(UserGroupJoinQRCodeActivity activity) {
            activityRef = new WeakReference<UserGroupJoinQRCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserGroupJoinQRCodeActivity activity = activityRef.get();
            // If the activity has already been collected, the message is dropped without any
            // effect.
            if (activity != null) {
                switch (msg.what) {
                    case SHARE_SUCCESS:
                        activity.dismissLoading();
                        activity.getHelper().showToast(R.string.share_success);
                        break;
                    // A failed share only hides the spinner and shows no toast; any other message
                    // code is ignored.
                    case SHARE_FAIL:
                        activity.dismissLoading();
                        break;
                    case SHARE_CANCEL:
                        activity.dismissLoading();
                        activity.getHelper().showToast(R.string.share_cancel);
                        break;
                }
            }
        }
    }


    private void initView() {
        groupId = getIntent().getStringExtra("USER_GROUP_GROUPID");
        groupName = getIntent().getStringExtra("USER_GROUP_NAME");
        // If either extra is missing, the method returns before any view is looked up or the share
        // button is wired, so the layout stays as it was inflated.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName)) {
            return;
        }
        // The payload is a fixed prefix, the group name and the id joined by '&'; for name "Home"
        // and id "17" it ends in "&Home&17".
        String barcode = "YiHomeGroupEntryApplication" + "&" + groupName + "&" + groupId;

        llQRcodeBk = (RelativeLayout) findViewById(R.id.qrcode_image_bk);
        // The frame, the code and the error image all start hidden, and genQRcodeBitmap or
        // showFailure decides which ones appear.
        llQRcodeBk.setVisibility(View.INVISIBLE);

        ivQRcode = (ImageView) findViewById(R.id.qrcode_image);
        ivQRcode.setVisibility(View.INVISIBLE);
        ivQRcodeErr = (ImageView) findViewById(R.id.qrcode_image_err);
        ivQRcodeErr.setVisibility(View.INVISIBLE);

        TextView tvRenew = (TextView) findViewById(R.id.renew_qrcode);
        tvRenew.setVisibility(View.GONE);
        Button btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setVisibility(View.VISIBLE);
        // Clicks go to this activity's onClick, which handles the share button.
        btnShare.setOnClickListener(this);
        genQRcodeBitmap(barcode);
    }

    private void genQRcodeBitmap(String barcode) {

        try {
            AntsLog.d(TAG, "Barcode:" + barcode);
            if (TextUtils.isEmpty(barcode)) {
                showFailure("");
                return;
            }

            // The code is 240 dp square, turned into pixels so its size is the same on every
            // screen density.
            int qrcodeWidth = DensityUtil.dp2px(240.0F);
            int qrcodeHeight = qrcodeWidth;
            //生成二维码  
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); //字符转码格式支持中文 
            BitMatrix matrix = new QRCodeWriter().encode(barcode, BarcodeFormat.QR_CODE, qrcodeWidth, qrcodeHeight, hst);
            ///将生成好的二维码矩阵信息进行略微调整之后转化为图片  
            int small_w = (qrcodeWidth - qrcodeWidth) / 2;
            int small_h = (qrcodeHeight - qrcodeHeight) / 2;
            int real_w = qrcodeWidth;
            int real_h = qrcodeHeight;
            //二维码像素矩阵信息  
            int[] pixels = new int[real_w * real_h];
            // Pixels are filled row by row: for a width of 480, the module at x 3, y 2 lands at
            // index 480 * 2 + 3 = 963.
            for (int y = 0; y < real_h; y++) {
                for (int x = 0; x < real_w; x++) {
                    if (matrix.get(x + small_w, y + small_h)) {
                        // Set modules become opaque black and clear ones opaque white.
                        pixels[real_w * y + x] = 0xff000000;
                    } else {
                        pixels[real_w * y + x] = 0xffffffff;
                    }
                }
            }
            //  创建只包含二维码的bitmap  
            bitmap = Bitmap.createBitmap(real_w, real_h, Bitmap.Config.RGB_565);
            bitmap.setPixels(pixels, 0, real_w, 0, 0, real_w, real_h);

            // On success the frame and the code are shown and the error image is hidden.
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
     * An empty text is replaced with the use_barcode_bindkey_error string; the frame stays visible
     * but shows the error drawable in place of the code.
     */
    private void showFailure(String text) {
        if (TextUtils.isEmpty(text)) {
            text = getResources().getString(R.string.use_barcode_bindkey_error);
        }
        getHelper().showToast(text);
        llQRcodeBk.setVisibility(View.VISIBLE);
        ivQRcode.setVisibility(View.INVISIBLE);
        ivQRcodeErr.setVisibility(View.VISIBLE);
        ivQRcodeErr.setImageResource(R.drawable.qr_code_err);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own views before the share button is checked.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnShare:
                showLoading();
                // The link is always built from the release address.
                String urlShare = RELEASE_SHARE_URL;
                // The group id and name are URL encoded before they are added to the query.
                urlShare += "?" + GROUP_ID + "=" + Uri.encode(groupId) + "&" + GROUP_NAME + "=" + Uri.encode(groupName);
                ShareManager.ShareContent content = new ShareManager.ShareContent();
                content.setTitle(getString(R.string.user_own_groups_qr_weix_share_title));
                content.setDescription(getString(R.string.user_own_groups_qr_weix_share_des));
                content.setUrl(urlShare);
                // The launcher icon is decoded again on every tap and used as the shared
                // thumbnail.
                content.setThumb(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                ShareManager.getInstance().shareWithChooser(content, this);
                // The chooser reports no result, so the loading indicator goes once it is opened.
                dismissLoading();
            // The share case has no break and falls into default.
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window and views are
        // created.
        setTheme(R.style.CameraShareTheme);
        super.onCreate(savedInstanceState);
        setNavigationIcon(R.drawable.ic_camera_connection_back);
        //keep the screen on while the QR code is shown
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitle(getString(R.string.user_own_groups_join_title));
        setContentView(R.layout.activity_device_share_qrcode_gen);
        // ShareManager gets this activity as its context before any share can start.
        ShareManager.getInstance().setContext(this);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        // initView runs after setContentView, because it looks up views in the inflated layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops the bitmap from being recycled twice, and covers the case where it was
        // never created.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}

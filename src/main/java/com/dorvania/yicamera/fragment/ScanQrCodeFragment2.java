/*
 * A QR-code scanning screen in which the HMS scan kit's RemoteView runs both the camera preview
 * and live decoding, limited to a bounding box that matches the on-screen scan frame, and which
 * can also decode a picture picked from the gallery. onViewCreated builds the layout and
 * animation, creates the RemoteView with its light and result callbacks, calls its onCreate and
 * adds it to rlCameraView; the fragment's later lifecycle callbacks are forwarded to it. Live and
 * picked-image results both pass one sendCode gate: the first accepted result clears the gate and
 * its text is posted on RxBus as a StringValueHolder. Further results are dropped until startScan
 * reopens the gate, while stopScan closes it.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.event.StringValueHolder;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.PackageUtil;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;

public class ScanQrCodeFragment2 extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ScanQrCodeFragment";
    private RemoteView remoteView;
    private View llLight;
    /**
     * Starts true; cleared by the first posted live result, by any handled picked image and by
     * stopScan, and set again only by startScan.
     */
    private boolean sendCode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_app_qrcode_scan2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        View TvVideo = view.findViewById(R.id.tvVideo);
        TvVideo.setOnClickListener(this);
        TvVideo.setVisibility((RegionConfig.isChinaCountry() && PackageUtil.isEnabled()) ? View.VISIBLE : View.GONE);
        TextView tvQrCodeDesc = view.findViewById(R.id.tvQrCodeDesc);
        tvQrCodeDesc.setVisibility(RegionConfig.isChinaCountry() ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        llLight = view.findViewById(R.id.llLight);
        llLight.setLayoutParams(layoutParams);
        llLight.setOnClickListener(this);
        // Initial visibility from the feature check; the RemoteView's light callback below can
        // also show the button later.
        llLight.setVisibility(isSupportLight() ? View.VISIBLE : View.GONE);
        View llAlbum = view.findViewById(R.id.llAlbum);
        llAlbum.setLayoutParams(layoutParams);
        llAlbum.setOnClickListener(this);
        // The frame is a square 70% of the screen width, e.g. 756 px on a 1080 px screen.
        final int rlHeight = DensityUtil.screenWidth * 7 / 10;
        final int y = getResources().getDimensionPixelSize(R.dimen.height_150dp);
        // The frame is centred, so its left and right edges are (1080 - 756) / 2 = 162 and 1080 -
        // 162 = 918 on a 1080 px screen; they feed the scan bounding box.
        int leftX = (DensityUtil.screenWidth - rlHeight) / 2;
        int rightX = DensityUtil.screenWidth - leftX;
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(rlHeight, rlHeight);
        rlParams.topMargin = y;
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout rlScanCodeArea = view.findViewById(R.id.rlScanCodeArea);
        rlScanCodeArea.setLayoutParams(rlParams);
        final ImageView animationView = view.findViewById(R.id.ivAnimation);
        animationView.post(new Runnable() {
            @Override
            public void run() {
                // The line slides from the frame's top to the frame side minus a 20dp margin minus
                // its own height; posting waits for layout so getHeight() is real.
                TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE,
                        0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, rlHeight - getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) - animationView.getHeight());
                transAnim.setDuration(3000);
                transAnim.setRepeatCount(Animation.INFINITE);
                transAnim.setRepeatMode(Animation.RESTART);
                transAnim.setInterpolator(new LinearInterpolator());
                animationView.clearAnimation();
                animationView.startAnimation(transAnim);
            }
        });
        // The box covers the same square as the visible frame, e.g. left 162, right 918, top 450
        // (150dp at density 3), bottom 450 + 756 = 1206.
        Rect box = new Rect();
        box.left = leftX;
        box.right = rightX;
        box.top = y;
        box.bottom = y + rlHeight;
        remoteView = new RemoteView
                .Builder().setContext(getActivity()).setBoundingBox(box).setFormat(0).build();

        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                Log.d(TAG, "------------------------------ onVisibleChanged : b = " + visible);
                // A visible signal only shows the button; a false value never hides it again.
                if (visible) {
                    llLight.setVisibility(View.VISIBLE);
                }
            }
        });

        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Only the first result is considered, and only when it has non-empty text.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    // The gate lets one result through; later frames are dropped until startScan
                    // sets sendCode again.
                    if(sendCode){
                        sendCode = false;
                        RxBus.getInstance().post(new StringValueHolder(result[0].getOriginalValue()));
                    }
                }
            }
        });
        // Oncreate
        remoteView.onCreate(savedInstanceState);
        RelativeLayout rlCameraView = view.findViewById(R.id.rlCameraView);
        RelativeLayout.LayoutParams rb = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
// Add the customized view controller to the layout.
        rlCameraView.addView(remoteView, rb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().finish();
                break;
            case R.id.llAlbum:
                choosePic();
                break;
            case R.id.llLight:
                try {
                    // The selected state is taken from the light status read before the switch, so
                    // it shows the state the toggle is about to set; any exception is only
                    // printed.
                    llLight.setSelected(!remoteView.getLightStatus());
                    remoteView.switchLight();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvVideo:
                try {
                    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    String appVersion = pi.versionName;
                    // The app's version name is added to the tutorial URL; if the lookup throws,
                    // the same page opens without appVersion.
                    String url = AppUrls.appBindTeachingUrl + "?appVersion=" + appVersion + "&appPlatform=yihome";
                    WebViewActivity.launch(getActivity(), getString(R.string.binding_demo_video), url);
                } catch (Exception e) {
                    String url = AppUrls.appBindTeachingUrl + "?appPlatform=yihome";
                    WebViewActivity.launch(getActivity(), getString(R.string.binding_demo_video), url);
                }
                break;
        }
    }

    /**
     * Each lifecycle callback forwards to the RemoteView; the null checks cover any call made
     * before onViewCreated built it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (remoteView != null) remoteView.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (remoteView != null) remoteView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (remoteView != null) remoteView.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (remoteView != null) remoteView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (remoteView != null) remoteView.onPause();
    }

    /**
     * Reopens the gate; the failure dialog's buttons call it so scanning resumes once the dialog
     * is closed.
     */
    public void startScan() {
        sendCode = true;
    }

    /**
     * Closes the gate so later live or picked-image results are dropped.
     */
    public void stopScan() {
        sendCode = false;
    }

    /**
     * Opens a chooser for any openable image, answered in onActivityResult under request code
     * 8002.
     */
    private void choosePic() {
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, getString(R.string.qrcode_scan_select_picture));
        startActivityForResult(wrapperIntent, 8002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Input Parameter Verification
        if (requestCode != 8002) {
            // Results for other requests are ignored; a pick with no data or no Uri returns
            // without a dialog.
            return;
        }
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        // Load the picked image and decode it.
        Bitmap bit = null;
        try {
            // Loading and decoding share one try block, so any failure leads to the catch path
            // below.
            bit = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)
                    .create();
            HmsScan[] hmsScan = ScanUtil.decodeWithBitmap(getActivity(), bit, options);
            // The picked image goes through the same gate: if a live result was already posted,
            // the image is decoded but neither the post nor a dialog happens.
            if(sendCode){
                sendCode = false;
                // A null or empty array, a null first entry or empty text counts as failure; the
                // gate stays closed until a dialog button calls startScan.
                if (hmsScan == null || hmsScan.length <= 0 || hmsScan[0] == null || TextUtils.isEmpty(hmsScan[0].getOriginalValue())) {
                    getHelper().showDialog(R.string.qrcode_scan_recognize_failed, new DialogButtonListener() {

                        @Override
                        public void onConfirm(SimpleDialogFragment dialogFragment) {
                            startScan();
                        }

                        @Override
                        public void onCancel(SimpleDialogFragment dialogFragment) {
                            startScan();
                        }
                    });
                    return;
                }
                // On success the gate stays closed, so the live camera posts nothing more until
                // startScan.
                RxBus.getInstance().post(new StringValueHolder(hmsScan[0].getOriginalValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A load or decode exception shows the failure dialog only while the gate is open, and
            // closes it until the dialog is dismissed.
            if (sendCode) {
                sendCode = false;
                getHelper().showDialog(R.string.qrcode_scan_recognize_failed, new DialogButtonListener() {

                    @Override
                    public void onConfirm(SimpleDialogFragment dialogFragment) {
                        startScan();
                    }

                    @Override
                    public void onCancel(SimpleDialogFragment dialogFragment) {
                        startScan();
                    }
                });
            }
        }
    }

    /**
     * Below Android 9 it looks for the camera-flash feature among the system features, and an
     * exception leaves the answer false; from Android 9 on it returns true without checking.
     */
    private boolean isSupportLight() {
        boolean flag = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            PackageManager packageManager = null;
            try {
                packageManager = getActivity().getPackageManager();
                FeatureInfo[] features = packageManager.getSystemAvailableFeatures();
                for (FeatureInfo f : features) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        flag = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            flag = true;
        }
        return flag;
    }
}

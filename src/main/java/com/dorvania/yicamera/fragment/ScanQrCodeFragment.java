/*
 * A QR-code scanning screen that shows a camera preview on a SurfaceView, driven by
 * CameraController and QrScanHandler, and can also decode a QR code from a picture picked from the
 * gallery with the HMS scan kit. onViewCreated lays out the buttons and the square scan frame,
 * starts the sweeping-line animation and sizes the preview surface. The camera opens only once a
 * surface exists: onResume either calls initCamera directly or registers ScanSurfaceCallback,
 * whose surfaceCreated sets isShow and opens it. onPause releases the handler and the camera, a
 * decoded picture's text is posted on RxBus as a StringValueHolder, and startScan/stopScan switch
 * the handler's scanning on and off.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.dorvania.yicamera.util.CameraController;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.PackageUtil;
import com.dorvania.yicamera.util.QrScanHandler;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;

public class ScanQrCodeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ScanQrCodeFragment";
    /**
     * Obtained in onViewCreated and shared by initCamera, the surface callback registration and
     * the torch toggle.
     */
    private SurfaceHolder surfaceHolder = null;
    private ScanSurfaceCallback surfaceCallBack = null;
    private CameraController cameraOperation = null;
    /**
     * Created lazily in initCamera, and only after the camera opened without throwing; set back to
     * null in onPause, so every use must check for null or catch.
     */
    private QrScanHandler handler = null;
    private View llLight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_app_qrcode_scan, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnBack).setOnClickListener(this);
        View TvVideo = view.findViewById(R.id.tvVideo);
        TvVideo.setOnClickListener(this);
        // The demo-video link is shown only when both the region check and the package check pass;
        // otherwise it takes no space.
        TvVideo.setVisibility((RegionConfig.isChinaCountry()&&PackageUtil.isEnabled())? View.VISIBLE:View.GONE);
       TextView tvQrCodeDesc = (TextView) view.findViewById(R.id.tvQrCodeDesc);
       tvQrCodeDesc.setVisibility(RegionConfig.isChinaCountry()? View.VISIBLE:View.GONE);
        // One params object shared by the light and album buttons, each a third of the screen
        // width, e.g. 1080 px wide gives 360 px per button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.screenWidth / 3 , LinearLayout.LayoutParams.WRAP_CONTENT);
        llLight = view.findViewById(R.id.llLight);
        llLight.setLayoutParams(layoutParams);
        llLight.setOnClickListener(this);
        // Hidden when isSupportLight reports no flash, so the torch branch of onClick is
        // unreachable on such devices.
        llLight.setVisibility(isSupportLight() ? View.VISIBLE : View.GONE);
        View llAlbum = view.findViewById(R.id.llAlbum);
        llAlbum.setLayoutParams(layoutParams);
        llAlbum.setOnClickListener(this);
        // The scan frame is a square 70% of the screen width; multiplying before dividing keeps
        // integer precision, e.g. 1080 * 7 / 10 = 756.
        final int rlHeight = DensityUtil.screenWidth * 7 / 10;
        final int y = getResources().getDimensionPixelSize(R.dimen.height_150dp);
        int leftX = (DensityUtil.screenWidth - rlHeight) / 2;
        int rightX = DensityUtil.screenWidth - leftX;
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(rlHeight, rlHeight);
        rlParams.topMargin = y;
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout rlScanCodeArea = (RelativeLayout) view.findViewById(R.id.rlScanCodeArea);
        rlScanCodeArea.setLayoutParams(rlParams);
        final ImageView animationView = (ImageView) view.findViewById(R.id.ivAnimation);
        // Posted so it runs after layout; before that animationView.getHeight() would be 0 and the
        // travel distance would be too long.
        animationView.post(new Runnable() {
            @Override
            public void run() {
                // The line slides from the frame's top down to the frame side minus a 20dp margin
                // minus its own height, e.g. 756 - 60 (20dp at density 3) - 12 = 684 px.
                TranslateAnimation transAnim = new TranslateAnimation(Animation.ABSOLUTE,
                        0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, rlHeight - getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp) - animationView.getHeight());
                transAnim.setDuration(3000);
                transAnim.setRepeatCount(Animation.INFINITE);
                transAnim.setRepeatMode(Animation.RESTART);
                transAnim.setInterpolator(new LinearInterpolator());
                // Clears any animation already on the view before starting the infinite
                // three-second loop.
                animationView.clearAnimation();
                animationView.startAnimation(transAnim);
            }
        });
        cameraOperation = new CameraController();
        surfaceCallBack = new ScanSurfaceCallback();
        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);

        adjustSurface(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Reset with each new view so the following onResume waits for surfaceCreated instead of
        // opening the camera on a surface that does not exist yet.
        isShow = false;
    }

    /**
     * Sizes the preview surface to the 1080:1920 aspect ratio so it fills the screen without
     * stretching, letting the long side overflow and centring it with a negative margin; the
     * params object is edited in place.
     */
    private void adjustSurface(SurfaceView surfaceView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        float screenWdith = DensityUtil.screenWidth;
        float screenHeight = DensityUtil.screenHeight;
        float screenRadio = screenWdith / screenHeight;

        float cameraWidth = 1080;
        float cameraHeight = 1920;
        float cameraRatio = cameraWidth / cameraHeight;
        // A screen wider than 9:16 fills the width and overflows vertically, e.g. 1200x1920 gives
        // height 1200 / 1080 * 1920 = 2133 and topMargin (1920 - 2133) / 2 = -106 after the int
        // cast.
        if (screenRadio > cameraRatio) {
            cameraWidth = screenWdith;
            cameraHeight = cameraWidth / 1080 * 1920;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = (int) cameraHeight;
            int topMargin = (int) ((screenHeight - params.height) / 2f);
            // The margin is applied only when negative, i.e. when the surface is taller than the
            // screen; otherwise the existing margin is left as is.
            if (topMargin < 0) {
                params.topMargin = topMargin;
            }
        } else {
            // A screen narrower than 9:16 fills the height, e.g. 1080x2340 gives width 2340 / 1920
            // * 1080 = 1316 and leftMargin (1080 - 1316) / 2 = -118.
            cameraHeight = screenHeight;
            cameraWidth = cameraHeight / 1920 * 1080;
            params.width = (int) cameraWidth;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            int leftMargin = (int) ((screenWdith - params.width) / 2f);
            if (leftMargin < 0) {
                params.leftMargin = leftMargin;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.llAlbum:
                choosePic();
                break;
            case R.id.llLight:
                // handler is null until initCamera succeeds and after onPause. Tapping then
                // throws, and the exception is swallowed by the catch below. The flag flips only
                // after the call succeeds, so it follows the real torch state.
                try {
                    handler.startPreview(!isLight, surfaceHolder);
                    isLight = !isLight;
                    llLight.setSelected(isLight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvVideo:
                try {
                    // The app's version name is added to the tutorial URL; if the package lookup
                    // throws, the catch opens the same page without the appVersion parameter.
                    PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    String appVersion = pi.versionName;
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
     * Opens the camera on the current surface and then builds the scan handler once; any exception
     * is only logged, which leaves handler null so torch and scan toggles have no effect.
     */
    private void initCamera() {
        try {
            cameraOperation.open(surfaceHolder);
            if (handler == null) {
                handler = new QrScanHandler(getActivity(), cameraOperation, 333);
            }
        } catch (Exception ioe) {
            Log.w(TAG, ioe.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isShow still true means the surface survived the pause, so surfaceCreated will not fire
        // again and the camera must be opened here.
        if (isShow) {
            initCamera();
        } else {
            surfaceHolder.addCallback(surfaceCallBack);
        }
    }

    @Override
    public void onPause() {
        // The handler is released before the camera it was built on, and nulled so the next
        // initCamera creates a fresh one.
        if (handler != null) {
            handler.release();
            handler = null;
        }
        cameraOperation.release();
        // While the surface is up the callback stays registered, so a later surfaceDestroyed can
        // still clear isShow.
        if (!isShow) {
            surfaceHolder.removeCallback(surfaceCallBack);
        }
        super.onPause();
    }

    /**
     * Ties camera start to the surface lifecycle; surfaceChanged is not used.
     */
    public class ScanSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The guard keeps a repeated surfaceCreated from opening the camera a second time.
            if (!isShow) {
                isShow = true;
                initCamera();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared here; the camera itself is released in onPause.
            isShow = false;
        }
    }

    /**
     * Does nothing while the handler is null, i.e. before the camera opened or after a pause.
     */
    public void startScan() {
        if (handler != null) {
            handler.setScanEnabled(true);
        }
    }

    public void stopScan() {
        if (handler != null) {
            handler.setScanEnabled(false);
        }
    }

    /**
     * Opens a chooser for any openable image; the result returns to onActivityResult under request
     * code 8002.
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
            // Loading and decoding sit in one try block so any failure, from an unreadable Uri to
            // a decode error, ends in the same failure dialog.
            bit = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setPhotoMode(true)
                    .create();
            HmsScan[] hmsScan = ScanUtil.decodeWithBitmap(getActivity(), bit, options);
            // Live scanning is paused while the picked image is handled. It resumes once the
            // failure dialog is confirmed or cancelled.
            stopScan();
            // Only the first result is used; a null array, an empty array, a null first entry or
            // empty text all count as failure.
            if (hmsScan == null || hmsScan.length <= 0 || hmsScan[0] == null || TextUtils.isEmpty(hmsScan[0].getOriginalValue())) {
                getHelper().showDialog(R.string.qrcode_scan_recognize_failed, new DialogButtonListener() {

                    @Override
                    public void onConfirm(SimpleDialogFragment dialogFragment) {
                        // Either button of the failure dialog restarts live scanning, so closing
                        // the dialog in any way resumes it.
                        startScan();
                    }

                    @Override
                    public void onCancel(SimpleDialogFragment dialogFragment) {
                        startScan();
                    }
                });
                return;
            }
            // On success live scanning is not restarted here; it stays stopped after the text is
            // posted.
            RxBus.getInstance().post(new StringValueHolder(hmsScan[0].getOriginalValue()));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception path also stops scanning first, so the dialog buttons restart it just
            // as in the empty-result case.
            stopScan();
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

    /**
     * True from surfaceCreated until surfaceDestroyed; it decides whether onResume opens the
     * camera or waits for the callback.
     */
    boolean isShow = false;
    /**
     * The torch state last applied without an exception; it drives the selected look of the light
     * button.
     */
    boolean isLight = false;

    /**
     * Below Android 9 it looks for the camera-flash feature among the system features, and any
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

/*
 * Lets the user draw a motion-alarm detection rectangle over the camera's last snapshot, sends it
 * to the camera, and returns the result to the calling activity. Coordinates arrive as intent
 * extras in a 1280x720 frame, are scaled to the screen for the crop view, and are scaled back and
 * clamped by saveAlarmRegion. That method sends the rectangle with setMotionDetect and then shows
 * a result dialog. On ROI-capable cameras, a successful save leads to a second dialog whose
 * buttons call doSetMotionRectRoi to open or close ROI mode before the activity finishes. The
 * dialog state and coordinates are kept across recreation through the saved-instance bundle.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.edmodo.cropper.CropImageView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.alert.AlertFilter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraAlarmRegionActivity extends BaseActivity {
    /**
     * Mutable result strings sent back as "close_open_roi" and "roi_success". They are saved and
     * restored with the instance state so the reported ROI state survives recreation.
     */
    private String ROI_CLOSE = "close_roi";
    private String ROI_SUCCESS = "success";
    /**
     * This constant is used only as a bundle key for ROI_SUCCESS, never as a value.
     */
    private String REGION_ROI_SUCCESS = "region_roi_success";
    private final static String ALARM_REGION_CROP_TOP_LEFT_X = "region_crop_top_left_x";
    private final static String ALARM_REGION_CROP_TOP_LEFT_Y = "region_crop_top_left_y";
    private final static String ALARM_REGION_CROP_BOTTOM_RIGHT_X = "region_crop_bottom_right_x";
    private final static String ALARM_REGION_CROP_BOTTOM_RIGHT_Y = "region_crop_bottom_right_y";
    private final static String TAG = "CameraAlarmRegionActivity";
    /**
     * Id passed to showLoading and dismissLoading so the ROI request's loading indicator is shown
     * and dismissed as a pair.
     */
    private static final int SET_RECT_ROI = 3;
    private String uid;
    private CropImageView cropImageView;
    /**
     * True from the moment a setMotionDetect reply arrives until a dialog button is handled.
     * onRestoreInstanceState uses it, with setMotionDetectRet, to show the same dialog again after
     * recreation.
     */
    private boolean isShowDialog = false;
    private boolean setMotionDetectRet = false;

    /**
     * Region corners in the 1280x720 camera frame, with Y kept positive. All four being zero means
     * no region is set yet.
     */
    private int nTopLeftX = 0;
    private int nTopLeftY = 0;
    private int nBottomRightX = 0;
    private int nBottomRightY = 0;
    private RelativeLayout rlCameraAlarmRegionBackground;
    /**
     * Default crop rectangle used when no region exists or the user taps set-up, computed in
     * onCreate.
     */
    private float fResetCropWindowTopX;
    private float fResetCropWindowTopY;
    private float fResetCropWindowBottomX;
    private float fResetCropWindowBottomY;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    /**
     * Fixed reference frame of the coordinates exchanged with the camera and the caller; the
     * screen view is scaled to and from it.
     */
    private static final int BITMAP_WIDTH = 1280;
    private static final int BITMAP_HEIGHT = 720;
    /**
     * Pixel size of the crop view's image. Width is taken from DensityUtil.screenHeight and height
     * from DensityUtil.screenWidth.
     */
    private int actualWidth, actualHeight;
    /**
     * Passed as a 10:10 ratio, but setFixedAspectRatio(false) in initView means the user can still
     * drag any shape.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int DEFAULT_GUIDE_LINES_VALUES = 0;
    private boolean isRoiSupport = false;
    /**
     * Values passed to setMotionRectRoiMode: the ROI dialog's confirm button sends OPEN_ROI, its
     * cancel button sends CLOSE_ROI.
     */
    private static final int OPEN_ROI = 2;
    private static final int CLOSE_ROI = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_alarm_region);
        uid = getIntent().getStringExtra("uid");
        nTopLeftX = getIntent().getIntExtra("alarm_region_crop_top_left_x", 0);
        nTopLeftY = getIntent().getIntExtra("alarm_region_crop_top_left_y", 0);
        nBottomRightX = getIntent().getIntExtra("alarm_region_crop_bottom_right_x", 0);
        nBottomRightY = getIntent().getIntExtra("alarm_region_crop_bottom_right_y", 0);
        // The camera is sent negated Y values (see saveAlarmRegion), so incoming Y may be
        // negative. abs turns, for example, -180 into 180 before scaling.
        nBottomRightY = Math.abs(nBottomRightY);
        nTopLeftY = Math.abs(nTopLeftY);
        isRoiSupport = getIntent().getBooleanExtra("isRoiSupport", false);
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
        // Centres a 190 dp by 160 dp window, using half of screenHeight as the X centre and half
        // of screenWidth as the Y centre. At density 3 this is 570 by 480 px.
        fResetCropWindowTopX = DensityUtil.screenHeight / 2 - DensityUtil.dp2px(95.0F);
        fResetCropWindowTopY = DensityUtil.screenWidth / 2 - DensityUtil.dp2px(80.0F);
        fResetCropWindowBottomX = DensityUtil.screenHeight / 2 + DensityUtil.dp2px(95.0F);
        fResetCropWindowBottomY = DensityUtil.screenWidth / 2 + DensityUtil.dp2px(80.0F);
        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nTopLeftX = savedInstanceState.getInt(ALARM_REGION_CROP_TOP_LEFT_X, 0);
        nTopLeftY = savedInstanceState.getInt(ALARM_REGION_CROP_TOP_LEFT_Y, 0);
        nBottomRightX = savedInstanceState.getInt(ALARM_REGION_CROP_BOTTOM_RIGHT_X, 0);
        nBottomRightY = savedInstanceState.getInt(ALARM_REGION_CROP_BOTTOM_RIGHT_Y, 0);
        isShowDialog = savedInstanceState.getBoolean("isShowDialog", false);
        isRoiSupport = savedInstanceState.getBoolean("isRoiSupport", false);
        setMotionDetectRet = savedInstanceState.getBoolean("setMotionDetectRet", false);
        initView();
        ROI_CLOSE = savedInstanceState.getString("close_open_roi");
        ROI_SUCCESS = savedInstanceState.getString(REGION_ROI_SUCCESS);
        // If a result dialog was open before recreation, it is shown again with the same success
        // flag. Its buttons then continue the normal flow.
        if (isShowDialog) {
            if (isRoiSupport) {
                popupDialogRoi(setMotionDetectRet);
            } else {
                popupDialog(setMotionDetectRet);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRoiSupport", isRoiSupport);
        outState.putBoolean("isShowDialog", isShowDialog);
        outState.putInt(ALARM_REGION_CROP_TOP_LEFT_X, nTopLeftX);
        outState.putInt(ALARM_REGION_CROP_TOP_LEFT_Y, Math.abs(nTopLeftY));
        outState.putInt(ALARM_REGION_CROP_BOTTOM_RIGHT_X, nBottomRightX);
        outState.putInt(ALARM_REGION_CROP_BOTTOM_RIGHT_Y, Math.abs(nBottomRightY));
        outState.putString("close_open_roi", ROI_CLOSE);
        outState.putString(REGION_ROI_SUCCESS, ROI_SUCCESS);
        outState.putBoolean("setMotionDetectRet", setMotionDetectRet);
    }

    /**
     * Loads the background image, scales it to actualWidth by actualHeight, configures the crop
     * view, places the crop window, and wires the four buttons. It is safe to run twice because it
     * only looks up views and replaces their state and listeners.
     */
    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setScreenDensity(DensityUtil.density);
        rlCameraAlarmRegionBackground = (RelativeLayout) findViewById(R.id.CameraAlarmRegionBackground);
        ImageView btnCrop = (ImageView) findViewById(R.id.btnCrop);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);

        Button btnCameraAlarmRegionBack = (Button) findViewById(R.id.camera_alarm_region_back_button);
        Button btnCameraAlarmRegionSetUp = (Button) findViewById(R.id.camera_alarm_region_setup_button);

        FileInputStream fis = null;
        Bitmap sourceImage = null;
        try {
            // Any failure here, such as a missing file or an unreadable path, is only logged.
            // sourceImage stays null and the fallback below is used. The finally block closes the
            // stream whichever way the read ends.
            fis = new FileInputStream(mDevice.showLastDeviceSnapPath());
            sourceImage = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // decodeStream can also return null for an undecodable file, so this check covers both a
        // failed read and a bad image.
        if (sourceImage == null) {
            sourceImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg_help_play);
        }
        actualWidth = DensityUtil.screenHeight;
        actualHeight = DensityUtil.screenWidth;
        Bitmap resizedImage = BitmapUtil.scaleTo(sourceImage, actualWidth, actualHeight);

        AntsLog.d(TAG, "actualWidth=" + actualWidth + ",actualHeight=" + actualHeight
                + ",resizedImage.getHeight()=" + resizedImage.getHeight() + ",resizedImage.getHeight()=" + resizedImage.getHeight());
        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        cropImageView.setImageBitmap(resizedImage);
        AntsLog.d(TAG + "Debug",
                "ScreenUtil.screenHeight=" + DensityUtil.screenHeight
                        + ",ScreenUtil.screenWidth=" + DensityUtil.screenWidth
                        + ",sourceImage.getHeight()=" + sourceImage.getHeight()
                        + ",sourceImage.getWidth()=" + sourceImage.getWidth()
                        + ",resizedImage.getHeight()=" + resizedImage.getHeight()
                        + ",resizedImage.getWidth()=" + resizedImage.getWidth()
                        + ",actualWidth=" + actualWidth + ",actualHeight=" + actualHeight);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);

        List<String> textList = new ArrayList<String>();
        // The prompt resource is split on newlines, and each line becomes one entry of the crop
        // view's prompt text.
        String[] arrPrompt = getString(R.string.camera_setting_region_prompt_upper).split("\n");
        for (int i = 0; i < arrPrompt.length; i++) {
            textList.add(arrPrompt[i]);
        }
        cropImageView.setPromptText(textList);
        // With no stored region, the background panel is hidden, the crop button is shown, and the
        // default centred window is applied. Otherwise the stored rectangle is scaled to the
        // screen, and the panel and button keep their layout visibility.
        if (nTopLeftX == 0 && nTopLeftY == 0 && nBottomRightX == 0 && nBottomRightY == 0) {
            rlCameraAlarmRegionBackground.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);
            cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
        } else {
            // Example: on a 1920x1080 image both factors are 1.5, so a stored corner at (320, 180)
            // is placed at (480, 270).
            float fScaleWidthFactor = (float) actualWidth / BITMAP_WIDTH;
            float fScaleHeightFactor = (float) actualHeight / BITMAP_HEIGHT;
            AntsLog.d(TAG, "actualWidth=" + actualWidth + ",actualHeight=" + actualHeight
                    + ",BITMAP_WIDTH=" + BITMAP_WIDTH + "BITMAP_HEIGHT=" + BITMAP_HEIGHT);
            float left = nTopLeftX * fScaleWidthFactor;
            float top = nTopLeftY * fScaleHeightFactor;
            float right = nBottomRightX * fScaleWidthFactor;
            float bottom = nBottomRightY * fScaleHeightFactor;
            AntsLog.d(TAG, "nTopLeftX=" + nTopLeftX + ",nTopLeftY=" + nTopLeftY + ",nBottomRightX=" + nBottomRightX + ",nBottomRightY=" + nBottomRightY);
            cropImageView.a(left, top, right, bottom);
            AntsLog.d(TAG, "getMotionDetect onResult:fScaleWidthFactor=" + fScaleWidthFactor + ",fScaleHeightFactor=" + fScaleHeightFactor
                    + ",left=" + left + ",right=" + right + ",top=" + top + ",bottom=" + bottom);
        }
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarmRegion();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Set-up discards the shown region: it hides the background panel, shows the crop button,
        // and resets the window to the default centred rectangle.
        btnCameraAlarmRegionSetUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rlCameraAlarmRegionBackground.setVisibility(View.GONE);
                btnCrop.setVisibility(View.VISIBLE);
                cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
            }
        });
        btnCameraAlarmRegionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Result dialog for cameras without ROI support. Confirm returns RESULT_OK with the saved
     * corners, or RESULT_CANCELED on failure, then finishes. The returned Y values are positive.
     */
    private void popupDialog(final boolean success) {
        int tipResId = success ? R.string.alarm_region_set_success : R.string.alarm_region_set_failure;
        getHelper().showDialog(tipResId, true, new DialogButtonListener() {
            @Override
            public void onConfirm(SimpleDialogFragment dialog) {
                isShowDialog = false;
                if (success) {
                    Intent data = new Intent();
                    data.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                    data.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                    data.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                    data.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }

            // The cancel handler is empty, so dismissing this way leaves the activity open and
            // isShowDialog unchanged.
            @Override
            public void onCancel(SimpleDialogFragment dialog) {

            }
        });
    }

    /**
     * Result dialog for ROI-capable cameras. On failure it behaves like popupDialog's failure
     * path. On success it asks a second question, and either answer goes on to doSetMotionRectRoi,
     * so both still report the region.
     */
    private void popupDialogRoi(final boolean success) {
        if (!success) {
            getHelper().showDialog(R.string.alarm_region_set_failure, new DialogButtonListener() {
                @Override
                public void onConfirm(SimpleDialogFragment dialog) {
                    isShowDialog = false;
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onCancel(SimpleDialogFragment dialog) {

                }
            });
        } else {
            getHelper().showDialog(R.string.alarm_region_set_success, R.string.sure_to_region_set_roi, R.string.cancel, R.string.ok, new DialogButtonListener() {
                @Override
                public void onConfirm(SimpleDialogFragment dialog) {
                    isShowDialog = false;
                    doSetMotionRectRoi(OPEN_ROI, success);
                }

                @Override
                public void onCancel(SimpleDialogFragment dialog) {
                    isShowDialog = false;
                    doSetMotionRectRoi(CLOSE_ROI, success);
                }
            });
        }
    }

    /**
     * Sends the ROI mode to the camera and builds the result intent from the reply. Its only
     * caller is the success branch of popupDialogRoi.
     */
    private void doSetMotionRectRoi(final int mode, final boolean isSuccess) {
        AntsLog.d(TAG, "doSetMotionRectRoi");
        showLoading(SET_RECT_ROI);
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().setMotionRectRoiMode(mode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                AntsLog.d(TAG, "doSetMotionRectRoi onResult isSuccess=" + isSuccess + " mode" + mode);
                // If the activity is not in the foreground when the reply arrives, nothing is
                // done, so no result is set and the activity is not finished.
                if (isForegroundRunning) {
                    dismissLoading(SET_RECT_ROI);
                    Intent data = new Intent();
                    // On success the result carries the corners, "success", and "open_roi" or
                    // "close_roi" according to the mode that was sent.
                    if (isSuccess) {
                        data.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                        data.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                        data.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                        data.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                        ROI_SUCCESS = "success";
                        data.putExtra("roi_success", ROI_SUCCESS);
                        if (mode == CLOSE_ROI) {
                            ROI_CLOSE = "close_roi";
                        } else {
                            ROI_CLOSE = "open_roi";
                        }
                        data.putExtra("close_open_roi", ROI_CLOSE);
                        setResult(RESULT_OK, data);
                    } else {
                        ROI_CLOSE = "close_roi";
                        data.putExtra("close_open_roi", ROI_CLOSE);
                        ROI_SUCCESS = "fail";
                        data.putExtra("roi_success", ROI_SUCCESS);
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "doSetMotionRectRoi onResult isSuccess=" + isSuccess + " onError" + errorCode);
                if (isForegroundRunning) {
                    dismissLoading(SET_RECT_ROI);
                    Intent data = new Intent();
                    // When the ROI command fails after the region itself was saved, the result is
                    // still RESULT_OK with the corners. It reports "fail" and "close_roi",
                    // whichever mode was requested.
                    if (isSuccess) {
                        data.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                        data.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                        data.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                        data.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                        data.putExtra("roi_success", "fail");
                        ROI_CLOSE = "close_roi";
                        data.putExtra("close_open_roi", ROI_CLOSE);
                        setResult(RESULT_OK, data);
                    } else {
                        ROI_CLOSE = "close_roi";
                        data.putExtra("close_open_roi", ROI_CLOSE);
                        data.putExtra("roi_success", "fail");
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Converts the on-screen crop rectangle into the 1280x720 camera frame, sends it to the
     * camera, and shows the matching result dialog from the reply.
     */
    private void saveAlarmRegion() {
        // A new AlertFilter is posted on the app's RxBus before any camera command is sent.
        RxBus.getInstance().post(new AlertFilter());
        // 更新灵敏度和检测区域
        Rect rect = new Rect();
        // The drawing rect is used only in the log line below; the region itself comes from
        // getActualCropRect.
        cropImageView.getDrawingRect(rect);
        RectF actualCropRect = cropImageView.getActualCropRect();
        AntsLog.d(TAG, "screen:" + rect.toString() + ", crop:" + actualCropRect.toString());

        // Example: on a 1920-wide view the X scale is 0.667, so a crop left of 480 gives 320. The
        // int cast truncates, so 479.9 gives 319 rather than 320.
        float fWidthScale = ((float) BITMAP_WIDTH / actualWidth);
        float fHeightScale = ((float) BITMAP_HEIGHT / actualHeight);

        // Clamping keeps corners inside the frame when the crop edge lies beyond the scaled image.
        // For example, a bottom of 1085 on a 1080-high view scales to 723, which is clamped to
        // 720.
        nTopLeftY = Math.max(0, (int) (actualCropRect.top * fHeightScale));
        nBottomRightY = Math.min(BITMAP_HEIGHT, (int) (actualCropRect.bottom * fHeightScale));

        nTopLeftX = Math.max(0, (int) (actualCropRect.left * fWidthScale));
        nBottomRightX = Math.min(BITMAP_WIDTH, (int) (actualCropRect.right * fWidthScale));

        AntsLog.d(TAG, "bitmap:" + BITMAP_WIDTH + "," + BITMAP_HEIGHT + ";" + "crop:" + "(" + nTopLeftX + "," + (0 - nTopLeftY)
                + "," + nBottomRightX + "," + (0 - nBottomRightY) + ")");
        showLoading();
        mAntsCamera.connect();
        // Y values are sent negated, which is why onCreate takes abs of the values passed back in.
        // The reply callbacks record the outcome before showing a dialog, so a recreated activity
        // can restore it.
        mAntsCamera.getCommandHelper().setMotionDetect(1, 5, nTopLeftX, (0 - nTopLeftY), nBottomRightX, (0 - nBottomRightY),
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg result) {
                        AntsLog.d(TAG, "setMotionDetect onResult isRoiSupport=" + isRoiSupport);
                        dismissLoading();
                        // Set before the dialog opens so onSaveInstanceState captures both the
                        // open dialog and its outcome.
                        isShowDialog = true;
                        setMotionDetectRet = true;

                        if (isRoiSupport) {
                            popupDialogRoi(setMotionDetectRet);
                        } else {
                            popupDialog(setMotionDetectRet);
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        AntsLog.d(TAG, "setMotionDetect onError isRoiSupport=" + isRoiSupport);
                        dismissLoading();
                        isShowDialog = true;
                        setMotionDetectRet = false;
                        if (isRoiSupport) {
                            popupDialogRoi(setMotionDetectRet);
                        } else {
                            popupDialog(setMotionDetectRet);
                        }
                        // After the failure dialog is shown, a disconnection toast is added only
                        // when the camera reports it is no longer connected.
                        if (!mAntsCamera.isConnected()) {
                            getHelper().showToast(R.string.camera_status_disconnected);
                        }
                    }
                });
    }

}

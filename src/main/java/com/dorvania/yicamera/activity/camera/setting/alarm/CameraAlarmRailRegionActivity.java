/*
 * Lets the user drag a rectangle over the camera's last snapshot and saves it to the camera as the
 * rail-detection region. onCreate reads the current region and flags from the intent, opens the
 * camera and builds the views; after recreation, onRestoreInstanceState rebuilds them and reopens
 * any pending dialog. Pressing the crop button runs saveAlarmRegion, which converts the on-screen
 * rectangle to a 1280x720 coordinate space and sends it to the camera. The reply opens a dialog
 * that either finishes with a result or, when ROI is supported, first calls doSetMotionRectRoi to
 * switch ROI mode. The region coordinates and dialog flags are fields shared across these steps
 * and saved in the instance state.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.dialog.BabyRailDetectionDialog;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.edmodo.cropper.CropImageView;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraAlarmRailRegionActivity extends BaseActivity {
    private static final String TAG = "CameraAlarmRailRegionActivity";

    /**
     * Bundle keys for the region corners across recreation; the intent and the result use
     * different key strings for the same values.
     */
    private static final String ALARM_REGION_CROP_TOP_LEFT_X = "region_crop_top_left_x";
    private static final String ALARM_REGION_CROP_TOP_LEFT_Y = "region_crop_top_left_y";
    private static final String ALARM_REGION_CROP_BOTTOM_RIGHT_X = "region_crop_bottom_right_x";
    private static final String ALARM_REGION_CROP_BOTTOM_RIGHT_Y = "region_crop_bottom_right_y";
    private CropImageView cropImageView;
    private DeviceInfo mDevice;
    private AntsCamera mAntsCamera;
    private String uid;


    // 预览图像大小
    private static final int BITMAP_WIDTH = 1280;
    /**
     * saveAlarmRegion clamps the converted corners to these bounds, and initView divides the
     * screen size by them to map stored corners onto the screen.
     */
    private static final int BITMAP_HEIGHT = 720;
    /**
     * Default crop window in screen pixels, centered on the screen and 190dp wide by 160dp tall.
     * With screenHeight 1920 and dpToPx(95) returning 285, the left edge is 675 and the right edge
     * 1245.
     */
    private float fResetCropWindowTopX;
    private float fResetCropWindowTopY;
    private float fResetCropWindowBottomX;
    private float fResetCropWindowBottomY;
    private RelativeLayout rlCameraAlarmRegionBackground;
    private RelativeLayout relativeLayout;

    /**
     * Mutable result strings placed in the result intent and saved with the instance state so a
     * recreated activity keeps them.
     */
    private String ROI_CLOSE = "close_roi";
    private String ROI_SUCCESS = "success";
    private String REGION_ROI_SUCCESS = "region_roi_success";

    /**
     * Mode values for setMotionRectRoiMode; doSetMotionRectRoi records "close_roi" only when the
     * mode equals 1.
     */
    private static final int CLOSE_ROI = 1;
    private static final int OPEN_ROI = 2;

    /**
     * True from a camera reply until the user answers the dialog, so onRestoreInstanceState knows
     * to show it again after recreation.
     */
    private boolean isShowDialog = false;
    /**
     * Whether the last setBabyRailDetect call got a reply (true) or an error (false); chooses the
     * success or failure dialog.
     */
    private boolean setMotionDetectRet =false;

    /**
     * Screen size in pixels used as the image area: width comes from screenHeight and height from
     * screenWidth, set in initView.
     */
    private int actualWidth;
    private int actualHeight;

    /**
     * Key passed to showLoading and dismissLoading so the ROI request's indicator is paired with
     * its own dismissal.
     */
    private static final int SET_RECT_ROI = 3;
    /**
     * Passed to setAspectRatio, but setFixedAspectRatio(false) is called first, so the crop box is
     * not locked to a ratio.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int DEFAULT_GUIDE_LINES_VALUES = 0;
    /**
     * Region corners in the 1280x720 space, all zero when no region is set; saveAlarmRegion
     * overwrites them from the crop box.
     */
    private int nTopLeftX = 0;
    private int nTopLeftY = 0;
    private int nBottomRightX = 0;
    private int nBottomRightY = 0;
    /**
     * Passed unchanged as the first argument of setBabyRailDetect.
     */
    private int isOpen = 0;

    /**
     * Chooses popupDialogRoi over popupDialog after the camera replies.
     */
    private boolean isRoiSupport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_alarm_region);
        // The region arrives from the caller in bitmap coordinates; the Y values may be negative
        // because saveAlarmRegion sends them negated.
        uid = getIntent().getStringExtra("uid");
        nTopLeftX = getIntent().getIntExtra("alarm_region_crop_top_left_x", 0);
        nTopLeftY = getIntent().getIntExtra("alarm_region_crop_top_left_y", 0);
        nBottomRightX = getIntent().getIntExtra("alarm_region_crop_bottom_right_x", 0);
        nBottomRightY = getIntent().getIntExtra("alarm_region_crop_bottom_right_y", 0);
        isOpen = getIntent().getIntExtra("APP_BABY_RAIL_ISOPEN", 0);
        // Restores the sign, so a stored Y of -200 becomes 200 and can be scaled to screen pixels.
        nBottomRightY = Math.abs(nBottomRightY);
        nTopLeftY = Math.abs(nTopLeftY);
        isRoiSupport = getIntent().getBooleanExtra("isRoiSupport", false);
        if (!TextUtils.isEmpty(uid)) {
            mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
            mAntsCamera = AntsCameraManagerProxy.openCamera(mDevice.toP2PDevice());
            // The centers use screenHeight/2 for x and screenWidth/2 for y, matching the swapped
            // width and height used for the image.
            fResetCropWindowTopX = DensityUtil.screenHeight / 2 - DensityUtil.dpToPx(95.0F);
            fResetCropWindowTopY = DensityUtil.screenWidth / 2 - DensityUtil.dpToPx(80.0F);
            fResetCropWindowBottomX = DensityUtil.screenHeight / 2 + DensityUtil.dpToPx(95.0F);
            fResetCropWindowBottomY = DensityUtil.screenWidth / 2 + DensityUtil.dpToPx(80.0F);
            // On recreation initView runs from onRestoreInstanceState instead, after the saved
            // corners are read, so the restored region is drawn.
            if (savedInstanceState == null) {
                initView();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved Y values were stored as absolute values in onSaveInstanceState, so no abs is
        // needed here.
        nTopLeftX = savedInstanceState.getInt(ALARM_REGION_CROP_TOP_LEFT_X, 0);
        nTopLeftY = savedInstanceState.getInt(ALARM_REGION_CROP_TOP_LEFT_Y, 0);
        nBottomRightX = savedInstanceState.getInt(ALARM_REGION_CROP_BOTTOM_RIGHT_X, 0);
        nBottomRightY = savedInstanceState.getInt(ALARM_REGION_CROP_BOTTOM_RIGHT_Y, 0);
        isShowDialog = savedInstanceState.getBoolean("isShowDialog" , false );
        isRoiSupport = savedInstanceState.getBoolean("isRoiSupport", false);
        setMotionDetectRet = savedInstanceState.getBoolean("setMotionDetectRet", false);
        // Rebuilds the views with the restored corners before the dialog is shown again.
        initView();
        ROI_CLOSE = savedInstanceState.getString("close_open_roi");
        ROI_SUCCESS = savedInstanceState.getString(REGION_ROI_SUCCESS);
        // Shows again the dialog that was open before recreation, using the saved reply result, so
        // the user can still answer it.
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
        // Y values are stored as absolute values so a restored Y is never negative.
        outState.putInt(ALARM_REGION_CROP_TOP_LEFT_Y, Math.abs(nTopLeftY));
        outState.putInt(ALARM_REGION_CROP_BOTTOM_RIGHT_X, nBottomRightX);
        outState.putInt(ALARM_REGION_CROP_BOTTOM_RIGHT_Y, Math.abs(nBottomRightY));
        outState.putString("close_open_roi", ROI_CLOSE);
        outState.putString(REGION_ROI_SUCCESS, ROI_SUCCESS);
        outState.putBoolean("setMotionDetectRet",setMotionDetectRet);
    }

    /**
     * Sends the ROI mode to the camera, then finishes with a result whatever the reply. success is
     * the outcome of the region save. On a reply, a successful save returns RESULT_OK with the
     * corners, roi_success "success" and open_roi or close_roi from iMode. On an error the ROI is
     * reported as "fail" and "close_roi".
     */
    private void doSetMotionRectRoi(final int iMode, final boolean success) {
        AntsLog.d(TAG, "doSetMotionRectRoi");
        showLoading(SET_RECT_ROI);
        // connect is called before each command, so the request does not depend on an earlier
        // connection.
        mAntsCamera.connect();
        mAntsCamera.getCommandHelper().setMotionRectRoiMode(iMode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp data) {
                AntsLog.d(TAG, "doSetMotionRectRoi onResult isSuccess=" + success + " mode" + iMode);
                // Only while in the foreground does the callback dismiss the indicator, set a
                // result and finish; otherwise the reply is dropped.
                if (isForegroundRunning) {
                    dismissLoading(SET_RECT_ROI);
                    Intent intent = new Intent();
                    if (success) {
                        intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                        intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                        intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                        intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                        ROI_SUCCESS = "success";
                        intent.putExtra("roi_success", ROI_SUCCESS);
                        // CLOSE_ROI is 1, so the left button of popupDialogRoi records "close_roi"
                        // and the right button "open_roi".
                        if (iMode == 1) {
                            ROI_CLOSE = "close_roi";
                        } else {
                            ROI_CLOSE = "open_roi";
                        }
                        intent.putExtra("close_open_roi", ROI_CLOSE);
                        setResult(RESULT_OK, intent);
                    } else {
                        ROI_CLOSE = "close_roi";
                        intent.putExtra("close_open_roi", ROI_CLOSE);
                        ROI_SUCCESS = "fail";
                        intent.putExtra("roi_success", ROI_SUCCESS);
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, "doSetMotionRectRoi onResult isSuccess=" + success + " onError" + error);
                if (isForegroundRunning) {
                    dismissLoading(SET_RECT_ROI);
                    Intent intent = new Intent();
                    // The region itself was saved, so RESULT_OK still returns the corners, but ROI
                    // is reported as failed and closed.
                    if (success) {
                        intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                        intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                        intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                        intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                        intent.putExtra("roi_success", "fail");
                        ROI_CLOSE = "close_roi";
                        intent.putExtra("close_open_roi", ROI_CLOSE);
                        setResult(RESULT_OK, intent);
                    } else {
                        ROI_CLOSE = "close_roi";
                        intent.putExtra("close_open_roi", ROI_CLOSE);
                        intent.putExtra("roi_success", "fail");
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            }
        });
    }

    private void initView() {
        // Builds the crop screen from the saved corners; it is called once per creation, from
        // onCreate or onRestoreInstanceState.
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setScreenDensity(DensityUtil.screenDensity);
        rlCameraAlarmRegionBackground = (RelativeLayout) this.findViewById(R.id.CameraAlarmRegionBackground);
        // init views
        final ImageView btnCrop = (ImageView) findViewById(R.id.btnCrop);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        Button btnBackButton = (Button) findViewById(R.id.camera_alarm_region_back_button);
        Button btnSetupButton = (Button) findViewById(R.id.camera_alarm_region_setup_button);
        Bitmap source = null;
        FileInputStream fis = null;
        // Any failure to open or decode the snapshot file leaves source null, and the stream is
        // closed in finally either way.
        try {
            fis = new FileInputStream(mDevice.showLastDeviceSnapPath());
            source = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Falls back to a bundled drawable so the crop view always has an image.
        if (source == null){
            source = BitmapFactory.decodeResource(getResources(),R.drawable.bg_help_play );
        }

        actualWidth = DensityUtil.screenHeight;
        actualHeight = DensityUtil.screenWidth;
        // Scales to the screen size so crop coordinates map directly to screen pixels with the
        // factors used below and in saveAlarmRegion.
        Bitmap resizedImage = BitmapUtil.scaleTo(source, actualWidth, actualHeight);
        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        cropImageView.setImageBitmap(resizedImage);
        AntsLog.d("CameraAlarmRegionActivityDebug", "DensityUtil.screenHeight=" + DensityUtil.screenHeight + ",DensityUtil.screenWidth=" + DensityUtil.screenWidth +
                ",sourceImage.getHeight()=" + source.getHeight() + ",sourceImage.getWidth()=" + source.getWidth()
                + ",resizedImage.getHeight()=" + resizedImage.getHeight() + ",resizedImage.getWidth()=" + resizedImage.getWidth() +
                ",actualWidth=" + actualWidth + ",actualHeight=" + actualHeight);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);

        ArrayList<String> list = new ArrayList<String>();
        // Each line of the prompt string becomes one entry for setPromptText.
        String[] lines = getString(R.string.camera_setting_region_prompt_rail).split("\n");
        for (int i = 0; i < lines.length; i++) {
            list.add(lines[i]);
        }
        cropImageView.setPromptText(list);

        // Any nonzero corner means a region exists. Corners are scaled to screen pixels: with a
        // 1920x1080 area the width factor is 1920/1280 = 1.5, so a stored x of 100 becomes 150.
        if ((nTopLeftX != 0) || (nTopLeftY != 0) || (nBottomRightX != 0) || (nBottomRightY != 0)) {
            float fLeft, fRight, fTop, fBottom;
            float fScaleWidthFactor = (float) actualWidth / (float) (BITMAP_WIDTH);
            float fScaleHeightFactor = (float) actualHeight / (float) (BITMAP_HEIGHT);
            fLeft = nTopLeftX * fScaleWidthFactor;
            fTop = nTopLeftY * fScaleHeightFactor;
            fRight = nBottomRightX * fScaleWidthFactor;
            fBottom = nBottomRightY * fScaleHeightFactor;
            cropImageView.a(fLeft, fTop, fRight, fBottom);
            AntsLog.d(TAG, "getMotionDetect onResult:fScaleWidthFactor=" + fScaleWidthFactor + ",fScaleHeightFactor=" + fScaleHeightFactor +
                    ",left=" + fLeft + ",right=" + fRight + ",top=" + fTop + ",bottom=" + fBottom);
        } else {
            // Without a region the background layout is hidden, the crop button is shown and the
            // crop window starts at the default centered box.
            rlCameraAlarmRegionBackground.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);
            cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
        }

        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarmRegion();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same steps as the no-region branch above: hides the background layout, shows the crop
        // button and resets the crop window to the default box.
        btnSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCameraAlarmRegionBackground.setVisibility(View.GONE);
                btnCrop.setVisibility(View.VISIBLE);
                cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
            }
        });
        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

       // The hint dialog appears on every build of the view while this preference is false;
       // nothing here sets it.
       boolean showRailHint= PreferenceHelper.getInstance().getBoolean("APP_BABY_RAIL_HINT",false);
       Log.i("TAG","showRailHint："+ showRailHint);
        if (!showRailHint){
                new BabyRailDetectionDialog().
                        show(getSupportFragmentManager(),"TAG");
        }
    }

    /**
     * success true asks whether to enable ROI: right button sends OPEN_ROI, left sends CLOSE_ROI,
     * and doSetMotionRectRoi then finishes. On failure only the right button acts, finishing with
     * RESULT_CANCELED; the left button does nothing.
     */
    private void popupDialogRoi(final boolean success) {
        if (!success) {
            getHelper().showDialog(R.string.alarm_region_set_failure, new DialogButtonListener() {
                @Override
                public void onRightClick(SimpleDialogFragment fragment) {
                    isShowDialog = false;
                    setResult(RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onLeftClick(SimpleDialogFragment fragment) {

                }
            });
        }else{
            getHelper().showDialog(R.string.alarm_region_set_success, R.string.sure_to_region_set_roi, R.string.cancel, R.string.ok, new DialogButtonListener() {
                @Override
                public void onRightClick(SimpleDialogFragment fragment) {
                    isShowDialog = false;
                    doSetMotionRectRoi(OPEN_ROI, success);
                }

                @Override
                public void onLeftClick(SimpleDialogFragment fragment) {
                    isShowDialog = false;
                    doSetMotionRectRoi(CLOSE_ROI, success);
                }
            });
        }
    }

    /**
     * For a successful save the right button returns RESULT_OK with the corners; for a failure it
     * returns RESULT_CANCELED. Either way the activity finishes, and the left button does nothing.
     */
    private void popupDialog(final boolean success) {
        int resId = success ? R.string.alarm_region_set_success : R.string.alarm_region_set_failure;
        getHelper().showDialog(resId, true, new DialogButtonListener() {
            @Override
            public void onRightClick(SimpleDialogFragment fragment) {
                isShowDialog = false;
                if (success) {
                    Intent intent = new Intent();
                    intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                    intent.putExtra("alarm_region_crop_top_left_y", nTopLeftY);
                    intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                    intent.putExtra("alarm_region_crop_bottom_right_y", nBottomRightY);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }

            @Override
            public void onLeftClick(SimpleDialogFragment fragment) {
            }
        });
    }

    /**
     * Converts the crop box from screen pixels to the 1280x720 space and sends it to the camera.
     * With a 1920x1080 area the factors are 1280/1920 and 720/1080, both about 0.667, so a right
     * edge of 1500 becomes 1000; a bottom of 1100 gives 733, clamped to 720.
     */
    private void saveAlarmRegion() {
        Rect rect = new Rect();
        cropImageView.getDrawingRect(rect);
        RectF actualCropRect = cropImageView.getActualCropRect();
        AntsLog.d(TAG, "screen:" + rect.toString() + ", crop:" + actualCropRect.toString());
        float fScaleWidthFactor = (float) BITMAP_WIDTH / (float) actualWidth;
        float fScaleHeightFactor = (float) BITMAP_HEIGHT / (float) actualHeight;
        nTopLeftY = Math.max(0, (int) (actualCropRect.top * fScaleHeightFactor));
        nBottomRightY = Math.min(BITMAP_HEIGHT, (int) (fScaleHeightFactor * actualCropRect.bottom));
        nTopLeftX = Math.max(0, (int) (fScaleWidthFactor * actualCropRect.left));
        nBottomRightX = Math.min(BITMAP_WIDTH, (int) (fScaleWidthFactor * actualCropRect.right));
        // The logged and sent Y values are negated, which is why onCreate applies abs to the
        // values it receives.
        AntsLog.d(TAG, "bitmap:" + BITMAP_WIDTH + "," + BITMAP_HEIGHT + ";crop:(" + nTopLeftX + "," + (0 - nTopLeftY) + "," + nBottomRightX + "," + (0 - nBottomRightY) + ")");
        showLoading();
        mAntsCamera.connect();
        // The corners are saved in fields before the call so the dialogs and doSetMotionRectRoi
        // can put them in the result.
        mAntsCamera.getCommandHelper().setBabyRailDetect(isOpen,5,nTopLeftX, 0 - nTopLeftY, nBottomRightX, 0 - nBottomRightY, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlRailDetectCfg data) {
                AntsLog.i("TAG","motionDetect="+data.bottom_right_x);
                // Any response is treated as success here, so the success dialog always follows a
                // reply. On error the loading indicator is dismissed and the failure dialog is shown.
                dismissLoading();
                // These flags let onRestoreInstanceState bring the dialog back if the activity is
                // recreated before the user answers.
                setMotionDetectRet = true;
                isShowDialog = true;
                if (isRoiSupport) {
                    popupDialogRoi(true);
                } else {
                    popupDialog(true);
                }
            }

            @Override
            public void onError(int error) {
                AntsLog.d(TAG, "setMotionDetect onError isRoiSupport=" + isRoiSupport);
                dismissLoading();
                // A failed save shows the failure variant of the same dialog, so the user can
                // still leave with RESULT_CANCELED.
                setMotionDetectRet = false;
                isShowDialog = true;
                if (isRoiSupport) {
                    popupDialogRoi(false);
                } else {
                    popupDialog(false);
                }
            }
        });
    }
}

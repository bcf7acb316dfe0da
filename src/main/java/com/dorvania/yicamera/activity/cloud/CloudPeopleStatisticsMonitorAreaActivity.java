/*
 * Lets the user choose a rectangular monitoring region over the device's last snapshot, and
 * returns it to the caller as intent extras in a fixed 1280x720 coordinate space. onCreate reads
 * any earlier region from the launching intent and works out a default window in screen pixels.
 * initView loads the snapshot (or a bundled drawable), scales it to the screen size and places the
 * first crop window on the CropImageView. saveAlarmRegion converts the crop rectangle back to
 * 1280x720, clamps it and finishes with RESULT_OK. The back button finishes without setting a
 * result. The region fields are used both when loading and when saving, and Y values are negated
 * in both directions.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.edmodo.cropper.CropImageView;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudPeopleStatisticsMonitorAreaActivity extends BaseActivity {

    private static final String TAG = "CloudPeopleStatisticsMonitorAreaActivity";

    /**
     * Passed as a 10:10 ratio, but fixed aspect ratio is switched off in initView.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
    private static final int DEFAULT_GUIDE_LINES_VALUES = 0;
    /**
     * Reference space for the stored region; the screen coordinates are converted to and from
     * these dimensions.
     */
    private static final int BITMAP_WIDTH = 1280;
    private static final int BITMAP_HEIGHT = 720;
    private CropImageView cropImageView;

    /**
     * Region in 1280x720 space, with Y in the negated form used in the extras; all four zero means
     * no saved region.
     */
    private int nTopLeftX = 0;
    private int nTopLeftY = 0;
    private int nBottomRightX = 0;
    private int nBottomRightY = 0;

    /**
     * Default crop window in screen pixels, used when no region was passed in.
     */
    private float fResetCropWindowTopX;
    private float fResetCropWindowTopY;
    private float fResetCropWindowBottomX;
    private float fResetCropWindowBottomY;

    /**
     * Screen size used both as the scaled bitmap size and as the screen side of both coordinate
     * conversions.
     */
    private int actualWidth;
    private int actualHeight;

    private String uid;

    private DeviceInfo mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cloud_people_statistics_monitor_area);

        uid = getIntent().getStringExtra("uid");
        nTopLeftX = getIntent().getIntExtra("alarm_region_crop_top_left_x", 0);
        nTopLeftY = getIntent().getIntExtra("alarm_region_crop_top_left_y", 0);
        nBottomRightX = getIntent().getIntExtra("alarm_region_crop_bottom_right_x", 0);
        nBottomRightY = getIntent().getIntExtra("alarm_region_crop_bottom_right_y", 0);

        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);

        // Middle fifth of the screen width at full height; on a screen 1080 wide this gives X from
        // 432 to 648.
        fResetCropWindowTopX = DensityUtil.screenWidth * 2.0F / 5.0F;
        fResetCropWindowTopY = 0;
        fResetCropWindowBottomX = DensityUtil.screenWidth * 3.0F / 5.0F;
        fResetCropWindowBottomY = DensityUtil.screenHeight;

        initView();
    }

    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setScreenDensity(DensityUtil.density);

        ImageView imgSave = (ImageView) findViewById(R.id.btnCrop);
        ImageView imgBack = (ImageView) findViewById(R.id.btnBack);

        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            // Any exception here, including a null device or an unreadable path, leaves bitmap
            // null so the fallback below is used.
            fis = new FileInputStream(mDevice.getLastDeviceSnapPath());
            bitmap = BitmapFactory.decodeStream(fis);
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
        if (bitmap == null) {
            // With no readable snapshot, the bundled drawable gives the user a background to draw
            // the region on.
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_help_play);
        }
        actualWidth = DensityUtil.screenWidth;
        actualHeight = DensityUtil.screenHeight;
        // The bitmap is scaled to the same width and height that the coordinate conversions divide
        // and multiply by.
        Bitmap scaledBitmap = BitmapUtil.scaleTo(bitmap, actualWidth, actualHeight);
        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        cropImageView.setImageBitmap(scaledBitmap);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);

        List<String> promptTexts = new ArrayList<String>();
        promptTexts.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_upper));
        promptTexts.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_middle));
        promptTexts.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_lower));
        cropImageView.setPromptText(promptTexts);

        AntsLog.d(TAG, "nTopLeftX=" + nTopLeftX + " nTopLeftY=" + nTopLeftY + " nBottomRightX=" + nBottomRightX + " nBottomRightY=" + nBottomRightY);
        AntsLog.d(TAG, "fResetCropWindowTopX=" + fResetCropWindowTopX + " fResetCropWindowTopY=" + fResetCropWindowTopY + " fResetCropWindowBottomX=" + fResetCropWindowBottomX + " fResetCropWindowBottomY=" + fResetCropWindowBottomY);

        // A region stored exactly as all zeros cannot be told apart from no region, so it also
        // gets the default window.
        if (nTopLeftX == 0 && nTopLeftY == 0 && nBottomRightX == 0 && nBottomRightY == 0) {
            cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
        } else {
            // Map stored 1280x720 coordinates (Y stored negated) back to screen coordinates
            float ratioX = ((float) actualWidth / (float) BITMAP_WIDTH);
            // On a 1920x1080 screen both ratios are 1.5, so a stored top-left of (200, -360) maps
            // to (300, 540) on screen.
            float ratioY = ((float) actualHeight / (float) BITMAP_HEIGHT);
            float nTopLeftXOffset = nTopLeftX * ratioX;
            float nTopLeftYOffset = (0 - nTopLeftY) * ratioY;
            float nBottomRightXOffset = nBottomRightX * ratioX;
            float nBottomRightYOffset = (0 - nBottomRightY) * ratioY;
            cropImageView.a(nTopLeftXOffset, nTopLeftYOffset, nBottomRightXOffset, nBottomRightYOffset);
        }

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAlarmRegion();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudPeopleStatisticsMonitorAreaActivity.this.finish();
            }
        });
    }

    private void popupDialog(final boolean isSuccess) {
        int contentResId = isSuccess ?
                R.string.cloud_people_statistics_monitor_area_set_success :
                R.string.cloud_people_statistics_monitor_area_set_failure;
        DialogButtonListener listener = new DialogButtonListener() {
            @Override
            public void onNegativeClick(SimpleDialogFragment dialogFrag) {

            }

            @Override
            public void onPositiveClick(SimpleDialogFragment dialogFrag) {
                if (isSuccess) {
                    Intent intent = new Intent();
                    intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
                    // Y is negated again on the way out, so the caller gets the same sign
                    // convention it sent.
                    intent.putExtra("alarm_region_crop_top_left_y", 0 - nTopLeftY);
                    intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
                    intent.putExtra("alarm_region_crop_bottom_right_y", 0 - nBottomRightY);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }

                CloudPeopleStatisticsMonitorAreaActivity.this.finish();
            }
        };
        getHelper().showMessageDialog(contentResId, R.string.ok, false, listener);
    }

    private void saveAlarmRegion() {
        Rect rect = new Rect();
        cropImageView.getDrawingRect(rect);
        // The crop rectangle is in screen pixels because the bitmap was scaled to the screen size.
        RectF rectF = cropImageView.getActualCropRect();
        // Map the crop rectangle from screen coordinates to 1280x720 coordinates
        float ratioX = ((float) BITMAP_WIDTH / (float) actualWidth);
        float ratioY = ((float) BITMAP_HEIGHT / (float) actualHeight);
        // On a 1920x1080 screen a crop top of 540 becomes 540 * 720 / 1080 = 360 and is then sent
        // as -360; the int cast truncates fractions toward zero.
        nTopLeftY = Math.max(0, (int) (rectF.top * ratioY));
        // Clamping keeps the region inside 0 to 1280 by 0 to 720 even if the crop rectangle
        // reaches past the screen edges.
        nBottomRightY = Math.min(BITMAP_HEIGHT, (int) (rectF.bottom * ratioY));
        nTopLeftX = Math.max(0, (int) (rectF.left * ratioX));
        nBottomRightX = Math.min(BITMAP_WIDTH, (int) (rectF.right * ratioX));
        Intent intent = new Intent();
        intent.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
        intent.putExtra("alarm_region_crop_top_left_y", 0 - nTopLeftY);
        intent.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
        intent.putExtra("alarm_region_crop_bottom_right_y", 0 - nBottomRightY);
        setResult(RESULT_OK, intent);
        CloudPeopleStatisticsMonitorAreaActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result for request code 4004 is passed on to this activity's caller, and this
        // activity then closes.
        if (requestCode == 4004 && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}

/*
 * Lets the user mark a rectangular region on the device's last snapshot and returns it to the
 * calling activity as intent extras. onCreateView reads the uid and any saved corners from the
 * activity's intent. initView then loads the image and places the crop window, either from those
 * corners or from a default central strip. The crop button converts the window from screen pixels
 * to a 1280x720 grid, sets RESULT_OK and finishes the activity, while the back button returns the
 * pager to page 1.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.edmodo.cropper.CropImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PeopleStatisticsGuideThirdFragment extends BaseFragment {
    private static final String TAG = "peopleStatisticsGuideSecondFragment";

    // 默认宽高比
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    // 默认辅助线
    private static final int DEFAULT_GUIDE_LINES_VALUES = 0;

    // 图片默认宽度
    private static final int BITMAP_WIDTH = 1280;

    // 图片默认高度
    private static final int BITMAP_HEIGHT = 720;

    // 自定义裁剪控件
    private CropImageView cropImageView;

    /**
     * Screen width in pixels and the target width of the displayed image. Together with
     * actualHeight it sets the ratio between screen pixels and the 1280x720 grid that initView and
     * saveAlarmRegion both use.
     */
    private int actualWidth;

    // 实际高度
    private int actualHeight;

    private View view;

    private DeviceInfo mDevice;

    private String uid;

    private ViewPager mViewPager;

    /**
     * Region corners in the 1280x720 grid. If all four are 0, no region arrived, and the default
     * window is used. Y values are kept positive here but are negated in the intent.
     */
    private int nTopLeftX = 0;
    private int nTopLeftY = 0;
    private int nBottomRightX = 0;
    private int nBottomRightY = 0;

    /**
     * The default crop window in screen pixels covers the middle fifth of the width over the full
     * height, so a 1920-wide screen gives x from 768 to 1152.
     */
    private float fResetCropWindowTopX;
    private float fResetCropWindowTopY;
    private float fResetCropWindowBottomX;
    private float fResetCropWindowBottomY;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_cloud_people_statistics_monitor_area, null);
        if (null != getActivity()) {
            // Missing extras default to 0, so a caller that passes no region gets the default
            // window.
            uid = getActivity().getIntent().getStringExtra("uid");

            nTopLeftX = getActivity().getIntent().getIntExtra("alarm_region_crop_top_left_x", 0);
            nTopLeftY = getActivity().getIntent().getIntExtra("alarm_region_crop_top_left_y", 0);
            nBottomRightX = getActivity().getIntent().getIntExtra("alarm_region_crop_bottom_right_x", 0);
            nBottomRightY = getActivity().getIntent().getIntExtra("alarm_region_crop_bottom_right_y", 0);
        }
        fResetCropWindowTopX = DensityUtil.screenWidth*2/5.0f;
        fResetCropWindowTopY = 0;
        fResetCropWindowBottomX = DensityUtil.screenWidth*3/5.0f;
        fResetCropWindowBottomY = DensityUtil.screenHeight;
        // This must run before initView, which reads the snapshot path from this device.
        mDevice = DevicesManager.getInstance().getDeviceByUid(uid);
        initView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void initView() {
        cropImageView = view.findViewById(R.id.CropImageView);
        cropImageView.setScreenDensity(DensityUtil.screenDensity);//此处须为像素密度
        ImageView ivCrop = view.findViewById(R.id.btnCrop);
        ImageView ivCancel = view.findViewById(R.id.btnBack);
        FileInputStream inputStream = null;
        Bitmap bitmap = null;

        try {
            // Any exception while opening or decoding the file is caught and leaves bitmap null,
            // so the bundled image below is used instead.
            inputStream = new FileInputStream(mDevice.getLastDeviceSnapPath());
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding succeeded.
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // decodeStream returns null without throwing when the data cannot be decoded, so both
        // failure paths end here.
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_help_play);
        }
        actualWidth = DensityUtil.screenWidth;
        actualHeight = DensityUtil.screenHeight;
        // The target size is the screen size held in actualWidth and actualHeight, the same values
        // the region conversions use.
        Bitmap b = BitmapUtil.scaleTo(bitmap, actualWidth, actualHeight);
        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        //设置图片
        cropImageView.setImageBitmap(b);
        // 设置宽高比可调节
        cropImageView.setFixedAspectRatio(false);
        // 设置聚焦的宽高比
        cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
        // 设置是否显示辅助线
        cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);
        List<String> tips = new ArrayList<>();
        tips.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_upper));
        tips.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_middle));
        tips.add(getString(R.string.cloud_people_statistics_monitor_area_prompt_lower));
        cropImageView.setPromptText(tips);
        if (nTopLeftX == 0 && nTopLeftY == 0 && nBottomRightX == 0 && nBottomRightY == 0) {
            cropImageView.a(fResetCropWindowTopX, fResetCropWindowTopY, fResetCropWindowBottomX, fResetCropWindowBottomY);
        } else {
            //计算缩放倍数
            float widthZoom = actualWidth / (float)BITMAP_WIDTH;
            // On a 1920x1080 screen both factors are 1.5, so the grid corner (640, 360) maps to
            // the screen point (960, 540).
            float heightZoom = actualHeight / (float)BITMAP_HEIGHT;
            float mRoiLeft = nTopLeftX * widthZoom;
            // Y arrives negated from the intent, and subtracting it from 0 restores the positive
            // value, so an extra of -360 becomes 360 before scaling.
            float mRoiTop = (0 - nTopLeftY) * heightZoom;
            float mRoiRight = nBottomRightX * widthZoom;
            float mRoiBottom = (0 - nBottomRightY) * heightZoom;
            cropImageView.a(mRoiLeft, mRoiTop, mRoiRight, mRoiBottom);
        }

        // Crop saves the region and ends the activity, while back only switches page and leaves
        // the activity result unset.
        ivCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarmRegion();
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mViewPager) {
                    mViewPager.setCurrentItem(1,false);
                }
            }
        });

    }

    /**
     * 保存报警区域
     */
    private void saveAlarmRegion() {
        Rect bitmapRect = new Rect();
        cropImageView.getDrawingRect(bitmapRect);
        RectF cropRect = cropImageView.getActualCropRect();

        // This is the inverse of initView's scaling: on a 1920x1080 screen both factors are about
        // 0.667, so a crop left edge of 960 becomes 640.
        float widthZoom = BITMAP_WIDTH / (float)actualWidth;
        float heightZoom = BITMAP_HEIGHT / (float)actualHeight;
        // Values are truncated to int and clamped to 0..1280 and 0..720, so a window dragged past
        // the image edge still gives in-range corners.
        nTopLeftX = Math.max(0, (int) (cropRect.left * widthZoom));
        nTopLeftY = Math.max(0, (int) (cropRect.top * heightZoom));
        nBottomRightX = Math.min(BITMAP_WIDTH, (int) (cropRect.right * widthZoom));
        nBottomRightY = Math.min(BITMAP_HEIGHT, (int) (cropRect.bottom * heightZoom));

        Intent data = new Intent();
        data.putExtra("alarm_region_crop_top_left_x", nTopLeftX);
        // Y corners are written negated, and initView negates them back when the same extras are
        // read.
        data.putExtra("alarm_region_crop_top_left_y", 0 - nTopLeftY);
        data.putExtra("alarm_region_crop_bottom_right_x", nBottomRightX);
        data.putExtra("alarm_region_crop_bottom_right_y", 0 - nBottomRightY);

        // Without an attached activity, no result is set and the computed region is dropped.
        if (null != getActivity()) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Only the back button depends on the pager, so cropping works even if this is never called.
     */
    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

}

/*
 * Lets the user crop a chosen image into an icon and returns the saved file path to the caller.
 * onCreate reads the source path, output size and file name from the Intent into static fields and
 * creates the cache folder. initView then decodes the image downsampled, corrects its EXIF
 * rotation, scales it to screen width and loads it into a fixed-ratio CropImageView. The use
 * button writes the crop, resized to the output size, as a JPEG and sets RESULT_OK with its path;
 * the again button just finishes. onCreate must fill the static fields before initView reads them.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.util.BitmapUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserIconSelectActivity extends BaseActivity {
    private static final String TAG = "UserIconSelectActivity";
    private static final int DEFAULT_GUIDE_LINES_VALUES = 0;
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 1;
    private static final int IMAGE_MAX_WIDTH = 720;
    private static final int IMAGE_MAX_HEIGHT = 1280;

    private static String strUserIconPath;

    private CropImageView cropImageView;
    private Bitmap bmResizedImage;
    private int actualWidth, actualHeight;

    /**
     * These fields are static like the path fields, so their values outlast the instance; onCreate
     * overwrites both from the Intent, defaulting to 120.
     */
    private static int mOutputX = 120;
    private static int mOutputY = 120;
    private static String strCroppedUserIconName = "cropped_user_icon.jpg";
    private static String strCroppedUserIconPath;
    private static String strCroppedUserIconFullPath;

    // Doubles the sample size until both dimensions fall below the maximum
    private static int getImageScale(String imagePath) {
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions and allocates no pixels, so the scale can be chosen before the
        // real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // For a 3000x4000 image, a size of 1 gives 3000 wide, 2 gives 1500, and 4 gives 750, which
        // is still at least 720. A size of 8 gives 375x500, so 8 is returned. A file whose bounds
        // cannot be read reports -1 dimensions, so the loop is skipped and 1 is returned.
        while ((options.outWidth / inSampleSize >= IMAGE_MAX_WIDTH) || (options.outHeight / inSampleSize >= IMAGE_MAX_HEIGHT)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.UserIconSelectCropImageView);
        cropImageView.setBackgroundColor(getResources().getColor(R.color.black));
        Bitmap tempBitMap = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(strUserIconPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = getImageScale(strUserIconPath);
            tempBitMap = BitmapFactory.decodeStream(inStream, null, options);
            // The decoded bitmap ignores EXIF orientation, so a non-zero angle is applied by
            // rotating into a new, filtered bitmap.
            int rotate = FileUtils2.getExifRotation(strUserIconPath);
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotate);
                tempBitMap = Bitmap.createBitmap(tempBitMap, 0, 0, tempBitMap.getWidth(), tempBitMap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            // Any failure ends here and cancels the screen before any view is set up. That
            // includes a null or missing path, or a null bitmap reaching the rotation.
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when decoding returned null without throwing; a bundled default picture is shown
        // instead.
        if (null == tempBitMap) {
            tempBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.img_camera_pic_def);
        }

        actualWidth = DensityUtil.screenWidth;
        // The height keeps the aspect ratio at full screen width: on a 1080-pixel screen a
        // 750x1000 bitmap becomes 1080x1440.
        actualHeight = (int) (((float) actualWidth / tempBitMap.getWidth()) * tempBitMap.getHeight());

        bmResizedImage = BitmapUtil.scaleTo(tempBitMap, actualWidth, actualHeight);

        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cropImageView.setImageBitmap(bmResizedImage);
        cropImageView.setScreenDensity(DensityUtil.screenDensity);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setAspectRatio(mOutputX, mOutputY);
        cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);
        cropImageView.a();

        final Button btnUse = (Button) findViewById(R.id.btnUserIconSelectUse);
        btnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSelectedUserIcon sets the result before finish runs, so the caller receives
                // it.
                saveSelectedUserIcon();
                UserIconSelectActivity.this.finish();
            }
        });

        final Button btnAgain = (Button) findViewById(R.id.btnUserIconSelectAgain);
        btnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller gets Android's default
                // RESULT_CANCELED.
                UserIconSelectActivity.this.finish();
            }
        });
    }

    private boolean saveScaledBitmap() {
        Bitmap bmSeletedBmp = cropImageView.getCroppedImage();
        // Resizes the crop straight to the requested output size, with filtering off.
        Bitmap mScaledBitmap = Bitmap.createScaledBitmap(bmSeletedBmp, mOutputX, mOutputY, false);

        FileOutputStream out = null;
        try {
            File dstFile = new File(strCroppedUserIconPath, strCroppedUserIconName);
            // An existing file with the same name is removed first, so each save replaces the
            // previous icon.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            out = new FileOutputStream(dstFile);
            mScaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Only the scaled copy is recycled, after compression has finished reading it.
            mScaledBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private void saveSelectedUserIcon() {
        Intent intent = new Intent();
        boolean bSucceed = saveScaledBitmap();
        // The path extra is added only on success; a failed save sets RESULT_CANCELED with an
        // empty Intent.
        if (bSucceed) {
            intent.putExtra("CroppedUserIconPath", strCroppedUserIconFullPath);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_icon_select);
        strUserIconPath = getIntent().getStringExtra("UserIconFullPath");
        mOutputX = getIntent().getIntExtra("LIVE_CROPPED_IMAGE_WIDTH", 120);
        mOutputY = getIntent().getIntExtra("LIVE_CROPPED_IMAGE_HEIGHT", 120);
        String imgName = getIntent().getStringExtra("LIVE_CROPPED_IMAGE_NAME");
        // An empty or missing name keeps the current static value, which starts as
        // cropped_user_icon.jpg.
        if (!TextUtils.isEmpty(imgName)) {
            strCroppedUserIconName = imgName;
        }
        strCroppedUserIconPath = FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.userIconCameraPath;
        // The crop is written into this folder, which only the user detail screen made before.
        new File(strCroppedUserIconPath).mkdirs();
        strCroppedUserIconFullPath = strCroppedUserIconPath + strCroppedUserIconName;

        initView();
    }

}

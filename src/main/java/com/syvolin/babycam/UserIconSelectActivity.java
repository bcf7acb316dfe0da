/*
 * Lets the user crop the image file named in the Intent and returns the path of a saved JPEG icon.
 * onCreate copies the source path, output size and output name from the extras into static fields,
 * builds the output path under external storage, and calls initView. initView decodes the image
 * with power-of-two downsampling, applies the EXIF rotation, scales it to the screen's short side
 * and shows it in a CropImageView fixed at 1:1. The use button crops, resizes to mOutputX by
 * mOutputY, writes the file, then sets RESULT_OK with "CroppedUserIconPath" or RESULT_CANCELED and
 * finishes. Because the fields are static, their values persist across launches.
 */
package com.syvolin.babycam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.syvolin.babycam.util.BitmapUtils2;
import com.syvolin.base.ui.BaseActivity;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.util.ScreenUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserIconSelectActivity extends BaseActivity {
	/**
	 * Overwritten from the extras on every onCreate, defaulting to 120.
	 */
	private static int mOutputX = 120;
	private static int mOutputY = 120;
	/**
	 * Replaced only when a non-empty name arrives, so a launch without the extra keeps the name
	 * from the previous launch.
	 */
	private static String strCroppedUserIconName = "cropped_user_icon.jpg";
	
	// use larger value will cost more memory
	private final static int IMAGE_MAX_WIDTH = 720;
	// use larger value will cost more memory
	private final static int IMAGE_MAX_HEIGHT = 1280;
	
	private final static  int DEFAULT_ASPECT_RATIO_VALUES = 1;
	private final static  int DEFAULT_GUIDE_LINES_VALUES = 0;


	public static final String USER_ICON_CAMERA_PATH = "/.ants/home/user_icon_camera/";
	private static String strUserIconPath = null;
	private static String strCroppedUserIconFullPath = null;
	private static String strCroppedUserIconPath = null;


	private static final String TAG = "UserIconSelectActivity";
	
	private int actualWidth;
	private int actualHeight;
	
	private Bitmap bmResizedImage;
	private CropImageView cropImageView;

	/**
	 * Decodes only the image bounds and doubles the scale until both sides, divided with integer
	 * division, fall strictly below 720 and 1280. The result is always a power of two. For
	 * example, 3000 by 4000 tries 1, 2 and 4 (750 is still at least 720) and stops at 8, giving
	 * 375 by 500.
	 */
	private static int getImageScale(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		int scale = 1;
		while (true) {
			if ((srcWidth / scale < IMAGE_MAX_WIDTH)
					&& (srcHeight / scale < IMAGE_MAX_HEIGHT)) {
				break;
			}
			scale *= 2;
		}
		
		return scale;
	}

	private void initView() {
		cropImageView = (CropImageView) findViewById(R.id.UserIconSelectCropImageView);
		cropImageView.setBackgroundColor(getResources().getColor(R.color.black));

		FileInputStream isUserIcon = null;
		Bitmap bmUserIcon = null;
		try {
			// If the file cannot be opened, the screen cancels and finishes at once. The finally
			// block still runs, with the stream null.
			try {
				isUserIcon = new FileInputStream(strUserIconPath);
			} catch (Exception e) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
				return;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();            
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
		    options.inPurgeable = true;  
			options.inInputShareable = true;
			
			int scale = getImageScale(strUserIconPath);
			options.inSampleSize = scale;
		    
		    bmUserIcon = BitmapFactory.decodeStream(isUserIcon, null, options);
		    
		    // The bitmap is rotated by the angle FileUtils2.getExifRotation reports.
		    int degree = FileUtils2.getExifRotation(strUserIconPath);
		    if (degree != 0) {
		        Matrix m = new Matrix();
		        m.setRotate(degree);
		        bmUserIcon = Bitmap.createBitmap(bmUserIcon, 0, 0, bmUserIcon.getWidth(), bmUserIcon.getHeight(), m, true);
		    }
		} catch (Exception e) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		} finally {
			if (isUserIcon != null) {
				try {
					isUserIcon.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		// A null decode with no rotation falls back to the default drawable instead of cancelling.
		if (bmUserIcon == null) {
			bmUserIcon = BitmapFactory.decodeResource(getResources(), R.drawable.img_camera_pic_def);
		}
		
		actualWidth = ScreenUtil2.getShortSide(this);
		// Keeps the aspect ratio at the short-side width. For example, a 1080 short side and a 750
		// by 1000 bitmap give 1080 / 750 × 1000 = 1440.
		actualHeight = (int) ((actualWidth * 1.0f) / bmUserIcon.getWidth() * bmUserIcon.getHeight());
		
		bmResizedImage = BitmapUtils2.scaleBitmap(bmUserIcon, actualWidth, actualHeight);
		cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		cropImageView.setImageBitmap(bmResizedImage);
		cropImageView.setScreenDensity(getResources().getDisplayMetrics().density);
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		cropImageView.setGuidelines(DEFAULT_GUIDE_LINES_VALUES);
		cropImageView.a();  

		Button btnComplete = (Button) findViewById(R.id.btnUserIconSelectUse);
		
		btnComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity finishes whether or not saving worked; saveSelectedUserIcon has
				// already set the result.
				saveSelectedUserIcon();
		        
		        finish();
			}
		});
		
		Button btnReturn = (Button) findViewById(R.id.btnUserIconSelectAgain);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED.
				finish();
			}
		});
	}
	
	private boolean saveScaledBitmap() {
		FileOutputStream fos = null;
		
		Bitmap croppedBitmap = cropImageView.getCroppedImage();
		// The square crop is stretched to mOutputX by mOutputY, so unequal extras change its
		// proportions.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, mOutputX , mOutputY, false);
		
		try {
			File file = new File(strCroppedUserIconPath, strCroppedUserIconName);
			// Compares canonical paths so a name from the extras containing ".." cannot write
			// outside the icon folder. Such a name returns false.
			if (!isInsideFolder(new File(strCroppedUserIconPath), file)) {
				scaledBitmap.recycle();
				return false;
			}
			if (file.exists())  
			     file.delete();  
			
			// An existing file is deleted and the folder created before writing the JPEG at
			// quality 100.
			new File(strCroppedUserIconPath).mkdirs();
			fos = new FileOutputStream(file);
			
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			
			scaledBitmap.recycle();
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return true;
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Adding a trailing separator keeps a folder such as /a/b from matching a sibling like
		// /a/bc/x.
		return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	private void saveSelectedUserIcon(){
		Intent userIconIntent = new Intent();
		if (saveScaledBitmap()) {
			// The returned path is the concatenation built in onCreate. It names the same file
			// that was written because USER_ICON_CAMERA_PATH ends with a separator.
			userIconIntent.putExtra("CroppedUserIconPath", strCroppedUserIconFullPath);
			setResult(RESULT_OK, userIconIntent);	
		}else {
			setResult(RESULT_CANCELED, userIconIntent);	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user_icon_select1);

		// A missing extra leaves this null. Opening the stream in initView then throws, and the
		// screen cancels.
		strUserIconPath = getIntent().getStringExtra("UserIconFullPath");
		
		mOutputX = getIntent().getIntExtra("LIVE_CROPPED_IMAGE_WIDTH", 120);
		mOutputY = getIntent().getIntExtra("LIVE_CROPPED_IMAGE_HEIGHT", 120);
		String croppedUserIconName = getIntent().getStringExtra("LIVE_CROPPED_IMAGE_NAME");
		if (!TextUtils.isEmpty(croppedUserIconName)) {
			strCroppedUserIconName = croppedUserIconName;
		}
		
		strCroppedUserIconPath = Environment.getExternalStorageDirectory().getAbsolutePath()+USER_ICON_CAMERA_PATH;
		strCroppedUserIconFullPath = strCroppedUserIconPath + strCroppedUserIconName;

		initView();
	}

}

/*
 * Turns a camera frame in semi-planar YUV 4:2:0 layout into an RGB_565 bitmap and stamps a
 * watermark drawable near its bottom-right corner. The frame holds a full luma plane followed by
 * interleaved V,U pairs. The byte-array overload decodes the frame, wraps the pixels in a bitmap
 * and passes it to the Bitmap overload. That overload copies the source onto a new bitmap of the
 * same size with the mark drawn over it, returning null for a null source or when memory runs out.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.dorvania.yicamera.R;

public class WaterMarkerUtil {
	public static Bitmap addWaterMarker(Context context, byte[] data,int w,int h) {
		int[] rgb = new int[w * h * 2];
		// For an even h, data needs w*h*3/2 bytes: w*h bytes of luma, then the chroma rows.
		decodeYUV420SPrgb565(rgb, data, w, h);
		Bitmap bmpSrc = Bitmap.createBitmap(rgb, w, h,
				Bitmap.Config.RGB_565);
		if (bmpSrc == null) {
			Log.i("FileUtils","AddWaterMarker-decodeYUV420SPrgb565 return null.");
			return null;
		}
		return addWaterMarker(context,bmpSrc, w, h);
	}

	public static Bitmap addWaterMarker(Context context,Bitmap bmpSrc, int w, int h) {
		Bitmap bmpSrcWithMarker = null;
		try {
			int[] rgb = new int[w * h * 2];
			if (bmpSrc == null) {
				Log.i("FileUtils","AddWaterMarker-decodeYUV420SPrgb565 return null.");
				return null;
			}

			int nWartermarkRes = R.drawable.wartermark;
			// Frames narrower than 1280 px use the small watermark.
			if(w < 1280)
			{
				nWartermarkRes = R.drawable.wartermark_s;
			}
			Bitmap bmpWartermark = BitmapFactory
					.decodeResource(context.getResources(), nWartermarkRes);

			bmpSrcWithMarker = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

			// 初始化画布绘制的图像到icon上
			Canvas canvas = new Canvas(bmpSrcWithMarker);

			// 初始化画笔
			Paint paint = new Paint();

			// 开始绘制原始图像
			canvas.drawBitmap(bmpSrc, 0, 0, paint);
			// The mark sits 20 px from the right edge and 30 px from the bottom; w=1280 with a
			// 200-px-wide mark gives x=1060.
			canvas.drawBitmap(bmpWartermark, w - bmpWartermark.getWidth()
					- 20, h - bmpWartermark.getHeight() - 30, paint);

			// 保存全部图层
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bmpSrcWithMarker = null;
		}

		return bmpSrcWithMarker;
	}
	public static void decodeYUV420SPrgb565(int[] rgb, byte[] yuv420sp,
			int width, int height) {
        final int frameSize = width * height;
		
		for (int j = 0, yp = 0; j < height; j++) 
		{       
			// One chroma row serves two luma rows, hence j>>1: rows 0 and 1 both read from
			// frameSize.
			int uvp = frameSize + (j >> 1) * width;                  
			int u = 0;                  
			int v = 0;            
			
			for (int i = 0; i < width; i++, yp++) 
			{
				int y = (0xff & ((int) yuv420sp[yp])) - 16; 
	        
				if (y < 0)         
					y = 0;                  
	    
				// A V,U pair is read on each even column and reused for the odd column after it.
				if ((i & 1) == 0) 
				{                    
					v = (0xff & yuv420sp[uvp ++]) - 128;
					u = (0xff & yuv420sp[uvp ++]) - 128; 
				}
				
				int y1192 = 1192 * y;         
				int r = (y1192 + 1634 * v);   
				int g = (y1192 - 833 * v - 400 * u);      
				int b = (y1192 + 2066 * u);   
				
				// Channels stay in fixed point with 10 fractional bits, so clamping to 262143
				// (2^18-1) keeps each within 8 bits once shifted down.
				if (r < 0)               
					r = 0;
				else if (r > 262143)  
					r = 262143;        
				if (g < 0)               
					g = 0;
				else if (g > 262143)   
					g = 262143;        
				if (b < 0)               
					b = 0;
				else if (b > 262143)  
					b = 262143;         
				
				//ARGB8888
				rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000)| ((g >> 2) & 0xff00)|((b >> 10) & 0xff);   
			}                   
		}		
	}
}

/*
 * Draws a circular progress indicator made of a background ring sized from a bitmap resource, a
 * progress arc, and a percentage label near the arc's end. Colors, sizes, max, style and the
 * bitmap come from XML attributes with defaults. setProgress stores a clamped value and schedules
 * a redraw, and the animate overloads drive setProgress from an ObjectAnimator between two values.
 * Geometry is computed on every draw from the screen width and the bitmap width, not from the
 * view's own size.
 */
package com.dorvania.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.R;

public class RoundProgressBar extends View {
	private Paint paint = new Paint();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	/**
	 * STROKE draws an open arc with an optional percentage label and FILL draws a filled wedge
	 * without a label; any other value draws only the ring.
	 */
	private int style;
	/**
	 * Resource id of the bitmap whose width sets the ring's diameter; 0 when the attribute is
	 * absent.
	 */
	private int backCircle = 0;
	
	public static final int STROKE = 0;
	public static final int FILL = 1;
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		System.out.println("-------");
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);
		
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// The fallbacks 15 and 5 are used as raw pixels, because getDimension returns a default
		// value unconverted.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
		backCircle = mTypedArray.getResourceId(R.styleable.RoundProgressBar_backCircle, 0);
		
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The horizontal centre is half the screen width, so the ring is centred only when the
		// view spans the screen.
		int centre = DensityUtil.getScreenWidth(getContext()) / 2;

		// The bitmap is decoded on every draw only for its width; when decoding yields null,
		// nothing is drawn.
		Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), backCircle);
		if (backBitmap != null) {
			int radius = backBitmap.getWidth() / 2; 
			paint.setColor(roundColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(roundWidth);
			paint.setAntiAlias(true);

			// Ring of radius r centred at (centre, 2r): a 200-px-wide bitmap gives r = 100 and a
			// circle from y 100 to y 300.
			canvas.drawCircle(centre, radius * 2, radius, paint);
			Log.e("log", centre + "");
			if (max == 0) {
				return;
			}
			
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT); 

			// Percentage shown as text, for example progress 25 of max 100 gives 25%; a max of 0
			// draws only the background circle.
			int percent = (int) (((float) progress / (float) max) * 100);

			paint.measureText(percent + "%");

			float pX = 0;
			float pY = 0;
			
			// angle of the arc end, starting from the top of the circle
	        double a = (Math.PI * 3 / 2)+ ((double)Math.PI/180)* (360 * progress / max);
	        
	        // Quadrant offsets of 30 px nudge the label off the arc. For example, progress 30 of
	        // max 100 gives an integer sweep of 108°, which falls in the 90–180 branch, so x
	        // shifts left by 30 and y down by 30.
	        if(360 * progress / max <= 90){
	        	pY = (float)((radius) * Math.sin(a) + 30);
	        	pX = (float)((radius) *Math.cos(a));
	        }else if(360 * progress / max > 90 && 360 * progress / max < 180){
	        	pY = (float)((radius) * Math.sin(a) + 30);
	        	pX = (float)((radius) *Math.cos(a) - 30);
	        }else if( 180 <= 360 * progress / max && 360 * progress / max < 270){
	        	pY = (float)((radius) * Math.sin(a));
	        	pX = (float)((radius) *Math.cos(a) - 30);
	        }else if(360 * progress / max >= 270){
	        	pY = (float)((radius) * Math.sin(a));
	        	pX = (float)((radius) *Math.cos(a));
	        }

			if (textIsDisplayable && percent != 0 && style == STROKE) {
				// The label position is taken relative to the circle: pX is added to the screen
				// centre and pY is moved down by 2.2 r.
				canvas.drawText(percent + "%", centre + pX, pY + (float) (2.2 * radius), paint); 
			}

			paint.setStrokeWidth(roundWidth); 
			paint.setColor(roundProgressColor);
			// Same bounding box as the ring, so the arc lies on top of it.
			RectF oval = new RectF(centre - radius, radius, centre + radius, radius * 3);

			switch (style) {
			case STROKE:
				paint.setStyle(Paint.Style.STROKE);
				// Starts at 270°, the top, and sweeps clockwise; 50 of 100 draws the right half.
				canvas.drawArc(oval, 270, 360 * progress / max, false, paint); 
				break;
			case FILL:
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// The wedge starts at 0°, the 3 o'clock position, and zero progress draws nothing.
				if (progress != 0)
					canvas.drawArc(oval, 0, 360 * progress / max, true, paint); 
				break;
			}
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * Zero is allowed and makes onDraw stop after the ring; the stored progress is not re-clamped
	 * against a smaller new max.
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Negative values throw, and values above max are clamped: 150 with max 100 stores 100.
	 * postInvalidate makes the call usable from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	/**
	 * Color and size setters only store the value, which appears on the next redraw, such as one
	 * caused by setProgress.
	 */
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	
	@SuppressLint("NewApi")
	public void animate(final RoundProgressBar progressBar, Animator.AnimatorListener mAnimatorListener,int progress,int time){
		animate(progressBar,mAnimatorListener,0,progress,time);
	}
	
	@SuppressLint("NewApi")
	public void animate(final RoundProgressBar progressBar, Animator.AnimatorListener mAnimatorListener, int starProgress,int endProgress, int time) {
    	animate(progressBar,mAnimatorListener,starProgress, endProgress, 0, time);
	}
    
	@SuppressLint("NewApi") 
	public void animate(final RoundProgressBar progressBar, Animator.AnimatorListener mAnimatorListener, int starProgress,int endProgress,int lPreAnimTime,int time) {
		ObjectAnimator mProgressBarAnimator = ObjectAnimator.ofInt(progressBar, "progress",starProgress,endProgress);
		mProgressBarAnimator.setStartDelay(lPreAnimTime);
		mProgressBarAnimator.setDuration(time);
		if (mAnimatorListener != null) {
			mProgressBarAnimator.addListener(mAnimatorListener);
		}
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progressBar.setProgress((Integer) animation.getAnimatedValue());
			}
		});
		mProgressBarAnimator.start();
	}
}

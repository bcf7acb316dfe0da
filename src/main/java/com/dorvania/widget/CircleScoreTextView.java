/*
 * Shows a score as text inside a ring whose arc grows as ScoreAnimationCtrl reports progress, with
 * a scan icon shown instead until a score is set. getAttributeFromXml reads the ring width, a
 * colour list and a background colour, then init builds the paints, sizes the view square and
 * registers onProgress with the controller. Each onProgress call stores the fraction, picks the
 * arc colour for it and redraws.
 */
package com.dorvania.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dorvania.winexperience.ScoreAnimationCtrl;
import com.dorvania.yicamera.R;

/**
 * 带有环形进度条的TextView
 */
public class CircleScoreTextView extends TextView implements ScoreAnimationCtrl.IOnProgressListener {

	// 画笔
	private Paint mBgPaint = null; // 背景环画笔
	private Paint mCirclePaint = null; // 环程度画笔

	private int mCircleWidth = 0; // 环宽度

	private int[] mCircleColors = null; // 环颜色列表，如果为null则表示使用单色
	private int mCircleBgColor = 0; // 背景环颜色

	private float mScorePercent = 0f; // 比分百分比
	
	private ScoreAnimationCtrl mScoreAnimationCtrl = null;//动画控制器
	
	// 是否显示初始的扫描图标
	private boolean mUseInitState = true;
	private Drawable mDraSaoMiao = null;

	public CircleScoreTextView(Context context) {
		super(context);

		getAttributeFromXml(context, null);
	}

	public CircleScoreTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		getAttributeFromXml(context, attrs);
	}

	public CircleScoreTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setUseInitState(boolean bUseInitState) {
		mUseInitState = bUseInitState;
		if (bUseInitState) {
			setText(" ");
		}
	}
	
	/**
	 * 从本地xml文件获取参数，已经xml没有定义时的默认值
	 * @param context
	 * @param attrs
	 */
	protected void getAttributeFromXml(Context context, AttributeSet attrs) {
		// Attributes are read by position 0, 1 and 2 of the styleable, and each falls back to a
		// resource default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleScoreTextView, 0, 0);
		mCircleWidth = a.getDimensionPixelSize(0, 
				(int)this.getResources().getDimension(R.dimen.circlescore_textview_cricle_width_default));
		int nCircleColorListId = a.getResourceId(1, R.array.circlescore_color_default);
		mCircleBgColor = a.getColor(2, this.getResources().getColor(R.color.circlescore_bg));
		
		try {
			// If the id is not an int array the list stays null, and setCircleColor then uses
			// plain green.
			mCircleColors = this.getResources().getIntArray(nCircleColorListId);
		} catch (Resources.NotFoundException e) {
			mCircleColors = null;
		}
		
		a.recycle();
		
		init(mCircleWidth);
	}
	
	private void init(int nCircleWidth) {

		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setAntiAlias(true);
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setStrokeWidth(mCircleWidth);
		mBgPaint.setColor(mCircleBgColor);

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(nCircleWidth);
		
		this.setTextViewBound();
		this.setGravity(Gravity.CENTER);
		
		mScoreAnimationCtrl = new ScoreAnimationCtrl(this);
		mScoreAnimationCtrl.setOnProgressListener(this);
		
		mDraSaoMiao = this.getResources().getDrawable(R.drawable.ic_saomiao_nor);
		int nSize = this.getResources().getDimensionPixelSize(R.dimen.circlescore_textview_size);
		int nPadding = mCircleWidth / 2;
		// Insets the icon by half the ring width within a square of circlescore_textview_size.
		mDraSaoMiao.setBounds(nPadding, nPadding, nSize - nPadding, nSize - nPadding);
		
		setUseInitState(true);
		
		invalidate();
	}
	
	/**
	 * 根据比分百分比设置对应的画笔颜色
	 */
	private void setCircleColor(float fPosPercent) {
		if (mCircleColors == null || mCircleColors.length == 0) {
			mCirclePaint.setColor(Color.GREEN);
			return ;
		}
		
		float f_value = fPosPercent * 100;
		int n_color = mCircleColors[0];
		
		// Splits 0–100 into equal integer bands and keeps the colour of the last band whose start
		// is at or below the value. With 3 colours the step is 33, so 50% gives the second colour
		// and 70% the third. With more than 100 colours the step is 0 and the last colour is
		// chosen.
		int n_step = 100 / mCircleColors.length;
		int i_step = 0;
		while (i_step < mCircleColors.length && f_value >= n_step * i_step) {
			n_color = mCircleColors[i_step];
			i_step++;
		}

		mCirclePaint.setColor(n_color);
	}
	
	/**
	 * 设置显示分数
	 */
	public void setScore(int nScore) {
		setUseInitState(false);
		
		this.setText(String.valueOf(nScore));
		// The text shows the final score at once, while the ring follows the controller's progress
		// callbacks.
		mScoreAnimationCtrl.setScore(nScore);
	}
	
	/**
	 * 设置分数，并启动动画
	 */
	public void setScoreAndStartAnimation(int nScore) {
		this.setScore(nScore);
		mScoreAnimationCtrl.startScoreAnimation();
	}
	
	/**
	 * 为了让文字居中
	 * 设置WIDTH HEIGHT保证文字居中
	 */
	private void setTextViewBound() {
		float f_text_size = this.getTextSize();
		// Makes the view a square three times the text size, giving the ring room around the
		// centred text.
		int nSize = (int)(f_text_size * 3);
		this.setWidth(nSize);
		this.setHeight(nSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mUseInitState) {
			mDraSaoMiao.draw(canvas);
		}
		
		// In the initial state only the icon is drawn, and the ring is skipped.
		if (mBgPaint == null || mUseInitState) {
			return ;
		}
		
		int nWidth = this.getWidth();
		int nHeight = this.getHeight();

		int nPtCenterX = nWidth / 2;
		int nPtCenterY = nHeight / 2;
		// Half the smaller side minus the ring width, e.g. a 150×150 view with a width of 10 gives
		// 65.
		int nRadius = (nWidth > nHeight ? nHeight : nWidth) / 2 - mCircleWidth;

		// 绘制环背景
		canvas.drawCircle(nPtCenterX, nPtCenterY, nRadius, mBgPaint);
		
		// 绘制当前比分进度环
		if (mScorePercent != 0) {
			final RectF oval = new RectF(nPtCenterX - nRadius, nPtCenterY - nRadius, nPtCenterX + nRadius, nPtCenterY + nRadius);
			// Starts at the top (−90°) and sweeps counter-clockwise, giving a full circle at a
			// fraction of 1.
			canvas.drawArc(oval, -90f, -360f * mScorePercent, false, mCirclePaint);
		}
	}

	/**
	 * 动画播放
	 */
	@Override
	public void onProgress(float fScorePercent, int nStepInterval, float fStep) {
		// Only the fraction is used; the step arguments are ignored here.
		mScorePercent = fScorePercent;
		setCircleColor(fScorePercent);
		
		invalidate();
	}
}

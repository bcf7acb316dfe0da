/*
 * Draws a chart of integer readings as a smooth curve over a dashed grid, with a draggable cursor
 * that marks one reading. setData maps each value to a point and then requests a redraw: x is
 * spread evenly from the centre of the first x-axis label, and y goes through getValueY's
 * piecewise scale. An invisible SeekBar child lies in the strip below the chart; its progress
 * becomes the cursor's x through getCursorIndex and triggers a redraw. onDraw paints the grid,
 * axis labels, dot row and curve, then the cursor on top. Horizontal positions are computed
 * against a fixed 1080-pixel width, and vertical positions come from dimension resources read once
 * at construction.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvolin.babycam.R;

import java.util.ArrayList;
import java.util.List;

public class MotionLogView extends RelativeLayout
{
    //底部圆点的个数
    private int mDotCount = 13;
    //数据总量
    private int mDataNum = 144;
    //进度条最大值
    private int mMaxProgress = 144;

    //x轴刻度文字
    private String[] mXAxisLabels = {"00:00AM", "06:00AM", "12:00AM", "18:00PM", "12:00PM"};
    //y轴刻度文字
    private String[] mYAxisLabels = {"30", "20", "10", "0"};
    //温度区间
    private String mTemperatureRange = "7~16 ℃";
    //当前温度
    private String mCurrentTemperature = "12 ℃";
    //当前时间
    private String mCurrentTime = "10:20 AM";
    //曲线点位
    private List<PointF> mCurvePoints = new ArrayList<>();
    //曲线路径
    private Path mCurvePath;
    //数据
    private List<Integer> mData;
    //进度条
    private SeekBar mSeekBar;
    //当前进度
    private int mProgress;
    //游标的位置（像素）
    private int mCursorX;

    /**
     * Each paint below is created in initPaints with antialiasing on (flag value 1 is
     * Paint.ANTI_ALIAS_FLAG). Their text sizes and stroke widths come from the pixel sizes set in
     * initDimens, so initDimens has to run first.
     */
    private Paint mYAxisTextPaint;
    private Paint mXAxisTextPaint;
    private Paint mGridPaint;
    private Paint mDotPaint;
    private Paint mCurvePaint;
    private Paint mTitlePaint;
    private Paint mRangePaint;
    private Paint mTemperaturePaint;
    private Paint mTimePaint;
    private Paint mCursorPaint;
    private Paint mCursorLinePaint;
    private Paint mGradientPaint;
    private Paint mBackgroundPaint;
    private Paint mPointPaint;
    //获取画板
    private Canvas mCanvas;
    //保存画板状态
    private int mSaveCount;

    private boolean mFlag;

    //控件宽度
    private int mViewWidth;

    //细线
    private int mLineWidth;
    //粗线宽度、圆点半径
    private int mThickLineWidth;
    //光标半径
    private int mCursorRadius;
    //底部分割线的偏移
    private int mBottomLineOffset;
    //顶部分割线的偏移
    private int mTopLineOffset;
    //渐变结束点的偏移
    private int mGradientOffset;
    //每一行的高度
    private int mRowHeight;
    //图表区域的顶点位置
    private int mChartTop;
    //低于最小值时的偏移
    private int mLowestOffset;
    //图表区域的底部位置
    private int mChartBottom;
    //x轴文字的偏移
    private int mXAxisTextOffset;
    //底部圆点的偏移
    private int mDotRowOffset;
    //文字和边框间的边距
    private int mTextMargin;
    //左右边距
    private int mSideMargin;
    //y轴文字的横坐标
    private int mYAxisTextX;
    /**
     * Text sizes in pixels, read from sp dimension resources in initDimens. initPaints copies them
     * into the label paints, so changing these fields later does not alter existing paints.
     */
    private float mLargeTextSize;
    private float mSmallTextSize;

    public MotionLogView(Context context)
    {
        this(context, null);
    }

    public MotionLogView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, 0);
        setWillNotDraw(false);
    }

    public MotionLogView(Context context, AttributeSet attributeSet, int i)
    {
        super(context, attributeSet, i);
        // A ViewGroup skips onDraw by default; clearing this flag lets the chart be painted.
        setWillNotDraw(false);
        // Order matters here. initDimens supplies the sizes that initPaints uses. initPaints
        // creates mXAxisTextPaint, which getCursorIndex measures. The cursor x must exist before
        // the SeekBar listener updates it.
        initDimens();
        initPaints();
        // Replaces the centre value set in initDimens with the x for progress 0, the centre of the
        // first x-axis label.
        mCursorX = getCursorIndex();
        initSeekBar(context);
    }

    //把数值换算成纵坐标
    private int getValueY(int i)
    {
        // Maps a value to a y pixel on a piecewise scale. The rows for 30, 20, 10 and 0 are
        // mRowHeight apart, and values between them move rowStep per unit. Values from 30 to 50
        // and from 0 down to -20 are squeezed into narrow bands at outerStep per unit, and values
        // beyond those bands are pinned.
        int y;
        // Integer division: with mTopLineOffset 40 px this gives 2 px per unit. With mRowHeight 76
        // px, rowStep is 7, so the ten units between two grid lines cover 70 of the 76 pixels.
        int outerStep = mTopLineOffset / 20;
        int rowStep = mRowHeight / 10;
        int top = mChartTop;
        // At or above 50 the point sits on the very top of the chart area.
        if (i >= 50)
        {
            y = top + 0;
            return y;
        }
        else
        {
            // i is already below 50 here, so this test reduces to i <= 30; values 31 to 49 fall to
            // the else branch.
            if (i >= 50 || i <= 30)
            {
                if (i == 30)
                {
                    // Each exact grid value (30, 20, 10, 0) lands one mLineWidth below the
                    // matching dashed line from drawGridLines.
                    y = mTopLineOffset + mLineWidth + top;
                    return y;
                }
                else if (i < 30 && i > 20)
                {
                    // Example with mTopLineOffset 40, mLineWidth 2 and mRowHeight 76: i = 25 gives
                    // 40 + 2 + 76 - 5 * 7 = 83 px below mChartTop. That falls between the spots
                    // for 30 (at 42) and 20 (at 120).
                    y = (mTopLineOffset + mLineWidth) + mRowHeight - ((i - 20) * rowStep);
                    return y + top;
                }
                else if (i == 20)
                {
                    y = (mTopLineOffset + (mLineWidth * 2)) + mRowHeight;
                    return y + top;
                }
                else if (i < 20 && i > 10)
                {
                    y = ((mTopLineOffset + (mLineWidth * 2)) + (mRowHeight * 2)) - ((i - 10) * rowStep);
                    return y + top;
                }
                else if (i == 10)
                {
                    y = (mTopLineOffset + (mLineWidth * 3)) + (mRowHeight * 2);
                    return y + top;
                }
                else if (i < 10 && i > 0)
                {
                    y = ((mTopLineOffset + (mLineWidth * 3)) + (mRowHeight * 3)) - (i * rowStep);
                    return y + top;
                }
                else if (i == 0)
                {
                    y = (mTopLineOffset + (mLineWidth * 4)) + (mRowHeight * 3);
                    return y + top;
                }
                else if (i >= 0 || i <= -20)
                {
                    // i is negative here, so the test above reduces to i <= -20, and everything at
                    // or below -20 is pinned to mLowestOffset.
                    y = mLowestOffset;
                    return y + top;
                }
                else
                {
                    // Between -19 and -1 the point drops outerStep per unit below the spot for 0;
                    // for example, -10 with outerStep 2 lies 20 px under it.
                    y = ((mTopLineOffset + (mLineWidth * 4)) + (mRowHeight * 3)) + ((0 - i) * outerStep);
                    return y + top;
                }
            }
            else
            {
                // Values 31 to 49 rise above the top line by outerStep per unit; i = 40 with
                // mTopLineOffset 40 gives 40 - 10 * 2 = 20 px below mChartTop.
                y = mTopLineOffset - ((i - 30) * outerStep);
                return y + top;
            }
        }
    }

    //返回测量文字的宽度
    private int getTextWidth(Paint paint, String str)
    {
        // measureText returns a float advance; the cast truncates it toward zero.
        return (int) paint.measureText(str);
    }

    private void initDimens()
    {
        // The width is fixed at 1080 px instead of being taken from measurement. Labels, dots,
        // curve x, cursor range and the SeekBar width are all computed from it.
        mViewWidth = 1080;
        // Provisional; the constructor overwrites it right after initPaints.
        mCursorX = 1080 / 2;
        // getDimensionPixelSize rounds each resource to whole pixels, so all later sums of these
        // sizes are integers.
        mLineWidth = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        mThickLineWidth = getResources().getDimensionPixelSize(R.dimen.height_2dp);
        mCursorRadius = getResources().getDimensionPixelSize(R.dimen.height_12dp);
        mBottomLineOffset = getResources().getDimensionPixelSize(R.dimen.height_19dp);
        mTopLineOffset = getResources().getDimensionPixelSize(R.dimen.height_20dp);
        mGradientOffset = getResources().getDimensionPixelSize(R.dimen.height_30dp);
        mRowHeight = getResources().getDimensionPixelSize(R.dimen.height_38dp);
        mChartTop = getResources().getDimensionPixelSize(R.dimen.height_100dp);
        mLowestOffset = getResources().getDimensionPixelSize(R.dimen.height_158dp);
        mChartBottom = getResources().getDimensionPixelSize(R.dimen.height_300dp);
        mYAxisTextX = getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp);
        mSideMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
        mTextMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
        mXAxisTextOffset = getResources().getDimensionPixelSize(R.dimen.layout_margin_170dp);
        mDotRowOffset = getResources().getDimensionPixelSize(R.dimen.layout_margin_189dp);
        // Read before initPaints, which applies them as text sizes.
        mSmallTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_10sp);
        mLargeTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);
    }

    private void initSeekBar(Context context)
    {
        mSeekBar = new SeekBar(context.getApplicationContext());
        // Full width and two cursor radii tall, so the touch strip covers exactly the height of
        // the circle drawn by drawCursorCircle.
        mSeekBar.setLayoutParams(new LayoutParams(mViewWidth, mCursorRadius * 2));
        ((LayoutParams) mSeekBar.getLayoutParams()).topMargin = mChartBottom + mThickLineWidth;
        // Progress runs from 0 to 144, and getCursorIndex divides by the same maximum, so the
        // whole progress range maps onto the chart's span.
        mSeekBar.setMax(this.mMaxProgress);
        mSeekBar.setProgress(this.mProgress);
        // Fully transparent: the SeekBar is not seen but still receives touches, and the drawn
        // cursor stands in for its thumb.
        mSeekBar.setAlpha(0.0f);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Every progress change, from touch or from code, moves the cursor x and schedules
                // a redraw; postInvalidate also works off the UI thread.
                mProgress = progress;
                mCursorX = getCursorIndex();
                postInvalidate();
            }
        });
        // Added as a child so RelativeLayout lays it out with the top margin set above.
        addView(mSeekBar);
    }

    /**
     * Draws five full-width dashed lines. The first four are mRowHeight plus one line width apart,
     * and the fifth is only mBottomLineOffset below the fourth.
     */
    private void drawGridLines(Canvas canvas)
    {
        //虚线
        DashPathEffect pathEffect = new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 0.0f);

        // The dash pattern is 10 px on and 10 px off; it is set on every draw, and the paint keeps
        // it afterwards.
        mGridPaint.setPathEffect(pathEffect);

        //水平方向的5条线
        int height1 = mChartTop + mTopLineOffset;
        canvas.drawLine(0.0f, (float) height1, (float) mViewWidth, (float) height1, mGridPaint);
        int height2 = (height1 + mLineWidth) + mRowHeight;
        canvas.drawLine(0.0f, (float) height2, (float) mViewWidth, (float) height2, mGridPaint);
        int height3 = (height2 + mLineWidth) + mRowHeight;
        canvas.drawLine(0.0f, (float) height3, (float) mViewWidth, (float) height3, mGridPaint);
        int height4 = (height3 + mLineWidth) + mRowHeight;
        canvas.drawLine(0.0f, (float) height4, (float) mViewWidth, (float) height4, mGridPaint);
        // height3 is reused for the fifth line. With mTopLineOffset 40, mLineWidth 2, mRowHeight
        // 76 and mBottomLineOffset 38, the lines fall 40, 118, 196, 274 and 314 px below
        // mChartTop.
        height3 = (height4 + mLineWidth) + mBottomLineOffset;
        canvas.drawLine(0.0f, (float) height3, (float) mViewWidth, (float) height3, mGridPaint);
    }

    private int getTextHeight(Paint paint, String str)
    {
        // getTextBounds gives the tight box of the actual glyphs, so the height depends on which
        // characters the string holds.
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    private void initPaints()
    {
        //标题
        this.mTitlePaint = new Paint(1);
        this.mTitlePaint.setColor(getResources().getColor(R.color.color_646464));
        this.mTitlePaint.setStyle(Paint.Style.FILL);
        this.mTitlePaint.setTextSize(mLargeTextSize);

        //温度区间
        this.mRangePaint = new Paint(1);
        this.mRangePaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        this.mRangePaint.setStyle(Paint.Style.FILL);
        this.mRangePaint.setTextSize(mLargeTextSize);

        //当前温度
        this.mTemperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.mTemperaturePaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        this.mTemperaturePaint.setStyle(Paint.Style.FILL);
        this.mTemperaturePaint.setTextSize(mLargeTextSize);

        //当前时间
        this.mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        this.mTimePaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        this.mTimePaint.setStyle(Paint.Style.FILL);
        this.mTimePaint.setTextSize(mLargeTextSize);

        //游标
        this.mCursorPaint = new Paint(1);
        this.mCursorPaint.setColor(getResources().getColor(R.color.color_F8F8F8));
        this.mCursorPaint.setStyle(Paint.Style.FILL);
        // The shadow blur equals the cursor radius and is offset down and right by the thick line
        // width.
        this.mCursorPaint.setShadowLayer((float) mCursorRadius, (float) mThickLineWidth, (float) mThickLineWidth, getResources().getColor(R.color.black15));

        //游标的虚线
        this.mCursorLinePaint = new Paint(1);
        // 15 px dashes with 10 px gaps for the vertical cursor line.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{15.0f, 10.0f, 15.0f, 10.0f}, 0.0f);
        this.mCursorLinePaint.setPathEffect(pathEffect);
        this.mCursorLinePaint.setColor(getResources().getColor(R.color.color_800EA197));
        this.mCursorLinePaint.setStyle(Paint.Style.STROKE);
        this.mCursorLinePaint.setStrokeWidth((float) mLineWidth);
        this.mCursorLinePaint.setShadowLayer((float) mCursorRadius, (float) mThickLineWidth, (float) mThickLineWidth, getResources().getColor(R.color.black15));

        //游标的小圆点
        this.mPointPaint = new Paint(1);
        this.mPointPaint.setColor(getResources().getColor(R.color.color_0EA197));
        this.mPointPaint.setStyle(Paint.Style.FILL);

        //渐变色
        this.mGradientPaint = new Paint(1);
        this.mGradientPaint.setColor(getResources().getColor(R.color.white));
        this.mGradientPaint.setStyle(Paint.Style.FILL);

        // The gradient runs from the dot row's lower edge down to mGradientOffset below the chart
        // bottom, and CLAMP holds the end colours outside that band. drawCursorBackground fills
        // between the same two y values, so they must change together.
        int top = mChartTop + mDotRowOffset + (mThickLineWidth * 2);
        int bottom = mChartBottom + mGradientOffset;
        LinearGradient linearGradient = new LinearGradient(0.0f, (float) top, 0.0f, (float) bottom, getResources().getColor(R.color.color_4DB6B6B6), getResources().getColor(R.color.transparent), Shader.TileMode.CLAMP);
        this.mGradientPaint.setShader(linearGradient);

        //游标的背景色
        this.mBackgroundPaint = new Paint(1);
        this.mBackgroundPaint.setColor(getResources().getColor(R.color.white));
        this.mBackgroundPaint.setStyle(Paint.Style.FILL);

        //y轴文字颜色
        this.mYAxisTextPaint = new Paint(1);
        this.mYAxisTextPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        this.mYAxisTextPaint.setStyle(Paint.Style.FILL);
        this.mYAxisTextPaint.setTextSize(mSmallTextSize);

        //x轴文字颜色
        this.mXAxisTextPaint = new Paint(1);
        this.mXAxisTextPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        this.mXAxisTextPaint.setStyle(Paint.Style.FILL);
        this.mXAxisTextPaint.setTextSize(mSmallTextSize);

        //网格线
        this.mGridPaint = new Paint(1);
        this.mGridPaint.setColor(getResources().getColor(R.color.color_4DB6B6B6));
        this.mGridPaint.setStyle(Paint.Style.STROKE);
        this.mGridPaint.setStrokeWidth((float) mLineWidth);

        //时刻点
        this.mDotPaint = new Paint(1);
        this.mDotPaint.setColor(getResources().getColor(R.color.color_CFCFCF));
        this.mDotPaint.setStyle(Paint.Style.FILL);

        //曲线
        this.mCurvePaint = new Paint(1);
        this.mCurvePaint.setColor(getResources().getColor(R.color.color_0EA197));
        this.mCurvePaint.setStyle(Paint.Style.STROKE);
        this.mCurvePaint.setStrokeWidth((float) mThickLineWidth);
    }

    private void drawYAxisLabels(Canvas canvas)
    {
        // Each label's baseline is half its glyph height above the first, second, third or fourth
        // grid line in turn. The sums repeat the mRowHeight plus mLineWidth stacking used by
        // drawGridLines.
        int tx = mYAxisTextX;
        canvas.drawText(this.mYAxisLabels[0], (float) tx, (float) (mChartTop + mTopLineOffset - getTextHeight(this.mYAxisTextPaint, this.mYAxisLabels[0]) / 2), this.mYAxisTextPaint);
        canvas.drawText(this.mYAxisLabels[1], (float) tx, (float) (mChartTop + mRowHeight - getTextHeight(this.mYAxisTextPaint, this.mYAxisLabels[1]) / 2 + mTopLineOffset + mLineWidth), this.mYAxisTextPaint);
        canvas.drawText(this.mYAxisLabels[2], (float) tx, (float) (mChartTop + mRowHeight - getTextHeight(this.mYAxisTextPaint, this.mYAxisLabels[2]) / 2 + mTopLineOffset + (mLineWidth * 2) + mRowHeight), this.mYAxisTextPaint);
        canvas.drawText(this.mYAxisLabels[3], (float) tx, (float) (mChartTop + mRowHeight - getTextHeight(this.mYAxisTextPaint, this.mYAxisLabels[3]) / 2 + mTopLineOffset + (mLineWidth * 3) + (mRowHeight * 2)), this.mYAxisTextPaint);
    }

    private void drawCursor()
    {
        // Returns the canvas to the state saved in onDraw just before this call. It relies on
        // onDraw having set mCanvas and mSaveCount in the same pass.
        this.mCanvas.restoreToCount(this.mSaveCount);
        // Draw order sets the stacking: the white bump and gradient cover the curve and dots
        // beneath them, then the line, circle and value point go on top.
        drawCursorBackground();
        drawCursorLine();
        drawCursorCircle();
        drawCursorPoint();
    }

    private void drawXAxisLabels(Canvas canvas)
    {
        // Labels are drawn in the order 0, 2, 1, 4, 3 because the in-between ones are centred in
        // gaps left by their neighbours. Every slot uses label 0's width tw, measured once.
        int tx = mSideMargin;
        int tw = getTextWidth(this.mXAxisTextPaint, this.mXAxisLabels[0]);
        int th = getTextHeight(this.mXAxisTextPaint, this.mXAxisLabels[0]);
        canvas.drawText(this.mXAxisLabels[0], (float) tx, (float) ((mChartTop + mXAxisTextOffset) + th), this.mXAxisTextPaint);

        int centerX = (mViewWidth - tw) / 2;
        canvas.drawText(this.mXAxisLabels[2], (float) centerX, (float) ((mChartTop + mXAxisTextOffset) + th), this.mXAxisTextPaint);

        // Centres a tw-wide slot between the end of label 0 and the start of label 2. Example with
        // width 1080, mSideMargin 20 and tw 100: label 0 sits at 20, label 2 at 490, and label 1
        // at (470 - 200) / 2 + 120 = 255.
        tx = (((centerX - mSideMargin) - (tw * 2)) / 2) + mSideMargin + tw;
        canvas.drawText(this.mXAxisLabels[1], (float) tx, (float) ((mChartTop + mXAxisTextOffset) + th), this.mXAxisTextPaint);

        tx = (mViewWidth - mSideMargin) - tw;
        canvas.drawText(this.mXAxisLabels[4], (float) tx, (float) ((mChartTop + mXAxisTextOffset) + th), this.mXAxisTextPaint);

        // The same centring between label 2's end and label 4's start: label 4 sits at 960 and
        // label 3 at (470 - 200) / 2 + 590 = 725, leaving equal 135 px gaps.
        tx = (((tx - centerX) - (tw * 2)) / 2) + centerX + tw;
        canvas.drawText(this.mXAxisLabels[3], (float) tx, (float) ((mChartTop + mXAxisTextOffset) + th), this.mXAxisTextPaint);
    }

    private void drawTemperatureRange()
    {
        // Right-aligned at mTextMargin from the right edge; the baseline is the text's own height
        // plus mTextMargin, so the glyphs start mTextMargin down. It draws through mCanvas, so it
        // works only while onDraw is running.
        mCanvas.drawText(this.mTemperatureRange, (float) ((mViewWidth - getTextWidth(this.mRangePaint, this.mTemperatureRange)) - mTextMargin), (float) (getTextHeight(this.mRangePaint, this.mTemperatureRange) + mTextMargin), this.mRangePaint);
    }

    /**
     * Spreads mDotCount dots evenly so that the first and last centres line up with the centres of
     * the first and last x-axis label slots.
     */
    private void drawDots(Canvas canvas)
    {
        // x轴第一个文字的中心减去圆点半径
        int tx = mSideMargin;
        int tw = getTextWidth(this.mXAxisTextPaint, this.mXAxisLabels[0]);
        int ty = mThickLineWidth;
        // tx becomes the left edge of the first dot: the first label's centre minus the dot radius
        // mThickLineWidth, held in ty here.
        tx = tx + (tw / 2) - ty;
        int w = mViewWidth - (tx * 2);
        // itemW is the empty gap between neighbouring dots, (span - all diameters) / (count - 1),
        // so the count must be at least 2. Example with width 1080, margin 20, tw 100 and radius
        // 4: tx is 66, w is 948, and itemW is (948 - 104) / 12 = 70, giving a pitch of 78. The
        // centres run 70, 148 ... 1006, with truncation leaving the last one short of the mirrored
        // 1010.
        int itemW = (w - (ty * 2 * this.mDotCount)) / (this.mDotCount - 1);
        int ty1 = (mThickLineWidth * 2) + itemW;
        int py = (mChartTop + mDotRowOffset) + mThickLineWidth;
        for (int i = 0; i < this.mDotCount; i++)
        {
            canvas.drawCircle((float) (tx + mThickLineWidth + (ty1 * i)), (float) py, (float) mThickLineWidth, this.mDotPaint);
        }
    }

    private void drawCurrentTemperature()
    {
        // Centred horizontally. The baseline adds two text heights, its own height, two text
        // margins and the side margin, which places it below the line used by drawCurrentTime.
        mCanvas.drawText(this.mCurrentTemperature, (float) ((mViewWidth - getTextWidth(this.mTemperaturePaint, this.mCurrentTemperature)) / 2), (float) (((getTextHeight(this.mTimePaint, this.mCurrentTemperature) + getTextHeight(this.mRangePaint, this.mTemperatureRange)) + getTextHeight(this.mTemperaturePaint, this.mCurrentTemperature)) + (mTextMargin * 2) + mSideMargin), this.mTemperaturePaint);
    }

    /**
     * Joins consecutive points with cubic segments whose two control points share the segment's
     * horizontal midpoint and take the start and end y. The curve is therefore flat at every data
     * point and stays within each segment's y range. Example: (100, 200) to (150, 120) uses
     * controls (125, 200) and (125, 120).
     */
    private void drawCurve(Canvas canvas)
    {
        PointF controlPoint1 = new PointF();
        PointF controlPoint2 = new PointF();
        this.mCurvePath = new Path();
        // Needs at least one point. onDraw calls this only when mData is non-empty, and setData
        // builds one point per value up to 144.
        this.mCurvePath.moveTo(this.mCurvePoints.get(0).x, this.mCurvePoints.get(0).y);
        int i = 0;
        while (i < this.mCurvePoints.size() - 1)
        {
            float midX = (this.mCurvePoints.get(i).x + this.mCurvePoints.get(i + 1).x) / 2.0f;
            controlPoint1.x = midX;
            controlPoint1.y = this.mCurvePoints.get(i).y;
            controlPoint2.x = midX;
            controlPoint2.y = this.mCurvePoints.get(i + 1).y;
            this.mCurvePath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, this.mCurvePoints.get(i + 1).x, this.mCurvePoints.get(i + 1).y);
            canvas.drawPath(this.mCurvePath, this.mCurvePaint);
            i++;
        }
    }

    private void drawCurrentTime()
    {
        // Centred using the time paint's width. The baseline adds two margins to the heights of
        // the time and range texts, so it sits one row below the range text.
        mCanvas.drawText(this.mCurrentTime, (float) ((mViewWidth - getTextWidth(this.mTimePaint, this.mCurrentTime)) / 2), (float) ((mTextMargin * 2) + (getTextHeight(this.mTimePaint, this.mCurrentTime) + getTextHeight(this.mRangePaint, this.mTemperatureRange))), this.mTimePaint);
    }

    private void drawTitle(Canvas canvas)
    {
        // The title comes from a string resource and sits at mTextMargin from the left, with the
        // same top spacing as the range text.
        String title = getResources().getString(R.string.baby_report_temperature);
        canvas.drawText(title, (float) mTextMargin, (float) (getTextHeight(this.mTitlePaint, title) + mTextMargin), this.mTitlePaint);
    }

    //游标处向上凸起的背景和渐变
    private void drawCursorBackground()
    {
        // bumpTop is the dot row's lower edge and fillBottom is mGradientOffset below the chart;
        // both match the gradient band built in initPaints.
        int bumpTop = (mChartTop + mDotRowOffset) + (mThickLineWidth * 2);
        int fillBottom = mChartBottom + mGradientOffset;
        Path path = new Path();
        float chartBottom = mChartBottom;
        // The outline follows the chart bottom, rises in a hump four cursor radii wide centred on
        // mCursorX, returns to the chart bottom, and then closes along fillBottom.
        path.moveTo(0.0f, chartBottom);
        path.lineTo((float) (this.mCursorX - (mCursorRadius * 2)), chartBottom);
        List<PointF> bumpPoints = new ArrayList<>();
        // The hump uses the same midpoint-control cubic as drawCurve over three points; with
        // mCursorX 540 and radius 24 it spans x 492 to 588 and peaks at bumpTop.
        bumpPoints.add(new PointF((float) (this.mCursorX - (mCursorRadius * 2)), chartBottom));
        bumpPoints.add(new PointF((float) this.mCursorX, (float) bumpTop));
        bumpPoints.add(new PointF((float) (this.mCursorX + (mCursorRadius * 2)), chartBottom));
        PointF controlPoint1 = new PointF();
        PointF controlPoint2 = new PointF();
        int i = 0;
        while (i < bumpPoints.size() - 1)
        {
            float midX = (bumpPoints.get(i).x + bumpPoints.get(i + 1).x) / 2.0f;
            controlPoint1.x = midX;
            controlPoint1.y = bumpPoints.get(i).y;
            controlPoint2.x = midX;
            controlPoint2.y = bumpPoints.get(i + 1).y;
            path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, bumpPoints.get(i + 1).x, bumpPoints.get(i + 1).y);
            i++;
        }

        path.lineTo((float) mViewWidth, chartBottom);
        path.lineTo((float) mViewWidth, fillBottom);
        path.lineTo(0.0f, fillBottom);
        path.close();
        // The white fill hides the curve and dots inside the hump and everything below the chart
        // bottom.
        this.mCanvas.drawPath(path, this.mBackgroundPaint);
        Path path2 = new Path();
        path2.moveTo(0.0f, (float) bumpTop);
        path2.lineTo((float) mViewWidth, (float) bumpTop);
        path2.lineTo((float) mViewWidth, (float) fillBottom);
        path2.lineTo(0.0f, (float) fillBottom);
        path2.close();
        // Path.op needs API 19. There the gradient is clipped to the hump outline; on older
        // versions it fills the whole rectangle from bumpTop to fillBottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            path2.op(path, Path.Op.INTERSECT);
        }
        this.mCanvas.drawPath(path2, this.mGradientPaint);
    }

    /**
     * Returns a pixel x, interpolated linearly from the first label's centre to its mirror on the
     * right. The integer maths multiplies before dividing: startX 70, span 940 and progress 72
     * give 70 + 72 * 940 / 144 = 540.
     */
    private int getCursorIndex()
    {
        int textWidth = getTextWidth(this.mXAxisTextPaint, this.mXAxisLabels[0]);
        int startX = mSideMargin + (textWidth / 2);
        return startX + this.mProgress * (mViewWidth - (startX * 2)) / this.mMaxProgress;
    }

    private void drawCursorLine()
    {
        // Dashed line from the chart top down to the centre of the cursor circle.
        this.mCanvas.drawLine((float) this.mCursorX, (float) mChartTop, (float) this.mCursorX, (float) ((this.mChartBottom + this.mThickLineWidth) + this.mCursorRadius), this.mCursorLinePaint);
    }

    private void drawCursorCircle()
    {
        // The centre lies one radius below the SeekBar strip's top at mChartBottom +
        // mThickLineWidth, so the circle spans the strip's height.
        this.mCanvas.drawCircle((float) this.mCursorX, (float) ((this.mChartBottom + this.mThickLineWidth) + this.mCursorRadius), (float) this.mCursorRadius, this.mCursorPaint);
    }

    /**
     * Marks the selected value: y comes from passing the raw value through getValueY, x is the
     * cursor's, and the radius is twice the curve's stroke width.
     */
    private void drawCursorPoint()
    {
        // The index is capped at the last entry of mData.
        this.mCanvas.drawCircle((float) this.mCursorX, (float) getValueY(this.mData.get(Math.min(this.mProgress, this.mData.size() - 1)).intValue()), (float) (this.mThickLineWidth * 2), this.mPointPaint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Kept so the cursor helpers, which take no canvas argument, can draw; it is meaningful
        // only during this call.
        this.mCanvas = canvas;

        //背景表格
        drawGridLines(canvas);

        //y轴的刻度文本绘制
        drawYAxisLabels(canvas);

        //x轴的刻度文本绘制
        drawXAxisLabels(canvas);

        //底部的圆形刻度点
        drawDots(canvas);

        // Before setData, or with an empty list, only the grid, labels and dots are drawn.
        if (this.mData != null && this.mData.size() > 0)
        {
            drawCurve(canvas);
        }
        // drawCursor consumes this save count in restoreToCount. The cursor is drawn last so it
        // lies over the curve.
        this.mSaveCount = canvas.save();
        if (this.mData != null && this.mData.size() > 0)
        {
            drawCursor();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Delegates to RelativeLayout, which places the SeekBar child using its top margin.
        super.onLayout(changed, left, top, right, bottom);
    }

    //最多取144个数据
    public void setData(List<Integer> list)
    {
        int textWidth = getTextWidth(this.mXAxisTextPaint, this.mXAxisLabels[0]);
        //左边距 + 横坐标文字长度的一半
        int startX = mSideMargin + (textWidth / 2);
        // step is an integer. With startX 70 and mDataNum 144, (1080 - 140) / 144 = 6, so point i
        // lands at 70 + 6i; a zero mDataNum would throw ArithmeticException.
        int step = (mViewWidth - (startX * 2)) / this.mDataNum;
        // Keeps the caller's list itself, and drawCursorPoint reads values from it at draw time.
        this.mData = list;
        this.mCurvePoints.clear();
        // The cap is the literal 144, independent of mDataNum.
        int dataSize = list.size() > 144 ? 144 : list.size();
        int i = 0;
        while (i < dataSize)
        {
            this.mCurvePoints.add(new PointF((float) ((step * i) + startX), (float) getValueY(this.mData.get(i).intValue())));
            i++;
        }
        // invalidate must run on the UI thread, unlike the postInvalidate used by the SeekBar
        // listener.
        invalidate();
    }

    public void setTemperatureDataNum(int dataNum)
    {
        // Only stored: it changes point spacing on the next setData call and neither redraws nor
        // moves points already built.
        this.mDataNum = dataNum;
    }
}

/*
 * Draws a circular progress ring as a full background arc with a progress arc over it, both with
 * round caps, sized and coloured from the CircleProgressBar styleable. startAnimation drives
 * progress with an Rx timer ticking every 100 ms for animDuration*10 ticks, and updateProgress
 * maps each tick to an eased sweep: 70% over the first 300 ticks, 20% over the next 300, and the
 * last 10% slowly before snapping full. showComplete fills the ring at once; stopAnimation and
 * detaching cancel the timer.
 */
package com.dorvania.yicamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorvania.yicamera.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BindCircleProgress extends View {
    private static final String TAG = BindCircleProgress.class.getSimpleName();

    /**
     * context
     */
    private Context context;
    /**
     * 大小
     */
    private int size;
    /**
     * 圆弧宽度
     */
    private float strokeWidth;
    /**
     * 圆心的坐标
     */
    private Point center;
    /**
     * Set in onSizeChanged from the view size, padding and stroke width; drawing uses arcRect,
     * which is derived from it.
     */
    private float radius;
    /**
     * 圆的外切矩形
     */
    private RectF arcRect;
    /**
     * 圆弧开始位置的角度
     */
    private float startAngle;
    /**
     * 圆的总角度
     */
    private float sweepAngle;
    /**
     * 进度对应的角度， 进度动画的角度
     */
    private float progressSweep;
    /**
     * 进度条的颜色
     */
    private int progressColor;
    private int backgroundColor;
    private Paint progressPaint;
    private Paint backgroundPaint;

    /**
     * 控制进度更新持续的时间
     */
    private int animDuration = 120;
    /**
     * The running progress timer; each start, stop, completion or detach disposes it so that at
     * most one timer updates progressSweep.
     */
    private Disposable disposable = null;

    public BindCircleProgress(Context context) {
        this(context, null);
    }

    public BindCircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindCircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("LongLogTag")
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        arcRect = new RectF();
        center = new Point();
        readAttributes(attrs);
        initPaints();
    }

    /**
     * The background arc is drawn first so the progress arc covers it.
     */
    private void drawArcs(Canvas canvas) {
        canvas.save();
        //画圆
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, backgroundPaint);
        canvas.drawArc(arcRect, startAngle, progressSweep, false, progressPaint);
        canvas.restore();
    }

    private void readAttributes(AttributeSet attrs) {
        // Read attributes
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // Attributes are read by index; defaults are a 450 px view, a 16 px stroke, an arc
        // starting at 0° and sweeping 360°, a yellow track and red progress.
        size = typedArray.getDimensionPixelSize(3, 450);

        strokeWidth = typedArray.getDimensionPixelSize(1, 16);

        startAngle = typedArray.getFloat(4, 0f);
        sweepAngle = typedArray.getFloat(5, 360f);

        backgroundColor = typedArray.getColor(2, Color.YELLOW);
        progressColor = typedArray.getColor(0, Color.RED);
        typedArray.recycle();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

    }


    public void startAnimation() {
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }
        // With animDuration 120, take(1200) emits ticks 0 to 1199, 100 ms apart, so the animation
        // runs about 120 seconds.
        disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .take((long) (animDuration * 10))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Exception {
                        updateProgress(second);
                    }
                });

    }

    public void stopAnimation() {
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }
    }

    public void showComplete() {
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }
        // Stops the timer first so a later tick cannot overwrite the full sweep.
        this.progressSweep = sweepAngle;
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Worked values for a 360° sweep: tick 150 gives 360*0.7*150/300 = 126°, tick 450 gives
     * 252+72*150/300 = 288°, tick 1198 is just under 360°, and the final tick 1199 falls to the
     * last branch and sets the full sweep.
     */
    private void updateProgress(Long second) {
        //前 300 个周期占 70%
        if (second <= 300) {
            progressSweep = sweepAngle * 0.7f * second / 300;
            //300 - 600 个周期占 20%
        } else if (second > 300 && second <= 600) {
            progressSweep = sweepAngle * 0.7f + sweepAngle * 0.2f * (second - 300) / 300;
        } else if (second > 600 && second < 1199) {
            progressSweep = sweepAngle * 0.9f + sweepAngle * 0.1f * (second - 600) / 600;
        } else {
            progressSweep = sweepAngle;
        }
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcs(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; the view is always size by size pixels.
        setMeasuredDimension(size, size);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged: w = " + w + "; h = " + h + "; oldw = " + oldw + "; oldh = " + oldh);
        float translation = strokeWidth;//translation取画笔的线宽值

        // Integer arithmetic is used before the float assignment. Example: 450 by 450, no padding,
        // stroke 16 gives (450-32)/2 = 209.
        radius = (Math.min(w - getPaddingLeft() - getPaddingRight() - (int) translation * 2, h - getPaddingTop() - getPaddingBottom() - (int) translation * 2)) / 2;

        center.x = w / 2;
        center.y = h / 2;
        // The rect lies half a stroke outside the radius; with the numbers above it spans 8 to
        // 442, so the stroke, centred on the rect edge, reaches exactly to the view edge.
        arcRect.left = center.x - radius - translation / 2;
        arcRect.top = center.y - radius - translation / 2;
        arcRect.right = center.x + radius + translation / 2;
        arcRect.bottom = center.y + radius + translation / 2;

        Log.d(TAG, "onSizeChanged: 控件大小 = (" + w + ", " + h + ")" + "圆心坐标 = " + center.toString()
                + ";圆半径 = " + radius + ";圆的外接矩形 = " + arcRect.toString());
    }

}

/*
 * Draws a circular spinner. A background thread posts a redraw every 40 ms through mRedrawHandler,
 * and each running onDraw rotates a sweep-gradient shader and paints a dashed ring and an outline
 * circle with it. When stopped, both are drawn in flat colors instead. The thread loops only while
 * mRunning holds and it is still mAnimationThread, so clearing either field ends it. sweepShader
 * and mArcBounds come from onSizeChanged, which must run before a running draw.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yicamera.util.DensityUtil;

public class RotatingAnimationView extends View {
    private static final float START_ANGLE = 0;
    private static final float FULL_CIRCLE = 360f;
    /**
     * Degrees of shader rotation; each running frame advances it, and it wraps back once it passes
     * 360.
     */
    private float mStartAngle;
    private boolean mRunning;
    private Paint mDashedPaint;
    private Paint mOutlinePaint;
    private RectF mArcBounds;
    private float mRadius;
    private Shader sweepShader;
    private Matrix mRotateMatrix = new Matrix();
    /**
     * Volatile so the animation thread sees the UI thread replace or clear it and leaves its loop.
     */
    private volatile AnimationThread mAnimationThread;

    public RotatingAnimationView(Context context) {
        super(context);
        initPaints();
    }

    public RotatingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);
        mOutlinePaint.setStrokeWidth(DensityUtil.toSp(1));

        float intervals[] = new float[4];
        intervals[0] = DensityUtil.toPx(1);
        intervals[1] = DensityUtil.toPx(3);
        intervals[2] = DensityUtil.toPx(1);
        intervals[3] = DensityUtil.toPx(3);
        // Alternating on and off dash lengths, with a phase of 1 shifting where the pattern
        // starts.
        PathEffect pathEffect = new DashPathEffect(intervals, 1);
        mDashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDashedPaint.setPathEffect(pathEffect);
        mOutlinePaint.setAntiAlias(true);
        mDashedPaint.setStyle(Paint.Style.STROKE);
        mDashedPaint.setStrokeWidth(DensityUtil.toSp(11));
        mStartAngle = START_ANGLE;
        // Running from construction, so the view starts spinning as soon as onSizeChanged starts a
        // thread.
        mRunning = true;
    }
    
    public void beginSpin() {
        mStartAngle = START_ANGLE;
        mRunning = true;
        if (mAnimationThread == null || !mAnimationThread.isAlive()) {
            mAnimationThread = new AnimationThread();
            // A Thread can only be started once, so a new one is started only when none is running.
            mAnimationThread.start();
        }
    }
    
    public void stopSpin() {
        mRunning = false;
        // A thread already inside its loop exits at its next check, after one last redraw message;
        // that redraw draws the static look.
        mAnimationThread = null;
    }

    public boolean isSpinning() {
        // Reports the flag only, not whether a thread is alive.
        return mRunning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        if (mRunning) {
            // Rotation is about (mRadius, mRadius), the center of the top-left square whose side
            // is the smaller dimension.
            mRotateMatrix.setRotate(mStartAngle, mRadius, mRadius);
            sweepShader.setLocalMatrix(mRotateMatrix);
            mDashedPaint.setShader(sweepShader);
            mOutlinePaint.setShader(sweepShader);
            drawArcSegment(canvas, mRadius, mRadius, mRadius, mRadius - DensityUtil.toPx(8), mStartAngle, mStartAngle + FULL_CIRCLE, mDashedPaint);
            canvas.drawArc(mArcBounds, mStartAngle, FULL_CIRCLE, false, mOutlinePaint);
            // 14.4 degrees per frame gives 25 frames per full turn.
            mStartAngle += 14.4;
            if(mStartAngle > FULL_CIRCLE) {
                mStartAngle -= FULL_CIRCLE;
            }
        } else {
            // The shaders are removed so the set colors show.
            mDashedPaint.setShader(null);
            mOutlinePaint.setShader(null);
            mDashedPaint.setColor(0x99ffffff);
            mOutlinePaint.setColor(0xffffffff);
            drawArcSegment(canvas, mRadius, mRadius, mRadius, mRadius - DensityUtil.toPx(8), START_ANGLE, FULL_CIRCLE, mDashedPaint);
            canvas.drawArc(mArcBounds, START_ANGLE, FULL_CIRCLE, false, mOutlinePaint);
        }

    }

    private final class AnimationThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mRunning && mAnimationThread == this) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // An interruption is only logged; the loop still posts a redraw and continues.
                    e.printStackTrace();
                }
                // The Handler runs invalidate on the thread whose Looper it was created with, not
                // on this thread.
                mRedrawHandler.sendEmptyMessage(0);
            }
        }
    }
    
    /**
     * Clips the canvas to the wedge between startAngle and sweepAngle and draws a circle of dotRadius in it.
     * @param sweepAngle end angle in degrees
     */
    private void drawArcSegment(Canvas canvas, float centerX, float centerY, float arcRadius, float dotRadius, float startAngle, float sweepAngle, Paint paint) {
        RectF arcBoundaries = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);

        Path clipPath = new Path();

        // The path goes center, then the point at startAngle, then the point at sweepAngle, then
        // the arc between them; with 0 and 360 both points coincide, so the clip covers the whole
        // disk.
        clipPath.moveTo(centerX, centerY);
        clipPath.lineTo((float) (centerX + arcRadius * Math.cos(startAngle * Math.PI / 180)),
                        (float) (centerY + arcRadius * Math.sin(startAngle * Math.PI / 180)));
        clipPath.lineTo((float) (centerX + arcRadius * Math.cos(sweepAngle * Math.PI / 180)),
                        (float) (centerY + arcRadius * Math.sin(sweepAngle * Math.PI / 180)));
        clipPath.addArc(arcBoundaries, startAngle, sweepAngle - startAngle);

        // Without save and restore, this clip stays in force for the rest of onDraw, including the
        // outline drawArc that follows.
        canvas.clipPath(clipPath);
        canvas.drawCircle(centerX, centerY, dotRadius, paint);
    }

    private Handler mRedrawHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }

    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w>h) {
            w = h;
        }
        // The halving happens in int before conversion; for example, a side of 201 gives a radius
        // of 100.
        mRadius = w / 2;
        int padding = DensityUtil.toPx(16);
        // The outline circle is inset by toPx(16) on every side of the square.
        mArcBounds = new RectF(padding, padding, w - padding, w - padding);
        // Shades from transparent to opaque white around the center; null positions spread the two
        // colors evenly.
        sweepShader = new SweepGradient(mRadius, mRadius,
            new int[]{0x00ffffff, 0xffffffff},
            null);
        // A thread is started on a size change only when none is already running.
        if (mAnimationThread == null || !mAnimationThread.isAlive()) {
            mAnimationThread = new AnimationThread();
            mAnimationThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when spinning and already sized, because a running draw needs sweepShader.
        if (mRunning && sweepShader != null && (mAnimationThread == null || !mAnimationThread.isAlive())) {
            mAnimationThread = new AnimationThread();
            mAnimationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The thread exits with mRunning left as it was, so a later attach while running restarts
        // it.
        mAnimationThread = null;
    }
}

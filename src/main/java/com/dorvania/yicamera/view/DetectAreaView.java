/*
 * Shows an area split into four tappable zones (left, center, right, bottom), each drawn as a
 * curved Path laid out on a 375 by 150 reference grid scaled to the view. checkedArray holds one
 * flag per zone in that order. onDraw tints each checked zone and picks the checked or unchecked
 * icon for it; tapping a zone flips its flag, redraws and hands the same array to the listener.
 * Each zone's Path and icon position are built on the first draw from the viewWidth and viewHeight
 * set in onMeasure and then reused, and touch hit testing reads those same Paths. A white band and
 * two gradient streaks are painted last, over the seams between zones.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;

public class DetectAreaView extends View {

    private Path leftPath;
    private Path centerPath;
    private Path rightPath;
    private Path bottomPath;
    private Path backgroundPath;

    private Paint leftPaint;
    private Paint centerPaint;
    private Paint rightPaint;
    private Paint bottomPaint;
    private Paint backgroundPaint;

    private Paint leftHighlightPaint;
    private Path leftHighlightPath;

    private Paint rightHighlightPaint;
    private Path rightHighlightPath;

    //为true时，不允许点击区域
    private boolean isLocked;
    /**
     * Top-left corner of each zone's icon, filled in when that zone's Path is built.
     */
    private int[] leftIconPosition = new int[2];
    private int[] centerIconPosition = new int[2];
    private int[] rightIconPosition = new int[2];
    private int[] bottomIconPosition = new int[2];
    /**
     * Both are rasterized once in the constructor, at the drawables' intrinsic sizes.
     */
    private Bitmap checkedIcon, uncheckedIcon;

    //左、中、右、下
    private boolean[] checkedArray = {false, false, false, false};
    /**
     * Set in onMeasure; every path coordinate is scaled from these two values.
     */
    private int viewHeight;
    private int viewWidth;
    private AreaChangeListener listener;

    public DetectAreaView(Context context) {
        this(context, null);

    }

    public DetectAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DetectAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps onDraw enabled for this view.
        setWillNotDraw(false);
        Log.d("DetectAreaView", "------- DetectAreaView3");

        Drawable checkedDrawable = context.getDrawable(R.drawable.ic_choose_checked);
        // Each drawable is painted into a bitmap of its intrinsic size so that onDraw can draw it
        // with drawBitmap.
        checkedIcon = Bitmap.createBitmap(checkedDrawable.getIntrinsicWidth(), checkedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas checkedCanvas = new Canvas(checkedIcon);
        checkedDrawable.setBounds(0, 0, checkedCanvas.getWidth(), checkedCanvas.getHeight());
        checkedDrawable.draw(checkedCanvas);

        Drawable uncheckedDrawable = context.getDrawable(R.drawable.ic_choose_normal);

        uncheckedIcon = Bitmap.createBitmap(uncheckedDrawable.getIntrinsicWidth(), uncheckedDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas uncheckedCanvas = new Canvas(uncheckedIcon);

        uncheckedDrawable.setBounds(0, 0, uncheckedCanvas.getWidth(), uncheckedCanvas.getHeight());
        uncheckedDrawable.draw(uncheckedCanvas);

    }

    /**
     * Invalidates before notifying. The listener gets the live checkedArray rather than a copy, so
     * any writes it makes change what is drawn next.
     */
    private void notifyAreaChanged() {
        invalidate();
        if (listener != null) {
            listener.onDetectArea(checkedArray);
        }
    }

    private void drawHighlights(Canvas canvas) {

        if (leftHighlightPaint == null) {
            leftHighlightPaint = new Paint();
            leftHighlightPaint.setAntiAlias(true);
            leftHighlightPaint.setColor(Color.WHITE);
        }
        if (leftHighlightPath == null) {
            // Thin triangle running from the top of the left/center seam down to just below it.
            // Coordinates are multiplied before dividing to keep integer precision; for example, a
            // viewWidth of 1080 gives x = 1080 * 85 / 375 = 244.
            int[] highlightLeft0 = {viewWidth * 85 / 375, 0};
            int[] highlightLeft1 = {viewWidth * 115 / 375, viewHeight * 85 / 150};
            int[] highlightLeft2 = {viewWidth * 105 / 375, viewHeight * 87 / 150};

            leftHighlightPath = new Path();
            leftHighlightPath.moveTo(highlightLeft0[0], highlightLeft0[1]);
            leftHighlightPath.lineTo(highlightLeft1[0], highlightLeft1[1]);
            leftHighlightPath.lineTo(highlightLeft2[0], highlightLeft2[1]);
            leftHighlightPath.close();

            // The gradient runs from opaque white at the triangle's base to color 0, fully
            // transparent, at its top point, so the streak fades upward.
            LinearGradient linearGradient = new LinearGradient((highlightLeft1[0] + highlightLeft2[0]) / 2, highlightLeft2[1], highlightLeft0[0], highlightLeft0[1], Color.WHITE, 0, Shader.TileMode.REPEAT);

            leftHighlightPaint.setShader(linearGradient);
        }
        canvas.drawPath(leftHighlightPath, leftHighlightPaint);

        if (rightHighlightPaint == null) {
            rightHighlightPaint = new Paint();
            rightHighlightPaint.setAntiAlias(true);
            rightHighlightPaint.setColor(Color.WHITE);
        }
        if (rightHighlightPath == null) {
            // Mirror of the left streak: each x is viewWidth minus the matching left x.
            int[] highlightRight0 = {viewWidth - viewWidth * 85 / 375, 0};
            int[] highlightRight1 = {viewWidth - viewWidth * 105 / 375, viewHeight * 87 / 150};
            int[] highlightRight2 = {viewWidth - viewWidth * 115 / 375, viewHeight * 85 / 150};

            rightHighlightPath = new Path();
            rightHighlightPath.moveTo(highlightRight0[0], highlightRight0[1]);
            rightHighlightPath.lineTo(highlightRight1[0], highlightRight1[1]);
            rightHighlightPath.lineTo(highlightRight2[0], highlightRight2[1]);
            rightHighlightPath.close();

            LinearGradient linearGradient = new LinearGradient((highlightRight1[0] + highlightRight2[0]) / 2, highlightRight1[1], highlightRight0[0], highlightRight0[1], Color.WHITE, 0, Shader.TileMode.REPEAT);

            rightHighlightPaint.setShader(linearGradient);
        }
        canvas.drawPath(rightHighlightPath, rightHighlightPaint);

    }

    /**
     * Turns the path into a Region clipped to the path's own bounds, then tests the point with its
     * coordinates truncated to ints.
     */
    private boolean hitTest(Path path, float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region rgn = new Region();
        rgn.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return rgn.contains((int) x, (int) y);
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundPath == null) {
            // A curved white band whose top edge rises from 110/150 of the height at the sides to
            // 80/150 in the middle, and whose bottom edge rises from 120/150 to 90/150. It covers
            // the gap between the lower edges of the top zones and the top edge of the bottom
            // zone.
            int[] backgroundP = {0, viewHeight * 110 / 150};
            int[] backgroundP1 = {viewWidth, viewHeight * 110 / 150};
            int[] backgroundP2 = {viewWidth, viewHeight * 120 / 150};
            int[] backgroundP3 = {0, viewHeight * 120 / 150};


            backgroundPath = new Path();
            backgroundPath.moveTo(backgroundP[0], backgroundP[1]);
            backgroundPath.quadTo(viewWidth * 90 / 375, viewHeight * 80 / 150, viewWidth / 2, viewHeight * 80 / 150);
            backgroundPath.quadTo(viewWidth - viewWidth * 90 / 375, viewHeight * 80 / 150, backgroundP1[0], backgroundP1[1]);
            backgroundPath.lineTo(backgroundP2[0], backgroundP2[1]);
            backgroundPath.quadTo(viewWidth - viewWidth * 90 / 375, viewHeight * 90 / 150, viewWidth / 2, viewHeight * 90 / 150);
            backgroundPath.quadTo(viewWidth * 90 / 375, viewHeight * 90 / 150, backgroundP3[0], backgroundP3[1]);
            backgroundPath.close();
        }

        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(Color.WHITE);
        }
        canvas.drawPath(backgroundPath, backgroundPaint);
    }

    private void drawBottomArea(Canvas canvas) {
        if (bottomPath == null) {
            // The bottom zone is everything under a curve that rises from 120/150 at both sides to
            // an apex at 90/150 in the middle; bottomPoint2 is that apex.
            int[] bottomPoint0 = {0, viewHeight * 120 / 150};
            int[] bottomPoint1 = {viewWidth, viewHeight * 120 / 150};
            int[] bottomPoint2 = {viewWidth / 2, viewHeight * 90 / 150};

            bottomIconPosition[0] = bottomPoint2[0] - (checkedIcon.getWidth() / 2);
            // The icon is centered between the apex and the view's bottom edge; the icon's width
            // is used for the vertical offset as well.
            bottomIconPosition[1] = (viewHeight + bottomPoint2[1]) / 2 - (checkedIcon.getWidth() / 2);

            bottomPath = new Path();
            bottomPath.moveTo(bottomPoint0[0], bottomPoint0[1]);
            bottomPath.quadTo(viewWidth * 90 / 375, bottomPoint2[1], bottomPoint2[0], bottomPoint2[1]);
            bottomPath.quadTo(viewWidth - viewWidth * 90 / 375, bottomPoint2[1], bottomPoint1[0], bottomPoint0[1]);
            bottomPath.lineTo(viewWidth, viewHeight);
            bottomPath.lineTo(0, viewHeight);
            bottomPath.close();
        }

        if (bottomPaint == null) {
            bottomPaint = new Paint();
            bottomPaint.setAntiAlias(true);
            bottomPaint.setColor(0xFFA60132);
        }

        // Alpha 70 of 255 tints a checked zone. Alpha 0 hides an unchecked zone's fill, while its
        // Path still exists for hit testing.
        bottomPaint.setAlpha(checkedArray[3] ? 70 : 0);
        canvas.drawPath(bottomPath, bottomPaint);

        Bitmap bottomIcon = checkedArray[3] ? checkedIcon : uncheckedIcon;
        canvas.drawBitmap(bottomIcon, bottomIconPosition[0], bottomIconPosition[1], new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private void drawRightArea(Canvas canvas) {
        if (rightPath == null) {
            int[] rightPoint0 = {viewWidth, 0};
            int[] rightPoint1 = {viewWidth - viewWidth * 85 / 375, 0};
            int[] rightPoint2 = {viewWidth - viewWidth * 105 / 375, viewHeight * 87 / 150};
            int[] rightPoint3 = {viewWidth, viewHeight * 110 / 150};

            // Centers the icon between the average x of the zone's inner edge and the right edge;
            // the expression simplifies to innerX + (viewWidth - innerX - iconWidth) / 2.
            rightIconPosition[0] = viewWidth - ((viewWidth - (rightPoint1[0] + rightPoint2[0]) / 2 - checkedIcon.getWidth()) / 2) - checkedIcon.getWidth();
            rightIconPosition[1] = (rightPoint1[1] + rightPoint3[1]) / 2 - (checkedIcon.getWidth() / 2);

            rightPath = new Path();
            rightPath.moveTo(rightPoint0[0], rightPoint0[1]);
            // The -20 and -16 are fixed pixels, not scaled, and they bow the top and bottom edges
            // upward.
            rightPath.quadTo((rightPoint0[0] + rightPoint1[0]) / 2, (rightPoint0[1] + rightPoint1[1]) / 2 - 20, rightPoint1[0], rightPoint1[1]);
            rightPath.lineTo(rightPoint2[0], rightPoint2[1]);
            rightPath.quadTo((rightPoint2[0] + rightPoint3[0]) / 2, (rightPoint2[1] + rightPoint3[1]) / 2 - 16, rightPoint3[0], rightPoint3[1]);
            rightPath.close();
        }

        if (rightPaint == null) {
            rightPaint = new Paint();
            rightPaint.setColor(0xFFA60132);
            rightPaint.setAntiAlias(true);
        }
        rightPaint.setAlpha(checkedArray[2] ? 70 : 0);
        canvas.drawPath(rightPath, rightPaint);

        Bitmap rightIcon = checkedArray[2] ? checkedIcon : uncheckedIcon;
        canvas.drawBitmap(rightIcon, rightIconPosition[0], rightIconPosition[1], new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private void drawCenterArea(Canvas canvas) {
        if (centerPath == null) {
            int[] centerPoint0 = {viewWidth * 85 / 375, 0};
            int[] centerPoint1 = {viewWidth - viewWidth * 85 / 375, 0};
            int[] centerPoint2 = {viewWidth - viewWidth * 115 / 375, viewHeight * 85 / 150};
            int[] centerPoint3 = {viewWidth * 115 / 375, viewHeight * 85 / 150};

            // The icon is centered horizontally, and vertically at half the height of the center
            // zone's lower corners.
            centerIconPosition[0] = viewWidth / 2 - (checkedIcon.getWidth() / 2);
            centerIconPosition[1] = centerPoint3[1] / 2 - (checkedIcon.getWidth() / 2);

            centerPath = new Path();
            centerPath.moveTo(centerPoint0[0], centerPoint0[1]);

            // The top edge bows above the view (control y of -20), and the bottom edge bows up
            // from 85/150 at its corners toward 75/150 in the middle.
            centerPath.quadTo(viewWidth / 2, -20, centerPoint1[0], centerPoint1[1]);
            centerPath.lineTo(centerPoint2[0], centerPoint2[1]);
            centerPath.quadTo(viewWidth / 2, viewHeight * 75 / 150, centerPoint3[0], centerPoint3[1]);

            centerPath.close();
        }

        if (centerPaint == null) {
            centerPaint = new Paint();
            centerPaint.setColor(0xFFA60132);
            centerPaint.setAntiAlias(true);
        }
        centerPaint.setAlpha(checkedArray[1] ? 70 : 0);
        canvas.drawPath(centerPath, centerPaint);

        Bitmap centerIcon = checkedArray[1] ? checkedIcon : uncheckedIcon;
        canvas.drawBitmap(centerIcon, centerIconPosition[0], centerIconPosition[1], new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private void drawLeftArea(Canvas canvas) {
        if (leftPath == null) {
            int[] leftPoint0 = {0, 0};
            int[] leftPoint1 = {viewWidth * 85 / 375, 0};
            int[] leftPoint2 = {viewWidth * 105 / 375, viewHeight * 87 / 150};
            int[] leftPoint3 = {0, viewHeight * 110 / 150};

            // Dividing the sum of the inner edge's two x values by 4 gives half their average,
            // which is the midpoint between the left edge and the inner edge; the icon is centered
            // on that point. With a viewWidth of 1080: (244 + 302) / 4 = 136.
            leftIconPosition[0] = (leftPoint1[0] + leftPoint2[0]) / 4 - (checkedIcon.getWidth() / 2);
            leftIconPosition[1] = (leftPoint1[1] + leftPoint3[1]) / 2 - (checkedIcon.getWidth() / 2);

            leftPath = new Path();
            leftPath.moveTo(leftPoint0[0], leftPoint0[1]);
            leftPath.quadTo((leftPoint0[0] + leftPoint1[0]) / 2, (leftPoint0[1] + leftPoint1[1]) / 2 - 20, leftPoint1[0], leftPoint1[1]);
            leftPath.lineTo(leftPoint2[0], leftPoint2[1]);
            leftPath.quadTo((leftPoint2[0] + leftPoint3[0]) / 2, (leftPoint2[1] + leftPoint3[1]) / 2 - 16, leftPoint3[0], leftPoint3[1]);

            leftPath.close();
        }


        if (leftPaint == null) {
            leftPaint = new Paint();
            leftPaint.setColor(0xFFA60132);
            leftPaint.setAntiAlias(true);
        }

        leftPaint.setAlpha(checkedArray[0] ? 70 : 0);
        canvas.drawPath(leftPath, leftPaint);

        Bitmap leftIcon = checkedArray[0] ? checkedIcon : uncheckedIcon;
        canvas.drawBitmap(leftIcon, leftIconPosition[0], leftIconPosition[1], new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the zones come first, then the white band and streaks, so these cover the
        // seams between zones.
        drawLeftArea(canvas);
        drawCenterArea(canvas);
        drawRightArea(canvas);
        drawBottomArea(canvas);
        drawBackground(canvas);
        drawHighlights(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Width is the shorter screen side, and height keeps a 646:362 ratio; a width of 1080
        // gives 1080 * 362 / 646 = 606. The measure specs are not read.
        viewWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        viewHeight = viewWidth * 362 / 646;

        setMeasuredDimension(viewWidth, viewHeight);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press toggles a zone, and only while isLocked is false. Zones are tried in the
        // order left, center, right, bottom, and the first Path containing the point wins.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isLocked) {
            if (hitTest(leftPath, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 1");

                checkedArray[0] = !checkedArray[0];
                notifyAreaChanged();
            } else if (hitTest(centerPath, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 2");

                checkedArray[1] = !checkedArray[1];
                notifyAreaChanged();
            } else if (hitTest(rightPath, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 3");

                checkedArray[2] = !checkedArray[2];
                notifyAreaChanged();
            } else if (hitTest(bottomPath, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 4");

                checkedArray[3] = !checkedArray[3];
                notifyAreaChanged();
            }
        }

        // Only ACTION_DOWN is acted on, so the default View result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Stores the caller's array itself. It must have at least four entries, because the draw
     * methods read indexes 0 to 3, and any later change the caller makes to it shows up in the
     * next draw.
     */
    public void setArea(boolean[] checkedArray) {
        this.checkedArray = checkedArray;
        invalidate();
    }

    public void setIDetectAreaClickListener(AreaChangeListener listener) {
        this.listener = listener;
    }

    public interface AreaChangeListener {
        void onDetectArea(boolean[] checkedArray);
    }
}

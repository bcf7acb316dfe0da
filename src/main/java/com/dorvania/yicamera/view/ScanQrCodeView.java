package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yicamera.R;

/**
 * QR scanner overlay: a translucent mask with a square window, a white inner outline, and coloured
 * corner marks.
 */
public class ScanQrCodeView extends View {
    private static final String TAG = "ScanQrCodeView";

    private int mWidth;
    private int mHeight;

    private int mFrameSize;
    private int mFrameLeft;
    private int mFrameTop;

    /**
     * Resources are read in field initializers. These run before the constructor body, so
     * initPaints can use them.
     */
    private final int mMaskColor = getResources().getColor(R.color.black35);
    private final int mBorderColor = getResources().getColor(R.color.color_4286FE);
    private final int mInnerColor = getResources().getColor(R.color.white);
    private final int mBorderWidth = getResources().getInteger(R.integer.viewfinder_border_width);

    protected Paint mMaskPaint;// mask layer
    protected Paint mFramePaint;// border layer
    protected Paint mInnerPaint;// inner border layer

    public ScanQrCodeView(Context context) {
        super(context);
        initPaints();
    }

    public ScanQrCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScanQrCodeView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored, and 0 is always passed up.
        super(context, attrs, 0);
        initPaints();
    }

    /**
     * initialize mask layer etc.
     */
    private void initPaints() {
        // mask color : translucent black
        mMaskPaint = new Paint();
        mMaskPaint.setColor(mMaskColor);
        mMaskPaint.setStyle(Paint.Style.FILL);

        // border color
        mFramePaint = new Paint();
        mFramePaint.setColor(mBorderColor);
        mFramePaint.setStyle(Paint.Style.STROKE);// stroke only
        mFramePaint.setStrokeWidth(mBorderWidth);// border width

        // inner border color
        mInnerPaint = new Paint();
        mInnerPaint.setColor(mInnerColor);
        mInnerPaint.setStyle(Paint.Style.STROKE);// stroke only
        mInnerPaint.setStrokeWidth(mBorderWidth);// border width
    }

    /**
     * draw mask layer
     *
     * @param canvas
     */
    public void drawMask(Canvas canvas) {

        Path bgPath = new Path();
        // left top angle
        bgPath.moveTo(0, 0);
        // right top angle
        bgPath.lineTo(mWidth, 0);
        // right bottom angle
        bgPath.lineTo(mWidth, mHeight);
        // left bottom angle
        bgPath.lineTo(0, mHeight);
        // close
        bgPath.close();

        Path frontPath = new Path();
        // left top angle
        frontPath.moveTo(mFrameLeft, mFrameTop);
        // right top angle
        frontPath.lineTo(mFrameLeft + mFrameSize, mFrameTop);
        // right bottom angle
        frontPath.lineTo(mFrameLeft + mFrameSize, mFrameTop + mFrameSize);
        // left bottom angle
        frontPath.lineTo(mFrameLeft, mFrameTop + mFrameSize);
        // close
        frontPath.close();

        // cut the frame out of the mask
        bgPath.op(frontPath, Path.Op.XOR);

        canvas.drawPath(bgPath, mMaskPaint);
    }

    /**
     * draw inner border
     *
     * @param canvas
     */
    public void drawInnerBorder(Canvas canvas) {

        Path bgPath = new Path();
        // left top angle
        bgPath.moveTo(mFrameLeft + 3, mFrameTop + 3);
        // right top angle
        bgPath.lineTo(mFrameLeft + mFrameSize - 3, mFrameTop + 3);
        // right bottom angle
        bgPath.lineTo(mFrameLeft + mFrameSize - 3, mFrameTop + mFrameSize - 3);
        // left bottom angle
        bgPath.lineTo(mFrameLeft + 3, mFrameTop + mFrameSize - 3);
        // close
        bgPath.close();

        canvas.drawPath(bgPath, mInnerPaint);
    }

    /**
     * draw border
     *
     * @param canvas
     */
    public void drawCorners(Canvas canvas) {
        // left top
        canvas.drawLine(mFrameLeft, mFrameTop + 3, mFrameLeft + 40, mFrameTop + 3, mFramePaint);// H
        canvas.drawLine(mFrameLeft + 3, mFrameTop, mFrameLeft + 3, mFrameTop + 40, mFramePaint);// W
        // right top
        canvas.drawLine(mFrameLeft + mFrameSize, mFrameTop + 3, mFrameLeft + mFrameSize - 40, mFrameTop + 3, mFramePaint);// H
        canvas.drawLine(mFrameLeft + mFrameSize - 3, mFrameTop, mFrameLeft + mFrameSize - 3, mFrameTop + 40, mFramePaint);// W
        // left bottom
        canvas.drawLine(mFrameLeft + 3, mFrameTop + mFrameSize - 40, mFrameLeft + 3, mFrameTop + mFrameSize, mFramePaint);// W
        canvas.drawLine(mFrameLeft, mFrameTop + mFrameSize - 3, mFrameLeft + 40, mFrameTop + mFrameSize - 3, mFramePaint);// H
        // right bottom
        canvas.drawLine(mFrameLeft + mFrameSize - 3, mFrameTop + mFrameSize - 40, mFrameLeft + mFrameSize - 3, mFrameTop + mFrameSize, mFramePaint);// W
        canvas.drawLine(mFrameLeft + mFrameSize, mFrameTop + mFrameSize - 3, mFrameLeft + mFrameSize - 40, mFrameTop + mFrameSize - 3, mFramePaint);// H
    }

    @Override
    public void onDraw(Canvas canvas) {
        // get canvas's width and height.
        mWidth = getWidth();
        mHeight = getHeight();

        // frame size is 70% of the width.
        mFrameSize = mWidth * 7 / 10;
        // calculate left position to center the frame horizontally.
        mFrameLeft = (mWidth - mFrameSize) / 2;
        mFrameTop = getResources().getDimensionPixelSize(R.dimen.height_150dp);
        drawMask(canvas);// draw mask layer
        drawInnerBorder(canvas);// draw inner border layer
        drawCorners(canvas);// draw border layer
        // When call invalidate(),onDraw() will be called.
    }
}

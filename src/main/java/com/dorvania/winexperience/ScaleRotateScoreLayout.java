/*
 * Circular score view built entirely in code: a score text, an optional filled disc that plays a
 * scale animation, and a rotating circle image, all centered in a square frame. The end of the
 * disc animation starts the ScoreAnimationCtrl, whose progress callbacks turn the circle image;
 * text and circle start invisible. Sizes derive from the text size, so the frame is ten text sizes
 * wide unless it already has a size.
 */
package com.dorvania.winexperience;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class ScaleRotateScoreLayout extends FrameLayout implements ScoreAnimationCtrl.IOnProgressListener {

    private ImageView mIvScaleCircleShape = null;
    private ImageView mIvRotateCircle = null;
    private TextView mTvScore = null;

    /**
     * Attribute index 3; when false no disc is created and the circle fills the whole frame.
     */
    private boolean mIsShowScaleCircle = true;
    private int mScaleCircleColor = 0;
    private int mTextSize = 0;
    private ColorStateList mTextColors = null;

    private ScoreAnimationCtrl mScoreAnimationCtrl = null;

    public ScaleRotateScoreLayout(Context context) {
        super(context);
        getAttributeFromXml(context, null);
    }

    public ScaleRotateScoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRotateScoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttributeFromXml(context, attrs);
    }

    protected void getAttributeFromXml(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleRotateScoreLayout, 0, 0);

        mIsShowScaleCircle = typedArray.getBoolean(3, mIsShowScaleCircle);
        mScaleCircleColor = typedArray.getColor(4, getResources().getColor(R.color.white50));
        // Index 0 is the text size in pixels with a dimen default; index 1 is the text colors,
        // null when unset.
        mTextSize = typedArray.getDimensionPixelSize(0,
                getResources().getDimensionPixelSize(R.dimen.rotatecirclescore_text_size_default));
        mTextColors = typedArray.getColorStateList(1);
        typedArray.recycle();

        init();
    }

    private void init() {
        // Example: a 24 px text size gives a 240 px square; a view that already has a width and
        // height uses its width for both sides.
        int nViewSize = mTextSize * 10;
        if (getWidth() > 0 && getHeight() > 0) {
            nViewSize = getWidth();
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(nViewSize, nViewSize));
        }

        // The text is added first, so the disc and circle, added later, draw above it in the
        // frame; the controller also needs the text view.
        initScoreText();
        mScoreAnimationCtrl = new ScoreAnimationCtrl(mTvScore);
        mScoreAnimationCtrl.setOnProgressListener(this);

        initScaleCircle(nViewSize);
        initRotateCircle(nViewSize);
    }

    private void initScaleCircle(int nViewSize) {
        if (mIsShowScaleCircle) {
            mIvScaleCircleShape = new ImageView(getContext());
            // Start -90 is the top and sweep -360 a full turn, so the arc is a whole disc.
            ShapeDrawable sdScaleCircle = new ShapeDrawable(new ArcShape(-90, -360));
            sdScaleCircle.getPaint().setColor(mScaleCircleColor);
            sdScaleCircle.getPaint().setAntiAlias(true);
            sdScaleCircle.getPaint().setStyle(Paint.Style.FILL);
            sdScaleCircle.setIntrinsicWidth(nViewSize);
            sdScaleCircle.setIntrinsicHeight(nViewSize);
            mIvScaleCircleShape.setImageDrawable(sdScaleCircle);

            Animation animScale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_circle);
            // Keeps the final scaled frame visible after the animation ends.
            animScale.setFillAfter(true);
            animScale.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mScoreAnimationCtrl != null) {
                        mScoreAnimationCtrl.startScoreAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            LayoutParams lpCenter = new LayoutParams(nViewSize, nViewSize, Gravity.CENTER);
            addView(mIvScaleCircleShape, lpCenter);
            mIvScaleCircleShape.startAnimation(animScale);
        }
    }

    private void initRotateCircle(int nViewSize) {
        // With the disc shown, the circle is inset by a tenth of the size: a 240 px frame gives a
        // 216 px circle.
        int nRoateCircleMargin = nViewSize / 10;
        if (!mIsShowScaleCircle) {
            nRoateCircleMargin = 0;
        }
        LayoutParams lpCenter = new LayoutParams(nViewSize - nRoateCircleMargin, nViewSize - nRoateCircleMargin,
                Gravity.CENTER);
        mIvRotateCircle = new ImageView(getContext());
        mIvRotateCircle.setImageResource(R.drawable.winexperience_rotate_circle);
        mIvRotateCircle.setVisibility(View.INVISIBLE);
        addView(mIvRotateCircle, lpCenter);
    }

    private void initScoreText() {
        LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mTvScore = new TextView(getContext());
        // Set in raw pixels because mTextSize came from getDimensionPixelSize.
        mTvScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // Without the color attribute the TextView keeps its default color.
        if (mTextColors != null){
            mTvScore.setTextColor(mTextColors);
        }
        mTvScore.setVisibility(View.INVISIBLE);
        addView(mTvScore, lpCenter);
    }

    /** score 		分子 */
    /** nMaxScore	分母 */
    public void setScore(int nScore, int nMaxScore) {
        if (mScoreAnimationCtrl != null) {
            mScoreAnimationCtrl.setScore(nScore, nMaxScore);
        }
    }

    /**
     * Unlike RotateScoreLayout, no maximum of 100 is supplied; the one-argument controller method
     * is used.
     */
    public void setScore(int nScore) {
        if (mScoreAnimationCtrl != null) {
            mScoreAnimationCtrl.setScore(nScore);
        }
    }

    /** score 		分子 */
    public void setScoreAndStartAnimation(int nScore) {
        if (mScoreAnimationCtrl != null) {
            mScoreAnimationCtrl.setScoreAndStartAnimation(nScore);
        }
    }

    @Override
    public void onProgress(float fScorePercent, int nStepInterval, float fStep) {
        ScoreAnimationCtrl.rotateBgCircle(mIvRotateCircle, fScorePercent, nStepInterval, fStep);
    }

}

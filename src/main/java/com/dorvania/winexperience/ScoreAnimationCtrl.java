package com.dorvania.winexperience;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Counts the shown score up to the score set, one step at a time, telling its listener each step
 * (the score layouts draw the number, the background colour and the circle from it).
 */
public class ScoreAnimationCtrl {
    private static final float STEP = 0.01f;
    private static final int STEP_INTERVAL_MS = 10;

    /** Each step of the count: the score shown, as a part of the maximum. */
    public interface IOnProgressListener {
        void onProgress(float fScorePercent, int nStepInterval, float fStep);
    }

    private final TextView mTvScore;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IOnProgressListener mListener;
    private int mMaxScore = 100;
    private float mShownPercent;
    private float mTargetPercent;

    public ScoreAnimationCtrl(TextView tvScore) {
        mTvScore = tvScore;
    }

    public void setOnProgressListener(IOnProgressListener listener) {
        mListener = listener;
    }

    public void setScore(int nScore, int nMaxScore) {
        mMaxScore = nMaxScore <= 0 ? 100 : nMaxScore;
        setScore(nScore);
    }

    /** Shows the score at once. */
    public void setScore(int nScore) {
        mHandler.removeCallbacks(mStep);
        mShownPercent = mTargetPercent = getScorePercent(nScore);
        mTvScore.setText(String.valueOf((int) (100 * mShownPercent)));
    }

    /** The score as a part of the maximum, between 0 and 1. */
    public float getScorePercent(int nScore) {
        return Math.max(0f, Math.min(1f, nScore / (float) mMaxScore));
    }

    public void setScoreAndStartAnimation(int nScore) {
        mTargetPercent = getScorePercent(nScore);
        startScoreAnimation();
    }

    /** Counts from the score shown to the one set. */
    public void startScoreAnimation() {
        mHandler.removeCallbacks(mStep);
        mHandler.post(mStep);
    }

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            float left = mTargetPercent - mShownPercent;
            mShownPercent = Math.abs(left) <= STEP ? mTargetPercent : mShownPercent + Math.signum(left) * STEP;
            if (mListener != null) {
                mListener.onProgress(mShownPercent, STEP_INTERVAL_MS, STEP);
            } else {
                mTvScore.setText(String.valueOf((int) (100 * mShownPercent)));
            }
            if (mShownPercent != mTargetPercent) {
                mHandler.postDelayed(this, STEP_INTERVAL_MS);
            }
        }
    };

    /** The colour of the list for this part of the maximum: low scores take the first colours. */
    public static int getPercentColor(int[] colors, float fPercent) {
        if (colors == null || colors.length == 0) {
            return Color.TRANSPARENT;
        }
        int index = (int) (Math.max(0f, Math.min(1f, fPercent)) * colors.length);
        return colors[Math.min(index, colors.length - 1)];
    }

    /** Turns the circle to the part of a full turn that the score is. */
    public static void rotateBgCircle(View circle, float fScorePercent, int nStepInterval, float fStep) {
        if (circle != null) {
            circle.setRotation(360f * fScorePercent);
        }
    }
}

/*
 * Score panel inflated from a layout, showing a percentage text, a recheck label and a circle
 * image that spins while a check runs. Scores go to a ScoreAnimationCtrl built on the text view;
 * its progress callbacks and direct setScore calls rewrite the text and pick a background color
 * from a styled color array. startRotateCircle runs a background task that cycles the circle until
 * stopRotateCircle clears mIsRotating, and that flag also blocks score animation and connect-state
 * labels during a check.
 */
package com.dorvania.winexperience;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class RotateScoreLayout extends RelativeLayout implements ScoreAnimationCtrl.IOnProgressListener {

    public static final int CONNECT_STATE_CONNECTED = 0;
    public static final int CONNECT_STATE_DISCONNECTED = 1;
    public static final int CONNECT_STATE_CONNECTING = 2;

    private View vMain = null;
    private ImageView mIvRotateCircle = null;
    private TextView mTvScore = null;
    private TextView mTvRecheck = null;

    /**
     * Holds the array from the first styled attribute or the default array; null when the resource
     * is missing, and passed as is to getPercentColor.
     */
    private int[] mBgColors = null;
    /**
     * Set by startRotateCircle, cleared by stopRotateCircle, and polled by the background loop to
     * know when to end.
     */
    private boolean mIsRotating = false;

    private ScoreAnimationCtrl mScoreAnimationCtrl = null;

    public RotateScoreLayout(Context context) {
        super(context);
        getAttributeFromXml(context, null);
    }

    public RotateScoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateScoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttributeFromXml(context, attrs);
    }

    protected void getAttributeFromXml(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleRotateScoreLayout, 0, 0);

        // Index 0 is read as an array resource id, defaulting to the built-in color array.
        int nBgColorListId = typedArray.getResourceId(0, R.array.circlescore_color_default);
        try {
            mBgColors = getResources().getIntArray(nBgColorListId);
        } catch (Resources.NotFoundException e) {
            mBgColors = null;
        }
        typedArray.recycle();

        vMain = LayoutInflater.from(context).inflate(R.layout.winexperience_rotate_score, null);
        addView(vMain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The ids looked up in init only exist once the inflated view has been added, so init must
        // come last.
        init();
    }

    private void init() {
        initScoreText();
        // The controller is built on the score text, so initScoreText must run first.
        mScoreAnimationCtrl = new ScoreAnimationCtrl(mTvScore);
        mScoreAnimationCtrl.setOnProgressListener(this);

        mTvRecheck = (TextView)findViewById(R.id.tvRecheck);
        initRotateCircle();
    }

    private void initRotateCircle() {
        mIvRotateCircle = (ImageView)findViewById(R.id.ivRotateCircle);
    }

    private void initScoreText() {
        mTvScore = (TextView)findViewById(R.id.tvScore);
    }

    public void setOnRecheckClickListener(OnClickListener l){
        View vRecheck = findViewById(R.id.ivRotateCircle);
        vRecheck.setOnClickListener(l);
    }

    /** score 		分子 */
    /** nMaxScore	分母 */
    public void setScore(int nScore, int nMaxScore) {
        if (mScoreAnimationCtrl != null) {
            mScoreAnimationCtrl.setScore(nScore, nMaxScore);

            // The text is set at once, truncated: a percent of 0.567 shows 56, and the background
            // color matches that percent.
            float fScorePercent = mScoreAnimationCtrl.getScorePercent(nScore);
            mTvScore.setText(String.valueOf((int)(100 * fScorePercent)));
			{
				int nBgColor = ScoreAnimationCtrl.getPercentColor(mBgColors, fScorePercent);
				setBackgroundColor(nBgColor);
			}
        }
    }

    /** score 		分子 */
    public void setScoreAndStartAnimation(int nScore) {
        // Ignored while the circle spins, so a score arriving mid-check does not animate.
        if (mScoreAnimationCtrl != null && !mIsRotating) {
			{
				mScoreAnimationCtrl.setScoreAndStartAnimation(nScore);
			}
        }
    }

    public void startRotateCircle() {
        // A second call while rotating starts no extra task.
        if (!mIsRotating) {
            mIsRotating = true;
            RotateCircleAnimation animation = new RotateCircleAnimation();
            animation.execute();

            mTvRecheck.setText(R.string.winexperience_recheck_checking_btntxt);
        }
    }

    public void stopRotateCircle() {
        // Only clears the flag; the task leaves its loop at its next check, then posts the final
        // update that restores the idle image.
        mIsRotating = false;
        mTvRecheck.setText(R.string.winexperience_recheck_btntxt);
    }

    public void setScore(int nScore) {
        setScore(nScore, 100);
    }

    @Override
    public void onProgress(float fScorePercent, int nStepInterval, float fStep) {
        mTvScore.setText(String.valueOf((int)(100 * fScorePercent)));
        {
			int nBgColor = ScoreAnimationCtrl.getPercentColor(mBgColors, fScorePercent);
			setBackgroundColor(nBgColor);
        }
    }

    public void setConnectState(int nConnectState) {
        // While checking, the checking label stays; only the connecting state gets its own text,
        // the others show the recheck text.
        if (!mIsRotating) {
            int nRes = R.string.winexperience_recheck_btntxt;
            switch (nConnectState) {
                case CONNECT_STATE_CONNECTED:
                    nRes = R.string.winexperience_recheck_btntxt;
                    break;
                case CONNECT_STATE_DISCONNECTED:
                    nRes = R.string.winexperience_recheck_btntxt;
                    break;
                case CONNECT_STATE_CONNECTING:
                    nRes = R.string.winexperience_connecting_btntxt;
                    break;
            }
            mTvRecheck.setText(nRes);
        }
    }

    private class RotateCircleAnimation extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int nScoreStart = 0;
            int nScoreEnd = 100;

            // i_score % 100 + 1 steps 0, 1, ..., 100 and then wraps to 1, so the percent cycles
            // and the loop ends only when mIsRotating turns false.
            for (int i_score = nScoreStart; i_score <= nScoreEnd && mIsRotating; i_score = (i_score % nScoreEnd + 1)) {
                publishProgress(i_score, 5);
                try {
                    // A 5 ms pause per step makes one 100-step sweep take at least half a second.
                    Thread.sleep(5);
                } catch (InterruptedException e) {}
            }
            publishProgress(100, 5, 10);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Three values come only from the post-loop update, so the idle image is restored;
            // otherwise the spinning image is turned to the current percent.
            if (values.length > 2) {
                mIvRotateCircle.setImageResource(R.drawable.winexperience_rotate_circle_nor);
            } else {
                mIvRotateCircle.setImageResource(R.drawable.winexperience_rotate_circle);

                float fScorePercent = 0;
                if (values[0] != 0) {
                    fScorePercent = values[0] / 100f;
                }
                float fStep = 0.01f;

                int nStepInterval = 20;
                // The loop always sends 5; 20 ms is used only when that slot is absent or zero.
                if (values.length > 1 && values[1] != 0) {
                    nStepInterval = values[1];
                }
                ScoreAnimationCtrl.rotateBgCircle(mIvRotateCircle, fScorePercent, nStepInterval, fStep);
            }
        }
    }
}

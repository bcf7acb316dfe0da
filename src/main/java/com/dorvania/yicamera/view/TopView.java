/*
 * Transparent full-screen overlay that attachTo places over an Activity's content view, holding
 * one MovedView per TopItem. A TopItem is built through its Builder with an index, start, end and
 * control points, an image URL and a dismiss listener. addItem inflates R.layout.dot, sizes its
 * image to screen width at 16:9, loads the URL with Glide and adds the hidden view. It then passes
 * the item to MovedView.bindItem. mDetached follows window attachment so items added after the
 * overlay leaves its window are dropped.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class TopView extends FrameLayout {
    private static final String TAG = "TopView";
    private boolean mDetached;
    private Context mContext;

    public static class TopItem {
        int mIndex;
        PointF mStartPoint;
        PointF mEndPoint;
        PointF mControlPoint;
        MovedView mView;
        OnDismissListener mListener;
        String mImageUrl;

        public TopItem(Builder builder) {
            mListener = builder.mListener;
            mIndex = builder.mIndex;
            mStartPoint = builder.mStartPoint;
            mEndPoint = builder.mEndPoint;
            mControlPoint = builder.mControlPoint;
            mImageUrl = builder.mImageUrl;
        }

        /**
         * setView must have run first; the view stays GONE until this is called.
         */
        public void show() {
            mView.setVisibility(VISIBLE);

        }

        public void setPosition(PointF point) {
            mView.setX(point.x);
            mView.setY(point.y);
        }

        public void setView(MovedView view) {
            view.setVisibility(GONE);
            mView = view;
        }

        /**
         * Hides the view, notifies the listener, then removes it from its parent; the listener
         * must be set and the view still attached.
         */
        public void dismiss() {
            mView.setVisibility(GONE);
            mListener.onDismissed();
            ((ViewGroup) mView.getParent()).removeView(mView);
        }

        public static class Builder {
            int mIndex;
            PointF mStartPoint;
            PointF mEndPoint;
            PointF mControlPoint;
            OnDismissListener mListener;
            String mImageUrl;

            public Builder setIndex(int index) {
                mIndex = index;
                return this;
            }

            public Builder setStartPoint(PointF startPoint) {
                mStartPoint = startPoint;
                return this;
            }

            public Builder setListener(OnDismissListener listener) {
                this.mListener = listener;
                return this;
            }

            public Builder setImageUrl(String url) {
                mImageUrl = url;
                return this;
            }

            public TopItem build() {
                return new TopItem(this);
            }

            public Builder setEndPoint(PointF endPoint) {
                mEndPoint = endPoint;
                return this;
            }

            public Builder setControlPoint(PointF controlPoint) {
                mControlPoint = controlPoint;
                return this;
            }
        }
    }

    public static TopView attachTo(Activity act) {
        // The content view is a FrameLayout, so a child added last with MATCH_PARENT covers
        // everything already shown.
        ViewGroup contentView = (ViewGroup) act.findViewById(android.R.id.content);
        TopView foregroundView = new TopView(act);
        contentView.addView(foregroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return foregroundView;
    }

    public TopView(Context context) {
        super(context);
        init(context);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void addItem(TopItem item) {
        // After detachment new items are ignored, so no views are added to an overlay that is no
        // longer on screen.
        if (mDetached) return;
        MovedView imageView = (MovedView) LayoutInflater.from(getContext()).inflate(R.layout.dot, this, false);
        ImageView image = imageView.findViewById(R.id.imageView);
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        // 16:9 frame at full width: a 1080 px screen gives 1080 by 607.
        layoutParams.height = DensityUtil.screenWidth * 9 / 16;
        layoutParams.width = DensityUtil.screenWidth;
        image.setLayoutParams(layoutParams);
        ((RequestBuilder) ((RequestBuilder) Glide.with(mContext).load(item.mImageUrl).placeholder(R.drawable.img_camera_pic_def)).centerCrop()).into(image);
        // The view is hidden before it is added, so it stays invisible until TopItem.show runs.
        item.setView(imageView);
        addView(imageView);
        imageView.bindItem(item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        mDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public interface OnDismissListener {
        void onDismissed();
    }
}

/*
 * Wraps a PopupWindow so it opens below an anchor view, stretched to the bottom of the screen, and
 * animates a content view and a background view in and out. Callers open it with showFullHeight or
 * showAsDropDown, then run animateIn on the two views. animateOut runs the reverse and closes the
 * window when the fade ends. When a PopupDismissListener is set, dismiss only notifies it and
 * leaves the window open, so closing goes through animateOut, which calls PopupWindow's own
 * dismiss directly.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

    /**
     * While null, dismiss closes the window at once; once set, dismiss is handed to this listener
     * instead.
     */
    private PopupDismissListener dismissListener;

    public CustomPopupWindow(int width, int height) {
        super(width, height);
    }


    public CustomPopupWindow(View contentView) {
        super(contentView);
    }


    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }


    /**
     * The focusable argument is passed on to the window.
     */
    public CustomPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * Sets the height to the space from the anchor down to the bottom of the display before
     * showing. On API 24 and later it subtracts the bottom of the anchor's visible frame from the
     * display metrics height, e.g. 1920 minus a bottom of 300 gives 1620. Earlier versions
     * subtract the anchor's top on screen from the real display size.
     */
    public void showFullHeight(Activity activity,View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            v.getGlobalVisibleRect(visibleFrame);
            this.setHeight(v.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom);
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            this.setHeight(point.y - location[1]);
        }
        // Calls the parent's showAsDropDown directly, so the override in this class does not
        // recompute the height set above.
        super.showAsDropDown(v);
    }

    public void animateOut(final View bg, final View content) {
        animateOut(bg, content, 400);
    }

    /**
     * The content moves up from its place by its own full height while the background fades from
     * opaque to clear. Both use the same duration and the same decelerating curve.
     */
    public void animateOut(final View bg, final View content, long duration) {
        // 内容向上滑出，背景淡出，结束后关闭弹窗
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(duration);
        DecelerateInterpolator overshootInterpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(overshootInterpolator);
        content.startAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(overshootInterpolator);
        // Only the background fade carries a listener; since both animations share one duration,
        // its end marks the end of both.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                content.clearAnimation();
                bg.clearAnimation();
                // Goes straight to PopupWindow's dismiss, skipping the override below, so a set
                // listener is not called and the window actually closes.
                CustomPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg.startAnimation(alphaAnimation);
    }

    public void setDismissListener(PopupDismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    public void animateIn(final View bg, final View content) {
        animateIn(bg, content, 400);
    }

    /**
     * Mirror of animateOut: the content starts one own height above its place and slides down
     * while the background fades in. The window stays open afterwards.
     */
    public void animateIn(final View bg, final View content, long duration) {
        // 内容从上方滑入，背景淡入
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(duration);
        DecelerateInterpolator overshootInterpolator = new DecelerateInterpolator();
        translateAnimation.setInterpolator(overshootInterpolator);
        content.startAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(overshootInterpolator);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                content.clearAnimation();
                bg.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bg.startAnimation(alphaAnimation);
    }

    @Override
    public void dismiss() {
        // With a listener set, this returns without closing the window.
        if(dismissListener != null){
            dismissListener.onDismiss();
            return;
        }
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Below API 24 the height set earlier is kept unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    /** Opens the window below the anchor, down to the screen bottom. */
    public void prepare(Activity activity, View anchor) {
        showFullHeight(activity, anchor);
    }

    /** The opened window's content slides in. */
    public void show(View bg, View content) {
        animateIn(bg, content);
    }

    /** The open window's content slides out and the window closes. */
    public void toggle(View bg, View content) {
        animateOut(bg, content);
    }

    public interface PopupDismissListener{
        void onDismiss();
    }
}

/*
 * Shows a loading overlay, inflated from a layout, over a given container or the activity window.
 * The constructor adds the overlay hidden. show makes it visible and starts the loading animation
 * on its image, hide and dismiss hide it and stop the animation, and removeSelf detaches it from
 * the container it was added to.
 */
package com.dorvania.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class MyProgressBar {
	private LayoutInflater mInflater;
	private Context mContext;
	private FrameLayout mFrameLayout;
	private ViewGroup rootView;
	private Animation anim;
	private ImageView ivProgress;
	private TextView tvTitle;
	
	public MyProgressBar(Context context, int titileRes) {
		this(context, null, null);
	}
	
	public MyProgressBar(Context context) {
		this(context, null, null);
	}
	
	public MyProgressBar(Context context, String strMessage) {
		this(context, null, strMessage);
	}
	
	public MyProgressBar(Context context, ViewGroup root) {
		this(context, root, null);
	}
	
	public MyProgressBar(Context context, ViewGroup root, String strMessage) {
		mContext = context;
		rootView = root;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without a root the overlay goes on the activity's decor view, which requires context to
		// be an Activity; rootView then refers to the decor view, so removeSelf detaches it there.
		if (root == null) {
			Activity activity = (Activity)mContext;
			root = (ViewGroup) activity.getWindow().getDecorView();
			rootView = root;
		}
		mFrameLayout = (FrameLayout) mInflater.inflate(R.layout.progress_bar, null);
		ivProgress = (ImageView) mFrameLayout.findViewById(R.id.ivProgress);
		tvTitle = (TextView) mFrameLayout.findViewById(R.id.tvTitle);
		
		// The title keeps its layout state unless a non-empty message is given.
		if (strMessage != null && !strMessage.isEmpty()){
			tvTitle.setText(strMessage);
			tvTitle.setVisibility(View.VISIBLE);
		}
		mFrameLayout.setVisibility(View.GONE);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.dialog_loading_anim);
		// Added while GONE, so the overlay takes no space and gets no touches until show.
		root.addView(mFrameLayout);
	}
	
	public void removeSelf() {
		if (mFrameLayout != null && rootView != null) {
			rootView.removeView(mFrameLayout);
		}
	}
	
	/**
	 * Reads visibility only, not whether the overlay is still attached.
	 */
	public boolean isShowing() {
		return mFrameLayout.getVisibility() == View.VISIBLE;
	}
	
	public void show() {
		mFrameLayout.setVisibility(View.VISIBLE);
		ivProgress.startAnimation(anim);
	}
	
	/**
	 * hide and dismiss do the same thing; neither detaches the overlay, so show can bring it back.
	 */
	public void hide() {
		mFrameLayout.setVisibility(View.GONE);
		ivProgress.clearAnimation();
	}
	
	public void dismiss() {
		mFrameLayout.setVisibility(View.GONE);
		ivProgress.clearAnimation();
	}
	
}

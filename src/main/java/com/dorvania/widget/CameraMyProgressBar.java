/*
 * Inflates a progress layout and adds it, filling its parent, to the given container or, when none
 * is given, to the activity window's decor view. It then shows or hides the layout along with a
 * text label. The layout is attached in the constructor and stays in the container until
 * removeSelf. show, hide and dismiss only change visibility and keep the showing flag in step.
 */
package com.dorvania.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class CameraMyProgressBar{

	private TextView mCameraProgressTextView;
	private RelativeLayout mFrameLayout;
	private LayoutInflater mInflater;
	private Context mContext;
	private ViewGroup rootView;
	private boolean showing =false;
	
	public CameraMyProgressBar(Context context,ViewGroup rootView)  {
		this.mContext = context;
		this.rootView=rootView;
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no container the context must be an Activity; otherwise this cast throws
		// ClassCastException.
		if(rootView==null){
			Activity activity=(Activity)mContext;
			rootView=(ViewGroup)activity.getWindow().getDecorView();
			this.rootView=rootView;
		}
		
		mFrameLayout = (RelativeLayout) mInflater.inflate(R.layout.camera_progress, null);
		mCameraProgressTextView = (TextView) mFrameLayout.findViewById(R.id.loading_progress);
		rootView.addView(mFrameLayout,new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	
	}
	
	/**
	 * Both shorter constructors attach to the activity's decor view.
	 */
	public CameraMyProgressBar(Context context, int theme) {
		this(context, (ViewGroup)null);
	}
	public CameraMyProgressBar(Context context){
		this(context, (ViewGroup)null);
	}
	
	public void showWithText(String text){
		mCameraProgressTextView.setText(text);
		mCameraProgressTextView.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.VISIBLE);
		showing = true;
	}
	 /**
	  * Detaches the layout without clearing the showing flag, so isShowing can still return true
	  * afterward.
	  */
	 public void removeSelf(){
		 if(mFrameLayout != null && rootView != null){
			 rootView.removeView(mFrameLayout);
		 }
		 
	 }

	public void showText(String text) {
		mCameraProgressTextView.setText(text);
		mCameraProgressTextView.setVisibility(View.VISIBLE);
		mFrameLayout.setVisibility(View.VISIBLE);
		showing = true;
	}
	
	public void setText(String text){
		mCameraProgressTextView.setText(text);
	}

	/**
	 * Leaves the text unchanged, and does nothing while the flag already says showing.
	 */
	public void show() {
		if(!showing){
			mCameraProgressTextView.setVisibility(View.VISIBLE);
			mFrameLayout.setVisibility(View.VISIBLE);
			showing = true;
		}
	}

	public void hide() {
		mFrameLayout.setVisibility(View.GONE);
		showing = false;
	}
	
	public void dismiss(){
		mFrameLayout.setVisibility(View.GONE);
		showing = false;
	}

	/**
	 * The listener goes on the text view only, not on the whole overlay.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		mCameraProgressTextView.setOnClickListener(clickListener);
	}
	
	public boolean isShowing() {
		return showing;
	}

}

/*
 * Shows a dialog with a title, two text fields and OK/Cancel buttons, and passes the typed title
 * and description to a caller-supplied callback. The static show method puts the dialog title and
 * the callback into the fragment's arguments Bundle, and build later reads both back from there,
 * inflates the form and wires the buttons.
 */
package com.dorvania.fragment;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorvania.yicamera.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.io.Serializable;

public class VideoUploadFragment extends BaseDialogFragment{

	/**
	 * Kept from build so the OK listener, which runs later, can find the two EditText fields in
	 * the inflated form.
	 */
	private View mCustomView;
	public static String TAG = "VideoUploadFragment";
	private static String ARG_TITLE = "title";
	private static String ARG_DIALOG_LISTENER = "dialog_listener";
	
	/**
	 * Serializable so an instance can be stored in the arguments Bundle through putSerializable;
	 * any fields a subclass adds must also be serializable.
	 */
	public static abstract class VideoUploadDialogCallback implements Serializable{
		
		private static final long serialVersionUID = 1L;
		public abstract void onPositiveButtonClicked(String title,String description);
		
	}
	
	public static void show(FragmentActivity activity,String title,VideoUploadDialogCallback dialogCallback){
		VideoUploadFragment videoUploadFragment = new VideoUploadFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARG_TITLE, title);
		arguments.putSerializable(ARG_DIALOG_LISTENER, dialogCallback);
		videoUploadFragment.setArguments(arguments);
		videoUploadFragment.show(activity.getSupportFragmentManager(), TAG);
	}
	
	@Override
	public Builder build(Builder builder) {
		mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.upload_to_youku, null);
		builder.setTitle(getTitle());
		builder.setView(mCustomView);
		builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no callback in the arguments, the fields are not read and the dialog just
				// closes.
				if(getVideoUploadDialogCallback() != null){
					EditText edtUploadTitle = (EditText)mCustomView.findViewById(R.id.edtUploadTitle);
					EditText edtUploadDescription	 = (EditText)mCustomView.findViewById(R.id.edtUploadDescription);
					String title = edtUploadTitle.getText().toString();
					String description = edtUploadDescription.getText().toString();
					getVideoUploadDialogCallback().onPositiveButtonClicked(title, description);
				}
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return builder;
	}
	
	private String getTitle() {
		return getArguments().getString(ARG_TITLE);
	}
	
	private VideoUploadDialogCallback getVideoUploadDialogCallback() {
		return (VideoUploadDialogCallback) getArguments().getSerializable(ARG_DIALOG_LISTENER);
	}
}

/*
 * Tracks whether live video is on, whether video is showing and whether a recording is running,
 * and turns record-button taps into start or stop calls on one registered callback. A shared
 * instance is created once by get; later get calls only replace its callback, so the
 * ActivityHelper from the first call is kept. Both click handlers post their work to the main
 * looper. There each tap either shows a message through the helper, starts a recording, or stops
 * the one that is running.
 */
package com.dorvania.videorecord;

import android.os.Handler;
import android.os.Looper;

import com.syvolin.base.ui.ActivityHelper;
import com.dorvania.yicamera.R;

public class VideoRecordCtrl {
	/**
	 * Built by the first get call and reused by every later one.
	 */
	private static VideoRecordCtrl s_instance = null;
	/**
	 * Defaults to true, but mIsVideoShowing defaults to false, so no recording can start until
	 * setVideoShowingState(true) is called.
	 */
	private boolean mIsLiveOn = true;
	/**
	 * One flag covers both normal and share recordings, so a double click during a normal
	 * recording stops it through onStopRecordingForShare.
	 */
	private boolean mIsRecording = false;
	private boolean mIsVideoShowing = false;
	private ActivityHelper mHelper = null;
	private IVideoRecordCallback mCallback = null;
	
    public static interface IVideoRecordCallback{
        public void onStartRecordingForShare();
        public void onStopRecordingForShare();
        
        public void onStartRecording();
        public void onStopRecording();
        
        public void onSavedGif(String strSavedPath);
    }
    
    public VideoRecordCtrl(ActivityHelper helper) {
    	mHelper = helper;
    }
    
    /**
     * The helper argument matters only on the first call; the callback is replaced on every call,
     * so the latest caller receives all events.
     */
    public static VideoRecordCtrl get(ActivityHelper helper, IVideoRecordCallback callback) {
    	if(s_instance == null) {
    		s_instance = new VideoRecordCtrl(helper);
    	}
    	
    	s_instance.setCallback(callback);
    	
    	return s_instance;
    }
    
    public void setCallback(IVideoRecordCallback callback) {
    	mCallback = callback;
    }
    
    public void setLiveOnState(boolean bIsLiveOn) {
    	mIsLiveOn = bIsLiveOn;
    }
    
    public boolean isLiveOn() {
    	return mIsLiveOn;
    }
    
    public void setVideoShowingState(boolean bIsVideoShowing) {
    	mIsVideoShowing = bIsVideoShowing;
    }
    
    public boolean isVideoShowing() {
    	return mIsVideoShowing;
    }

    /*
     * click to start or stop recording
     * */
    public void onClickRecordButton() {
    	// The flags are read when the posted Runnable runs on the UI thread, not at the moment of
    	// the click.
    	Handler handler = new Handler(Looper.getMainLooper());
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        // Checks run in order: live video off gives one message, not yet showing gives
		        // another, and only when both pass does recording start.
		        if (!mIsRecording) {
		        	if (!mIsLiveOn) {
		        		mHelper.showMessage(R.string.live_video_off);
		        	} else if (!mIsVideoShowing) {
		        		mHelper.showMessage(R.string.camera_is_in_connecting);
		        	} else {
			        	startRecording();
		        	}
		        } else {
		        	stopRecording();
		        }
		        
			}
		});
    }
    
    /*
     * double click for Video share
     * */
    public void onDoubleClickRecordButton() {
    	Handler handler = new Handler(Looper.getMainLooper());
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        if (!mIsRecording) {
		        	if (!mIsLiveOn) {
		        		mHelper.showMessage(R.string.live_video_off);
		        	} else if (!mIsVideoShowing) {
		        		mHelper.showMessage(R.string.camera_is_in_connecting);
		        	} else {
		        		startRecordingForShare();
		        	}
		        } else {
		        	stopRecordingForShare();
		        }
		        
			}
		});
    }
    
    protected void startRecordingForShare() {
		if(mCallback != null) {
			mCallback.onStartRecordingForShare();
		}
		// Set after the callback fires, so the callback still sees isInRecording() return false.
		mIsRecording = true;
	}

	protected void stopRecordingForShare() {
		// Stopping when nothing is recording does nothing, so a second stop never fires the
		// callback again.
		if(mIsRecording) {
			if(mCallback != null) {
				mCallback.onStopRecordingForShare();
			}
			mIsRecording = false;
		}
	}

    private void startRecording() {
		if(mCallback != null) {
			mCallback.onStartRecording();
		}
		mIsRecording = true;
    }

    private void stopRecording() {
		if(mIsRecording) {
			if(mCallback != null) {
				mCallback.onStopRecording();
			}
			mIsRecording = false;
		}
    }

    public boolean isInRecording() {
    	return mIsRecording;
    }
    
    /**
     * Passes the saved path straight to the current callback; it is dropped when no callback is
     * set.
     */
    public void onSavedGif(String strSavedPath) {
    	if(mCallback != null) {
    		mCallback.onSavedGif(strSavedPath);
    	}
    }
}

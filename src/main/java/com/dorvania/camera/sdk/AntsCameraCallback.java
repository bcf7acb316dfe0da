package com.dorvania.camera.sdk;

import com.tutk.IOTC.AVFrame;

public interface AntsCameraCallback {

	
	public void receiveConnectSuccess();
	
	public void receiveConnectingProgress(int percent);
	/**
	 * Receive video frame data from the camera device</br> 
	 * @param frameData video data
	 */
	public void receiveVideoFrameData(AVFrame frameData);
	
	public void receiveAudioFrameData(AVFrame audioData);
	
	/**
	 * Connect Fail</br>
	 * @param msg message
	 */
	public void receiveErrorState(String msg, int sessionChannel, int errorCode);
	
	/**
	 * Password Error</br>
	 */
	public void receivePasswordError(int sessionChannel, int errorCode);
	
	/**
	 * Called while the connection is being retried, before success or error is reported.
	 */
	public void receiveOnReConnecting();

	/**
	 * Tells whether the device accepts audio sent to it.
	 */
	public void receiveSpeakEnableInfo(boolean isEnable);

	/**
	 * 摄像头alarm message
     */
	public void receiveAlarmData(byte[] bytes);

}

package com.dorvania.camera.sdk;

import com.syvolin.camera.sdk.AntsCameraListener;
import com.tutk.IOTC.AVFrame;

/**
 * The older name of the camera's listener (AntsCameraListener): a class of the older version
 * that implements it is set as the camera's listener; what only the current version reports is
 * not heard.
 */
public interface AntsCameraCallback extends AntsCameraListener {

	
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

	@Override
	default void receiveP2pTypeInfo(String connType, int relayRatio) {
	}

	@Override
	default void receiveVideoInfoChanged(AVFrame avFrame) {
	}

	@Override
	default void receiveDeviceInfo(int category, Object deviceInfo) {
	}

	@Override
	default void receiveStopSpeakingStatus(int state) {
	}

	@Override
	default void receiveSendIOError(int ret, int avChannel) {
	}
	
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

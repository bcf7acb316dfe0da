/*
 * Callbacks a connection reports through: progress, connecting and success notices, data rate,
 * audio and video AVFrames, errors with text and code, and IO control bytes per channel.
 */
package com.jaldezo;

import com.tutk.IOTC.AVFrame;

public interface IRegisterJaldezoListener {

	
	public void receiveConnectingProgress(int nProgress);
	public void receiveOnConnecting();
	public void receiveDataRate(int nDataRate);
	public void receiveAudioFrameData(AVFrame AvFrame);
	public void receiveVideoFrameData(AVFrame AvFrame);
	public void receiveConnectedSuccess();
	public void receiveErrorState(String strErrorInfo,int nErrorCode);

	public void receiveIOCtrlData(int avChannel, byte[] data);
	

}

package com.dorvania.camera.sdk;

public interface AntsAudioDecoderCallback {
	/**
	 * Device Audio data</br>
	 * @param len frame data length
	 */
	public void onAudioDecoded(int len, byte[] pcm);
}

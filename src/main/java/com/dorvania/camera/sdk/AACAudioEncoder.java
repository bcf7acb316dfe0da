/*
 * Keeps one shared native AAC encoder. getInstance creates it on first use and opens a handle for
 * 8000 Hz input. encode turns PCM bytes into encoded bytes through that handle, and release closes
 * the handle.
 */
package com.dorvania.camera.sdk;

import com.sinaapp.bashell.AacEncoder;

public class AACAudioEncoder {

	static final String TAG = "AACAudioEncoder";

	private static AACAudioEncoder mAACAudioEncoder;

	private AACAudioEncoder() {}

	public static AACAudioEncoder getInstance(){
		if(mAACAudioEncoder == null){
			mAACAudioEncoder = new AACAudioEncoder();
			mAACAudioEncoder.init("audio/mp4a-latm",8000,1);
		}
		return mAACAudioEncoder;
	}

	private AacEncoder aacEncoder;
	private int hAac;
	private void init(String audioMime,int sampleRate,int channelCount) {
		aacEncoder = new AacEncoder();
		hAac = aacEncoder.AACEncoderOpen(sampleRate, 1);
	}

	public int getBufferSize(){
		// Byte size of one input block at 16 bits per sample, e.g. 1024 samples give 1024 * 16 / 8
		// = 2048 bytes.
		int bufferSize =  aacEncoder.inputSamples * 16 / 8;
		return bufferSize;
	}

	public byte[]	encode(byte[] src){
		byte[] encData = null;
		// Null or empty input skips the native call and returns null.
		if(src != null && src.length > 0){
			int len = src.length;
			encData = aacEncoder.AACEncoderEncode(hAac, src, len);
		}
		return encData;
	}
	/**
	 * After this the handle is closed and the cached singleton is cleared, so a later getInstance()
	 * call opens a new encoder.
	 */
	public void release(){
		aacEncoder.AACEncoderClose(hAac);
		mAACAudioEncoder = null;
	}
}

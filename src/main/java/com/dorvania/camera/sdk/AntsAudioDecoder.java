/*
 * Decodes camera audio frames on a worker thread. addAvFrame queues frames and wakes the thread,
 * which polls them in arrival order, passes AAC frames to the native DecodeAAC decoder and hands
 * the PCM to the registered callback. Frames with other codec ids are dropped. startDecode must
 * run before queued frames are consumed.
 */
package com.dorvania.camera.sdk;

import android.annotation.SuppressLint;

import com.aac.utils.DecodeAAC;
import com.tutk.IOTC.AVFrame;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class AntsAudioDecoder {

	private ThreadDecodeAudio mThreadDecodeAudio;

	private LinkedList<AVFrame> videoFrameQueue = new LinkedList<AVFrame>();

	private final Object mWaitObject = new Object();

	private final Object OBJECT = new Object();
	
	private AntsAudioDecoderCallback antsAudioDecoderCallback;

	public void setAntsAudioDecoderCallback(AntsAudioDecoderCallback antsAudioDecoderCallback) {
		this.antsAudioDecoderCallback = antsAudioDecoderCallback;
	}

	static {
		// Opens the native decoder once, at class load, for every instance.
		DecodeAAC.nOpen();
	}
	
	public void startDecode() {
		mThreadDecodeAudio = new ThreadDecodeAudio();
		mThreadDecodeAudio.start();
	}

	public void stopDecode() {
		if (mThreadDecodeAudio != null) {
			mThreadDecodeAudio.interrupt();
			mThreadDecodeAudio = null;
		}
	}

	public void addAvFrame(AVFrame avFrame) {
		synchronized (OBJECT) {
			videoFrameQueue.add(avFrame);
			synchronized (mWaitObject) {
				mWaitObject.notifyAll();
			}
		}
	}

	public void clearBuffer() {
		synchronized (OBJECT) {
			videoFrameQueue.clear();
		}
	}

	private class ThreadDecodeAudio extends Thread {

		public static final int AUDIO_CODEID_AAC = 0x8A;

		private static final short G711_CODEC = 0x8C;

		private static final int MAX_DELAY_FRAME = 5;

		ByteBuffer audioBuffer;
		ByteBuffer mPCMBuffer = null;

		private long waitTime = 1;

		@Override
		@SuppressLint("NewApi")
		public void run() {

			mPCMBuffer = ByteBuffer.allocate(640);
			byte [] aacOut = new byte[32000];

			while (!isInterrupted()) {
				if (videoFrameQueue.size() > 0) {
					synchronized (OBJECT) {
						AVFrame localAVFrame = videoFrameQueue.poll();
						if (null == localAVFrame) {
							continue;
						}
						int sample_rate = AVFrame.getSamplerate(localAVFrame.getFlags());
						short codec = localAVFrame.getCodecId();
						// For 8000 Hz: 8000 / 160 = 50, then 1000 / 50 = 20, halved to 10.
						waitTime = 1000 / (sample_rate / 160 ) / 2;
						if (codec == AUDIO_CODEID_AAC) {
							int pcm_len = DecodeAAC.nDecode(localAVFrame.frmData, localAVFrame.getFrmSize(), aacOut, aacOut.length);
							if(pcm_len > 0  && antsAudioDecoderCallback != null){
								// Runs on the decoder thread while OBJECT is held, so addAvFrame
								// and clearBuffer block until it returns. aacOut is reused for
								// every frame, and only its first pcm_len bytes are valid.
								antsAudioDecoderCallback.onAudioDecoded(pcm_len, aacOut);
							}
						} 
						
					}

				} else {
					synchronized (mWaitObject) {
						try {
							// The wait is capped at 50 ms, so the loop rechecks the queue and the
							// interrupt flag even when no notify arrives.
							mWaitObject.wait(50);
						} catch (InterruptedException e) {
							// stopDecode() interrupted the thread
							return;
						}
					}
				}

			}
		}

	}



}

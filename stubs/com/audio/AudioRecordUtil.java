/*
 * Stand-in for the audio library's recorder for TX cameras: records the microphone (16-bit mono
 * PCM) on its own thread and sends it to the camera through the XP2P voice channel opened for
 * the camera's id.
 */
package com.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.xnet.XP2P;

public class AudioRecordUtil {
    private final String id;
    private final int sampleRate;
    private volatile boolean running;
    private Thread thread;

    public AudioRecordUtil(String id, int sampleRate) {
        this.id = id;
        this.sampleRate = sampleRate;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::record, "AudioRecordUtil");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        thread = null;
    }

    private void record() {
        int size = Math.max(2048, AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
        } catch (RuntimeException e) {
            running = false;
            return;
        }
        byte[] buffer = new byte[size];
        while (running) {
            int n = recorder.read(buffer, 0, buffer.length);
            if (n <= 0) {
                break;
            }
            XP2P.dataSend(id, buffer, n);
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
    }
}

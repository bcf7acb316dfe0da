package com.syvolin.camera.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tutk.IOTC.AVFrame;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jni.AudioEngine;

/**
 * Plays a camera's audio frames (8 kHz mono 16-bit PCM) on its own thread. While talking
 * (talk mode 1) on a camera without echo cancelling the sound is held back; with an AudioEngine
 * set and its write started, played sound also goes to the engine as the far end.
 */
public class AntsAudioPlayer {
    private static final int SAMPLE_RATE = 8000;

    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    private final String model;
    private final LinkedBlockingQueue<AVFrame> frames = new LinkedBlockingQueue<>();
    private volatile boolean playing;
    private volatile int talkMode;
    private volatile boolean mstarAudioWrite;
    private volatile AudioEngine audioProcess;
    private Thread playThread;

    public AntsAudioPlayer(String model) {
        this.model = model;
    }

    public void setAudioProcess(AudioEngine audioProcess) {
        this.audioProcess = audioProcess;
    }

    /** 1 while the user talks to the camera, 0 otherwise. */
    public void setTalkMode(int talkMode) {
        this.talkMode = talkMode;
    }

    public void addAvFrame(AVFrame frame) {
        if (playing && frame != null && frame.frmData != null) {
            frames.offer(frame);
        }
    }

    public void clearBuffer() {
        frames.clear();
    }

    public synchronized void startPlay() {
        if (playing) {
            return;
        }
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "AntsAudioPlayer-" + model);
        playThread.setDaemon(true);
        playThread.start();
    }

    /** From now on played sound is also handed to the AudioEngine; answers 0 when it can. */
    public void startMstarAudioWrite(OnCommandResponse<Integer> callback) {
        mstarAudioWrite = audioProcess != null;
        if (callback != null) {
            if (mstarAudioWrite) {
                callback.onResult(0);
            } else {
                callback.onError(-1);
            }
        }
    }

    public void stopMstarAudioWrite() {
        mstarAudioWrite = false;
    }

    public synchronized void release() {
        playing = false;
        mstarAudioWrite = false;
        frames.clear();
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    private void play() {
        int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 3200), AudioTrack.MODE_STREAM);
        try {
            track.play();
            while (playing) {
                AVFrame frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null) {
                    continue;
                }
                AudioEngine engine = audioProcess;
                if (mstarAudioWrite && engine != null) {
                    engine.writePlayback(frame.frmData, 0, frame.frmData.length);
                } else if (talkMode == 0 || engine != null) {
                    track.write(frame.frmData, 0, frame.frmData.length);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            track.release();
        }
    }
}

/*
 * Singleton Java side of a native muxer that writes camera video and audio frames to an MP4 file.
 * startRecord resolves the output path and zeroes the stream parameters. Video frames send the
 * size, frame rate and path to native code whenever the frame size changes, and audio frames set a
 * sample rate before each write. stopRecord ends the native session and returns the path. Native
 * code reports back through the static notifyFromNative, which reaches the instance through the
 * weak reference given to init and forwards to the listener.
 */
package com.syvolin.yicamera.ffmuxer;

import android.os.Environment;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.tutk.IOTC.AVFrame;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class FFMuxing {
    private static final String TAG = FFMuxing.class.getSimpleName();

    private long mNativeContext = 0;

    private RecordListener recordListener;

    private String filePath;

    private int width = 0;

    private int height = 0;

    private int frameRate = 0;

    private int sampleRate = 0;

    /**
     * Recomputed for every video frame, so one frame's value never carries over to the next.
     */
    private int needRecombine = 0;

    private static final int AUDIO_SAMPLE_RATE_8K = 8000;

    private static final int AUDIO_SAMPLE_RATE_16K = 16000;

    private boolean isRecording = false;

    /**
     * Message codes from native code: notifyFromNative routes 1001 to onInfo and 1002 to onError.
     */
    private static final int INFO_INFO = 1001;
    private static final int ERROR_UNKNOWN = 1002;

    private native static int init(Object weakThiz);

    private native void setVideoInfo(int width, int height, int frameRate, String file);

    private native void setAudioInfo(int sampleRate);

    private native int writeVideoToFile(byte[] data, int size, int needRecombine, int reserved1, int reserved2);

    private native int writeAudioToFile(byte[] data, int size, int reserved1, int reserved2);

    private native void stop();

    /**
     * Holder idiom: the JVM builds the single instance on the first getInstance call, and class
     * initialization makes this thread-safe.
     */
    private static class InstanceHolder {
        private final static FFMuxing instance = new FFMuxing();
    }

    /**
     * obj is the WeakReference handed to init. An error also clears isRecording, so later audio
     * frames are dropped until startRecord runs again.
     */
    public static void notifyFromNative(Object obj, int msgType, int arg1, String arg2) {
        if (obj == null) {
            return;
        }
        AntsLog.d(TAG, "msg: " + msgType + " arg: " + arg1 + " filePath: " + arg2);
        FFMuxing muxing = (FFMuxing) ((WeakReference) obj).get();
        switch (msgType) {
            case INFO_INFO:
                if (null != muxing.recordListener) {
                    muxing.recordListener.onInfo(arg1, arg2);
                }
                break;
            case ERROR_UNKNOWN:
                muxing.isRecording = false;
                if (null != muxing.recordListener) {
                    muxing.recordListener.onError(arg1, arg2);
                }
                break;
        }
    }

    public interface RecordListener {
        void onInfo(int what, String arg2);

        void onError(int what, String arg2);
    }

    private FFMuxing() {
        // A weak reference lets native code refer back to this object without holding a strong
        // reference to it.
        init(new WeakReference<FFMuxing>(this));
    }

    public final static FFMuxing getInstance() {
        return InstanceHolder.instance;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * An empty or null savePath falls back to the external storage root plus the current
     * milliseconds and ".mp4". filePath becomes null if storage is not mounted or the root is
     * missing.
     */
    public void startRecord(String savePath) {
        AntsLog.d(TAG, "startRecord");
        if (TextUtils.isEmpty(savePath)) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File root = Environment.getExternalStorageDirectory();
                boolean canAccess = root.exists();
                if (canAccess) {
                    Date date = new Date(System.currentTimeMillis());
                    this.filePath = Environment.getExternalStorageDirectory() + File.separator + date.getTime() + ".mp4";
                } else {
                    this.filePath = null;
                }
            } else {
                this.filePath = null;
            }
        } else {
            this.filePath = savePath;
        }

        AntsLog.d(TAG, "filePath: " + this.filePath);

        // Zero size forces the first video frame to call setVideoInfo. Zero sampleRate makes the
        // first audio frame choose a rate.
        width = 0;
        height = 0;
        frameRate = 0;
        sampleRate = 0;
        // Recording starts only when a path was resolved.
        isRecording = this.filePath != null;
    }

    public String stopRecord() {
        AntsLog.d(TAG, "stopRecord");
        isRecording = false;
        stop();
        // An empty path is reported as null.
        return TextUtils.isEmpty(filePath) ? null : filePath;
    }

    private void resetRecord() {

    }

    /**
     * Returns true when there is nothing to delete, so false means only that an existing file
     * could not be removed.
     */
    public boolean deleteTrashFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                AntsLog.d(TAG, "delete file @: " + filePath);
                return file.delete();
            }
        }
        return true;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void recordVideoFrame(AVFrame avFrame, DeviceInfo deviceInfo) {
        if (!isRecording) {
            AntsLog.d(TAG, "recordVideoFrame-> not recording currently");
        }

        // Compared with the stored size, so setVideoInfo runs once per resolution change rather
        // than on every frame.
        if (width != avFrame.getVideoWidth() || height != avFrame.getVideoHeight()) {
            AntsLog.d(TAG, "update params for record");
            if (width != 0 && height != 0) {
                resetRecord();
            }
            width = avFrame.getVideoWidth();
            height = avFrame.getVideoHeight();
            // 通过模型， 对应到具体的帧率
            frameRate = 20;
            if ("yunyi.camera.mj1".equals(deviceInfo.model) || "h20".equals(deviceInfo.model)
                    || "yunyi.camera.y20".equals(deviceInfo.model) || "y31".equals(deviceInfo.model)) {
                frameRate = 15;
            }
            if ("yunyi.camera.htwo1".equals(deviceInfo.model)) {
                AntsLog.d(TAG, "update params for record YUNYI_MODEL2");
                frameRate = 0;
            }
            // 如果有帧率信息， 覆盖model帧率
            if (deviceInfo.frameRate != 0) {
                frameRate = deviceInfo.frameRate;
            }
            // Example: model "h20" with deviceInfo.frameRate 0 gives 15; the same model with
            // deviceInfo.frameRate 25 gives 25.
            setVideoInfo(width, height, frameRate, filePath);
        }
        // Set to 1 only for "y30" frames whose liveFlag is nonzero.
        needRecombine = 0;
        if ("y30".equals(deviceInfo.model)) {
            if (avFrame.liveFlag != 0) {
                needRecombine = 1;
            }
        }

        // Writes the whole frmData buffer, and the native return value is not checked.
        writeVideoToFile(avFrame.frmData, avFrame.frmData.length, needRecombine, 0, 0);
    }


    public void recordAudioFrame(AVFrame avFrame, DeviceInfo deviceInfo) {
        if (!isRecording) {
            return;
        }

        if (avFrame == null) {
            return;
        }

        // Chosen once per recording: 16000 Hz, or 8000 Hz when the device reports isDeviceH18.
        if (sampleRate == 0) {
            sampleRate = AUDIO_SAMPLE_RATE_16K;
            if (deviceInfo != null && deviceInfo.isDeviceH18()) {
                sampleRate = AUDIO_SAMPLE_RATE_8K;
            }
        }
        // Runs before every audio write, always with the rate chosen above.
        setAudioInfo(sampleRate);
        writeAudioToFile(avFrame.frmData, avFrame.frmData.length, 0, 0);

    }
}

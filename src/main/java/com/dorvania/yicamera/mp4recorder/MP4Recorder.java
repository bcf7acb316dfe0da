/*
 * Records camera audio and video frames into a file through a native muxer library loaded when the
 * class is first used. Callers get the single instance, call startRecord, then push frames from
 * their own threads with writeVideoFrame and writeAudioFrame. Those methods rebase timestamps on
 * the first I-frame, hold back audio that runs ahead of written video, and queue RecordFrame
 * objects. A FrameWriterThread takes them off the queue and hands them to the native writers.
 * stopVideo interrupts that thread, which then clears the shared buffers and calls stopRecord;
 * native events come back through notifyFromNative to the listeners.
 */
package com.dorvania.yicamera.mp4recorder;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.PackageUtil;
import com.getkeepsafe.relinker.ReLinker;
import com.tutk.IOTC.AVFrame;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.listener.OnRecordListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class MP4Recorder {

    static {
        // The native library is loaded once, when the class is first loaded and before any native
        // method runs. A load failure is only logged, so later native calls would throw
        // UnsatisfiedLinkError.
        ReLinker.loadLibrary(AntsApplication.getAntsApplication(), "mp4recorder", new ReLinker.LoadListener() {
            @Override
            public void success() {
                AntsLog.d("MP4Recorder", "load success");
            }

            @Override
            public void failure(Throwable th) {
                AntsLog.d("MP4Recorder", "load faile " + th.getMessage());

            }
        });

    }

    /**
     * Stays false until the first I-frame is accepted; until then every non-I video frame is
     * dropped.
     */
    private volatile boolean firstIframe = false;
    /**
     * Base time in milliseconds subtracted from every frame timestamp to form its pts; 0 means no
     * base has been chosen yet.
     */
    private volatile long firstFrameTime = 0;
    private volatile long firstVideoFrameTime = 0;
    /**
     * These two codes are the only messages notifyFromNative acts on; any other code is ignored.
     */
    private static final int INFO_INFO = 1001;
    private static final int ERROR_UNKNOWN = 1002;
    private static boolean writeDebugFile = false;
    private static final String TAG = "MP4Recorder";
    private String videofile = null;
    private String writedVideoFile = null;
    private String audiofile = null;
    private BufferedOutputStream videoOutputStream = null;
    private BufferedOutputStream writedVideoOutputStream = null;
    private BufferedOutputStream audioOutputStream = null;
    private boolean isPlayback = false;
    /**
     * Holds I-frames under 100 bytes until a larger I-frame arrives; bufferedbyte is their total
     * length and sizes the merged array.
     */
    private ArrayList<AVFrame> bufferdPkt = new ArrayList<>();
    private int bufferedbyte = 0;
    /**
     * -1 means no rate was given; the writer thread then calls setFrameRate(-1, -1).
     */
    private int frameRate = -1;
    /**
     * Set by the writer thread after each native video write and read on the audio producer's
     * thread, hence volatile.
     */
    private volatile long lastVideoPts = 0;
    /**
     * Audio waiting for video to catch up, ordered by ascending timestamp so that poll and peek
     * always return the oldest frame. The 100 is only an initial capacity, since this queue grows
     * as needed.
     */
    private Queue<AVFrame> bufferdAudio = new PriorityBlockingQueue<>(100, new Comparator<AVFrame>() {
        @Override
        public int compare(AVFrame frame1, AVFrame frame2) {
            return compareTimestamps(frame1, frame2);
        }

        public int compareTimestamps(AVFrame lhs, AVFrame rhs) {
            return lhs.getTimestamp_ms() - rhs.getTimestamp_ms();
        }
    });

    private boolean calcuAudioPTS(long audioPTS, long videoPTS) {
        if (audioPTS > videoPTS) {
            long diff = audioPTS - videoPTS;
            if (diff > 27000000 && diff < 28800000) {
                return true;
            }
        }
        return false;
    }


    private static volatile MP4Recorder instance = null;
    private boolean isLive = true;
    private OnRecordListener onRecordListener;
    private RecordListener recordListener;
    /**
     * Loop condition of the writer thread. startRecord sets it to true before the thread starts,
     * and the thread sets it back to false as its last step, so isEncoding reports when
     * finalization is done.
     */
    private volatile boolean encoding = false;
    /**
     * Hand-off queue between the producer threads and the single writer thread; take() blocks
     * while it is empty.
     */
    private LinkedBlockingQueue<RecordFrame> frameData = new LinkedBlockingQueue<>();
    private FrameWriterThread thread;
    private String mfirmwareVersion;

    private DeviceInfo deviceInfo;

    private static native int init(Object weakThis);

    private native void setConfig(String savefile, int wm, int hm, int frame, int iplayback);

    private native void setFrameRate(int mframerate, int basefrequency);

    private native void writeAudioFrame(byte data[], long pts, long time);

    private native void writeVideoFrame(byte[] data, long pts, boolean isIFrame, long time);

    private native void stopRecord();

    private native void getSteamInfo(String rtspaddress);

    /**
     * Private, so getInstance is the only way to create a recorder, and native init runs exactly
     * once for it.
     */
    private MP4Recorder() {

    }

    /**
     * Double-checked lazy singleton. The native side receives a weak reference, so callbacks never
     * keep the recorder alive. The field is volatile and set only after native init has run.
     */
    public static MP4Recorder getInstance() {
        if (instance == null)
            synchronized (MP4Recorder.class) {
                if (instance == null) {
                    MP4Recorder recorder = new MP4Recorder();

                    PackageUtil.startService(AntsApplication.getAntsApplication());
                    init(new WeakReference<MP4Recorder>(recorder));
                    instance = recorder;
                }
            }


        return instance;
    }


    /**
     * Called by native code with the WeakReference given to init. If the recorder has been
     * collected, get() returns null and nothing is forwarded. Info events go to both listeners; on
     * an error the writer is stopped first, so both listeners are told only after shutdown has
     * begun.
     */
    public static void notifyFromNative(Object weakThiz, int msg, int arg1, String data) {
        AntsLog.d(TAG, "weakThiz=" + weakThiz + "msg=" + msg + ",arg=" + arg1 + ",filePath=" + data);
        if (weakThiz == null) {
            return;
        }

        AntsLog.d(TAG, "msg: " + msg + " arg: " + arg1 + " filePath: " + data);
        MP4Recorder recorder = (MP4Recorder) ((WeakReference) weakThiz).get();
        switch (msg) {
            case INFO_INFO:
                if (recorder != null) {
                    if (recorder.recordListener != null)
                        recorder.recordListener.onInfo(arg1, data);
                }

                if (recorder != null) {
                    OnRecordListener listener = recorder.onRecordListener;
                    if (listener != null) {
                        listener.onInfo(arg1, data);
                    }
                }
                break;

            case ERROR_UNKNOWN:
                if (recorder != null) {
                    recorder.stopVideo();
                    if (recorder.recordListener != null)
                        recorder.recordListener.onError(arg1, data);
                    OnRecordListener listener = recorder.onRecordListener;
                    if (listener != null) {
                        listener.onError(arg1, data);
                    }
                }
                break;
        }

    }

    public void clearOnRecordListener() {
        onRecordListener = null;
    }

    /**
     * Returns true when there is nothing to delete (an empty name, a missing path or a directory);
     * otherwise it returns the result of File.delete.
     */
    public boolean deleteTrashFile(String name) {
        if (!TextUtils.isEmpty(name)) {

            File file = new File(name);
            if (file.isFile() && file.exists()) {
                AntsLog.d(TAG, "delete file @: " + name);
                return file.delete();
            }
        }
        return true;
    }

    public String getFilename() {
        return filename;
    }

    private String filename;

    public boolean isEncoding() {
        return encoding;
    }

    /**
     * Setting this to false ends the writer loop only after the next frame is taken, because the
     * flag is checked between take() calls.
     */
    public void setEncoding(boolean encoding) {
        this.encoding = encoding;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }


    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Resets all timing and buffer state before starting a fresh writer thread. Any previous
     * thread is interrupted and joined first, so its cleanup finishes before the new recording
     * starts.
     */
    public void startRecord(String fileName, boolean live, String firmwareVersion, int mframerate, DeviceInfo deviceInfo) {
        PackageUtil.startService(AntsApplication.getAntsApplication());
        // The old thread is joined, not just interrupted, because its cleanup clears frameData,
        // bufferdPkt and bufferdAudio and sets encoding to false. Without the wait, that cleanup
        // could wipe or stop the recording being set up below.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        writeDebugMedia();
        this.mfirmwareVersion = firmwareVersion;


        this.deviceInfo = deviceInfo;
        isSetAudioTs = false;
        frameData.clear();
        bufferdPkt.clear();
        bufferedbyte = 0;
        bufferdAudio.clear();
        // This must be true before the new thread starts, or its loop would exit at once and
        // finalize an empty file.
        encoding = true;
        firstIframe = false;
        firstFrameTime = 0;
        lastVideoPts = 0;
        isLive = live;
        frameRate = mframerate;
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;

        // One writer thread is used per recording; its file name is also kept in filename for
        // getFilename.
        thread = new FrameWriterThread(fileName);
        filename = fileName;
        thread.start();
    }

    /**
     * Returns without waiting: the writer leaves take() through InterruptedException, or hits it
     * on its next take() if a native write was running. Frames still queued are then discarded by
     * the thread's cleanup, and isEncoding turns false once stopRecord has run.
     */
    public void stopVideo() {
        AntsLog.i(TAG, "stopVideo: ");
        closeDebugMedia();
        if (thread != null) {
            thread.interrupt();
        }
    }

    private boolean isSetAudioTs = false;

    public void writeAudioFrame(AVFrame audioApacketObj) {
        // For playback only, timestamps are shifted according to the firmware prefix. IoT devices
        // with a "9" prefix get +1000 ms. IoT devices with "7" or "5", and any device with "6",
        // keep their value. Every other case, including a null firmware version, loses 8 * 60 * 60
        // * 1000 = 28,800,000 ms (eight hours). The "6" branch does not check the IoT flag, so the
        // branch order matters.
        if (!isLive) {
            if (deviceInfo != null && deviceInfo.isIot() && mfirmwareVersion != null && mfirmwareVersion.startsWith("9")) {
                audioApacketObj.setTimestamp_ms(audioApacketObj.getTimestamp_ms() + 1000);//音频推迟
            } else if (deviceInfo != null && deviceInfo.isIot() && mfirmwareVersion != null && mfirmwareVersion.startsWith("7")) {
                audioApacketObj.setTimestamp_ms(audioApacketObj.getTimestamp_ms());
            } else if (mfirmwareVersion != null && mfirmwareVersion.startsWith("6")) {
                audioApacketObj.setTimestamp_ms(audioApacketObj.getTimestamp_ms());
            } else if (deviceInfo != null && deviceInfo.isIot() && mfirmwareVersion != null && mfirmwareVersion.startsWith("5")) {
                audioApacketObj.setTimestamp_ms(audioApacketObj.getTimestamp_ms());
            } else {
                audioApacketObj.setTimestamp_ms(audioApacketObj.getTimestamp_ms() - 8 * 60 * 60 * 1000);
            }
        }
        // Routing by pts. Audio that is not past the last written video pts and has a base is
        // queued directly when its pts is positive. With a pts of zero or less it is buffered only
        // once the first I-frame has been seen, and otherwise dropped. Everything else waits in
        // bufferdAudio. Example: with a base of 10000 and lastVideoPts of 400, audio at 10300 gets
        // pts 300 and is queued, while audio at 10600 (pts 600) is buffered.
        long audioPts = audioApacketObj.getTimestamp_ms() - firstFrameTime;
        if (audioPts <= lastVideoPts && firstFrameTime != 0) {
            if (audioPts > 0) {
                frameData.add(new RecordFrame(false, audioApacketObj.frmData, audioPts));
            } else if (lastVideoPts >= 0 && firstIframe) {
                bufferdAudio.offer(audioApacketObj);
            }

        } else {
            bufferdAudio.offer(audioApacketObj);
        }
        if (writeDebugFile) {
            try {
                if (audioOutputStream != null) {
                    audioOutputStream.write(audioApacketObj.frmData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Every video frame before the first I-frame is discarded. After that, frames are queued with
     * pts relative to firstFrameTime, and each call ends by flushing any buffered audio that is
     * older than this frame.
     */
    public void writeVideoFrame(AVFrame videoApacketObj) {
        AntsLog.d(TAG, "writeVideoFrame start : " + videoApacketObj.frmData.length + "  " + (int) videoApacketObj.getFlags());

        if (writeDebugFile) {
            try {
                if (videoOutputStream != null) {
                    videoOutputStream.write(videoApacketObj.frmData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (firstIframe) {


            byte[] data = processAvFrame(videoApacketObj);


            if (data != null) {
                frameData.add(new RecordFrame(true, data, videoApacketObj.getTimestamp_ms() - firstFrameTime, videoApacketObj.isIFrame()));
            }
            if (writeDebugFile) {
                try {
                    if (writedVideoOutputStream != null) {
                        writedVideoOutputStream.write(videoApacketObj.frmData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (!videoApacketObj.isIFrame())
                return;


            // First I-frame: its timestamp becomes the base, then buffered audio is drained oldest
            // first. Audio 500 ms or more before the I-frame is skipped. The first audio frame not
            // skipped becomes the new base, so it gets pts 0. Example: with an I-frame at 10000
            // and audio at 9400, 9700 and 9800, 9400 is dropped, the base becomes 9700, the audio
            // gets pts 0 and 100, and the I-frame gets pts 300.
            if (firstFrameTime == 0) {
                firstFrameTime = videoApacketObj.getTimestamp_ms();
                Log.d(TAG, "get first timestamps _ms " + firstFrameTime);
                boolean firstAudio = true;
                AVFrame avFrame = null;
                while (!bufferdAudio.isEmpty()) {
                    AVFrame audioFrame = bufferdAudio.poll();
                    if (firstAudio && audioFrame != null) {
                        if (audioFrame.getTimestamp_ms() - firstFrameTime <= -500) {

                            continue;
                        } else {
                            firstFrameTime = audioFrame.getTimestamp_ms();
                            Log.d(TAG, "get modified first timestamps _ms " + firstFrameTime);
                            firstAudio = false;
                        }
                    }
                    AntsLog.d(TAG, "add audio data when first iframe found : " + audioFrame.getTimestamp_ms());
                    frameData.add(new RecordFrame(false, audioFrame.frmData, audioFrame.getTimestamp_ms() - firstFrameTime));
                    avFrame = audioFrame;
                }
                if (firstAudio && avFrame != null) {
                    firstFrameTime = avFrame.getTimestamp_ms();
                    AntsLog.d(TAG, "get modified first timestamps _ms " + firstFrameTime);
                    AntsLog.d(TAG, "add audio data when first iframe found : " + avFrame.getTimestamp_ms());
                    frameData.add(new RecordFrame(false, avFrame.frmData, avFrame.getTimestamp_ms() - firstFrameTime));
                }
            }
            firstIframe = videoApacketObj.isIFrame();

            // This can return null when the I-frame is under 100 bytes; firstIframe is already
            // true, so later frames still go through and the next large I-frame carries the held
            // bytes.
            byte[] data = processAvFrame(videoApacketObj);


            if (data != null) {
                frameData.add(new RecordFrame(true, data, videoApacketObj.getTimestamp_ms() - firstFrameTime, videoApacketObj.isIFrame()));
                AntsLog.d(TAG, "writeVideoFrame: First Iframe  length: " + data.length + " pts: " + videoApacketObj.getTimestamp_ms());
            }

            if (writeDebugFile) {
                try {
                    if (writedVideoOutputStream != null) {

                        writedVideoOutputStream.write(videoApacketObj.frmData);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        // The comparison uses raw timestamps, not pts: the flush stops at the first buffered audio
        // frame whose timestamp is not earlier than this video frame's, keeping audio and video
        // interleaved in time order.
        while (bufferdAudio.size() != 0) {
            AVFrame avFrame = bufferdAudio.peek();
            if (avFrame != null && videoApacketObj != null && avFrame.getTimestamp_ms() < videoApacketObj.getTimestamp_ms()) {
                frameData.add(new RecordFrame(false, avFrame.frmData, avFrame.getTimestamp_ms() - firstFrameTime));
                bufferdAudio.poll();
            } else {
                break;
            }
        }

    }

    /**
     * Returns null while a small I-frame is held back. A large I-frame is returned with all held
     * frames prepended in arrival order. Example: held frames of 40 and 30 bytes plus a 5000-byte
     * I-frame give a 5070-byte array with the 40, the 30, then the 5000 bytes. Non-I frames return
     * their own array as-is and leave the held frames in place.
     */
    private byte[] processAvFrame(AVFrame videoData) {
        byte[] data = null;
        if (videoData.isIFrame()) {
            if (videoData.frmData.length < 100)//缓存过小的I帧，与下一个I帧合并
            {
                bufferdPkt.add(videoData);
                bufferedbyte += videoData.frmData.length;
            } else {
                data = new byte[bufferedbyte + videoData.frmData.length];
                int pos = 0;
                for (AVFrame packet : bufferdPkt) {
                    System.arraycopy(packet.frmData, 0, data, pos, packet.frmData.length);
                    pos += packet.frmData.length;

                }

                System.arraycopy(videoData.frmData, 0, data, pos, videoData.frmData.length);
                bufferdPkt.clear();
                bufferedbyte = 0;
            }
        } else {
            data = videoData.frmData;
        }
        return data;
    }

    /**
     * Does nothing unless writeDebugFile is set; the file names share a timestamp prefix so the
     * raw and written streams of one recording can be matched.
     */
    private void writeDebugMedia() {
        if (writeDebugFile) {
            AntsLog.d(TAG, "WriteTestFile begin to write test file");
            String fileNamePrefix = AppDateUtil.formatCompactTimestamp(System.currentTimeMillis());
            videofile = "/mnt/sdcard/YiCameraDebug/" + fileNamePrefix + "_video";
            writedVideoFile = "/mnt/sdcard/YiCameraDebug/" + fileNamePrefix + "_video_writed";

            audiofile = "/mnt/sdcard/YiCameraDebug/" + fileNamePrefix + "_audio";

            AntsLog.d(TAG, "WriteTestFile begin to write test file : " + videofile);
            AntsLog.d(TAG, "WriteTestFile begin to write test file : " + audiofile);


            File file = new File(this.audiofile);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            file = new File(this.videofile);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            try {
                videoOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                audioOutputStream = new BufferedOutputStream(new FileOutputStream(new File(this.audiofile)));
                writedVideoOutputStream = new BufferedOutputStream(new FileOutputStream(this.writedVideoFile));
            } catch (FileNotFoundException e) {
                AntsLog.d(TAG, "WriteTestFile file not found " + e.getMessage());
                e.printStackTrace();
                videoOutputStream = null;
                audioOutputStream = null;
            }


        }
    }

    private void closeDebugMedia() {
        try {
            AntsLog.d(TAG, "WriteTestFile close test file");
            if (videoOutputStream != null) {
                videoOutputStream.flush();
                videoOutputStream.close();
            }


            if (audioOutputStream != null) {
                audioOutputStream.flush();
                audioOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs a single consumer of frameData per recording. It configures the native writer once,
     * before any frame is written, and finalizes the file on exit.
     */
    private class FrameWriterThread extends Thread {

        private String filename = null;

        public FrameWriterThread(String filename) {
            this.filename = filename;
        }

        @Override
        public void run() {
            super.run();
            setConfig(filename, 0, 0, 25, isPlayback ? 1 : 0);
            Log.i(TAG, "consume frame queue start frame rate is " + frameRate);

            // A positive rate is passed doubled with a base of 2; for example, 15 becomes
            // setFrameRate(30, 2).
            if (frameRate > 0) {
                setFrameRate(frameRate * 2, 2);
            } else {
                setFrameRate(-1, -1);
            }
            while (encoding) {
                try {
                    // Blocks until a frame arrives or the thread is interrupted; the interrupt is
                    // the normal way out of this loop.
                    RecordFrame poll = frameData.take();
                    if (poll != null) {
                        if (poll.isVideo()) {
                            writeVideoFrame(poll.getData(), poll.getPts(), poll.isIFrame(), SystemClock.elapsedRealtime());
                            // Recorded only after the native write returns, so audio is released
                            // against video that has actually been written.
                            lastVideoPts = poll.getPts();
                        } else {
                            AntsLog.d(TAG, "write audio frame " + poll.getPts());
                            writeAudioFrame(poll.getData(), poll.getPts(), SystemClock.elapsedRealtime());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            AntsLog.i(TAG, "consume frame queue end ");
            // Cleanup runs on this thread: the shared buffers are emptied so frames still in them
            // are discarded, stopRecord finalizes the native file, and only then is encoding
            // cleared.
            frameData.clear();
            bufferdPkt.clear();
            bufferedbyte = 0;
            bufferdAudio.clear();
            stopRecord();
            encoding = false;


        }

    }

    /**
     * Receives the same native info and error events as OnRecordListener; onError is called only
     * after stopVideo has already been issued.
     */
    public interface RecordListener {
        void onError(int errorType, String filePath);

        void onInfo(int infoTyp, String filePath);
    }
}

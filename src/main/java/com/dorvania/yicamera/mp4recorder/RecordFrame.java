package com.dorvania.yicamera.mp4recorder;

/**
 * One audio or video frame waiting to be written into the MP4 file, with its time stamp (ms
 * from the recording's first frame) and, for video, whether it is a key frame.
 */
public class RecordFrame {
    private final boolean video;
    private final byte[] data;
    private final long pts;
    private final boolean iFrame;

    public RecordFrame(boolean video, byte[] data, long pts) {
        this(video, data, pts, false);
    }

    public RecordFrame(boolean video, byte[] data, long pts, boolean iFrame) {
        this.video = video;
        this.data = data;
        this.pts = pts;
        this.iFrame = iFrame;
    }

    public boolean isVideo() {
        return video;
    }

    public byte[] getData() {
        return data;
    }

    public long getPts() {
        return pts;
    }

    public boolean isIFrame() {
        return iFrame;
    }
}

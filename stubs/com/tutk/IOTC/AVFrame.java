package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's AVFrame: one audio or video frame as the camera stand-in
 * (CameraV2) sends it, with its number, codec, flags, time stamp, size and loss figures.
 */
public class AVFrame {
    public static final short MEDIA_CODEC_VIDEO_H264 = 78;
    public static final short MEDIA_CODEC_VIDEO_H265 = 80;
    public static final short MEDIA_CODEC_AUDIO_PCM = 140;
    public static final int FRM_STATE_IFRAME = 1;

    /** Pan/tilt state the camera reports with a frame. */
    public static class PanState {
        private final boolean moving;
        private final boolean preset;
        private final boolean cruise;

        public PanState(boolean moving, boolean preset, boolean cruise) {
            this.moving = moving;
            this.preset = preset;
            this.cruise = cruise;
        }

        public boolean isPanMoving() {
            return moving;
        }

        public boolean isPresetState() {
            return preset;
        }

        public boolean isCuriseState() {
            return cruise;
        }

        /** Motion tracking, border and panorama states: the stand-in camera reports none. */
        public boolean isMoveTrackState() {
            return false;
        }

        public boolean isXBorderState() {
            return false;
        }

        public boolean isYBorderState() {
            return false;
        }

        public boolean isPanoramaCapturingState() {
            return false;
        }
    }

    public byte[] frmData;
    /** 0 for a live frame, else the frame comes from SD-card playback. */
    public int liveFlag;
    public PanState panState;
    public int useCount;

    private final long frmNo;
    private final short codecId;
    private final int flags;
    private final int timeStamp;
    private int timestampMs;
    private final int videoWidth;
    private final int videoHeight;
    private final boolean covered;
    private byte inloss;
    private byte outloss;

    public AVFrame(long frmNo, short codecId, int flags, long timeStampMs, byte[] frmData,
                   int videoWidth, int videoHeight, int liveFlag, boolean covered) {
        this.frmNo = frmNo;
        this.codecId = codecId;
        this.flags = flags;
        this.timeStamp = (int) (timeStampMs / 1000L);
        this.timestampMs = (int) timeStampMs;
        this.frmData = frmData;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.liveFlag = liveFlag;
        this.covered = covered;
    }

    public long getFrmNo() {
        return frmNo;
    }

    public short getCodecId() {
        return codecId;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isIFrame() {
        return (flags & FRM_STATE_IFRAME) != 0;
    }

    public int getFrmSize() {
        return frmData == null ? 0 : frmData.length;
    }

    /** Seconds since the epoch. */
    public int getTimeStamp() {
        return timeStamp;
    }

    /** The camera's millisecond clock; a 32-bit count that wraps. */
    public int getTimestamp_ms() {
        return timestampMs;
    }

    public void setTimestamp_ms(int timestampMs) {
        this.timestampMs = timestampMs;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isCovered() {
        return covered;
    }

    public boolean isLive() {
        return liveFlag == 0;
    }

    public byte getInloss() {
        return inloss;
    }

    public byte getOutloss() {
        return outloss;
    }

    public void setLoss(byte inloss, byte outloss) {
        this.inloss = inloss;
        this.outloss = outloss;
    }
}

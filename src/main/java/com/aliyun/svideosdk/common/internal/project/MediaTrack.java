/*
 * Mutable record of one media track: layer, start time, duration, type code, volume and an enabled
 * flag, each with a setter and getter. Equality and hashing use only start time, duration, type
 * and volume, so two tracks that differ only in layer or enabled flag count as equal.
 */
package com.aliyun.svideosdk.common.internal.project;

public class MediaTrack {
    private int layer;
    private long startTime;
    private long duration;
    private int type;
    private float volume;
    private boolean enabled;

    public MediaTrack(int layer, long startTime, long duration, int
            type, float volume, boolean isEnable) {
        this.layer = layer;
        this.startTime = startTime;
        this.duration = duration;
        this.type = type;
        this.volume = volume;
        this.enabled = isEnable;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public int getLayer() {
        return layer;
    }

    /**
     * Because equals and hashCode read mutable fields, changing start time, duration, type or
     * volume on a track held in a HashSet or used as a HashMap key changes its hash, and lookups
     * stop finding it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaTrack mediaTrack = (MediaTrack) o;
        if (startTime != mediaTrack.startTime) {
            return false;
        }
        if (duration != mediaTrack.duration) {
            return false;
        }
        if (type != mediaTrack.type) {
            return false;
        }
        return volume == mediaTrack.volume;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit value into 32 bits by XOR of its high and low halves: for startTime
        // 2^32 + 5 the shift gives 1, the XOR gives 2^32 + 4, and the int cast keeps 4.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + type;
        // Zero volume hashes to 0 because 0.0f == -0.0f holds in equals while floatToIntBits tells
        // the two apart, so equal tracks keep equal hashes.
        result = 31 * result + (volume == 0.0f ? 0 : Float.floatToIntBits(volume));
        return result;
    }

    public int getType() {
        return type;
    }
}

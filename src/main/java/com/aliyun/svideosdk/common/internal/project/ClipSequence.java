package com.aliyun.svideosdk.common.internal.project;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Clip 队列。
 */
public final class ClipSequence {
    /**
     * 序列名称
     */
    public String name;
    /**
     * These are the clips in play order. totalDurationNanos must always equal the sum of their
     * durations.
     */
    private final ArrayList<Clip> clips = new ArrayList<>();
    /**
     * This total is kept in step by addClip, setClips, removeClip, removeLastClip and clearClips.
     * Changing the list returned by getClips or getClipIterable bypasses it.
     */
    private long totalDurationNanos;

    /**
     * Speed is only stored here. It is never applied to the duration totals.
     */
    private float speed = 1;

    /**
     * Sums every clip again; used after a removal or a full replacement. An empty list gives 0.
     */
    private void recalculateDuration() {
        long timestampUs = 0;
        for (Clip clip : clips) {
            timestampUs += clip.getDuration();
        }
        totalDurationNanos = timestampUs;
    }

    /**
     * 根据id获取Clip
     *
     * @param id clip的id
     * @return {@link Clip}或null
     */
    public Clip findClipById(int id) {
        // With duplicate ids, the first matching clip in list order is returned.
        if (clips != null) {
            for (Clip clip : clips) {
                if (clip.getId() == id) {
                    return clip;
                }
            }
        }
        return null;
    }

    /**
     * 获取Clip列表
     */
    public List<Clip> getClips() {
        // Returns the live list, not a copy. Edits made through it do not update the cached total.
        return clips;
    }

    /**
     * 设置倍速
     *
     * @param speed 倍速倍率
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 加入Clip 到队列尾部
     *
     * @param clip {@link Clip}
     */
    public void addClip(Clip clip) {
        clips.add(clip);
        // This adds to the total instead of summing again, which keeps appends proportional to one
        // clip.
        this.totalDurationNanos += clip.getDuration();
    }

    /**
     * 设置Clip队列
     *
     * @param clips {@link Clip}[]
     */
    public void setClips(Clip... clips) {
        // The old clips are cleared before adding, so this replaces the sequence. Calling it with
        // no arguments leaves the sequence empty with a total of 0.
        this.clips.clear();
        this.clips.addAll(Arrays.asList(clips));
        recalculateDuration();
    }


    /**
     * 获取指定索引的Clip
     *
     * @param index 索引
     * @return {@link Clip}
     */
    public Clip getClip(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        return clips.get(index);
    }


    /* package */
    Clip[] getClipArray() {
        // Returns a new array, so changing the array does not change the sequence.
        return clips.toArray(new Clip[0]);
    }

    /**
     * 获取Clip Duration的总和
     *
     * @return duration in milliseconds
     */
    public long getDuration() {
        // Converts with truncation. For example, 1_999_999_999 ns becomes 1999 ms, and 999_999 ns
        // becomes 0.
        return TimeUnit.NANOSECONDS.toMillis(totalDurationNanos);
    }

    /**
     * 移除指定index的Clip
     *
     * @param index 指定移除的index
     * @return {@link Clip} or null
     */
    public Clip removeClip(int index) {
        // On an empty list or a bad index, this logs and returns null instead of throwing.
        if (clips.isEmpty()) {
            Log.e("AliYunLog", "Clip list is empty" );
            return null;
        }
        if (index < 0 || index >= clips.size()) {
            Log.e("AliYunLog", "Invalid index " + index );
            return null;
        }
        Clip clip = clips.remove(index);
        recalculateDuration();
        return clip;
    }


    /**
     * 获取Clip Duration的总和
     *
     * @return duration in nanoseconds
     */
    public long getDurationNanos() {
        return totalDurationNanos;
    }

    /**
     * 是否没有Clip
     *
     * @return true 表示队列为空
     */
    public boolean isEmpty() {
        return clips.isEmpty();
    }



    /**
     * 所有Clip 是否已准备完成
     *
     * @return 所有Clip已准备完成
     */
    public boolean allClipsReady() {
        for (Clip clip : clips) {
            if (!clip.isReady()) {
                return false;
            }
        }
        return true;
    }


    /**
     * 获取Clip list
     *
     * @return {@link Clip}s
     */
    public Iterable<Clip> getClipIterable() {
        return clips;
    }

    /**
     * 移除最后一个clip
     *
     * @return {@link Clip} 最后一个clip
     */
    public Clip removeLastClip() {
        // An empty list logs and returns null. Otherwise the tail clip is removed and the total is
        // summed again.
        if (clips.size() == 0) {
            Log.e("AliYunLog", "Clip list is empty" );
            return null;
        }
        Clip clip = clips.remove(clips.size() - 1);
        recalculateDuration();
        return clip;
    }

    /**
     * 清空Clip
     */
    public void clearClips() {
        clips.clear();
        recalculateDuration();
    }

    /**
     * 获取Clip数量。
     *
     * @return count
     */
    public int getClipCount() {
        return clips.size();
    }

    /**
     * 获取最后一个Clip
     *
     * @return {@link Clip}
     */
    public Clip getLastClip() {
        // Throws IndexOutOfBoundsException when the sequence is empty; check isEmpty first.
        return clips.get(clips.size() - 1);
    }


    /**
     * 获取倍速
     */
    public float getSpeed() {
        return this.speed;
    }
}

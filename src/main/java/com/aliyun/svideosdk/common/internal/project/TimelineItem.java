/*
 * Timeline entry with a name, index, type, start and end times and an optional effect, built
 * through its nested Builder. Only index, effect and the reversed flag can change afterwards, and
 * Project.addTimeItem sets reversed when the item is stored.
 */
package com.aliyun.svideosdk.common.internal.project;

import com.aliyun.svideosdk.common.struct.effect.Effect;

public class TimelineItem {
    public static final int MODE_TWO = 2;
    public static final int MODE_ONE = 1;

    private String name;
    private int index;
    private long startTime;
    private long endTime;
    private int type;
    /**
     * The builder has no reversed setting, so every built item starts as false.
     */
    private boolean reversed = false;
    private Effect effect;

    private TimelineItem(Builder build) {
        this.index = build.index;
        this.name = build.name;
        this.startTime = build.startTime;
        this.endTime = build.endTime;
        this.type = build.type;
        this.effect = build.effect;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIndex() {
        return index;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Equality uses name, start time and end time only; index, type, reversed and effect are
     * ignored, so two items with the same name and span are equal, and a null name equals only
     * another null name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TimelineItem item = (TimelineItem) o;

        if (startTime != item.startTime) {
            return false;
        }
        if (endTime != item.endTime) {
            return false;
        }
        return name != null ? name.equals(item.name) : item.name == null;

    }

    /**
     * Mixes the same three fields as equals, folding each long into an int by XOR with its upper
     * 32 bits; for a null name, startTime 5 and endTime 10 the result is 31 * 5 + 10 = 165.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    public Effect getEffect() {
        return effect;
    }

    public int getType() {
        return type;
    }

    // The Builder Pattern
    // =============================================================================================
    public static final class Builder {
        /**
         * Unset fields keep Java defaults, null for name and effect and 0 for index, times and
         * type; build does not check that start precedes end.
         */
        private String name;
        private int index;
        private long startTime;
        private long endTime;
        private int type;
        private Effect effect;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEffect(Effect effect) {
            this.effect = effect;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public TimelineItem build() {
            return new TimelineItem(this);
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

    }
}

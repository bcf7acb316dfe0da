/*
 * A labelled score with a timestamp; natural ordering puts the newest first.
 */
package com.dorvania.yicamera.bean;

public class TimedItem implements Comparable {
    public String label;
    public long timestamp;  //时间戳, 用于排序(倒序)
    public double score;

    /**
     * Returns 1 when this item is older, so later timestamps come first; for example, 100 against
     * 200 gives 1. A null argument also gives 1.
     */
    public int compareByTimeDesc(TimedItem item) {
        if (item == null) {
            return 1;
        } else if (timestamp < item.timestamp) {
            return 1;
        } else if (timestamp > item.timestamp) {
            return -1;
        }
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareByTimeDesc((TimedItem) o);
    }
}

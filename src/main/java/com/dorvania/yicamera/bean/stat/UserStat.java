/*
 * Groups the PlaybackStat entries of one uid. The list starts empty, and setStats can replace it.
 */
package com.dorvania.yicamera.bean.stat;

import java.util.ArrayList;
import java.util.List;

public class UserStat {
    private String uid;
    private List<PlaybackStat> stats = new ArrayList<>();

    public String getUid() {
        return uid;
    }

    public void setStats(List<PlaybackStat> stats) {
        this.stats = stats;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<PlaybackStat> getStats() {
        return stats;
    }

    @Override
    public String toString() {
        // Writes the uid, then each entry's toString in list order, for example " uid: a duration:
        // 1.0 cnt: 1 start: 0 end: 5 ts: 5". stats must be non-null here.
        StringBuilder builder = new StringBuilder();
        builder.append(" uid: " + uid);
        for (PlaybackStat stat: stats) {
            builder.append(stat.toString());
        }
        return builder.toString();
    }
}

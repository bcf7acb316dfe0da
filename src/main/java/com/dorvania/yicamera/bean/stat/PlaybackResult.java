/*
 * Top-level playback statistics result holding a code and a list of per-user stats, each UserStat
 * carrying its own PlaybackStat entries.
 */
package com.dorvania.yicamera.bean.stat;

import java.util.ArrayList;
import java.util.List;

public class PlaybackResult {
    private int code;
    private List<UserStat> items = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setItems(List<UserStat> items) {
        this.items = items;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<UserStat> getItems() {
        return items;
    }

    /**
     * Appends the code, then each user's toString in list order with no separator between users.
     * items must be non-null here, since setItems can replace the default empty list.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" code: " + code);
        for (UserStat stat : items) {
            builder.append(stat.toString());
        }
        return builder.toString();
    }
}

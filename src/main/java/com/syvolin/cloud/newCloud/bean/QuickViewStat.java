/*
 * Per-uid quick view statistics: the uid and its list of QuickViewDay entries, which starts empty.
 */
package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

public class QuickViewStat {

    private String uid;
    private List<QuickViewDay> days = new ArrayList<QuickViewDay>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<QuickViewDay> getDays() {
        return days;
    }

    public void setDays(List<QuickViewDay> days) {
        this.days = days;
    }

    @Override
    public String toString() {
        StringBuilder retStr = new StringBuilder();
        retStr.append(" uid: ").append(uid);
        // Each day's toString starts with a space, so the uid and day fields join into one
        // space-separated line.
        for (QuickViewDay day : days) {
            retStr.append(day.toString());
        }
        return retStr.toString();
    }

}

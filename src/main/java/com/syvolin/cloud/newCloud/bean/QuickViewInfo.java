/*
 * Top-level quick view response: a code plus a list of per-uid QuickViewStat entries, with a flat
 * string dump.
 */
package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

public class QuickViewInfo {

    @Override
    public String toString() {
        StringBuilder retStr = new StringBuilder();
        retStr.append(" code: ").append(code);
        // Appends each stat's own dump after the code, so uid and day fields end up nested in one
        // line.
        for (QuickViewStat stat : stats) {
            retStr.append(stat.toString());
        }
        return retStr.toString();
    }

    private int code;
    private List<QuickViewStat> stats = new ArrayList<QuickViewStat>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<QuickViewStat> getStats() {
        return stats;
    }

    public void setStats(List<QuickViewStat> stats) {
        this.stats = stats;
    }


}

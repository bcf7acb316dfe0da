/*
 * Serializable holder of two int values, each starting at 0 and reached only through plain
 * accessors.
 */
package com.dranero.reward.bean;

import java.io.Serializable;

public class ADFilterBean implements Serializable {
    private int pangolin_adv = 0;
    private int wide_point_adv = 0;

    public int getPangolin_adv() {
        return pangolin_adv;
    }

    public void setPangolin_adv(int pangolin_adv) {
        this.pangolin_adv = pangolin_adv;
    }

    public int getWide_point_adv() {
        return wide_point_adv;
    }

    public void setWide_point_adv(int wide_point_adv) {
        this.wide_point_adv = wide_point_adv;
    }
}

package com.dranero.reward.bean;

import java.io.Serializable;

/**
 * A third-party ad network the media uses (tertiary_id 1: GDT, 2: CSJ) and its app id there.
 */
public class TertiaryBean implements Serializable {
    private int tertiary_id;
    private String app_id;

    public int getTertiary_id() {
        return tertiary_id;
    }

    public String getApp_id() {
        return app_id;
    }
}

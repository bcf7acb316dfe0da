/*
 * Ad banner record with a type code and URL; type 1 means default.
 */
package com.syvolin.cloud.newCloud.bean;

public class AdBanner {
    public int type;
    public String url;

    public boolean isDefault() {
        return type == 1;
    }
}

/*
 * Pair of two URL strings that is set only through the constructor, exposed by getters and printed
 * by toString. The no-argument constructor leaves both null.
 */
package com.dorvania.yicamera.bean;

public class CloudDisplay {

    private String iocUrl;
    private String h5Url;

    public CloudDisplay() {
    }

    public CloudDisplay(String iocUrl, String h5Url) {
        this.iocUrl = iocUrl;
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getIocUrl() {
        return iocUrl;
    }

    @Override
    public String toString() {
        return "CloudDisplay{ioc='" + iocUrl + "', h5='" + h5Url +"'}";
    }
}

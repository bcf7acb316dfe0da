/*
 * Plain holder for one share: its url, title and content, a type, a shared flag and a time.
 */
package com.dorvania.yicamera.bean;

/**
 * 分享信息类
 */
public class ShareInfo {
    public String url;
    public String content;
    public String title;
    public int type;
    public boolean shared;
    public long time;
}

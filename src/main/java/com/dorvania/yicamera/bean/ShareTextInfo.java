package com.dorvania.yicamera.bean;

/**
 * Plain holder for share content; fields are public and unchecked.
 */
public class ShareTextInfo {
    public String text;
    public String imageUrl;
    public String title;
    public String text2;
    public String linkUrl;
    public boolean flagB;
    public boolean flagC;
}

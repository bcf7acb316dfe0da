package com.dorvania.yicamera.bean;

/**
 * One ability of a camera model as the server lists it: its name (text), whether it is supported
 * (flagB) and extended (flagC), and the lowest firmware that has it for each chip family: titleText
 * ("ver", Ankai "6..."), subtitleText ("ver_qi", Qigan "9..."), linkUrl ("ver_fh", Fuhan "5...")
 * and imageUrl ("ver_sdk", "8..."). Fields are public and unchecked.
 */
public class ShareTextInfo {
    public String text;
    public String imageUrl;
    public String titleText;
    public String subtitleText;
    public String linkUrl;
    public boolean flagB;
    public boolean flagC;
}

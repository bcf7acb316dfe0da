/*
 * Holds a locale code with a server string and chinese and english text.
 */
package com.dorvania.yicamera.bean.gson;

public class LocaleInfo {
    public String code;
    public String server;
    public String chinese;
    public String english;
}

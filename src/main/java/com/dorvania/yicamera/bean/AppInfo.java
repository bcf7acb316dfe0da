/*
 * Plain holder for an app version record: version code, name and content text.
 */
package com.dorvania.yicamera.bean;

public class AppInfo {

    public String versionCode;
    public String name;
    public String content;
}

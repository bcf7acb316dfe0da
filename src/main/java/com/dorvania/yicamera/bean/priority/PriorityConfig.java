/*
 * Holds a title, content, url and tag with a priority from 0 (PRIORITY_NONE) up to 3
 * (PRIORITY_HIGH). Each new instance starts at PRIORITY_NONE.
 */
package com.dorvania.yicamera.bean.priority;

public class PriorityConfig {

    public static int PRIORITY_HIGH = 3;
    public static int PRIORITY_MEDIUM = 2;
    public static int PRIORITY_LOW = 1;
    public static int PRIORITY_NONE = 0;

    public int priority = PRIORITY_NONE;
    public  String title;
    public  String content;
    public  String url;
    public  String tag;

}

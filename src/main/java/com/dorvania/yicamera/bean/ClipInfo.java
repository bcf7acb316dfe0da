/*
 * Plain holder for a clip's timestamp and whether it is selected.
 */
package com.dorvania.yicamera.bean;

public class ClipInfo {
    public boolean selected;
    public long timestamp;
}

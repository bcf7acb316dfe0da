package com.dorvania.yicamera.bean;

/**
 * A photo of an album grid: when it was taken (createDate, in milliseconds as text), its file and
 * thumbnail, the day header it sorts under (headerId, 0 for a header row), its index among the
 * photos of its source, and whether the user has selected it.
 */
public class PhotoBean {
    public String createDate;
    public String filePath;
    public String thumbnailUrl;
    public long headerId;
    public int index;
    public boolean isSelected;
}

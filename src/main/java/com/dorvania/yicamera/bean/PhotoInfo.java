/*
 * Plain data holder for one photo entry, with its file path, creation date and delete flag.
 */
package com.dorvania.yicamera.bean;

public class PhotoInfo {
    public String createDate;
    public boolean isDelete;
    public long headerId;
    public int pId;
    public String filePath;
}

/*
 * Plain holder for a file's path, name, URL and boxed, nullable timestamp.
 */
package com.dorvania.yicamera.bean;

public class FileRecord {
    public String path;
    public String name;
    public Long timestamp;
    public String url;
}

/*
 * Holds one media file's id, name, url and int type, set and read through plain accessors; type
 * stays 0 until setType is called.
 */
package com.dorvania.yicamera.http.params;

//媒体文件信息
public class MediaItem {
    private String id;//媒体文件id
    private String name;//名字
    private String url;
    private int type;//类型

    public String getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }
}

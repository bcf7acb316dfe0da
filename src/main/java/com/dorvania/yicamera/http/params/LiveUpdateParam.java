/*
 * Mutable bean holding the fields of a live-activity update request, all as strings, each set and
 * read through its own accessor with no checks.
 */
package com.dorvania.yicamera.http.params;

public class LiveUpdateParam {

    private String accessToken; //访问令牌
    private String id; //直播活动Id
    private String title;//直播活动主题
    private String url;//直播活动直播链接
    private String name;//直播活动封面名
    private String type;
    private String stop;//直播状态
    private String remark;//直播活动备注信息

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Prints only id, stop and the access token, labelling the class WBLiveUpdateRequestParam
        // and the token access_token. Title, url, name, type and remark are left out, so text
        // built from it shows none of them.
        return "WBLiveUpdateRequestParam{" +
                "id='" + id + '\'' +
                ", stop='" + stop + '\'' +
                ", access_token='" + accessToken + '\'' +
                '}';
    }
}

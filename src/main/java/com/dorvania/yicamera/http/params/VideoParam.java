/*
 * Mutable holder for a video stream request, with stream, session, token, sign and extra strings
 * plus a description and frame size, filled through setters with no validation. Unset strings stay
 * null, except description.
 */
package com.dorvania.yicamera.http.params;

public class VideoParam {
    private String streamId;
    private String sessionId;
    private String extra;

    /**
     * Defaults to an empty string, so getDescription returns "" rather than null when it was never
     * set.
     */
    private String description = "";

    // 宽度 ，默认1280
    private int width = 1280;

    //高度,默认720
    private int height = 720;
    private String token;
    private String sign;

    public String getStreamId() {
        return streamId;
    }

    /**
     * Accepts any int, including zero or negative values; the 1280 by 720 default stays only until
     * a setter is called.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getDescription() {
        return description;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWidth() {
        return width;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getHeight() {
        return height;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSign() {
        return sign;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtra() {
        return extra;
    }
}

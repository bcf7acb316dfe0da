/*
 * Mutable record of an event's content, type, time, extra text, event type and uid, filled through
 * setters after the no-argument constructor. Every String field starts as an empty string rather
 * than null, so getContent, getType and getExtra return "" until set.
 */
package com.dorvania.yicamera.event;

public class EventInfo2 {
    private String content = "";
    private String type = "";
    /**
     * Stays 0 until setTime is called; this class fixes no unit for it.
     */
    private long time = 0;
    private String extra = "";
    private String eventType = "";
    private String uid = "";
    private static final String KEY_TYPE = "type";
    private static final String KEY_EVENT_TYPE = "eventtype";

    public EventInfo2() {

    }

    public String getContent() {
        return content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }


}

/*
 * Mutable state for one service status item: selection, level, state, timestamp, title, content,
 * an enabled flag and a count, each set and read without checks.
 */
package com.syvolin.cloud.newCloud.bean;

public class ServiceStatusBean {
    private boolean selected;
    private int level;
    private int state;
    private long timeStamp;
    private String title;
    private String content;
    /**
     * Enabled defaults to false and count to 0; the other fields take Java defaults until set.
     */
    private boolean Enabled = false;
    private int count = 0;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores its argument, named dot, into count.
     */
    public void setCount(int dot) {
        this.count = dot;
    }

    public String getContent() {
        return content;
    }

    /**
     * The parameter named title is stored into content, not title.
     */
    public void setContent(String title) {
        this.content = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return Enabled;
    }

    public void setEnabled(boolean enabled) {
        Enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * One live comment entry, Serializable so it can be passed in an Intent or Bundle.
 */
public class LivePGCCommentInfo implements Serializable{
    public int commentType;
    public String nickname;
    public String avatarUrl;
    public String content;
    public long time;
    /** The account of who wrote it (the show's author is told apart by it). */
    public String authorId;

}

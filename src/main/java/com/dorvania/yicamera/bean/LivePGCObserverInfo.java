/*
 * Viewer profile data for a live show: nickname, avatar and user type.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class LivePGCObserverInfo implements Serializable{
    public String nickname;
    public String avatarUrl;
    public int userType;
}

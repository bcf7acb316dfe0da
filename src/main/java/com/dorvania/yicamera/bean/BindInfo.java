package com.dorvania.yicamera.bean;

/**
 * The bind key the server gave for a camera being added over a cable, with the account it binds
 * the camera to.
 */
public class BindInfo {
    public String bindKey;
    public String userAccount;
}

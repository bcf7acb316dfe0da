/*
 * Reads the account, token and token secret from the wrapped base user manager's user info on
 * every call, so nothing is cached here.
 */
package com.syvolin.babycam;

public class UserManager {
    com.syvolin.base.bean.UserManager userdata;

    public UserManager(com.syvolin.base.bean.UserManager userdata) {
        this.userdata = userdata;
    }

    public String getUserAccount(){
        return userdata.getUserInfo().geAccount();
    }

    public String getUserToken(){
        return userdata.getUserInfo().getToken();
    }
    public String getUserTokenSecret(){
        return userdata.getUserInfo().getTokenSecret();
    }

}

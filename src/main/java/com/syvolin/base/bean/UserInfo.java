package com.syvolin.base.bean;

/**
 * The signed-in user as the modules see it; the app's User implements it.
 */
public interface UserInfo {
    String getRegion();

    String getUserIcon();

    String getUserNickName();

    String getToken();

    String geAccount();

    String getTokenSecret();

    String getHmac();

    String getUserAccountWithArea();

    String getUserFirstName();

    String getUserLastName();

    String getCountry();
}

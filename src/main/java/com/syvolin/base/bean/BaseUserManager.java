package com.syvolin.base.bean;

/**
 * The signed-in user, as the baby module's managers ask for it.
 */
public interface BaseUserManager {
    UserInfo getUser();
}

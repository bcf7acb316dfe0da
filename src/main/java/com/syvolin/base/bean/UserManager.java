package com.syvolin.base.bean;

/**
 * The signed-in user, as the baby and alert modules ask for it.
 */
public interface UserManager extends BaseUserManager {
    UserInfo getUserInfo();

    boolean isChinaUser();
}

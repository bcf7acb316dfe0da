package com.syvolin.base.bean;

/**
 * The signed-in user and the account's state, as the modules ask for them; it is also the
 * UserManager that the baby and alert modules take.
 */
public interface IUserDataSource extends UserManager {
    boolean isLoggedIn();

    boolean isVip();

    /** A paying user: the multi-camera screens open fully for them. */
    default boolean isPaidUser() {
        return isVip();
    }

    default boolean isSyvoLinAccount() {
        return isPaidUser();
    }

    boolean isDomesticUser();

    boolean isTestEnvironment();

    boolean isDebug();

    void setDebug(boolean debug);

    boolean shouldShowDebug();

    boolean shouldShortenDeviceName();

    String getDateFormat();

    void openPurchasePage();
}

/*
 * Holds the signed-in account's profile, tokens and region values, and backs most fields with a
 * key in the PreferenceHelper store. Each setter writes its field and its preference key together.
 * Each getter returns the field, but when the field is empty (or 0, or null for the binding flag)
 * it first reloads it from that same key, so values survive a process restart without a separate
 * load step. logout removes those keys and resets the fields, and isLogin and isValid judge login
 * state from what the getters return. The UserInfo methods expose these values under the
 * interface's names, and the region values come from RegionConfig rather than from stored fields.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.braze.BrazeManager;
import com.dorvania.yicamera.region.ConfigStore;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.util.PreferenceHelper;

import java.util.ArrayList;

public class User implements UserInfo {
    /**
     * This is a config key, not a preference key: isNewUser looks it up in ConfigStore to get the
     * cutoff it compares getRegisterTime against.
     */
    public static final String KEY_NEWUSER_REGISTERTIME = "app_alert_oneday_utc_starttime";
    private String userAccount;
    private String userNickName;
    private String userEmail;
    private String userMobile;
    private String userPassword;
    private String userToken;
    private String userTokenSecret;
    private String userType;

    private String userIcon;
    /**
     * Boxed so that null can mean "not read from preferences yet". The binding getter loads it on
     * first call, and logout sets it back to null.
     */
    private Boolean isXiaomiBinding;
    private String userPlatformId;

    private String k3PrivateToken;
    private String k3PrivateSecret;
    private String k3PublicToken;
    private String k3PublicSecret;
    private String k3Url;
    private String k3AccessKey;
    private String miAccessToken;
    private String miMacAlgorithm;
    private String miMacKey;
    /**
     * 0 doubles as the "not loaded" marker: getUserCreatedTime re-reads preferences while the
     * field is 0, so a stored 0 and an unset value look the same.
     */
    private long userCreatedTime = 0;
    private String openID;
    /**
     * Uses the same 0 sentinel as userCreatedTime, but logout keeps this value and its key.
     */
    private long registerTime = 0L;
    private String birthday;
    /**
     * Kept only in memory: no preference key backs it and logout leaves it untouched, so it lasts
     * only as long as this object.
     */
    private ArrayList<AuthEntry> authsArrayList=new ArrayList<>();

    public ArrayList<AuthEntry> getAuthsArrayList() {
        return authsArrayList;
    }

    /**
     * Replaces the list reference itself; passing null makes getAuthsArrayList return null.
     */
    public void setAuthsArrayList(ArrayList<AuthEntry> authsArrayList) {
        this.authsArrayList = authsArrayList;
    }

    /**
     * Every String getter here follows this lazy read. TextUtils.isEmpty treats null and "" alike,
     * so while the field is empty each call goes back to preferences, and the first non-empty
     * value found stays cached in the field.
     */
    public String getOpenID() {
        if (TextUtils.isEmpty(openID)) {
            openID = PreferenceHelper.getInstance().getString("OPEN_ID");
        }
        return openID;
    }

    /**
     * Every setter here also writes through to preferences in the same step. Without that write, a
     * later getter on a new instance would find nothing to reload.
     */
    public void setOpenID(String openID) {
        this.openID = openID;
        PreferenceHelper.getInstance().putString("OPEN_ID", openID);
    }

    @Override
    public String getRegion() {
        // Not stored: read from RegionConfig on each call, so it follows a region change at once
        // and logout does not affect it.
        return RegionConfig.getServerCode();
    }

    public String getK3AccessKey() {
        if (TextUtils.isEmpty(k3AccessKey)) {
            k3AccessKey = PreferenceHelper.getInstance().getString("K3_ACCESS_KEY");
        }
        return k3AccessKey;
    }

    public void setK3AccessKey(String k3AccessKey) {
        this.k3AccessKey = k3AccessKey;
        PreferenceHelper.getInstance().putString("K3_ACCESS_KEY", k3AccessKey);
    }

    public String getMiAccessToken() {
        if (TextUtils.isEmpty(miAccessToken)) {
            miAccessToken = PreferenceHelper.getInstance().getString("USER_Mi_ACCCESS_TOKEN");
        }
        return miAccessToken;
    }

    public void setMiAccessToken(String miAccessToken) {
        this.miAccessToken = miAccessToken;
        PreferenceHelper.getInstance().putString("USER_Mi_ACCCESS_TOKEN", miAccessToken);
    }

    public String getMiMacAlgorithm() {
        if (TextUtils.isEmpty(miMacAlgorithm)) {
            miMacAlgorithm = PreferenceHelper.getInstance().getString("USER_MI_MAC_ALGORITHM");
        }
        return miMacAlgorithm;
    }

    public void setMiMacAlgorithm(String miMacAlgorithm) {
        this.miMacAlgorithm = miMacAlgorithm;
        PreferenceHelper.getInstance().putString("USER_MI_MAC_ALGORITHM", miMacAlgorithm);
    }

    public String getMiMacKey() {
        if (TextUtils.isEmpty(miMacKey)) {
            miMacKey = PreferenceHelper.getInstance().getString("USER_MI_MAC_KEY");
        }
        return miMacKey;
    }

    public void setMiMacKey(String miMacKey) {
        this.miMacKey = miMacKey;
        PreferenceHelper.getInstance().putString("USER_MI_MAC_KEY", miMacKey);
    }

    public long getRegisterTime() {
        // getLong falls back to 0 here, the same value as the sentinel, so an absent key keeps the
        // field at 0 and the lookup repeats on every call.
        if (registerTime == 0L) {
            registerTime = PreferenceHelper.getInstance().getLong("register_time", 0L);
        }
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
        PreferenceHelper.getInstance().putLong("register_time", registerTime);
    }

    public void setK3PrivateToken(String k3PrivateToken) {
        this.k3PrivateToken = k3PrivateToken;
        PreferenceHelper.getInstance().putString("K3_PRIVATE_TOKEN", k3PrivateToken);
    }

    public String getK3PrivateToken() {
        if (TextUtils.isEmpty(k3PrivateToken)) {
            k3PrivateToken = PreferenceHelper.getInstance().getString("K3_PRIVATE_TOKEN");
        }
        return k3PrivateToken;
    }

    public void setK3PrivateSecret(String k3PrivateSecret) {
        this.k3PrivateSecret = k3PrivateSecret;
        PreferenceHelper.getInstance().putString("K3_PRIVATE_SECRET", k3PrivateSecret);
    }

    public String getK3PrivateSecret() {
        if (TextUtils.isEmpty(k3PrivateSecret)) {
            k3PrivateSecret = PreferenceHelper.getInstance().getString("K3_PRIVATE_SECRET");
        }
        return k3PrivateSecret;
    }

    public void setK3PublicToken(String k3PublicToken) {
        this.k3PublicToken = k3PublicToken;
        PreferenceHelper.getInstance().putString("K3_PUBLIC_TOKEN", k3PublicToken);
    }

    public String getK3PublicToken() {
        if (TextUtils.isEmpty(k3PublicToken)) {
            k3PublicToken = PreferenceHelper.getInstance().getString("K3_PUBLIC_TOKEN");
        }
        return k3PublicToken;
    }

    public void setK3PublicSecret(String k3PublicSecret) {
        this.k3PublicSecret = k3PublicSecret;
        PreferenceHelper.getInstance().putString("K3_PUBLIC_SECRET", k3PublicSecret);
    }

    public String getK3PublicSecret() {
        if (TextUtils.isEmpty(k3PublicSecret)) {
            k3PublicSecret = PreferenceHelper.getInstance().getString("K3_PUBLIC_SECRET");
        }
        return k3PublicSecret;
    }

    public void setK3Url(String k3Url) {
        this.k3Url = k3Url;
        PreferenceHelper.getInstance().putString("K3_URL", k3Url);
    }

    public String getK3Url() {
        if (TextUtils.isEmpty(k3Url)) {
            k3Url = PreferenceHelper.getInstance().getString("K3_URL");
        }
        return k3Url;
    }

    public String getUserPlatformId() {
        if (TextUtils.isEmpty(userPlatformId)) {
            userPlatformId = PreferenceHelper.getInstance().getString("USER_XIAOMI_ID");
        }
        return userPlatformId;
    }

    public void setUserPlatformId(String userPlatformId) {
        this.userPlatformId = userPlatformId;
        PreferenceHelper.getInstance().putString("USER_XIAOMI_ID", userPlatformId);
    }

    /**
     * Stores a non-null value, so after this call the getter stops consulting preferences until
     * logout resets the field to null.
     */
    public void setXiaomiBinding(boolean binding) {
        isXiaomiBinding = binding;
        PreferenceHelper.getInstance().putBoolean("USER_IS_XIAOMI_BINDING", binding);
    }

    public boolean isXiaomiBinding() {
        // Only null triggers the load; a cached false stays cached like true.
        if (this.isXiaomiBinding == null) {
            this.isXiaomiBinding = PreferenceHelper.getInstance().getBoolean("USER_IS_XIAOMI_BINDING");
        }
        return this.isXiaomiBinding;
    }

    @Override
    public String getUserIcon() {
        if (TextUtils.isEmpty(userIcon)) {
            userIcon = PreferenceHelper.getInstance().getString("USER_ICON");
        }
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
        PreferenceHelper.getInstance().putString("USER_ICON", userIcon);
    }

    public long getUserCreatedTime() {
        if (userCreatedTime == 0) {
            userCreatedTime = PreferenceHelper.getInstance().getLong("USER_CREATE_TIME", 0L);
        }
        return userCreatedTime;
    }

    public void setUserCreatedTime(long newTime) {
        this.userCreatedTime = newTime;
        // Persists the field after assigning it, so memory and preferences both hold newTime.
        PreferenceHelper.getInstance().putLong("USER_CREATE_TIME", userCreatedTime);
    }

    public String getUserAccount() {

        if (TextUtils.isEmpty(userAccount)) {
            userAccount = PreferenceHelper.getInstance().getString("USER_NAME");
        }
        return userAccount;
    }

    public void setUserAccount(String newUserAccount) {
        userAccount = newUserAccount;
        PreferenceHelper.getInstance().putString("USER_NAME", newUserAccount);
    }

    @Override
    public String getUserNickName() {
        if (TextUtils.isEmpty(userNickName)) {
            userNickName = PreferenceHelper.getInstance().getString("USER_NICKNAME");
        }
        return userNickName;
    }

    public void setUserNickName(String newNickName) {
        userNickName = newNickName;
        PreferenceHelper.getInstance().putString("USER_NICKNAME", newNickName);
    }

    public String getUserEmail() {
        if (TextUtils.isEmpty(userEmail)) {
            userEmail = PreferenceHelper.getInstance().getString("USER_EMAIL");
        }
        return userEmail;
    }

    public void setUserEmail(String newEmail) {
        userEmail = newEmail;
        PreferenceHelper.getInstance().putString("USER_EMAIL", newEmail);
    }

    public String getUserMobile() {
        if (TextUtils.isEmpty(userMobile)) {
            userMobile = PreferenceHelper.getInstance().getString("USER_MOBILE");
        }
        return userMobile;
    }

    public void setUserMobile(String newMobile) {
        userMobile = newMobile;
        PreferenceHelper.getInstance().putString("USER_MOBILE", newMobile);
    }

    public String getUserPassword() {
        if (TextUtils.isEmpty(userPassword)) {
            userPassword = PreferenceHelper.getInstance().getString("USER_PASSWORD");
        }
        return userPassword;
    }

    public void setUserPassword(String newPassword) {
        userPassword = newPassword;
        PreferenceHelper.getInstance().putString("USER_PASSWORD", newPassword);
    }

    public String getUserToken() {
        if (TextUtils.isEmpty(userToken)) {
            userToken = PreferenceHelper.getInstance().getString("TOKEN");
        }
        return userToken;
    }

    public void setUserToken(String newToken) {
        userToken = newToken;
        PreferenceHelper.getInstance().putString("TOKEN", newToken);
    }

    public String getUserTokenSecret() {
        if (TextUtils.isEmpty(userTokenSecret)) {
            userTokenSecret = PreferenceHelper.getInstance().getString("TOKEN_SECRET");
        }
        return userTokenSecret;
    }

    public void setUserTokenSecret(String macKey) {
        userTokenSecret = macKey;
        PreferenceHelper.getInstance().putString("TOKEN_SECRET", macKey);
    }

    public String getUserType() {
        if (TextUtils.isEmpty(userType)) {
            userType = PreferenceHelper.getInstance().getString("USER_TYPE");
        }
        return userType;
    }

    public boolean isNewUser() {
        // A cutoff of 0 counts every user as new. Otherwise only a registration strictly after the
        // cutoff counts: cutoff 1000 with register time 1500 gives true, 1000 gives false, and a
        // never-stored register time of 0 gives false.
        long utcStartTime = ConfigStore.loadConfig().getLong(KEY_NEWUSER_REGISTERTIME);
        if (utcStartTime == 0) {
            return true;
        } else if (getRegisterTime() > utcStartTime) {
            return true;
        } else {
            return false;
        }
    }

    public boolean shouldRestricAlert() {
        // Restriction applies only when both hold: UserManager reports the alert feature as not
        // bought, and RegionConfig does not list the current region as unrestricted.
        final boolean isAlertPurchased = UserManager.getInstance().getCanIotViewAlert();
        return !isAlertPurchased && !RegionConfig.isAlertUnrestrictedRegion();
    }

    public void setUserType(String newType) {
        userType = newType;
        PreferenceHelper.getInstance().putString("USER_TYPE", newType);
    }

    public boolean isLogin() {
        // Goes through getUserAccount, so an account kept only in preferences still counts as
        // logged in on a new instance.
        String account = getUserAccount();
        return account != null && !TextUtils.isEmpty(account);
    }

    public void logout() {
        // Both the keys and the cached fields must be cleared. Clearing only a field would let its
        // lazy getter reload the old value from preferences, and clearing only a key would leave
        // the stale value in memory.
        PreferenceHelper.getInstance().remove("USER_NAME");
        PreferenceHelper.getInstance().remove("USER_NICKNAME");
        PreferenceHelper.getInstance().remove("USER_EMAIL");
        PreferenceHelper.getInstance().remove("USER_MOBILE");
        PreferenceHelper.getInstance().remove("USER_PASSWORD");
        PreferenceHelper.getInstance().remove("TOKEN");
        PreferenceHelper.getInstance().remove("TOKEN_SECRET");
        PreferenceHelper.getInstance().remove("TOKEN_TIME");
        PreferenceHelper.getInstance().remove("USER_TYPE");
        PreferenceHelper.getInstance().remove("USER_NICKNAME");
        PreferenceHelper.getInstance().remove("USER_ICON");
        PreferenceHelper.getInstance().remove("USER_IS_XIAOMI_BINDING");
        PreferenceHelper.getInstance().remove("K3_PUBLIC_TOKEN");
        PreferenceHelper.getInstance().remove("K3_PUBLIC_SECRET");
        PreferenceHelper.getInstance().remove("K3_PRIVATE_TOKEN");
        PreferenceHelper.getInstance().remove("K3_PRIVATE_SECRET");
        PreferenceHelper.getInstance().remove("USER_Mi_ACCCESS_TOKEN");
        PreferenceHelper.getInstance().remove("USER_MI_MAC_ALGORITHM");
        PreferenceHelper.getInstance().remove("USER_MI_MAC_KEY");
        PreferenceHelper.getInstance().remove("USER_CREATE_TIME");
        PreferenceHelper.getInstance().remove("USER_XIAOMI_ID");
        PreferenceHelper.getInstance().remove("K3_URL");
        PreferenceHelper.getInstance().remove("K3_ACCESS_KEY");
        // registerTime keeps its field and its "register_time" key.
        PreferenceHelper.getInstance().remove("OPEN_ID");

        // Fields go back to the same "not loaded" markers the getters test for: null for strings
        // and the binding flag, 0 for the created time.
        userAccount = null;
        userNickName = null;
        userEmail = null;
        userMobile = null;
        userPassword = null;
        userToken = null;
        userTokenSecret = null;
        userType = null;

        k3PrivateToken = null;
        k3PrivateSecret = null;
        k3PublicToken = null;
        k3PublicSecret = null;
        k3Url = null;
        k3AccessKey = null;
        userPlatformId = null;
        userIcon = null;
        isXiaomiBinding = null;

        miAccessToken = null;
        miMacAlgorithm = null;
        miMacKey = null;
        userCreatedTime = 0;
        openID = null;
        // Runs after all local state is cleared and catches any exception, so a failure here
        // cannot abort the logout. It is skipped when RegionConfig reports Braze disabled.
        try {
            if (!RegionConfig.isBrazeDisabled()) {
                BrazeManager.Companion.getInstance().unregisterBraze();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        // Stricter than isLogin: it also needs a user type, and type "1" also needs a non-empty
        // value from getMiAccessToken. Example: type "1" with no token gives false, while type "2"
        // with no token gives true.
        if (!isLogin()) {
            return false;
        }
        String authType = getUserType();
        String miUserId = getMiAccessToken();

        if (TextUtils.isEmpty(authType)) {
            return false;
        }
        if (authType.equals("1") && TextUtils.isEmpty(miUserId)) {
            return false;
        }

        return true;
    }

    /**
     * The UserInfo methods below delegate to the lazy getters, so callers through the interface
     * get the same preference fallback.
     */
    @Override
    public String getToken() {
        return getUserToken();
    }

    @Override
    public String geAccount() {
        return getUserAccount();
    }

    @Override
    public String getTokenSecret() {
        return getUserTokenSecret();
    }

    @Override
    public String getHmac() {
        // Joins the token and the secret with "&", so "t1" and "s1" give "t1&s1". Under Java
        // string rules a null part would appear as the text "null".
        return getUserToken() + "&" + getUserTokenSecret();
    }

    @Override
    public String getUserAccountWithArea() {
        // Prefixes the server code with "_", e.g. server "US" and account "bob" give "US_bob".
        return RegionConfig.getServerCode() + "_" + getUserAccount();
    }

    @Override
    public String getUserFirstName() {
        // The first name is always the empty string; the nickname is reported as the last name
        // instead.
        return "";
    }

    @Override
    public String getUserLastName() {
        return getUserNickName();
    }

    @Override
    public String getCountry() {
        return RegionConfig.getSelectedCountry();
    }

    /**
     * Plain key/value/type triple held in authsArrayList; unlike the outer fields it has no
     * preference backing.
     */
    public static class AuthEntry {
        private String key;
        private String value;
        private String type;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

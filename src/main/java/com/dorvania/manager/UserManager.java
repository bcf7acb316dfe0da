/*
 * Holds the current User and YoukuToken, sets up HTTP clients from the logged-in user's
 * credentials, and tears down session state on logout. getUser never returns null: after
 * setUser(null), the next call creates a fresh empty User. logout unregisters the MiPush alias and
 * logs out the user. It then drops the stored User, removes SNS accounts, clears the device
 * database and the in-memory device list, and finally posts MESSAGE_USER_LOGOUT on the application
 * bus.
 */
package com.dorvania.manager;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.base.Constants;
import com.dorvania.bean.User;
import com.dorvania.db.DatabaseManager;
import com.dorvania.http.v2.HttpClientFactory;
import com.dorvania.oauth.OauthByShareSDKManager;
import com.dorvania.oauth.YoukuToken;
import com.dorvania.util.MiPushHelper;
import com.dorvania.util.PreferenceUtil;

public class UserManager {
    private static  UserManager instance;
    private User user;
    private YoukuToken youkuToken;

    public static UserManager getInstance(){
        if (null == instance){
            instance = new UserManager();
        }
        return instance;
    }


    /**
     * Lazily creates an empty token, so callers never get null.
     */
    public YoukuToken getYoukuToken() {
        if (null == youkuToken){
            youkuToken = new YoukuToken();
        }

        return youkuToken;
    }

    public void setYoukuToken(YoukuToken youkuToken) {
        this.youkuToken = youkuToken;
    }

    public User getUser() {
        if (null == user){
            user = new User();
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    /**
     * Does nothing unless the current user reports being logged in. The main client always gets
     * the token and secret, and the Mi client is added only when the BIND_SWITCH preference is 1
     * and the user type is the string "1".
     */
    public void initApi(Context context){
        if (getUser().isLogin()){
            String token = getUser().getUserToken();
            String tokenSecret = getUser().getUserTokenSecret();
            HttpClientFactory.initAntsHttpClient(token, tokenSecret);
            if(PreferenceUtil.getInstance().getInt("BIND_SWITCH")==1&&getUser().getUserType().equals("1")){
                HttpClientFactory.initMiHttpClient(context,getUser().getMiAccessToken());
            }
        }
    }

    /**
     * The logout event is posted last, so subscribers see the device list and database already
     * cleared.
     */
    public void logout(Context context) {
        MiPushHelper.unregisterMiPushAlias(context);
        getUser().logout();
        // After this, the next getUser call returns a new, logged-out User.
        setUser(null);
        removeSNSAccount(context);
        DatabaseManager.getInstance().removeAllDevice();
        OauthByShareSDKManager.removeSNSAccount(context);
        AntsApplication.myDeviceList.clear();

        AntsApplication.bus.post(Constants.MESSAGE_USER_LOGOUT);
    }

    /** 移除所有第三方账号 */
    private void removeSNSAccount(Context context){
        // ShareSDK is initialised before any platform lookup. The stored account is then removed
        // on each of the four platforms: Sina Weibo, QZone, Twitter and Facebook.
        ShareSDK.initSDK(context);
        Platform platfromSina = ShareSDK.getPlatform(context,SinaWeibo.NAME);
        Platform platfromQQ = ShareSDK.getPlatform(context,QZone.NAME);
        Platform platfromTwitter = ShareSDK.getPlatform(context,Twitter.NAME);
        Platform platfromFaceBook = ShareSDK.getPlatform(context,Facebook.NAME);

        platfromTwitter.removeAccount();
        platfromFaceBook.removeAccount();
        platfromSina.removeAccount();
        platfromQQ.removeAccount();
    }

}

// Stands for ShareSDK's record of a platform account (sign-in SDK, a plain stand-in): the identity
// a sign-in gave.
package cn.sharesdk.framework;

/**
 * Holds one sign-in's identity, fixed at construction: user id, name, icon, token, token secret
 * and expiry.
 */
public class PlatformDb {
    private final String userId;
    private final String userName;
    private final String userIcon;
    private final String token;
    private final String tokenSecret;
    private final long expiresIn;

    public PlatformDb(String userId, String userName, String userIcon, String token, String tokenSecret,
                      long expiresIn) {
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.expiresIn = expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}

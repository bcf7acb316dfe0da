package com.dorvania.yicamera.bean;

/**
 * The server's answer to a sign-in that binds a phone number to a WeChat login, as Gson reads it:
 * the result code ("20000" on success) and the signed-in user.
 */
public class WeChatLoginInfo {
    public String code;
    public Data data;

    public static class Data {
        public long userid;
        public String email;
        public String name;
        public String img;
        public String mobile;
        public String token;
        public String token_secret;
    }
}

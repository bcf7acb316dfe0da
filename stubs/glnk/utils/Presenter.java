/*
 * Stand-in for the glnk P2P SDK's requests to its vendor's authentication servers (the SDK's core
 * is not in the tree and not served, and those servers can't be had): each request reaches no
 * server, which its callers read as a failed request (an empty answer).
 */
package glnk.utils;

public final class Presenter {

    private Presenter() {
    }

    public static String requestStAuthReg(String encrypted) {
        return "";
    }

    public static String requestStAuthPwdChange(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthGen(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthVisto(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthEdnet(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthHC(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthVip1OfCn(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthVip1OfCnAdmin(String encrypted) {
        return "";
    }

    public static String requestSdkStAuthVip1OfUsa(String encrypted) {
        return "";
    }
}

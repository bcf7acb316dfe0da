/*
 * Carries the values that describe an app and SDK for a license check: package name, license
 * version, signature, SDK build version code, platform and cache directory. Fields are set one at
 * a time and read back only through toString, which prints all six, including the signature.
 */
package com.aliyun.license;

/**
 * 证书参数
 */
public class LicenseParam {

    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 证书版本
     */
    private String version;

    /**
     * 证书签名
     */
    private String signature;

    /**
     * SDK编译版本版本号
     */

    private String sdkVersionCode;

    /**
     * 平台信息
     */
    private String platform;

    /**
     * 缓存地址
     */
    private String cacheDir;

    /**
     * Stored as given; LicenseParamFactory passes an absolute path here.
     */
    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSdkVersionCode(String sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, because string concatenation converts it.
        return "AlivcLicenseParam{" +
            "packageName='" + packageName + '\'' +
            ", version='" + version + '\'' +
            ", signature='" + signature + '\'' +
            ", sdkVersionCode='" + sdkVersionCode + '\'' +
            ", platForm='" + platform + '\'' +
            ", cacheDir='" + cacheDir + '\'' +
            '}';
    }
}

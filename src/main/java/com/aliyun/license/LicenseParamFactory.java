/*
 * Builds a LicenseParam from an Android Context, filling each field from the application context,
 * fixed constants and the SDK build version code.
 */
package com.aliyun.license;

import android.content.Context;

import com.aliyun.common.utils.SignatureUtils;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.common.d.SdkVersion;

public class LicenseParamFactory {

    public static LicenseParam create(Context context) {
        // A null context returns null instead of throwing, so callers must check the result.
        if (context == null) {
            return null;
        }
        LicenseParam setting = new LicenseParam();
        setting.setPackageName(context.getApplicationContext().getPackageName());
        setting.setPlatform("0");
        setting.setSdkVersionCode(String.valueOf(SdkVersion.versionCode));
        setting.setSignature(SignatureUtils.getSignature(context.getApplicationContext()));
        setting.setVersion("3.22.0");
        // The cache directory is stored as an absolute path string.
        setting.setCacheDir(StorageUtils.getCacheDir(context.getApplicationContext()).getAbsoluteFile().getPath());
        return setting;
    }
}

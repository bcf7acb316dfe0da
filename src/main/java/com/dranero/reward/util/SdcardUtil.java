package com.dranero.reward.util;

import android.content.Context;

import java.io.File;

public class SdcardUtil {
    /** Where downloaded apps are saved; the folder is made when missing. */
    public static String getAppDownloadPath(Context context) {
        File dir = new File(FileUtils.getBaseDir(context), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

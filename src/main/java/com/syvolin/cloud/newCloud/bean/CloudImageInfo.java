/*
 * Describes one cloud image with its URL, password, owner uid, type and timestamps, and orders
 * images newest first by createTime. It also checks expiry against the current clock and builds a
 * local cache path for a thumbnail from uid and createTime.
 */
package com.syvolin.cloud.newCloud.bean;

import android.content.Context;
import android.util.Pair;

import com.syvolin.base.util.DateUtil2;
import com.dorvania.yicamera.util.FileUtils2;

import java.io.File;

public class CloudImageInfo implements Comparable<CloudImageInfo> {
    public final static int CATEGORY_HUMAN = 1;

    public final static int CATEGORY_REMOVE = 108;

    public final static int CATEGORY_MOVE = 100;

    public final static int CATEGORY_MOVE_TRACE = 101;

    public final static int CATEGORY_ABNORMAL_SOUND = 103;

    public final static int CATEGORY_PIR = 105;

    public final static int CATEGORY_FACE = 104;

    public final static int CATEGORY_BABY_CRYING = 102;

    public final static int CATEGORY_FACE_RECOGNITION = 106;

    public final static int CATEGORY_DOORBELL = 107;

    public String id;
    public long createTime;

    public String imageUrl;
    public String imagePassword;
    public String uid;
    public int type;
    public long expireTime;
    public int dateIndex;
    public long headerId;
    public static final String CACHE_DIR_STR = "ivCache";

    @Override
    public int compareTo(CloudImageInfo cloudImageInfo) {
        // Descending order: with createTime 200 against 100 the result is -1, so a sort puts 200
        // first; a null argument yields 1.
        if (cloudImageInfo == null) {
            return 1;
        }
        if (createTime < cloudImageInfo.createTime) {
            return 1;
        }
        if (createTime > cloudImageInfo.createTime) {
            return -1;
        }
        return 0;
    }

    public boolean isExpire() {
        // expireTime is compared with the current time in seconds; a value of 0 or below never
        // expires, and 1000 against a clock of 1001 s returns true.
        if (expireTime > 0
                && expireTime < System.currentTimeMillis() / 1000) {
            return true;
        }

        return false;
    }

    public String getVideoThumbnailLocalPath(Context context) {
        // Path is ivCache, then the formatted createTime date as a subfolder, then
        // uid_createTime.jpg, so uid a with createTime 5 gives a_5.jpg.
        String dir = "ivCache" + File.separator + DateUtil2.formatIsoDate(createTime);
        String fileName = uid + "_" + createTime + ".jpg";
        return FileUtils2.buildFilePath(context, dir, fileName);
    }

    public Pair<String, String> getVideoThumbnailUrlPassword() {
        return new Pair<>(imageUrl, imagePassword);
    }
}

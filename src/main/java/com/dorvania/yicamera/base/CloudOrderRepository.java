package com.dorvania.yicamera.base;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.util.FileUtils2;

import java.io.File;

/**
 * The cloud repository as the group screens call it: where a group camera's snapshot is kept.
 */
public class CloudOrderRepository {

    /** The snapshot file of a group's camera, in the signed-in user's data folder. */
    public static String getGroupSnapshotPath(String groupId, String uid) {
        File dir = new File(FileUtils2.getUserDataPath(AntsApplication.getAntsApplication()), "group");
        dir.mkdirs();
        return new File(dir, groupId + "_" + uid + ".jpg").getAbsolutePath();
    }
}

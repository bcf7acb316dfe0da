/*
 * Holds the file paths for one face sample (image, feature and info files) together with its face
 * id, time and alert id. Whenever a constructor gets a non-empty feature path, it hashes the
 * feature file at once into featureMd5. Instances sort newest first by time, and directory and
 * position are plain holders that callers set.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;

import com.dorvania.yicamera.util.FileHashUtil;

import java.io.File;
import java.io.Serializable;

/**
 * 人脸图片、特征文件及信息文件的路径信息
 */
public class FaceImage implements Serializable, Comparable<FaceImage> {
    public String directory;

    public int position;

    /**
     * Stays -1 when built by the path-only constructor, which sets no face id.
     */
    public long faceid = -1;

    public String imagePath = "";

    public String featurePath = "";

    public String featureMd5 = "";

    public String infoPath = "";

    public long time = 0;

    public String alertId;

    public FaceImage(long faceid, String imagePath, String featurePath) {
        this.faceid = faceid;
        this.imagePath = imagePath;
        this.featurePath = featurePath;
        if (!TextUtils.isEmpty(featurePath)) {
            getMd5();
        }
    }

    public FaceImage(long faceid, String imagePath, String featurePath, long time) {
        this.faceid = faceid;
        this.imagePath = imagePath;
        this.featurePath = featurePath;
        this.time = time;
        if (!TextUtils.isEmpty(featurePath)) {
            getMd5();
        }
    }

    public FaceImage(long faceid, String imagePath, String featurePath, long time, String alertid) {
        this.faceid = faceid;
        this.imagePath = imagePath;
        this.featurePath = featurePath;
        this.time = time;
        this.alertId = alertid;
        if (!TextUtils.isEmpty(featurePath)) {
            getMd5();
        }
    }

    public FaceImage(String imagePath, String featurePath, String infoPath) {
        this.imagePath = imagePath;
        this.featurePath = featurePath;
        this.infoPath = infoPath;
        if (!TextUtils.isEmpty(featurePath)) {
            getMd5();
        }
    }

    /**
     * Runs FileHashUtil on the feature file during construction, so every constructor with a
     * feature path touches the file system.
     */
    private void getMd5() {
        featureMd5 = FileHashUtil.getFileMd5(new File(featurePath));
    }

    @Override
    public int compareTo(FaceImage image) {
        if (image == null) {
            return -1;
        } else if (image.time > time) {
            return 1;
        } else if (image.time == time) {
            return 0;
        }
        return -1;
    }

    public String getDirectory() {
        return directory;
    }

    public int getPosition() {
        return position;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Leaves out time, featureMd5, alertId, directory and position.
        return "FaceImage{" +
                "faceid=" + faceid +
                ", imagePath='" + imagePath + '\'' +
                ", featurePath='" + featurePath + '\'' +
                ", infoPath='" + infoPath + '\'' +
                '}';
    }
}

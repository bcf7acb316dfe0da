/*
 * Carries a face tag exchanged with the server: face id, image url and password, name, alert
 * switch, tag and alert id are Gson-exposed fields, plus a local image path that is not exposed.
 * The cached image lives at facetagCacheDir/<faceid>.png. generateLocalPath builds that path, and
 * setLocalImage and deleteFaceImage both go through it. Equality and hashing use url, password,
 * local path, face id, name and uid, but not the alert switch, tag or alert id.
 */
package com.dorvania.yicamera.facetag;

import com.dorvania.yicamera.util.FileUtils2;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

/**
 * 人脸标签实体
 * <p>
 * 人脸标签用于给人脸关联人名
 *
 * @see FaceTagManager
 */
public class FaceTag extends PostBody implements Serializable {
    @Expose
    @SerializedName("faceid")
    public long faceid;

    @Expose
    @SerializedName("faceurl")
    public String faceurl;

    @Expose
    @SerializedName("facepwd")
    public String facepwd;

    @Expose
    @SerializedName("facename")
    public String facename;

    @Expose
    @SerializedName("facealertswitch")
    public int facealertswitch;

    @Expose
    @SerializedName("facetag")
    public String facetag;

    @Expose
    @SerializedName("alertid")
    public String alertid;

    @Expose
    public String uid;

    /**
     * Not exposed to Gson; because it takes part in equals, two tags that are otherwise equal
     * differ when only one of them has a path set.
     */
    public String localPath;

    public FaceTag() {
    }

    public FaceTag(String facename, String uid) {
        this.facename = facename;
        this.uid = uid;
    }

    /**
     * Only delegates to PostBody.calcHmac, exactly like calcHmacWithoutFaceId, so the two give the
     * same result for the same keys.
     */
    @Override
    public void calcHmac(String deviceHmacKey, String systemHmacKey) {
        super.calcHmac(deviceHmacKey, systemHmacKey);
    }

    /**
     * Calls the same PostBody.calcHmac as the override above, with no extra handling of faceid.
     */
    public void calcHmacWithoutFaceId(String deviceHmacKey, String systemHmacKey) {
        super.calcHmac(deviceHmacKey, systemHmacKey);
    }

    /**
     * 删除人脸标记图片
     */
    public void deleteFaceImage() {
        // Deletes the cached png for faceid whatever localPath held before, and leaves localPath
        // pointing at that png.
        generateLocalPath();
        File deleteFile = new File(localPath);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    /**
     * 当满足以下条件时，两个FaceTag相等：
     * <p>
     * 1.faceurl相等
     * 2.facepwd相等
     * 3.localPath相等
     * 4.faceid相等
     * 5.facename相等
     * 6.uid相等
     *
     * @param o 需要对比的对象
     * @return 相等返回true，否则false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FaceTag faceTag = (FaceTag) o;
        return faceid == faceTag.faceid &&
                Objects.equals(faceurl, faceTag.faceurl) &&
                Objects.equals(facepwd, faceTag.facepwd) &&
                Objects.equals(localPath, faceTag.localPath) &&
                Objects.equals(facename, faceTag.facename) &&
                Objects.equals(uid, faceTag.uid)
                ;
    }

    public String generateLocalPath() {
        File faceimageFloder = new File(FaceTagManager.facetagCacheDir);
        if (!faceimageFloder.exists()) {
            faceimageFloder.mkdirs();
        }
        // Example: face id 7 gives facetagCacheDir + "7.png"; the folder is created first so that
        // a later copy has somewhere to write.
        localPath = FaceTagManager.facetagCacheDir + faceid + ".png";
        return localPath;
    }

    public String getAlertid() {
        return alertid;
    }

    public long getFaceid() {
        return faceid;
    }

    public String getFacename() {
        return facename;
    }

    public String getFacepwd() {
        return facepwd;
    }

    public String getFacetag() {
        return facetag;
    }

    public String getFaceurl() {
        return faceurl;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * <p>
     * 1.faceurl
     * 2.facepwd
     * 3.localPath
     * 4.faceid
     * 5.facename
     * 6.uid
     *
     * @return 返回hash code
     */
    @Override
    public int hashCode() {
        return Objects.hash(faceurl, facepwd, localPath, faceid, facename, uid);
    }

    public void setAlertid(String alertid) {
        this.alertid = alertid;
    }

    public void setFaceid(long faceid) {
        this.faceid = faceid;
    }

    public void setFacename(String facename) {
        this.facename = facename;
    }

    public void setFacepwd(String facepwd) {
        this.facepwd = facepwd;
    }

    public void setFacetag(String facetag) {
        this.facetag = facetag;
    }

    public void setFaceurl(String faceurl) {
        this.faceurl = faceurl;
    }

    /**
     * 将图片复制到缓存路径下以faceid命名的png文件，并记录图片路径
     *
     * @param imagePath 人脸标记所在的本地图片路径
     */
    public void setLocalImage(String imagePath) {
        // The image is copied to the cached png, and then localPath is set back to the source
        // path, so after this call localPath names the caller's file, not the copy.
        generateLocalPath();
        FileUtils2.copyFile(imagePath, localPath);
        localPath = imagePath;
    }
}

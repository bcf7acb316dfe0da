/*
 * Holds one face feature row: its face, a hash of the feature, a name and two owner ids. The DAO
 * writes the fields straight into columns and rebuilds the object from rows.
 */
package com.dorvania.yicamera.facetag;

public class FaceFeature {
    /**
     * The constructor leaves this at 0, which the insert sends as NULL; for rows read back, the
     * DAO sets it afterwards.
     */
    public
    long featureId;
    public String uid;
    public long faceId;

    public String faceFeatureMd5;

    public String userId;
    public String faceFeatureName;
    public FaceFeature(String uid, long faceid, String md5, String faceFeatureName, String userId) {
        this.uid = uid;
        this.faceId = faceid;
        this.faceFeatureMd5 = md5;
        this.userId = userId;
        this.faceFeatureName = faceFeatureName;
    }

    /**
     * faceFeatureName is not included in this text.
     */
    @Override
    public String toString() {
        return "FaceFeature{" +
                "featureid=" + featureId +
                ", uid='" + uid + '\'' +
                ", faceid=" + faceId +
                ", faceFeatureMd5='" + faceFeatureMd5 + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}

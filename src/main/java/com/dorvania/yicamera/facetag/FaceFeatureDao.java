package com.dorvania.yicamera.facetag;

import io.reactivex.ai;

import java.util.List;

/**
 * Access to stored face features; find methods return null when no row matches.
 */
public interface FaceFeatureDao {
    void insert(FaceFeature faceTag);

    ai<List<FaceFeature>> getFaceFeaturesByUid(String uid);

    ai<List<FaceFeature>> getAllFaceFeatures();

    FaceFeature findByMd5(String md5);

    FaceFeature findByMd5AndFaceId(String md5,long faceid);

    void deleteByUid(String uid);

    void deleteByUidAndFaceId(String uid,long faceid);

    void deleteAll();

}

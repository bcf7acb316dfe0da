/*
 * Declares storage for FaceFeature rows: insert, lookups by uid, by hash and by hash plus face,
 * and deletes. List reads come back as a Single, while the others return directly.
 */
package com.dorvania.yicamera.facetag;

import io.reactivex.Single;

import java.util.List;

public interface FaceFeatureDao {
    void insert(FaceFeature faceTag);

    Single<List<FaceFeature>> getFaceFeaturesByUid(String uid);

    Single<List<FaceFeature>> getAllFaceFeatures();

    FaceFeature findByMd5(String md5);

    FaceFeature findByMd5AndFaceId(String md5,long faceid);

    void deleteByUid(String uid);

    void deleteByUidAndFaceId(String uid,long faceid);

    void deleteAll();

}

/*
 * Declares storage operations for FaceTag records: synchronous insert, delete and single lookup,
 * plus list queries returned as RxJava Singles.
 */
package com.dorvania.yicamera.facetag;

import io.reactivex.Single;

import java.util.List;

public interface FaceTagDao {

    void insert(FaceTag faceTag);

    void delete(FaceTag faceTag);

    void deleteByUser(String uid);

    FaceTag getFaceTag(long faceTagId);

    Single<List<FaceTag>> getAllFaceTags();

    Single<List<FaceTag>> getFaceTagsByUser(String uid);

    void clearAll();
}

package com.dorvania.yicamera.facetag;

import io.reactivex.ai;

import java.util.List;

/**
 * Local storage of face tags.
 */
public interface FaceTagDao {

    void insert(FaceTag faceTag);

    void delete(FaceTag faceTag);

    void deleteByUser(String uid);

    FaceTag getFaceTag(long faceTagId);

    ai<List<FaceTag>> getAllFaceTags();

    ai<List<FaceTag>> getFaceTagsByUser(String uid);

    void clearAll();
}

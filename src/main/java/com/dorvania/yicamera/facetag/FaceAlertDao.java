/*
 * Declares storage for face alert records: insert one record, and query the Alert list linked to a
 * face id as an RxJava Single.
 */
package com.dorvania.yicamera.facetag;

import com.dorvania.yicamera.alert.Alert;

import io.reactivex.Single;

import java.util.List;

/**
 * 人脸预警记录dao
 */
public interface FaceAlertDao {
    void insert(FaceAlertRecord faceAlertRecord);

    Single<List<Alert>> queryAlertsByFaceId(long faceId);
}

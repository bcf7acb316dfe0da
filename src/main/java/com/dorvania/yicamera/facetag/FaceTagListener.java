/*
 * Callback with one method for each kind of face result list: images, tags, payloads.
 */
package com.dorvania.yicamera.facetag;

import java.util.List;

public interface FaceTagListener {
    void onFaceImages(List<FaceImage> faceImages);

    void onFaceTags(List<FaceTag> faceTags);

    void onFacePayloads(List<FaceTagPayload> payloads);
}

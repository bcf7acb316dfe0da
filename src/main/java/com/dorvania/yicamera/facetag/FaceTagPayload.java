/*
 * JSON body for face-tag data whose fields map to lowercase keys such as faceid and facename
 * through Gson annotations. fromFaceTag copies a stored FaceTag into a payload, and parseFaceTags
 * builds payloads from a JSON string by first expanding each alert's parallel arrays and then
 * filling names from a separate faces list. equals and hashCode cover the same six fields, so
 * payloads with matching values compare and hash alike.
 */
package com.dorvania.yicamera.facetag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceTagPayload extends PostBody {
    @Expose
    @SerializedName("facepwd")
    public String facePwd;
    @Expose
    @SerializedName("faceurl")
    public String faceUrl;
    @Expose
    @SerializedName("facetag")
    public String faceTag;
    @Expose
    @SerializedName("alertid")
    public String alertId;
    @Expose
    @SerializedName("faceid")
    public int faceId;
    @Expose
    @SerializedName("facename")
    public String faceName;

    public FaceTagPayload() {
    }

    public static FaceTagPayload fromFaceTag(FaceTag faceTag) {
        FaceTagPayload payload = new FaceTagPayload();
        // The long id is narrowed to int, which keeps only its low 32 bits, so larger ids change
        // value: 4294967301 becomes 5.
        int faceId = (int) faceTag.faceid;
        payload.faceId = faceId;
        payload.faceName = faceTag.facename;
        payload.alertId = faceTag.getAlertid();
        payload.faceTag = faceTag.facetag;
        payload.faceUrl = faceTag.faceurl;
        payload.facePwd = faceTag.facepwd;
        return payload;
    }

    /**
     * Returns an empty list unless the top-level object has both alerts and faces keys. Any
     * exception, including malformed JSON, is swallowed and the payloads built so far are
     * returned.
     */
    public static List<FaceTagPayload> parseFaceTags(String jsonString) {
        List<FaceTagPayload> faceTags = new ArrayList<>();

        try {
            JSONObject alertsObj = new JSONObject(jsonString);
            if (alertsObj.has("alerts") && alertsObj.has("faces")) {
                JSONArray alertArray = alertsObj.optJSONArray("alerts");
                JSONArray faceArray;
                JSONObject faceObj;
                int faceIndex;
                int tagIndex;
                if (alertArray != null && alertArray.length() > 0) {
                    for (int i = 0; i < alertArray.length(); ++i) {
                        JSONObject faceTag = alertArray.optJSONObject(i);
                        if (faceTag != null) {
                            JSONArray facePwds = faceTag.optJSONArray("facepwd");
                            JSONArray faceUrls = faceTag.optJSONArray("faceurl");
                            JSONArray tags = faceTag.optJSONArray("facetag");
                            JSONArray faceid = faceTag.optJSONArray("faceid");
                            String alertId = faceTag.optString("alertid");
                            // An alert lacking any of the four arrays is skipped; otherwise one
                            // payload is made per facetag entry, reading the other arrays at the
                            // same index, where optString gives an empty string and optInt gives 0
                            // past an array's end. For example, facetag [t1,t2] with faceid [3,4]
                            // and alertid a1 yields two payloads with ids 3 and 4, both with
                            // alertId a1.
                            if (facePwds != null && faceUrls != null && tags != null && faceid != null) {
                                for (tagIndex = 0; tagIndex < tags.length(); ++tagIndex) {
                                    FaceTagPayload payload = new FaceTagPayload();
                                    payload.setFaceTag(tags.optString(tagIndex));
                                    payload.setFacePwd(facePwds.optString(tagIndex));
                                    payload.setFaceUrl(faceUrls.optString(tagIndex));
                                    payload.setFaceId(faceid.optInt(tagIndex));
                                    payload.setAlertId(alertId);
                                    faceTags.add(payload);
                                }
                            }
                        }
                    }
                }

                faceArray = alertsObj.optJSONArray("faces");
                if (faceArray != null && faceArray.length() > 0) {
                    for (faceIndex = 0; faceIndex < faceArray.length(); ++faceIndex) {
                        faceObj = faceArray.optJSONObject(faceIndex);
                        Iterator<FaceTagPayload> iterator = faceTags.iterator();

                        while (iterator.hasNext()) {
                            FaceTagPayload payload = iterator.next();
                            // Every payload with a matching faceid gets the name, so one face
                            // entry names its tags across all alerts, and payloads with no
                            // matching face keep a null faceName; with faces [{faceid 3, facename
                            // front}], the first payload in the example above is named front.
                            if (payload.getFaceId() == faceObj.optInt("faceid")) {
                                payload.setFaceName(faceObj.optString("facename"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return faceTags;
    }

    public String getFacePwd() {
        return this.facePwd;
    }

    public void setFaceId(int faceid) {
        this.faceId = faceid;
    }

    public void setFacePwd(String facePwd) {
        this.facePwd = facePwd;
    }

    public String getFaceUrl() {
        return this.faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getFaceTag() {
        return this.faceTag;
    }

    public void setFaceTag(String faceTag) {
        this.faceTag = faceTag;
    }

    @Override
    public void calcHmac(String time, String nonce) {
        super.calcHmac(time, nonce);
    }

    public String getAlertId() {
        return this.alertId;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public int getFaceId() {
        return this.faceId;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            FaceTagPayload that = (FaceTagPayload) obj;
            // Fields are compared in turn and the first difference returns false; fields inherited
            // from PostBody are not compared.
            return this.faceId != that.faceId ? false : (!Objects.equals(this.faceUrl, that.faceUrl) ? false : (!Objects.equals(this.facePwd, that.facePwd) ? false : (!Objects.equals(this.alertId, that.alertId) ? false : (!Objects.equals(this.faceName, that.faceName) ? false : Objects.equals(this.faceTag, that.faceTag)))));
        } else {
            return false;
        }
    }

    public String getFaceName() {
        return this.faceName;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, keeping equal payloads in the same
        // hash bucket.
        return Objects.hash(new Object[]{this.faceUrl, this.facePwd, this.alertId, this.faceId, this.faceName, this.faceTag});
    }
}

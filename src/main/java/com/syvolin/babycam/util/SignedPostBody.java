/*
 * Base class for JSON request bodies that sign themselves. signRequest stores the access key and
 * stamps the current time. It serializes the object, including any @Expose fields of a subclass,
 * into a sorted string map. HttpSigner then computes the sign field from that map and the secret.
 */
package com.syvolin.babycam.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.base.http.HttpSigner;
import com.syvolin.log.AntsLog;

import java.util.Set;
import java.util.TreeMap;

public abstract class SignedPostBody {
    private static final String TAG = "PostBody";

    static Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose String version = "1";
    @Expose String timestamp = "";
    @Expose String sign = "";
    @Expose String accessKey = "";

    public void signRequest(String accessKey , String secret) {
        this.accessKey = accessKey;
        // The timestamp and access key are set before serialization, so both are included in the
        // signed parameters.
        timestamp = String.valueOf(System.currentTimeMillis());

        // Passing getClass() makes Gson use the runtime subclass, so its exposed fields are
        // included alongside the four below.
        JsonObject jsonObject = GSON.toJsonTree(this, this.getClass()).getAsJsonObject();
        // A TreeMap orders parameters by key, which gives the signer a stable order however Gson
        // ordered the fields.
        TreeMap<String, String> paramsMap = new TreeMap<>();

        Set<String> keys;

        // Any field serialized as "hmac" is kept out of the signed parameters.
        jsonObject.remove("hmac");
        keys = jsonObject.keySet();
        for (String key : keys) {
            paramsMap.put(key, jsonObject.get(key).getAsString());
        }
        AntsLog.d(TAG, "map is " + paramsMap.toString());

        sign = HttpSigner.sign(paramsMap, secret);
    }
}

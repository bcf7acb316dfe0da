/*
 * Base for request bodies that sign themselves: subclasses add @Expose fields, and either calc
 * method fills userid and timestamp, flattens the exposed fields of the runtime class into a
 * key-sorted string map, and stores HttpSigner's result for that map and the token in hmac. Call a
 * calc method after every other field is set, since any later change leaves hmac out of step with
 * the body.
 */
package com.dorvania.yicamera.facetag;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.base.http.HttpSigner;

import java.util.Map;
import java.util.TreeMap;

public abstract class PostBody {
    private static final String TAG = "PostBody";
    static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Expose
    public String seq = "1";
    @Expose
    public String timestamp = "";
    @Expose
    public String hmac = "";
    @Expose
    public String userid = "";

    public void calcHmac(String uid, String token) {
        this.userid = uid;
        timestamp = String.valueOf(System.currentTimeMillis());
        // Passing getClass() pulls in subclass fields; Gson drops null fields by default, and a
        // nested object or array would make getAsString below throw.
        JsonObject object = gson.toJsonTree(this, getClass()).getAsJsonObject();
        // sorted by key for signing
        Map<String, String> paramsMapAll = new TreeMap<>();
        object.remove("hmac");
        for (String key : object.keySet()) {
            paramsMapAll.put(key, object.get(key).getAsString());
        }
        Log.d(TAG, "map is " + paramsMapAll.toString());

        this.hmac = HttpSigner.sign(paramsMapAll, token);
    }

    public void calcHmacWithoutArgs(String uid, String token, String... args) {
        this.userid = uid;
        timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject object = gson.toJsonTree(this, getClass()).getAsJsonObject();
        Map<String, String> paramsMapAll = new TreeMap<>();
        object.remove("hmac");
        // Names that are not present in the object are simply ignored.
        for (String arg : args) {
            object.remove(arg);
        }
        for (String key : object.keySet()) {
            paramsMapAll.put(key, object.get(key).getAsString());
        }
        Log.d(TAG, "map is " + paramsMapAll.toString());

        this.hmac = HttpSigner.sign(paramsMapAll, token);
    }

}

package com.dorvania.yicamera.mihome;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray subtype marked Serializable. JSONArray itself is not Serializable, so its values are
 * written here as the array's JSON text and read back from it.
 */
public class AuthedJSONArray extends JSONArray implements Serializable {
    public AuthedJSONArray() {
        super();
    }

    public AuthedJSONArray(String json) throws JSONException {
        super(json);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            JSONArray source = new JSONArray((String) in.readObject());
            for (int i = 0; i < source.length(); i++) {
                put(source.get(i));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}

package com.dorvania.yicamera.mihome;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject marked Serializable so it can live in Scene. JSONObject itself is not Serializable,
 * so its keys and values are written here as the object's JSON text and read back from it.
 */
public class SettingJSONObject extends JSONObject implements Serializable {

    public SettingJSONObject() {
    }

    public SettingJSONObject(String jsonSource) throws JSONException {
        super(jsonSource);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            JSONObject source = new JSONObject((String) in.readObject());
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, source.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}

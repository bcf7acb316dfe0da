/*
 * Implements JsonConverter on one shared Gson instance and reads and writes UTF-8 text. The file
 * methods open a stream on the file and pass it to the stream methods. Those wrap it in a Gson
 * reader or writer and close that wrapper, and with it the stream, when they finish.
 */
package com.aliyun.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class GsonJsonConverter extends JsonConverter {
    private final Gson gson = new Gson();

    @Override
    public <T> T fromFile(File file, Class<? extends T> clazz) throws Exception {
        InputStream inputStream = new FileInputStream(file);
        return fromStream(inputStream, clazz);
    }

    @Override
    public <T> T fromStream(InputStream stream, Class<? extends T> clazz) throws Exception {
        JsonReader in = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names or
        // single-quoted strings, instead of failing.
        in.setLenient(true);
        try {
            return gson.fromJson(in, clazz);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                // Closing the reader also closes the caller's stream; a close failure is dropped
                // so it cannot hide the parse result.
                in.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public <T> T fromJson(String jsonString, Class<? extends T> clazz) throws Exception {
        return gson.fromJson(jsonString, clazz);
    }

    @Override
    public <T> String toJson(T object) throws Exception {
        return gson.toJson(object);
    }

    @Override
    public <T> void toFile(File file, T object) throws Exception {
        // FileOutputStream truncates an existing file, so the old contents are replaced.
        OutputStream outputStream = new FileOutputStream(file);
        toStream(outputStream, object);
    }


    @Override
    public <T> void toStream(OutputStream stream, T object) throws Exception {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(stream, "UTF-8"));
        try {
            // Serialises by the object's runtime class, so a subclass's fields are written; the
            // object must not be null, because its class is read here.
            gson.toJson(object, object.getClass(), writer);
            writer.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            // Flush comes before close so buffered output reaches the stream; failures of either
            // here are ignored, since a successful write has already been flushed above.
            try {
                writer.flush();
            } catch (IOException e) {
            }
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public <T> T fromJsonType(String jsonString, Type type) throws Exception {
        return gson.fromJson(jsonString, type);
    }
}

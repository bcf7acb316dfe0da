/*
 * Abstract contract for converting objects to JSON and back through strings, files and streams, so
 * callers do not depend on the JSON library directly; GsonJsonConverter is the implementation
 * shown.
 */
package com.aliyun.json;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public abstract class JsonConverter {
    abstract public <T> T fromFile(File file, Class<? extends T> clazz) throws Exception;

    abstract public <T> T fromStream(InputStream stream, Class<? extends T> clazz) throws Exception;

    /**
     * String counterpart of fromStream; generic targets go through fromJsonType, which takes a
     * Type instead of a Class.
     */
    abstract public <T> T fromJson(String jsonString, Class<? extends T> clazz) throws Exception;


    abstract public <T> String toJson(T object) throws Exception;

    abstract public <T> void toFile(File file, T object) throws Exception;

    abstract public <T> void toStream(OutputStream stream, T object) throws Exception;

    /**
     * Parses a JSON string into an object of the given type.
     */
    public abstract <T> T fromJsonType(String jsonString, Type type) throws Exception;

}

/*
 * Holds per-key value substitutions: put stores a pair under a key, replacing any earlier pair,
 * and get returns that ValueSwap, or null for an unknown key.
 */
package com.aliyun.common.h;

import java.util.HashMap;

public class CodecOptions {

    public static String YUV420_FORMAT_KEY = "encoder-yuv420-format";

    private HashMap<String, ValueSwap> options = new HashMap<>();

    public <T> ValueSwap<T> get(String key) {
        if (options.containsKey(key)) {
            return options.get(key);
        }
        return null;
    }

    public <T> void put(String key, T first, T second) {
        ValueSwap<T> value = new ValueSwap<>(first, second);
        options.put(key, value);
    }

    public boolean contains(String key) {
        return options.containsKey(key);
    }

    public class ValueSwap<T> {
        T first;
        T second;

        public ValueSwap(T first, T second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Maps an input equal to first to second and passes any other input through; with the pair
         * (21, 39), map(21) is 39 and map(20) is 20.
         */
        public T map(T key) {
            if (first.equals(key)) {
                return second;
            }
            return key;
        }
    }
}

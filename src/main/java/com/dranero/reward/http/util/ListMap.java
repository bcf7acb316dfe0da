/*
 * Wraps a caller-supplied Map from key to List so several values can be kept under one key. Every
 * operation reads and writes that same map, so changes made through ListMap show up in it and the
 * reverse; toMap hands it back.
 */
package com.dranero.reward.http.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The map of k-v1-v2-v3-...
 *
 */
public class ListMap<K, V> {

    private Map<K, List<V>> mSource;

    public ListMap(Map<K, List<V>> source) {
        this.mSource = source;
    }

    /**
     * The list is created on a key's first value; add("a",1) then add("a",2) leaves [1, 2] under
     * "a".
     */
    public void add(K key, V value) {
        if (!mSource.containsKey(key)) {
            mSource.put(key, new ArrayList<V>(1));
        }

        mSource.get(key).add(value);
    }

    /**
     * Each value is appended in turn through add(K, V); an empty list adds nothing and creates no
     * key.
     */
    public void add(K key, List<V> valueList) {
        for (V value : valueList) {
            add(key, value);
        }
    }

    public void clear() {
        mSource.clear();
    }

    public boolean containsKey(K name) {
        return mSource.containsKey(name);
    }

    public Set<Map.Entry<K, List<V>>> entrySet() {
        return mSource.entrySet();
    }

    public List<V> get(K key) {
        return mSource.get(key);
    }

    /**
     * Returns null both for an absent key and for a key mapped to an empty list.
     */
    public V getFirst(K key) {
        List<V> value = mSource.get(key);
        if (value != null && value.size() > 0) {
            return value.get(0);
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return mSource.isEmpty();
    }

    public Set<K> keySet() {
        return mSource.keySet();
    }

    public List<V> remove(K key) {
        return mSource.remove(key);
    }

    /**
     * Replaces earlier values with a fresh one-element list: after add("a",1), add("a",2),
     * set("a",3) the key holds [3].
     */
    public void set(K key, V value) {
        mSource.remove(key);
        add(key, value);
    }

    /**
     * Stores the given list itself, so later add calls for this key append into the caller's list.
     */
    public void set(K key, List<V> value) {
        mSource.put(key, value);
    }

    public int size() {
        return mSource.size();
    }

    public Map<K, List<V>> toMap() {
        return mSource;
    }
}

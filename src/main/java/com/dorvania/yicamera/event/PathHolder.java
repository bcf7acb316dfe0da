/*
 * Holds one String path given at construction and exposes it read-only.
 */
package com.dorvania.yicamera.event;

public class PathHolder {

    private String path;

    public PathHolder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

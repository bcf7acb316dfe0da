package com.dorvania.yicamera.region;

/**
 * Process-wide switches of the cloud requests, not persisted: cssModeEnabled asks the server for
 * its css mode in the cloud queries.
 */
public class CloudFlags {
    public static boolean cssModeEnabled;
}

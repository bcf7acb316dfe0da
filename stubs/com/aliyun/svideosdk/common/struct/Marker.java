/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct;

/** A mark on the timeline. */
public class Marker {
}

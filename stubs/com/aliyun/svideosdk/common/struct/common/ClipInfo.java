/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.struct.common;

/** A clip given to an editor (the shrunk-name clip `c` is one). */
public abstract class ClipInfo {
}

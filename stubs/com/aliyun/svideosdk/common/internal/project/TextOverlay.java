/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.internal.project;

/** A text over the video: an overlay (with its effects) known by an id. */
public class TextOverlay extends Overlay {
    public int id;
}

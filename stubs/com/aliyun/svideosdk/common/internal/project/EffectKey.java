/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.common.internal.project;

/** A key frame of an effect, on the clip or track of that id. */
public class EffectKey {
    public int id;
}

/*
 * Stand-in for the Aliyun short-video SDK (not served): the members the project model
 * (common/internal/project) and the editor interfaces use.
 */
package com.aliyun.svideosdk.editor;

/** The time effects. */
public enum TimeEffectType {
    TIME_EFFECT_TYPE_NONE, TIME_EFFECT_TYPE_RATE, TIME_EFFECT_TYPE_REPEAT, TIME_EFFECT_TYPE_INVERT
}

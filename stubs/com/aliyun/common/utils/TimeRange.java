/*
 * Stand-in for the Aliyun short-video SDK (not served): a type that the tree's editor interfaces
 * (svideosdk/editor) name; nothing calls its members.
 */
package com.aliyun.common.utils;

/** A range of time of a caption. (The cloud video's CloudVideoParser.TimeRange is another thing: a recorded segment.) */
public class TimeRange {
}

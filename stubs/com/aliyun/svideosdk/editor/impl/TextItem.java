/*
 * Stand-in for the Aliyun short-video SDK (not served): a type that the tree's editor interfaces
 * (svideosdk/editor) name; nothing calls its members.
 */
package com.aliyun.svideosdk.editor.impl;

/** A text on the timeline. */
public class TextItem {
}

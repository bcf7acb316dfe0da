/*
 * Stand-in for the Aliyun short-video SDK (not served): a type that the tree's editor interfaces
 * (svideosdk/editor) name; nothing calls its members.
 */
package com.aliyun.core.media;

/**
 * The media of an editor (its streams). The app's vlog/MediaInfo is another thing: a picked file
 * of the album, with its thumbnail and store id.
 */
public class MediaInfo {
}

/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's recorder layers
 * (multirecorder/impl/layer) use.
 */
package com.aliyun.svideosdk.multirecorder.impl;

/** The recorder a layer is bound to. */
public interface LayerOwner {
}

/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's recorder layers
 * (multirecorder/impl/layer) use.
 */
package com.aliyun.svideosdk.common.struct.common;

/** An event the recorder sends a layer. */
public class LayerEvent {
}

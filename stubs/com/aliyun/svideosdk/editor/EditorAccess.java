/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.editor;

import com.aliyun.svideosdk.common.struct.common.c;

import java.util.List;

/** Lets the project builder make an editor. */
public class EditorAccess {
    public static g newEditor(List<c> clips, p callback) {
        return new g(clips, callback);
    }
}

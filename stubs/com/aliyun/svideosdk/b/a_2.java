/*
 * Stand-in for the Aliyun short-video SDK (not served), under the shrunk names its callers use.
 * No video editor or encoder is had here: see editor/g.java for how composing ends.
 */
package com.aliyun.svideosdk.b;

import android.net.Uri;

import com.aliyun.svideosdk.common.struct.common.AliyunVideoParam;
import com.aliyun.svideosdk.common.struct.common.c;
import com.aliyun.svideosdk.editor.EditorAccess;
import com.aliyun.svideosdk.editor.g;
import com.aliyun.svideosdk.editor.p;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Builds a project from clips: a(param), a(clip)..., d() gives the project's URI, e() ends building. */
public class a_2 {
    private static final Map<String, List<c>> PROJECTS = new ConcurrentHashMap<>();

    private final List<c> clips = new ArrayList<>();
    private final String uri = "project://" + System.nanoTime();
    private AliyunVideoParam param;

    a_2() {
    }

    public void a(AliyunVideoParam param) {
        this.param = param;
    }

    public void a(c clip) {
        clips.add(clip);
    }

    public String d() {
        PROJECTS.put(uri, new ArrayList<>(clips));
        return uri;
    }

    public void e() {
        clips.clear();
    }

    /** The editor of a project written by d(); an unknown project has no clips. */
    public static g open(Uri project, p callback) {
        List<c> clips = PROJECTS.remove(project.toString());
        return EditorAccess.newEditor(clips == null ? new ArrayList<>() : clips, callback);
    }
}

/*
 * Contract for project storage: report readiness, import from a Uri, create a project from width,
 * height and frame rate, save with a snapshot file, load from a file, remove a clip by snapshot,
 * and release.
 */
package com.aliyun.svideosdk.common.internal.project;

import android.net.Uri;

import java.io.File;

/**
 * Store of project.<br/>
 * 工程创建,保存,读取
 */
public interface ProjectStore {

    boolean isReady();

    /**
     * 请求导入
     */
    void importUri(Uri uri);

    Project createProject(int width, int height, int frameRate);

    /**
     * 工程存盘
     */
    void saveProject(Project project, File snapshot);

    /**
     * 工程反序列化
     */
    Project loadProject(File file);

    boolean removeClip(ProjectSnapshot snapshot);

    /**
     * 释放资源
     */
    void release();
}

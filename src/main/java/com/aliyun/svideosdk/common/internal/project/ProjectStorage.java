/*
 * Static helpers that read and write Project objects as JSON through a supplied JsonConverter and
 * lay out project directories under root/project_json/<timestamp>. Read and write failures of any
 * kind are caught, logged and reported as null or false instead of being thrown.
 */
package com.aliyun.svideosdk.common.internal.project;

import android.content.Context;
import android.util.Log;

import com.aliyun.json.JsonConverter;

import java.io.File;

public class ProjectStorage {

    private static final String TAG = "Project";

    public static Project loadProject(File file, JsonConverter converter) {
        Project project = null;

        try {
            project = converter.fromFile(file, Project.class);
        } catch (Throwable e) {
            Log.e(TAG, "error unmarshalling project", e);
            return null;
        }

        // Only file loads are validated: a project whose tracks are not all ready is logged and
        // discarded, while loadProjectFromString returns whatever the converter builds.
        if (project != null && !project.allTracksValid()) {
            Log.e(TAG, "project validation failure: " + file);
            project = null;
        }

        return project;
    }

    public static Project loadProjectFromString(String json, JsonConverter converter) {
        try {
            return converter.fromJson(json, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
    }

    public static File getProjectRoot(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getProjectDirFor(Context context, long timestamp) {
        return getProjectDirAt(context.getExternalFilesDir(null), timestamp);
    }

    public static File getNewProjectDir(File root) {
        return getProjectDirAt(root, System.currentTimeMillis());
    }

    /**
     * The result of mkdirs is ignored, so the returned directory may still be missing; two calls
     * with the same stamp return the same directory.
     */
    public static File getProjectDirAt(File root, long stamp) {
        final File project_json = new File(root, "project_json" + File.separator + stamp);
        if (!project_json.exists()) {
            //noinspection ResultOfMethodCallIgnored
            project_json.mkdirs();
        }

        return project_json;
    }

    public static String toJson(Project project, JsonConverter converter) {
        try {
            return converter.toJson(project);
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return null;
        }
    }

    public static boolean saveProject(Project project, File file, JsonConverter converter) {
        try {
            converter.toFile(file, project);
            return true;

        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return false;
        }
    }

    /**
     * Makes a fresh directory stamped with the current time, sets it as the input file and its
     * project.json as the output file (state becomes 2); projectDir is not set, so hasProjectDir
     * stays false.
     */
    public static Project createProject(File dir) {
        final Project project = new Project();
        final File root = getNewProjectDir(dir);
        project.setMediaFiles(root, Project.getOrCreateProjectFile(root));
        return project;
    }
}

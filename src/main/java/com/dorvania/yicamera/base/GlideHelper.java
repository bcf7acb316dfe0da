/*
 * Static pass-through to Glide. Each with overload forwards to the matching Glide.with and casts
 * the result to GlideRequests. The remaining methods forward the cache-directory, init, get and
 * teardown calls unchanged. The private constructor keeps the class from being instantiated.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {

    private GlideHelper() {
    }

    public static GlideRequests with(Activity activity) {
        // The cast holds only when Glide's registered RequestManager factory produces
        // GlideRequests, as Glide's generated API does; otherwise every with overload here throws
        // ClassCastException.
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    public static GlideRequests with(Fragment fragment) {
        // Takes the platform android.app.Fragment, as opposed to the androidx Fragment overload
        // further down.
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }

    public static GlideRequests with(androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    /**
     * Same as the one-argument form, but names the cache subdirectory instead of using Glide's
     * default name.
     */
    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Delegates to Glide.enableHardwareBitmaps(), keeping the name as it stands.
     */
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    public static void init(Context context, GlideBuilder options) {
        Glide.init(context, options);
    }

    @Deprecated
    public static void initLegacy(Glide glide) {
        Glide.init(glide);
    }

    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    /**
     * Delegates to Glide.tearDown(), keeping the name as it stands.
     */
    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * Context overload; Glide derives the request lifecycle from the kind of context it is given.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}

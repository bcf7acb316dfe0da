/*
 * Glide setup for the app. applyOptions sizes the memory cache from the device memory class and
 * may replace the connectivity monitor factory. registerComponents prepends the custom loaders and
 * decoders so they are consulted before Glide's defaults. Video paths flow String to String
 * through Mp4ThumbnailLoader, then String to Bitmap through FFmpegVideoDecoder.
 */
package com.syvolin.base.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.dorvania.yicamera.base.ImageStreamLoaderFactory;
import com.dorvania.yicamera.base.TarImageDecoder;

import java.io.InputStream;

public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(final Context context, final GlideBuilder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memorySize = manager.getMemoryClass();

            // Integer math divides before scaling. A memory class of 192 gives 192 / 8 = 24, then
            // 24 * 1024 * 1024 = 25165824 bytes, and the cache gets half of that, 12 MiB.
            int memoryCacheSize = memorySize / 8 * 1024 * 1024;
            builder.setMemoryCache(new LruResourceCache(memoryCacheSize / 2));
        } else {
            // Fixed size of 1024 * 1024 * 3 / 2 = 1572864 bytes.
            builder.setMemoryCache(new LruResourceCache(1024 * 1024 * 3 / 2));
        }

        // The factory is installed only when its own legacy check returns true; otherwise Glide
        // keeps its default connectivity monitor.
        if (HuaweiRequestManagerFactory.isLegacyHuawei()) {
            builder.setConnectivityMonitorFactory(new HuaweiRequestManagerFactory());
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off Glide's manifest lookup of further module entries.
        return false;
    }

    @Override
    public void registerComponents(final Context context, final Glide glide, final Registry registry) {
        Log.i("GlideConfiguration", "registerComponents: ");
        registry.prepend(GlideUrl.class, InputStream.class, new GlideImageLoaderFactory());
        registry.prepend(String.class, String.class, new Mp4ThumbnailLoader.Factory());
        registry.prepend(String.class, Bitmap.class, new FFmpegVideoDecoder(glide));
        // The app's own loader (tried first: it keeps a tar-packed picture at the "tar_path" given)
        // and its decoder of pictures that come as tar packages.
        registry.prepend(GlideUrl.class, InputStream.class, new ImageStreamLoaderFactory());
        registry.prepend(InputStream.class, Bitmap.class, new TarImageDecoder(glide.getBitmapPool()));
    }
}

package com.syvolin.base.glide;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.load.engine.a.i;

import java.io.InputStream;

public class GlideConfiguration extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(final Context context, final d_2 builder) {
        // Memory class is in MB; e.g. 256 MB gives 32 MB (one eighth), and half of that, 16 MB, is
        // passed to the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memorySize = manager.getMemoryClass();

            // Integer division runs first: a class under 8 MB gives 0.
            int memoryCacheSize = memorySize / 8 * 1024 * 1024;
            builder.a(new i(memoryCacheSize / 2));
        } else {
            builder.a(new i(1024 * 1024 * 3 / 2));
        }

        // Only on devices where isLegacyHuawei is true is the custom request manager factory set.
        if (HuaweiRequestManagerFactory.isLegacyHuawei()) {
            builder.a(new HuaweiRequestManagerFactory());
        }
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(final Context context, final c_2 glide, final Registry registry) {
        Log.i("GlideConfiguration", "registerComponents: ");
        // Later registrations apply only to models that their loader or decoder accepts, e.g.
        // strings ending in "mp4".
        registry.b(com.bumptech.glide.load.a.g.class, InputStream.class, new GlideImageLoaderFactory());
        registry.b(String.class, String.class, new Mp4ThumbnailLoader.Factory());
        registry.b(String.class, Bitmap.class, new FFmpegVideoDecoder(glide));
    }
}

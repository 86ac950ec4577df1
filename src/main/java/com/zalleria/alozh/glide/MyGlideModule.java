/*
 * Configures Glide's disk cache, memory cache, bitmap pool and decode format using sizes held in
 * CacheManager; registerComponents adds nothing.
 */
package com.zalleria.alozh.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.zalleria.alozh.MainActivity;
import com.zalleria.alozh.manager.CacheManager;
import com.zalleria.alozh.util.CustomLog;

/**
 * Customize MyGlideModule
 */

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        CustomLog.d("MyGlideModule", "applyOptions");

        // When MainActivity._instance is null the builder is left untouched, so Glide keeps its
        // own defaults; the cache directory comes from that activity rather than from the context
        // passed in.
        if (builder != null && MainActivity._instance != null) {
            builder.setDiskCache(DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(MainActivity._instance), CacheManager.glideDiskCacheSize));
            builder.setMemoryCache( new LruResourceCache(CacheManager.glideMemoryCacheSize) );
            builder.setBitmapPool(new LruBitmapPool(CacheManager.glideBitmapPoolSize));
            // ARGB_8888 decodes every bitmap at four bytes per pixel, keeping alpha and full color
            // at a higher memory cost than RGB_565.
            builder.setDecodeFormat(DecodeFormat.ALWAYS_ARGB_8888);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        CustomLog.d("MyGlideModule", "registerComponents");
    }

}

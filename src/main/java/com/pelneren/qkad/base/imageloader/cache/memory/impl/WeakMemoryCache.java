/*
 * A memory cache that keeps each bitmap behind a WeakReference, which it hands back to
 * BaseMemoryCache through createReference.
 */
package com.pelneren.qkad.base.imageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.pelneren.qkad.base.imageloader.cache.memory.BaseMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 对基类进行扩展，设置位图的引用为WeakReference
 */
public class WeakMemoryCache extends BaseMemoryCache {
    /** 创建位图的引用 */
    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        // A bitmap held only weakly can be reclaimed by the garbage collector once nothing else
        // refers to it.
        return new WeakReference<Bitmap>(value);
    }
}

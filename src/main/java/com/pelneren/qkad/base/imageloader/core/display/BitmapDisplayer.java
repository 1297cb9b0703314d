package com.pelneren.qkad.base.imageloader.core.display;

import android.graphics.Bitmap;

import com.pelneren.qkad.base.imageloader.core.assist.LoadedFrom;
import com.pelneren.qkad.base.imageloader.core.imageaware.ImageAware;

/**
 * 显示图像的位图
 */
public interface BitmapDisplayer {
    /**
     * 显示指定的位图在{@link ImageAware image aware view}
     */
    void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}

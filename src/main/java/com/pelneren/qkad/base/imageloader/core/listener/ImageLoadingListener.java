package com.pelneren.qkad.base.imageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.pelneren.qkad.base.imageloader.core.assist.FailReason;

/**
 * 提供一个图像加载过程中的各种事件的回调接口
 */
public interface ImageLoadingListener {

    /**
     * 加载任务开始
     * 
     * @param imageUri
     *            加载图片的URL
     * @param view
     *            显示加载图片的视图
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * 加载任务失败
     * 
     * @param imageUri
     *            加载图片的URL
     * @param view
     *            显示加载图片的视图
     * @param failReason
     *            加载图片失败的原因
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    /**
     * 加载任务被取消
     */
    void onLoadingCancelled(String imageUri, View view);

    /**
     * 加载任务成功完成，并且bitmap被显示了
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}

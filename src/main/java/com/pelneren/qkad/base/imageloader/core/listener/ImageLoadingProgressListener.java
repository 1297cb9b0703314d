package com.pelneren.qkad.base.imageloader.core.listener;

import android.view.View;

/**
 * 提供一个图像加载过程中的进度常驻回调事件函数
 */
public interface ImageLoadingProgressListener {
	/**
	 * 
	 * @param imageUri
	 *            加载图片的URL
	 * @param view
	 *            显示加载图片的视图
	 * @param current
	 *            加载的图片字节即将被加载
	 * @param total
	 *            图片大小
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}

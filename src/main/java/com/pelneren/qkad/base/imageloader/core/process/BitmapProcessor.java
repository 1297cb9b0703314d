package com.pelneren.qkad.base.imageloader.core.process;

import android.graphics.Bitmap;

/**
 * 响应在加载图像之前操作，配置时，使用
 * DisplayImageOptions.Builder.preProcessor(BitmapProcessor)方法
 */
public interface BitmapProcessor {

	/**
	 * 进程位图在加载图像之前
	 */
	Bitmap process(Bitmap bitmap);

}

package com.pelneren.qkad.base.imageloader.cache.disc;

import android.graphics.Bitmap;

import com.pelneren.qkad.base.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 磁盘缓存接口
 */
public interface DiskCache {
	/**
	 * 获取缓存目录文件
	 */
	File getDirectory();

	/**
	 * 获取缓存文件
	 * 
	 * @param imageUri
	 */
	File get(String imageUri);

	/**
	 * 存储数据
	 * 
	 * @param imageUri
	 * @param imageStream
	 * @param listener
	 * @throws IOException
	 */
	boolean save(String imageUri, InputStream imageStream,
			IoUtils.CopyListener listener) throws IOException;

	/**
	 * 存储位图数据
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/**
	 * 删除指定资源
	 */
	boolean remove(String imageUri);

	/**
	 * 关闭操作
	 */
	void close();

	/**
	 * 清空缓存目录文件
	 */
	void clear();
}

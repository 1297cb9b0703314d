package com.pelneren.qkad.base.imageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 内存缓存
 */
public interface MemoryCache {
	/**
	 * 存储位图缓存
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            需要缓存的值
	 * @return 如果成功或缓存
	 */
	boolean put(String key, Bitmap value);

	/**
	 * 根据key获取位图
	 * 
	 * @param key
	 */
	Bitmap get(String key);

	/**
	 * 根据key删除位图缓存
	 * 
	 * @param key
	 * @return 返回被删除的位图缓存
	 */
	Bitmap remove(String key);

	/**
	 * @return 返回当前缓存中所有的key
	 */
	Collection<String> keys();

	/**
	 * 清楚所有位图缓存
	 */
	void clear();
}

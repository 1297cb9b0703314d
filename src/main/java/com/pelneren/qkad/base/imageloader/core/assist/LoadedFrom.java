package com.pelneren.qkad.base.imageloader.core.assist;

/**
 * 表示在哪加载的图片
 */
public enum  LoadedFrom {
	/**
	 * 从网络加载
	 */
	NETWORK,

	/**
	 * 从磁盘缓存加载
	 */
	DISC_CACHE,

	/**
	 * 从内存缓存加载
	 */
	MEMORY_CACHE
}

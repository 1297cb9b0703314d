/*
 * Chooses whether queued image tasks are taken oldest-first or newest-first.
 */
package com.pelneren.qkad.base.imageloader.core.assist;

/**
 * 描述的处理队列加载类型的图片。它可以在ImageLoaderConfiguration中指定
 */
public enum QueueProcessingType {
	FIFO, // 先进先出的取任务模式
	LIFO // 后进先出的取任务模式
}

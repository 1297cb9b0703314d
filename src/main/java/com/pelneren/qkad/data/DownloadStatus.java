/*
 * Download state codes held in mutable static ints: waiting 0, downloading 1, done 2, paused 3,
 * failed 4.
 */
package com.pelneren.qkad.data;

public class DownloadStatus {
	/**
	 * 下载等待
	 */
	public static int DEFAULT = 0;
	
	/**
	 * 下载中
	 */
	public static int DOWNLOADING = 1;
	/**
	 * 下载完成
	 */
	public static int DOWNLOADED = 2;
	/**
	 * 下载暂停
	 */
	public static int PAUSE = 3;
	/**
	 * 下载失败
	 */
	public static int FAILED = 4;
	
}

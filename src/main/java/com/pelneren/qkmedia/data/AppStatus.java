package com.pelneren.qkmedia.data;

/**
 * Ordinals are stored as ints in AppInfo.status. Reordering or inserting constants changes the
 * meaning of values already saved.
 */
public enum AppStatus
{
	/**
	 * 未添加
	 */
	STATUS_IDLE,
	/**
	 * 下载排队中
	 */
	STATUS_DOWNLOAD_WAITING,
	/**
	 * 下载排队中(wifi环境下)
	 */
	STATUS_DOWNLOAD_WAITING_WIFI,
	/**
	 * 下载中
	 */
	STATUS_DOWNLOADING,
	/**
	 * 下载中断暂停
	 */
	STATUS_DOWNLOAD_PAUSED,
	/**
	 * 下载失败
	 */
	STATUS_DOWNLOAD_FAILED,
	/**
	 * 下载完成
	 */
	STATUS_DOWNLOADED,
	/**
	 * 安装完成
	 */
	STATUS_INSTALLED,
	/**
	 * 卸载完成
	 */
	STATUS_UNINSTALLED
}

/*
 * Stored record of one download, mapped to table_ad_download and linked to an ad through adMainId.
 * It keeps the status, total and downloaded byte counts, background flag, version, name, icon URL
 * and creation time. The string constants repeat the column names, and the int constants give the
 * codes stored in dlStatus.
 */
package com.pelneren.qkad.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "table_ad_download")
public class DownloadData {
	/**
	 * 下载ID
	 */
	@DBIgnore
	public static final String DL_ID = "dl_Id";
	/**
	 * 下载URL
	 */
	@DBIgnore
	public static final String DL_URL = "dl_url";

	/**
	 * A plain column; dlId is not the record key.
	 */
	@DBField(name = DL_ID)
	public String dlId;

	/**
	 * 下载状态
	 */
	@DBField(name="dl_status")
	public int dlStatus;

	/**
	 * 下载总大小
	 */
	@DBField(name="total_size")
	public long totalSize;

	/**
	 * ICON URL
	 */
	@DBField(name="icon_url")
	public String iconUrl;

	/**
	 * 是否是后台下载
	 */
	@DBField(name="dl_is_bg")
	public boolean dlIsBg;

	/**
	 * 当前已下载大小
	 */
	@DBField(name="already_size")
	public long alreadySize;

	/**
	 * 版本
	 */
	@DBField(name="version")
	public String version;

	/**
	 * AD Id
	 */
	@DBField(name="ad_mainid")
	public int adMainId;

	/**
	 * 创建时间
	 */
	@DBField(name="creat_time")
	public long dlCreateTime;

	/**
	 * 下载名
	 */
	@DBField(name="dl_name")
	public String dlName;

	/**
	 * The id flag makes the URL, not dlId, the key of the record.
	 */
	@DBField(id=true,name="dl_url")
	public String dlUrl;

	/**
	 * Codes stored in dlStatus: waiting 0, downloading 1, done 2, failed 3, paused 4.
	 */
	@DBIgnore
	public static final int DL_STATUS_WAITING = 0;
	@DBIgnore
	public static final int DL_STATUS_DOWNLOADING = 1;
	@DBIgnore
	public static final int DL_STATUS_DOWNLOADED = 2;
	@DBIgnore
	public static final int DL_STATUS_DOWNLOAD_FAILED = 3;
	@DBIgnore
	public static final int DL_STATUS_DOWNLOAD_PAUSE = 4;

	/**
	 * 下载状态：0-待下载;
	 * 1-下载中; 2-下载完成; 3-下载失败; 4-下载暂停;
	 */
	@DBIgnore
	public static final String DL_STATUS = "dl_status";

	/**
	 * 当前已下载大小
	 */
	public static final String DL_ALREADY_SIZE = "already_size";

	/**
	 * 下载总大小
	 */
	public static final String DL_TOTAL_SIZE = "total_size";

	/**
	 * 下载名
	 */
	@DBIgnore
	public static final String DL_APK_NAME = "dl_name";

	/**
	 * 版本
	 */
	public static final String DL_APK_VERSION = "version";

	/**
	 * 创建时间
	 */
	@DBIgnore
	public static final String DL_ADD_TIME = "creat_time";

	/**
	 * ICON URL
	 */
	public static final String DL_ICON_URL = "icon_url";

	/**
	 * 是否是后台下载
	 */
	@DBIgnore
	public static final String DL_IS_BG = "dl_is_bg";

	/**
	 * AD Id
	 */
	public static final String DL_AD_MAIN_ID = "ad_mainid";

}

package com.pelneren.qkad.config;

/**
* @ClassName ADDBConfig
* @Description DB配置信息
*/
public class ADDBConfig {
	// 服务端SqlLite存储
	public static final String DB_SERVER_NAME = "v4.db"; // 服务端db文件名,防止客户端存储被覆盖
	/**
	 * Raise this together with any change to the server database layout, since it is paired with
	 * DB_SERVER_NAME.
	 */
	public static final int DB_SERVER_VERSION = 4; // sqlite版本号(对应DB_SERVER_NAME)

	//本地sdcard 存储
	public static final String DB_LOCAL_NAME = "akad"; //客户端存储
	/**
	 * Must match the name in the DBTable annotation on ADBaseData, or lookups miss that table.
	 */
	public static final String DB_TABLE_ADDATA = "table_ad"; //广告数据存储DBTable注解中的name
	/**
	 * Must match the DBTable name on DownloadData.
	 */
	public static final String DB_TABLE_AD_DOWNLOAD = "table_ad_download"; //AD插屏广告下载表
	public static final String DB_TABLE_AD_POINTS = "table_ad_points"; //AD插屏广告统计表
	public static final String DB_TABLE_APP = "table_app";
}

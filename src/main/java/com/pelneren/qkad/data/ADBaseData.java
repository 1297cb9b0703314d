/*
 * One ad record in the form the server sends it, mapped by the ORM annotations to columns of
 * table_ad; ADData.buildADData copies it into the locally stored form. The string constants serve
 * both as column names and as the expected values of action and type.
 */
package com.pelneren.qkad.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
* @ClassName ADBaseData
*/
@DBTable(name = "table_ad")
public class ADBaseData {
	/*广告行为类型*/
	public static final String AD_ACTION = "action"; //广告操作行为
	public static final String AD_ACTION_URL = "url"; //点击后为链接
	public static final String AD_ACTION_APK = "apk"; //点击后为下载APK
	public static final String AD_ACTION_INSIDE = "inside"; //顾名思义
	public static final String AD_ACTION_EXTRA = "a_extra"; //预留

	/*广告操作行为对应字段 e.g: 点击URL/下载APK/点击统计ID*/
	public static final String AD_LOC = "loc"; //广告位置标识
	public static final String AD_LAST_TIME = "last_time"; //广告有效期
	public static final String AD_ID = "ad_id"; //广告ID
	public static final String AD_DURATION = "quantity"; //广告展示时长
	public static final String AD_LOC_INDEX = "loc_index"; //广告位置顺序

	/*广告数据字段*/
	public static final String AD_TYPE = "type"; //广告数据类型
	public static final String AD_TYPE_IMAGE = "image"; //图片
	public static final String AD_TYPE_VIDEO = "video"; //视频
	public static final String AD_TYPE_EXTRA = "t_extra"; //预留

	public static final String AD_SYSTEM = "system"; //广告针对系统平台
	public static final int AD_SYSTEM_ALL = 0; //所有
	public static final int AD_SYSTEM_ANDROID = 1; //Android

	
	/**
	 * The constants AD_ACTION_URL, AD_ACTION_APK and AD_ACTION_INSIDE name the values expected
	 * here.
	 */
	@DBField(name = AD_ACTION)
	public String action;
	@DBField(name = AD_ACTION_EXTRA)
	public String action_extra;
	@DBField(name = AD_ID)
	public String adid;
	/**
	 * Stored under the column "quantity", not "duration".
	 */
	@DBField(name = AD_DURATION)
	public int duration; //广告持续时间
	@DBField(name = AD_LAST_TIME)
	public String lastTime; //本广告数据整体生效时间	
	@DBField(name = AD_LOC)
	public String loc;
	@DBField(name = AD_LOC_INDEX)
	public int locIndex;	
	@DBField(name = AD_TYPE)
	public String type;
	@DBField(name = AD_TYPE_EXTRA)
	public String type_extra;
	/**
	 * Stored as an int column; AD_SYSTEM_ALL is 0 and AD_SYSTEM_ANDROID is 1.
	 */
	@DBField(name = AD_SYSTEM)
	public int system;
	
	public ADBaseData() {
	}
	
	
}

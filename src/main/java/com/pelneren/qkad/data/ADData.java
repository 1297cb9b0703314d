/*
 * Local storage form of an ad, mapped to table akad, with an auto-increment mainId key plus valid
 * and weight columns that the server form lacks. buildADData copies the nine shared fields from an
 * ADBaseData. mainID, isValib and weight keep their Java defaults of 0, false and 0, and
 * ADBaseData.system is not carried over.
 */
package com.pelneren.qkad.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
 * @ClassName ADData
 * @Description AD数据实体
 */
@DBTable(name = "akad")
public class ADData {
	/* 广告数据字段编码 */
	public static final String AD_ACTION = "action"; // 广告操作行为
	public static final String AD_ACTION_URL = "url"; // 点击后为链接
	public static final String AD_ACTION_APK = "apk"; // 点击后为下载APK
	public static final String AD_ACTION_INSIDE = "inside"; // 顾名思义
	public static final String AD_ACTION_EXTRA = "a_extra"; // 预留

	/* 广告操作行为对应字段 e.g: 点击URL/下载APK/点击统计ID */
	public static final String AD_LOC = "loc"; // 广告位置标识
	public static final String AD_LAST_TIME = "last_time"; // 广告有效期
	public static final String AD_ID = "ad_id"; // 广告ID
	public static final String AD_DURATION = "quantity"; // 广告展示时长
	public static final String AD_LOC_INDEX = "loc_index"; // 广告位置顺序
	public static final String AD_VALID = "valid"; // 广告是否有效
	public static final String AD_SHOW_WEIGHT = "weight"; // 广告展示权重

	/* 广告数据字段 */
	public static final String AD_TYPE = "type"; // 广告数据类型
	public static final String AD_TYPE_IMAGE = "image"; // 图片
	public static final String AD_TYPE_VIDEO = "video"; // 视频
	public static final String AD_TYPE_EXTRA = "t_extra"; // 预留

	/**
	 * The autoIncr and id flags make this the primary key, so buildADData never sets it.
	 */
	@DBField(autoIncr = true, id = true, name = "mainId")
	public int mainID; //主键，自增长

	@DBField(name = ADData.AD_ACTION)
	public String action;
	@DBField(name = ADData.AD_ACTION_EXTRA)
	public String action_extra;
	@DBField(name = ADData.AD_ID)
	public String adid;
	@DBField(name = ADData.AD_DURATION)
	public int duration; // 广告持续时间
	@DBField(name = ADData.AD_LAST_TIME)
	public String lastTime; // 本广告数据整体生效时间
	@DBField(name = ADData.AD_LOC)
	public String loc;
	@DBField(name = ADData.AD_LOC_INDEX)
	public int locIndex;
	/**
	 * Persisted under the column "valid".
	 */
	@DBField(name = ADData.AD_VALID)
	public boolean isValib;
	/**
	 * Persisted under the column "weight"; buildADData leaves it at 0.
	 */
	@DBField(name = ADData.AD_SHOW_WEIGHT)
	public int weight;

	@DBField(name = ADData.AD_TYPE)
	public String type;
	
	@DBField(name = ADData.AD_TYPE_EXTRA)
	public String type_extra;
	
	public ADData() {
	}

	/**
	 * 用对应的从server下来的数据格式，构建local save 数据类型
	 * 
	 * @param add
	 * @return
	 */
	public static ADData buildADData(ADBaseData add) {
		// A null argument throws NullPointerException at the first field read.
		ADData ad = new ADData();

		ad.action = add.action;
		ad.action_extra = add.action_extra;
		ad.adid = add.adid;
		ad.duration = add.duration;
		ad.lastTime = add.lastTime;
		ad.loc = add.loc;
		ad.locIndex = add.locIndex;
		ad.type = add.type;
		ad.type_extra = add.type_extra;

		return ad;
	}
}

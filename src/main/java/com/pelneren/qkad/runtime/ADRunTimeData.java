/*
 * Holds the platform's runtime settings as annotated item fields of a SettingFile named "runTime".
 * Each annotation gives the stored key name plus a defCommerical and a defTest default value.
 */
package com.pelneren.qkad.runtime;

import android.content.Context;

import com.pelneren.qkad.base.io.SettingFile;

public class ADRunTimeData extends SettingFile {
	public ADRunTimeData(Context context) {
		super(context, "runTime", 1, false);
		// The item fields are not assigned anywhere else in this class, so this call is what gives
		// them values; the service's startup log reads LOG_HOST and LOG_PORT right after
		// construction.
		autoCreateItem(this);
	}
	@ItemConfigString(defCommerical="YmjMRycSxt27+M6vJxLztUgAVJ9=",defTest="7g+utGCpCYlfL1gY6GZftk==",name = "LOG_PASSWORD")
	public CfgItemString LOG_PASSWORD;
	@ItemConfigString(defCommerical="pjmyYiz7Dg9FwJIwtfZ1+Q==",defTest="lEcTMBYsVO8l78ZvqWhA3A==",name = "LOG_USER")
	public CfgItemString LOG_USER;
	@ItemConfigString(defCommerical="ftp.example",defTest="dmz.example",name = "LOG_HOST")
	public CfgItemString LOG_HOST;
	@ItemConfigString(defCommerical="",defTest="3421",name = "LOG_PORT")
	public CfgItemString LOG_PORT;
	
	@ItemConfigString(defCommerical="default",defTest="default",name = "device_id")
	public CfgItemString mDeviceId;
	@ItemConfigLong(defCommerical=0L,defTest=0L,name = "log_last_submit_time")
	public CfgItemLong mLogLastSubmitTime;
	@ItemConfigBoolean(defCommerical=false,defTest=false,name = "res_is_valid",type = 3)
	public CfgItemBoolean mResValid;
}

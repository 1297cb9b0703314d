package com.pelneren.qkad.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkad.config.ProtalHelper;

/**
 * An app row of the server resource database (table_app), keyed by package name; the columns are
 * those of the client's own app table.
 */
@DBTable(name = "table_app")
public class AppData {
	@DBField(id = true, name = "appinfo_pkg_name")
	public String pkgName;
	@DBField(name = "appinfo_icon_url")
	public String iconUrl;
	@DBField(name = "appinfo_name")
	public String name;
	@DBField(name = "appinfo_desc")
	String desc;
	@DBField(name = "appinfo_apk_url")
	public String apkUrl;
	@DBField(name = "appinfo_apk_size")
	long apkSize;
	@DBField(name = "appinfo_app_tag")
	int appTag;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * A stored path is made absolute against the ad resource host; a full URL is kept.
	 */
	public String getIconUrl() {
		return iconUrl == null || iconUrl.contains("http:") || iconUrl.contains("https:") ? iconUrl : ProtalHelper.fillADDataUrl(iconUrl);
	}

	public long getApkSize() {
		return apkSize;
	}

	/**
	 * 1 marks the app of a points task, 0 any other app.
	 */
	public int getAppTag() {
		return appTag;
	}
}

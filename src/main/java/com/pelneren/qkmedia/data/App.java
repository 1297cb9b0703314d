/*
 * Holds one downloadable app, both as a row of table_app keyed by package name and as a Parcelable
 * that can be passed between components. Persisted columns live directly on App. The changing
 * download state (status, progress, download type, local version, modified, update flag) sits in a
 * separate AppInfo that App delegates to. Task steps are carried only in memory and in parcels.
 * setPkgName writes the key into both objects so the two records share it, and the parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.RequestHelper;

import java.util.ArrayList;

@DBTable(name = "table_app")
public class App implements Parcelable, Cloneable
{
	/**
	 * Values stored in type; a new instance starts as TYPE_APP.
	 */
	public final static int TYPE_APP = 0;
	public final static int TYPE_GAME = 1;
	
	/**
	 * Values for appTag; an appTag that is never set stays 0, which is APP_TAG_NOMAL.
	 */
	public final static int APP_TAG_NOMAL = 0;
	public final static int APP_TAG_TASK = 1;
	
	/**
	 * Column names for the table_app fields below; the same package-name string is also the
	 * package column of AppTaskStep.
	 */
	public final static String APPINFO_PKG_NAME = "appinfo_pkg_name";
	public final static String APPINFO_ICON_URL = "appinfo_icon_url";
	public final static String APPINFO_NAME = "appinfo_name";
	public final static String APPINFO_DESC = "appinfo_desc";
	public final static String APPINFO_VERSION = "appinfo_version";
	public final static String APPINFO_APK_URL = "appinfo_apk_url";
	public final static String APPINFO_APK_SIZE = "appinfo_apk_size";
	public final static String APPINFO_APP_TYPE = "appinfo_app_type";
	public final static String APPINFO_SCREENSHOT_URLS = "appinfo_screenshot_urls";
	public static final String APPINFO_APP_TAG = "appinfo_app_tag";
	public static final String APPINFO_SORT = "sort_no";
	public static final String COL_NAME_AUTO_DOWNLOAD = "download";

    public static final String COL_NAME_LAST_TIME = "last_time";
    
	@DBField(id = true, name = APPINFO_PKG_NAME)
	public String pkgName;
	@DBField(name = APPINFO_ICON_URL)
	String iconUrl;
	@DBField(name = APPINFO_NAME)
	String name;
	@DBField(name = APPINFO_DESC)
	String desc;
	@DBField(name = APPINFO_VERSION)
	String version;
	@DBField(name = APPINFO_APK_URL)
	public String apkUrl;
	@DBField(name = APPINFO_APK_SIZE)
	long apkSize;
	@DBField(name = APPINFO_SCREENSHOT_URLS)
	String screenshotUrls;
	/**
	 * Not persisted; getScreenshots rebuilds it from screenshotUrls, and setScreenshots can set it
	 * directly.
	 */
	@DBIgnore
	String[] screenshots;
	@DBField(name = APPINFO_APP_TYPE)
	int type = TYPE_APP;
	@DBField(name = APPINFO_APP_TAG)
	int appTag;
	@DBField(name = COL_NAME_LAST_TIME , dbVersion = 5)
    public String lastTime;
	/**
	 * 排序用的值
	 */
	@DBField(name = APPINFO_SORT)
	public int sort_no;
	/**
	 * 是否需要马上下载
	 */
	@DBField(name = COL_NAME_AUTO_DOWNLOAD)
	public int download;

	/**
	 * Excluded from this table because AppInfo is stored in its own table_app_info under the same
	 * package name; each new App gets a fresh AppInfo, so the delegating getters have an object to
	 * call until setInfo replaces it.
	 */
	@DBIgnore
	AppInfo info = new AppInfo();
	/**
	 * Steps are not stored with the app row; they travel only through parcels via writeList.
	 */
	@DBIgnore
	ArrayList<AppTaskStep> steps = new ArrayList<AppTaskStep>(2);
	
	public App(){}


	/**
	 * Object.clone makes a shallow copy, so the clone shares the same info and steps objects, and
	 * changing status or progress on one changes it on both. The catch branch cannot run while App
	 * implements Cloneable, so the result is not null.
	 */
	@Override
	public App clone() 
	{
		App o = null;
		try 
		{
			o = (App) super.clone();
		} 
		catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Two apps are equal when their package names are equal; version, status and every other field
	 * are ignored.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof App)
			return pkgName.equals(((App) o).pkgName);
		return false;
	}

	public long getApkSize()
	{
		return apkSize;
	}

	public String getApkUrl()
	{
		// The field keeps the value as set; only the returned string goes through
		// transformAbsoluteUrl, and toString prints the raw field.
		return RequestHelper.transformAbsoluteUrl(apkUrl, true);
	}

	public int getAppTag() 
	{
		return appTag;
	}

	public String getDesc()
	{
		return desc;
	}

	public int getDownloadType()
	{
		return info.getDownloadType();
	}

	public String getIconUrl()
	{
		return RequestHelper.transformAbsoluteUrl(iconUrl, true);
	}

	public AppInfo getInfo()
	{
		return info;
	}

	public String getLastTime()
	{
		return lastTime;
	}
		
	public String getLocalVersion()
	{
		return info.getLocalVersion();
	}

	public String getModified()
	{
		return info.getModified();
	}

	public String getName()
	{
		return name;
	}

	public String getPkgName()
	{
		return pkgName;
	}

	public int getProgress()
	{
		return info.getProgress();
	}

	public String getScreenshotUrls()
	{
		return RequestHelper.transformAbsoluteUrl(screenshotUrls, true);
	}

	/**
	 * Splits screenshotUrls on the pipe character and converts each piece, so "a.png|b.png" gives
	 * two entries. The result overwrites the screenshots field. When screenshotUrls is null or
	 * empty, the method returns whatever screenshots already held, which may be null or an array
	 * set through setScreenshots.
	 */
	public String[] getScreenshots()
	{
		if(!TextUtils.isEmpty(screenshotUrls))
		{
			screenshots = screenshotUrls.split("\\|");
			if(screenshots != null)
			{
				for(int i = 0; i < screenshots.length; i++)
				{
					screenshots[i] = RequestHelper.transformAbsoluteUrl(screenshots[i], true);
				}	
			}
		}
		return screenshots;
	}

	public String getServerVersion()
	{
		return version;
	}

	public int getSort_no() {
		return sort_no;
	}

	/**
	 * Maps the stored int to the enum by ordinal, so 0 is STATUS_IDLE and 3 is STATUS_DOWNLOADING.
	 * An int outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public AppStatus getStatus()
	{
		return AppStatus.values()[info.getStatus()];
	}

	public ArrayList<AppTaskStep> getSteps() 
	{
		return steps;
	}

	public int getType()
	{
		return type;
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * Returns the same value for every instance, which keeps it consistent with equals on pkgName.
	 */
	@Override
	public int hashCode()
	{
		return 80;
	}

	/**
	 * True in every status except STATUS_IDLE, including paused, failed and uninstalled.
	 */
	public boolean isAdded()
	{
		return getStatus() != AppStatus.STATUS_IDLE;
	}

	public boolean isNeedUpdate() 
	{
		return info.isNeedUpdate();
	}

	public void setApkSize(long apkSize)
	{
		this.apkSize = apkSize;
	}

	public void setApkUrl(String apkUrl)
	{
		this.apkUrl = apkUrl;
	}

	public void setAppTag(int tag) 
	{
		this.appTag = tag;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public void setDownloadType(int downloadType)
	{
		info.setDownloadType(downloadType);
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public void setInfo(AppInfo info)
	{
		this.info = info;
	}
	
	public void setLastTime(String lastTime)
	{
	    this.lastTime = lastTime;
	}

	@Override
	public String toString() 
	{
		return String.format("app{name:%s pkgName:%s version:%s apkSize:%s apkUrl:%s iconUrl:%s}", name,
		pkgName, version, apkSize, apkUrl, iconUrl);
	}

	public void setLocalVersion(String localVersion)
	{
		info.setLocalVersion(localVersion);
	}

	public void setModified(String modified)
	{
		info.setModified(modified);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNeedUpdate(boolean isNeedUpdate)
	{
		info.setNeedUpdate(isNeedUpdate);
	}

	/**
	 * Also copies the name into the current info so both tables share one key; if setInfo later
	 * replaces info, the new object's pkgName is not changed here.
	 */
	public void setPkgName(String pkgName)
	{
		this.pkgName = pkgName;
		info.setPkgName(pkgName);
	}

	public void setProgress(int progress)
	{
		info.setProgress(progress);
	}

	public void setScreenshotUrls(String screenshotUrls)
	{
		this.screenshotUrls = screenshotUrls;
	}

	public void setScreenshots(String[] screenshots)
	{
		this.screenshots = screenshots;
	}

	public void setServerVersion(String version)
	{
		this.version = version;
	}

	public void setSort_no(int sort_no) {
		this.sort_no = sort_no;
	}


	/**
	 * Takes a raw ordinal; getStatus later indexes AppStatus.values() with it, so the value must
	 * be a valid ordinal.
	 */
	public void setStatus(int status)
	{
		info.setStatus(status);
	}

	/**
	 * Stores the enum's ordinal, so reordering the AppStatus constants changes what every stored
	 * or parcelled status number means.
	 */
	public void setStatus(AppStatus status)
	{
		info.setStatus(status.ordinal());
	}


	public void setSteps(ArrayList<AppTaskStep> steps) 
	{
		this.steps = steps;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, and a change to one method must be
	 * mirrored in the other. setPkgName here writes into the default AppInfo, which is then
	 * replaced by the parcelled info carrying its own pkgName.
	 */
	public App(Parcel in)
	{
		setPkgName(in.readString());
		setIconUrl(in.readString());
		setName(in.readString());
		setDesc(in.readString());
		setServerVersion(in.readString());
		setApkUrl(in.readString());
		setApkSize(in.readLong());
		setType(in.readInt());
		setScreenshotUrls(in.readString());
		setInfo((AppInfo)in.readValue(getClass().getClassLoader()));
		setAppTag(in.readInt());
		setLastTime(in.readString());
        setSort_no(in.readInt());
        this.download = in.readInt();
		setSteps(in.readArrayList(getClass().getClassLoader()));
	}

	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>()
	{
		public App createFromParcel(Parcel in)
		{
			return new App(in);
		}

		public App[] newArray(int size)
		{
			return new App[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(pkgName);
		out.writeString(iconUrl);
		out.writeString(name);
		out.writeString(desc);
		out.writeString(version);
		out.writeString(apkUrl);
		out.writeLong(apkSize);
		out.writeInt(type);
		out.writeString(screenshotUrls);
		// writeValue tags the value's type, so readValue in the parcel constructor can rebuild the
		// AppInfo using the class loader it is given.
		out.writeValue(info);
		out.writeInt(appTag);
		out.writeString(lastTime);
        out.writeInt(sort_no);
        out.writeInt(this.download);
		out.writeList(steps);
	}
}

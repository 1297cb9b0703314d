/*
 * Holds the changing download and install state of one app, stored in table_app_info under the
 * package name and parcelled as a unit. App keeps one instance and forwards its status, progress,
 * download type, local version, modified and update-flag accessors here. status holds an AppStatus
 * ordinal that App turns back into the enum with AppStatus.values().
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "table_app_info")
public class AppInfo implements Parcelable, Cloneable
{
	public static final String INFO_PKG_NAME = "info_pkg_name";
	/**
	 * downloadType
	 */
	public static final String INFO_DOWNLOADTYPE = "info_downloadType";
	/**
	 * localVersion
	 */
	public static final String INFO_LOCALVERSION = "info_localVersion";
	/**
	 * modified
	 */
	public static final String INFO_MODIFIED = "info_modified";
	/**
	 * status
	 */
	public static final String INFO_STATUS = "info_status";
	/**
	 * isNeedUpdate
	 */
	public static final String INFO_IS_UPDATABLE = "info_is_updatable";
	/**
	 * progress
	 */
	public static final String INFO_PROGRESS = "info_progress";

	public static final String INFO_IS_TASK = "info_is_task";

	@DBField(id = true, name = INFO_PKG_NAME)
	public String pkgName;
	@DBField(name = INFO_DOWNLOADTYPE)
	int downloadType;
	@DBField(name = INFO_LOCALVERSION)
	String localVersion;
	@DBField(name = INFO_MODIFIED)
	String modified;
	/**
	 * Ordinal of AppStatus; the default 0 of a new object is STATUS_IDLE.
	 */
	@DBField(name = INFO_STATUS)
	int status;
	@DBField(name = INFO_IS_UPDATABLE)
	boolean isNeedUpdate;
	@DBField(name = INFO_PROGRESS)
	int progress;

	public AppInfo()
	{
		super();
	}

	public int getDownloadType()
	{
		return downloadType;
	}

	public String getLocalVersion()
	{
		return localVersion;
	}

	public String getModified()
	{
		return modified;
	}

	public String getPkgName()
	{
		return pkgName;
	}

	public int getProgress()
	{
		return progress;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isNeedUpdate()
	{
		return isNeedUpdate;
	}

	public void setDownloadType(int downloadType)
	{
		this.downloadType = downloadType;
	}

	public void setLocalVersion(String localVersion)
	{
		this.localVersion = localVersion;
	}

	public void setModified(String modified)
	{
		this.modified = modified;
	}

	public void setNeedUpdate(boolean isNeedUpdate)
	{
		this.isNeedUpdate = isNeedUpdate;
	}

	public void setPkgName(String pkgName)
	{
		this.pkgName = pkgName;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	@Override
	public String toString() 
	{
		return String.format("AppInfo{ pkgName:%s downloadType:%s status:%s localVersion:%s modified:%s }", pkgName,
		downloadType, status, localVersion, modified);
	}

	/**
	 * Order here must match writeToParcel: download type, local version, modified, update flag,
	 * package name, progress, status. The update flag comes back as a boxed Boolean from readValue
	 * and is unboxed by setNeedUpdate.
	 */
	public AppInfo(Parcel in)
	{
		ClassLoader loader = getClass().getClassLoader();
		setDownloadType(in.readInt());
		setLocalVersion(in.readString());
		setModified(in.readString());
		setNeedUpdate((Boolean) in.readValue(loader));
		setPkgName(in.readString());
		setProgress(in.readInt());
		setStatus(in.readInt());
	}

	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>()
	{
		public AppInfo createFromParcel(Parcel in)
		{
			return new AppInfo(in);
		}

		public AppInfo[] newArray(int size)
		{
			return new AppInfo[size];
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
		out.writeInt(downloadType);
		out.writeString(localVersion);
		out.writeString(modified);
		// Written with writeValue, which boxes the boolean and tags its type, so the reader must
		// use readValue and cast to Boolean instead of readInt.
		out.writeValue(isNeedUpdate);
		out.writeString(pkgName);
		out.writeInt(progress);
		out.writeInt(status);
	}
}

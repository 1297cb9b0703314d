/*
 * Records one scored step of an app (download, install or run) as a row of table_app_points, and
 * parcels it so App can carry its list of steps. Each row links to an app by app_id and package
 * name. isDone is marked DBIgnore, so it is carried in memory and in parcels but not stored in the
 * table.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
 * 记录app的下载安装运行步骤，配合App中的app tag使用
 */
@DBTable(name = "table_app_points")
public class AppTaskStep implements Parcelable {

	/**
	 * 下载动作 
	 */
	public static final int ACTION_DOWNLOAD = 1;
	/**
	 * 安装动作
	 */
	public static final int ACTION_INSTALL = 2;
	/**
	 * 运行动作
	 */
	public static final int ACTION_RUN = 4;
	
	/**
	 * id
	 */
	public static final String COLUMN_NAME_ID = "id";

	/**
	 * resver
	 */
	public static final String COLUMN_NAME_RESVER ="resver";

	/**
	 * app_id
	 */
	public static final String COLUMN_NAME_APP_ID = "app_id";

	/**
	 * packagename, app包名
	 */
	public static final String COLUMN_NAME_APPINFO_PKG_NAME = "appinfo_pkg_name";

	/**
	 * action, 任务动作 1下载 2安装 4运行
	 */
	public static final String COLUMN_NAME_ACTION ="action";
	
	/**
	 * duration, 执行动作的时长
	 */
	public static final String COLUMN_NAME_DURATION = "duration";

	/**
	 * points, 积分
	 */
	public static final String COLUMN_NAME_POINTS = "points";
	
	@DBField(id = true, name = COLUMN_NAME_ID)
	private int id;
	@DBField(name = COLUMN_NAME_RESVER)
	public int resver;
	@DBField(name = COLUMN_NAME_APP_ID)
	public int app_id;
	@DBField(name = COLUMN_NAME_APPINFO_PKG_NAME)
	public String pkg_name;
	@DBField(name = COLUMN_NAME_ACTION)
	public int action;
	@DBField(name = COLUMN_NAME_DURATION)
	public int duration;
	@DBField(name = COLUMN_NAME_POINTS)
	public int points;
	/**
	 * Not a column, so a step reloaded from the table starts as false; the value survives a parcel
	 * round trip.
	 */
	@DBIgnore
	public boolean isDone;

	public AppTaskStep() {
		
	}
	
	/**
	 * Reads in the same order writeToParcel writes: id, resver, app_id, pkg_name, action,
	 * duration, points, then isDone as a boxed Boolean from readValue.
	 */
	public AppTaskStep(Parcel in) {
		id = in.readInt();
		resver = in.readInt();
		app_id = in.readInt();
		pkg_name = in.readString();
		action = in.readInt();
		duration = in.readInt();
		points = in.readInt();
		isDone = (Boolean)in.readValue(getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(id);
		dest.writeInt(resver);
		dest.writeInt(app_id);
		dest.writeString(pkg_name);
		dest.writeInt(action);
		dest.writeInt(duration);
		dest.writeInt(points);
		// writeValue boxes isDone and tags its type, matching the Boolean cast on readValue in the
		// parcel constructor.
		dest.writeValue(isDone);
	}
	
	public static final Creator<AppTaskStep> CREATOR = new Creator<AppTaskStep>()
	{
		@Override
		public AppTaskStep createFromParcel(Parcel source) {
			return new AppTaskStep(source);
		}

		@Override
		public AppTaskStep[] newArray(int size) {
			return new AppTaskStep[size];
		}
	};
}

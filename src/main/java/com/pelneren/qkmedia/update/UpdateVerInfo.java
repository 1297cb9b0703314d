/*
 * Carries update details between components as a Parcelable, for example in the "info" intent
 * extra. The Parcel constructor reads fields in the same order that writeToParcel writes them.
 */
package com.pelneren.qkmedia.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateVerInfo implements Parcelable{
	public String version;
	public String apkUrl;
	public String description;
	public boolean isForceUpdate;
	
	public UpdateVerInfo(){
		
	}

	public UpdateVerInfo(Parcel in) {
		version = in.readString();
		apkUrl = in.readString();
		description = in.readString();
		// Written as a boxed Boolean with writeValue, so it is read back with readValue and
		// unboxed.
		isForceUpdate = (Boolean)in.readValue(getClass().getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// The description is left out of equality.
		if(o instanceof UpdateVerInfo){
			UpdateVerInfo info = (UpdateVerInfo)o;
			if(info.apkUrl.equals(apkUrl) && info.version.equals(version) && info.isForceUpdate == isForceUpdate){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// A constant hash stays consistent with equals, because equal objects always share it.
		return 999;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeString(apkUrl);
		dest.writeString(description);
		dest.writeValue(isForceUpdate);
	}
	
	/**
	 * Parcelable requires this creator to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<UpdateVerInfo> CREATOR = new Creator<UpdateVerInfo>() {
		@Override
		public UpdateVerInfo[] newArray(int size) {
			return new UpdateVerInfo[size];
		}

		@Override
		public UpdateVerInfo createFromParcel(Parcel source) {
			return new UpdateVerInfo(source);
		}
	};
	
}

/*
 * Carries one update offer (version, APK address, description, force flag) across a Parcel. The
 * constructor reads the fields back in the order writeToParcel wrote them. Two offers count as
 * equal when address, version and force flag match, and description plays no part.
 */
package com.pelneren.xunwei.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateVerInfo implements Parcelable {
    public String version;
    public String apkUrl;
    public String description;
    public boolean isForceUpdate;

    public UpdateVerInfo() {
    }

    /**
     * Fields must be read in the order writeToParcel writes them: version, apkUrl, description,
     * then the boxed flag.
     */
    public UpdateVerInfo(Parcel in) {
        version = in.readString();
        apkUrl = in.readString();
        description = in.readString();
        // The flag is written with writeValue as a boxed Boolean, then cast back and unboxed here.
        isForceUpdate = (Boolean) in.readValue(getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(apkUrl);
        dest.writeString(description);
        dest.writeValue(isForceUpdate);
    }

    public static final Parcelable.Creator<UpdateVerInfo> CREATOR = new Creator<UpdateVerInfo>() {

        public UpdateVerInfo[] newArray(int size) {
            return new UpdateVerInfo[size];
        }

        public UpdateVerInfo createFromParcel(Parcel in) {
            return new UpdateVerInfo(in);
        }
    };

    @Override
    public int hashCode() {
        // One constant for every instance, so objects that are equal always share a hash.
        return 999;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UpdateVerInfo) {
            UpdateVerInfo info = (UpdateVerInfo) o;
            // Description is not compared, so two offers that differ only in text are equal.
            if (info.apkUrl.equals(apkUrl) && info.version.equals(version) && info.isForceUpdate == isForceUpdate) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}

/*
 * Holds int counters (favorite, comment, approve, brow, buy) plus a float grad, all zero by
 * default, and carries them through a Parcel.
 */
package com.pelneren.xunwei.data;

import android.os.Parcel;
import android.os.Parcelable;

public class FlavorStatistics implements Parcelable {
	
	public int favorite;
    public int comment;
    public int approve;
    public float grad;
    public int brow;
    public int buy;

	public FlavorStatistics() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * grad is the only float and sits fourth, so the Parcel constructor must call readFloat at
	 * exactly that position among the readInt calls.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(favorite);
		dest.writeInt(comment);
		dest.writeInt(approve);
		dest.writeFloat(grad);
		dest.writeInt(brow);
		dest.writeInt(buy);
	}
	
	public FlavorStatistics(Parcel in){
		favorite = in.readInt();
		comment = in.readInt();
		approve = in.readInt();
		grad = in.readFloat();
		brow = in.readInt();
		buy = in.readInt();
	}
	/**
	 * CREATOR rebuilds instances through the public Parcel constructor.
	 */
	public static final Parcelable.Creator<FlavorStatistics> CREATOR
    = new Parcelable.Creator<FlavorStatistics>() {
		@Override
		public FlavorStatistics createFromParcel(Parcel source) {
			return new FlavorStatistics(source);
		}

		@Override
		public FlavorStatistics[] newArray(int size) {
			return new FlavorStatistics[size];
		}};
	
	@Override
	public String toString() {
		return "FlavorStatistics{" +
        "favorite=" + favorite +
        ", comment=" + comment +
        ", approve=" + approve +
        ", grad=" + grad +
        ", brow=" + brow +
        ", buy=" + buy +
        '}';
	}
}

/*
 * Holds a snapshot result (an image name, its size and a qualified flag) both as a row of
 * table_snapshot and as a Parcelable. The parcel order in both directions is qualified, image,
 * imageSize, which differs from the field declaration order. Any edit must keep writeToParcel and
 * the Parcel constructor aligned to that order.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

/**
 * 快照模型
 */
@DBTable(name = "table_snapshot")
public class Snapshot implements Parcelable{
    
	/*{"result":true,
	     "images":[
	        {"imageName":"17_25_5.jpg",
	         "size":"67K"}
	     ],
	     "reasons":[
	     ],
	     "qualified":1}*/
	
	@DBField(name = "snapshot_image")
	String image;
	/**
	 * setImageSize takes a long, so a size given as text such as "67K" in the sample above has to
	 * be turned into a number before it is set.
	 */
	@DBField(name = "snapshot_image_size")
	long imageSize;
	/**
	 * Kept as a string, while the sample above shows qualified as the number 1.
	 */
	@DBField(name = "snapshot_qualified")
	String qualified; // 能否拍照
	
	public Snapshot() { }
	
	/**
	 * Goes through the setters in the order writeToParcel writes: qualified, image, imageSize.
	 */
	public Snapshot(Parcel in) {
		this.setQualified(in.readString());
		this.setImage(in.readString());
        this.setImageSize(in.readLong());
	}
	
	
	public String getImage() {
		return image;
	}
	public long getImageSize() {
		return imageSize;
	}
	public String getQualified() {
		return qualified;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public void setQualified(String qualified) {
		this.qualified = qualified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.qualified);
		dest.writeString(this.image);
        dest.writeLong(this.imageSize);
	}
	
	public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() { 
		public Snapshot createFromParcel(Parcel source) { 
			return new Snapshot(source); 
		} 
  
		public Snapshot[] newArray(int size) { 
			return new Snapshot[size]; 
		} 
	}; 
	
}

/*
 * Carries one goods item between components as a Parcelable, writing and reading id, des, name,
 * unit, prince and num in that order. Only the Parcel constructor is declared, so there is no
 * no-argument constructor.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods implements Parcelable {
	public Goods(Parcel p) {
		this.id = p.readString();
		this.des = p.readString();
		this.name = p.readString();
		this.unit = p.readString();
		this.prince = p.readInt();
		this.num = p.readInt();

	}

	public String id;
	public String des;
	public String name;
	public String unit;
	public int prince;
	public int num;

	/**
	 * The formatted text covers only name, prince, num and unit, and leaves out id and des.
	 */
	@Override
	public String toString() {
		return String.format(
				"Godds:{\nname:%s\nprince:%d\nnum:%d\nunit:%s\n}", name,
				prince, num, unit);
	}

	public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
		public Goods createFromParcel(Parcel in) {

			return new Goods(in);
		}

		public Goods[] newArray(int size) {
			return new Goods[size];
		}
	};

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(this.id);
		p.writeString(this.des);
		p.writeString(this.name);
		p.writeString(this.unit);
		p.writeInt(this.prince);
		p.writeInt(this.num);
	}
}

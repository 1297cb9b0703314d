/*
 * Stores one collected shop as a row of table_collectshop keyed by its int shop id, and parcels
 * that id as a single int that the Parcel constructor reads back.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name = "table_collectshop")
public class CollectShop implements Parcelable {
	@DBField(id = true, name = "shop_id")
	public int shopId;

	public CollectShop() {
		super();
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public CollectShop(Parcel in) {
		this.shopId = in.readInt();
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeInt(shopId);
	}

	/**
	 * Rebuilds a CollectShop from the one int written by writeToParcel.
	 */
	public static final Parcelable.Creator<CollectShop> CREATOR = new Parcelable.Creator<CollectShop>() {
		public CollectShop createFromParcel(Parcel in) {
			return new CollectShop(in);
		}

		public CollectShop[] newArray(int size) {
			return new CollectShop[size];
		}
	};

}

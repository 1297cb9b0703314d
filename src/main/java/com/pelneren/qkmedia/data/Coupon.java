/*
 * Holds one coupon both as a row of the coupons table and as an Android Parcelable that can be
 * passed between components. The ORM annotations map each annotated field to a column, while
 * couponInfo is kept out of the table and only travels through the parcel. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order: id, name, rule, type,
 * price, shopId, shopType, expire, then couponInfo.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;
import com.pelneren.qkmedia.protocol.response.ResponseQueryMyCoupon;

@DBTable(name="coupons")
public class Coupon implements Parcelable{
	
	/**
	 * A newly built coupon starts with id, type and price at -1 and expire as an empty string,
	 * while the shop fields, commenced and sort start at 0.
	 */
	@DBField(id=true,name="ticket_id")
	int id = -1;
	@DBField(name="name")
	String name = null;
	@DBField(name="rule")
	String rule = null;
	@DBField(name="type")
	int type = -1;
	@DBField(name="price")
	int price = -1;
	@DBField(name="expire")
	String expire = "";
	@DBField(name="shop_id")
	int shopId;
	@DBField(name="shop_type")
    int shopType;
	@DBField(name="commenced")
    int commenced;
	@DBField(name="sort")
    int sort;
	
	@DBIgnore
	public ResponseQueryMyCoupon.ResponseCouponInfo couponInfo;
	
	public Coupon(){
		
	}
	
	/**
	 * Android finds a parcel creator only through a static field named CREATOR, so this instance
	 * is reached through the CREATOR alias declared below.
	 */
	public static final Parcelable.Creator<Coupon> CREATER = new Parcelable.Creator<Coupon>() {

		@Override
		public Coupon createFromParcel(Parcel in) {
			
			return new Coupon(in);
		}

		@Override
		public Coupon[] newArray(int size) {
			
			return new Coupon[size];
		}
		
	};
	
	public static final Parcelable.Creator<Coupon> CREATOR = CREATER;
	
	private Coupon(Parcel p){
		
		this.id = p.readInt();
		this.name = p.readString();
		this.rule = p.readString();
		this.type = p.readInt();
		this.price = p.readInt();
		this.shopId = p.readInt();
		this.shopType = p.readInt();
		this.expire = p.readString();
		
		// readValue needs a class loader that can resolve the response class. The value was
		// written with writeValue, so couponInfo must be a type Parcel.writeValue accepts or
		// writing fails. A null couponInfo comes back as null.
		this.couponInfo = (ResponseQueryMyCoupon.ResponseCouponInfo)p.readValue(this.getClass().getClassLoader());
	}
	
	
	@Override
	public int describeContents() {
		
		return 0;
	}

	public String getExpire() {
		return expire;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getRule() {
		return rule;
	}

	public int getShopId() {
		return shopId;
	}

	public int getShoptype() {
		return shopType;
	}



	public int getType() {
		return type;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}



	public void setPrice(int price) {
		this.price = price;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public void setShoptype(int shoptype) {
		this.shopType = shoptype;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		
		parcel.writeInt(this.id);
		parcel.writeString(this.name);
		parcel.writeString(this.rule);
		parcel.writeInt(this.type);
		parcel.writeInt(this.price);
		parcel.writeInt(this.shopId);
		parcel.writeInt(this.shopType);
		parcel.writeString(this.expire);
		parcel.writeValue(this.couponInfo);
		
	}

	

	
}

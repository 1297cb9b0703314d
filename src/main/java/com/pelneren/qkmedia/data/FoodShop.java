/*
 * Represents one shop both as a row of the businesses table and as a Parcelable. img_url holds a
 * single string that splitImgUrl breaks on the pipe character into the urls list, which @DBIgnore
 * keeps out of the table and getImgUrls reads back. The Parcel constructor and writeToParcel use
 * the same order: shop_id, shop_type, city, area, name, station, v_url, img_url, call, lon, lan,
 * address, recommen, per_expense. Changing one side without the other misreads every later field.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DBTable(name="businesses")
public class FoodShop implements Parcelable {

	@DBField(id=true,name="shop_id")
	public int shop_id;

	@DBField(name="shop_type")
	public int shop_type;

	@DBField(name="city")
	public String city;

	@DBField(name="area")
	public String area;

	@DBField(name="name")
	public String name;

	@DBField(name="station")
	public String station;

	@DBField(name="v_url")
	public String v_url;

	@DBField(name="img_url")
	public String img_url;

	@DBField(name="call")
	public int call;

	@DBField(name="lon")
	public float lon;

	@DBField(name="lan")
	public float lan;

	@DBField(name="address")
	public String address;

	@DBField(name="recommen")
	public String recommen;

	@DBField(name="per_expense")
	public float per_expense;

	@DBField(name="sort")
	public int sort;

	/**
	 * Every instance starts with an empty list, including those built from a Parcel, because the
	 * initializer runs in both constructors. The list fills only when splitImgUrl runs.
	 */
	@DBIgnore
	public List<String> urls =  new ArrayList<String>();

	public FoodShop() {

	}

	/**
	 * The reads must match writeToParcel in both type and order, because a Parcel carries no field
	 * names. For example, swapping the reads of lon and lan would silently exchange the two
	 * floats.
	 */
	public FoodShop(Parcel p) {

		this.shop_id = p.readInt();
		this.shop_type = p.readInt();
		this.city = p.readString();
		this.area = p.readString();
		this.name = p.readString();
		this.station = p.readString();

		this.v_url= p.readString();
		this.img_url= p.readString();
		this.call= p.readInt();
		this.lon = p.readFloat();
		this.lan = p.readFloat();
		this.address = p.readString();
		this.recommen = p.readString();
		this.per_expense= p.readFloat();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAddress() {
		return address;
	}

	public String getArea() {
		return area;
	}

	public int getCall() {
		return call;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Returns the live urls list, which stays empty until splitImgUrl has been called.
	 */
	public List<String> getImgUrls() {
		return urls;
	}

	public String getImg_url() {
		return img_url;
	}

	public float getLan() {
		return lan;
	}

	public float getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public float getPer_expense() {
		return per_expense;
	}

	public String getRecommen() {
		return recommen;
	}

	public int getShop_id() {
		return shop_id;
	}

	public int getShop_type() {
		return shop_type;
	}

	public String getStation() {
		return station;
	}

	public String getV_url() {
		return v_url;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCall(int call) {
		this.call = call;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setLan(float lan) {
		this.lan = lan;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPer_expense(float per_expense) {
		this.per_expense = per_expense;
	}

	public void setRecommen(String recommen) {
		this.recommen = recommen;
	}

	public void setShop_id(int shop_id) {
		this.shop_id = shop_id;
	}

	public void setShop_type(int shop_type) {
		this.shop_type = shop_type;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public void setV_url(String v_url) {
		this.v_url = v_url;
	}

	/**
	 * Splits img_url on the pipe character, which is escaped because split takes a regex, and
	 * appends the pieces to urls. For example, "a.jpg|b.jpg" adds [a.jpg, b.jpg], and a second
	 * call appends the same pieces again. A null or empty img_url leaves urls unchanged. split
	 * drops trailing empty strings, so "a.jpg|" yields only [a.jpg].
	 */
	public List<String> splitImgUrl() {

		if (!TextUtils.isEmpty(img_url)) {
			String[] strs = img_url.split("\\|");
			urls.addAll(Arrays.asList(strs));
		}

		return urls;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeInt(this.shop_id);
		parcel.writeInt(this.shop_type);
		parcel.writeString(this.city);
		parcel.writeString(this.area);
		parcel.writeString(this.name);
		parcel.writeString(this.station);

		parcel.writeString(this.v_url);
		parcel.writeString(this.img_url);
		parcel.writeInt(this.call);
		parcel.writeFloat(this.lon);
		parcel.writeFloat(this.lan);
		parcel.writeString(this.address);
		parcel.writeString(this.recommen);
		parcel.writeFloat(this.per_expense);
	}

	public static final Parcelable.Creator<FoodShop> CREATOR = new Parcelable.Creator<FoodShop>() {
		public FoodShop createFromParcel(Parcel in) {

			return new FoodShop(in);
		}

		public FoodShop[] newArray(int size) {
			return new FoodShop[size];
		}
	};

}

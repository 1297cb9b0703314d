/*
 * Represents one food video both as a row of table_food and as a Parcelable. imageUrl holds a
 * comma-separated string that splitImgUrl turns into the urls list, which is not stored in the
 * table. writeToParcel and the Parcel constructor share one field order: id, title, url, imageUrl,
 * Price, keyword, city, district, station.
 */
package com.pelneren.qkmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBIgnore;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DBTable(name="table_food")
public class FoodVideo implements Parcelable{
	
	public FoodVideo(){
		
	}
	
	/**
	 * Empty on construction. getImgUrls returns this list until splitImgUrl replaces it with a new
	 * one.
	 */
	@DBIgnore
	public List<String> urls =  new ArrayList<String>();
	
	@DBField(id=true,name="food_id")
	public int id;
	
	@DBField(name="title")
	public String title;
	
	@DBField(name="url")
	public String url;
	
	@DBField(name="icon")
	public String imageUrl;
	
	@DBField(name="price")
	public float Price;
	
	@DBField(name="keyword")
	public String  keyword;
	
	@DBField(name="city")
	String city;
	@DBField(name="district")
	String district;
	@DBField(name="station")
	String station;
	@DBField(name="sort")
	int sort;
	
	/**
	 * The reads follow writeToParcel in both type and order. Any mismatch shifts every later
	 * value, because the Parcel carries no field names.
	 */
	public FoodVideo(Parcel p){
		
		
		this.id= p.readInt();
		this.title= p.readString();
		this.url =p.readString();
		
		this.imageUrl = p.readString();
		this.Price = p.readFloat();
		this.keyword=p.readString();
		this.city = p.readString();
		this.district = p.readString();
		this.station = p.readString();
		
		
	}
	
	public static final Parcelable.Creator<FoodVideo> CREATOR = new Parcelable.Creator<FoodVideo>() {
		public FoodVideo createFromParcel(Parcel in) {

			return new FoodVideo(in);
		}

		public FoodVideo[] newArray(int size) {
			return new FoodVideo[size];
		}
	};

	
	

	

	@Override
	public int describeContents() {
		
		return 0;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public List<String> getImgUrls(){
		return urls;
	}
	
	public String getKeyword() {
		return keyword;
	}

	

	public float getPrice() {
		return Price;
	}

	public String getStation() {
		return station;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPrice(float f) {
		Price = f;
	}

	

	

	public void setStation(String station) {
		this.station = station;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Splits imageUrl on commas, so "a.png,b.png" gives [a.png, b.png], and replaces urls with
	 * Arrays.asList of the result. That list is fixed-size and backed by the array, so a later add
	 * or remove on it throws UnsupportedOperationException. imageUrl must be non-null, or split
	 * throws NullPointerException.
	 */
	public List<String> splitImgUrl(){
		String[] strs = imageUrl.split(",");
		urls = Arrays.asList(strs);
		return urls;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		
		p.writeInt(this.id);
		p.writeString(this.title);
		p.writeString(this.url);

		p.writeString(this.imageUrl);
		p.writeFloat(this.Price);
		p.writeString(this.keyword);
		p.writeString(this.city);
		p.writeString(this.district);
		p.writeString(this.station);
		
	}

}

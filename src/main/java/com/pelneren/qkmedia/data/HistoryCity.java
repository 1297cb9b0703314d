/*
 * Stores a city's name together with its full and short pinyin as a row of table_historycity,
 * through plain getters and setters. No field is marked as the id column.
 */
package com.pelneren.qkmedia.data;

import com.pelneren.qkad.base.ormdb.annotation.DBField;
import com.pelneren.qkad.base.ormdb.annotation.DBTable;

@DBTable(name="table_historycity")
public class HistoryCity {
	
	@DBField(name="city_name")
    public String cityName;
	
	@DBField(name="city_full_pingyin")
	public String cityFullPinyin;
	
	@DBField(name="city_short_pingyin")
	public String cityShortPinyin;
	
	public String getCityFullPinyin() {
		return cityFullPinyin;
	}
	public String getCityName() {
		return cityName;
	}
	public String getCityShortPinyin() {
		return cityShortPinyin;
	}
	public void setCityFullPinyin(String cityFullPinyin) {
		this.cityFullPinyin = cityFullPinyin;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setCityShortPinyin(String cityShortPinyin) {
		this.cityShortPinyin = cityShortPinyin;
	}
	
	
}

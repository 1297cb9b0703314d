/*
 * Decodes a route reply whose payload is one length-prefixed UTF-8 string, then splits it into
 * origin and destination city, area and station fields; the Parcel constructor and writeToParcel
 * carry these fields in one fixed order.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

import java.nio.charset.Charset;

public class ResponseLine extends BaseResponse {

	public String line;
 
	public String fromCity, fromArea ="", fromStation ="", toCity, toArea ="", toStation= "";
	
	/**
	 * Splits on ":" into origin and destination, then each part on "-" into up to three pieces,
	 * ignoring extras, so "A-B-C:D-E" sets fromStation "C" and toArea "E" but leaves toStation "".
	 */
	private void splitLines(){
		String[] lineArr  =line.split(":");
		for(int i=0; lineArr != null && i< lineArr.length;  i++){
			if(i== 0){
				String temp[] = lineArr[i].split("-");
				for(int j =0; j < temp.length; j++){
					if(j ==0){
						//城市
						fromCity = temp[j];
					}else if(j == 1){
						//片区
						fromArea = temp[j];
					}else if(j==2){
						//站点
						fromStation = temp[j];
					}
				}
			}else if(i==1){
				String temp[] = lineArr[i].split("-");
				for(int j =0; temp != null && j < temp.length; j++){
					if(j ==0){
						//城市
						toCity = temp[j];
					}else if(j == 1){
						//片区
						toArea = temp[j];
					}else if(j==2){
						//站点
						toStation = temp[j];
					}
				}
			}
		}
	}
	
	
	public ResponseLine(byte[] response) {
		super(response);
	}
	
	
	
	
	/**
	 * Must read in exactly the order writeToParcel writes, or every later field shifts.
	 */
	public ResponseLine(Parcel in) {
		super(in);
		line = in.readString();
		fromCity = in.readString();
		fromArea = in.readString();
		fromStation = in.readString();
		toCity = in.readString();
		toArea = in.readString();
		toStation = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(line);
		dest.writeString(fromCity);
		dest.writeString(fromArea);
		dest.writeString(fromStation);
		dest.writeString(toCity);
		dest.writeString(toArea);
		dest.writeString(toStation);
	}

	@Override
	public void parseData() {
		// With a nonzero error the fields keep their defaults, so both city fields stay null.
		if (error == 0) {
			// The masked prefix ranges 0 to 255 and is clamped to the bytes left, so a prefix of
			// 10 with 6 bytes remaining decodes only 6.
			int lineLength = data[dataLen] & 0xFF;
			dataLen++;
			lineLength = Math.min(lineLength, data.length - dataLen);
			byte lineByte[] = new byte[lineLength];
			System.arraycopy(data, dataLen, lineByte, 0, lineLength);
			line = new String(lineByte, Charset.forName("utf-8"));
			dataLen += lineLength;
			splitLines();
		}
	}
	@Override
	public String toString() {
		return super.toString() + "ResponseLine [line=" + line + ", fromCity=" + fromCity
				+ ", fromArea=" + fromArea + ", fromStation=" + fromStation
				+ ", toCity=" + toCity + ", toArea=" + toArea + ", toStation="
				+ toStation + "]";
	}

	
}

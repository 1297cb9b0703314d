/*
 * Decodes one page of lottery records: a header of lottery id, mask, page and record count, then
 * that many records of five numbers each. parseData reads every number with NumberZip.numberUnzip,
 * which returns the next offset in slot 0 and the value in slot 1. The offset is stored back into
 * the inherited cursor dataLen, so each read starts where the last one ended. Both the outer
 * object and its nested record type are Parcelable; the list is written with writeList and read
 * back with readArrayList.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

import java.util.ArrayList;

public class ResponseLotteryHistory extends BaseResponse implements Parcelable {

	/**
	 * One history record; its Parcel constructor reads the five fields in the order writeToParcel
	 * writes them, with ts as a long.
	 */
	public static class ResponseLotteryInfo implements Parcelable{
		public int recordId;
		public int lotteryId;
		public int awardId;
		public int status;
		public long ts;
		public ResponseLotteryInfo(){}
		public ResponseLotteryInfo(Parcel in){
			recordId  = in.readInt();
			lotteryId = in.readInt();
			awardId = in.readInt();
			status  = in.readInt();
			ts = in.readLong();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(recordId);
			dest.writeInt(lotteryId);
			dest.writeInt(awardId);
			dest.writeInt(status);
			dest.writeLong(ts);
		}
		
		
		public static final Parcelable.Creator<ResponseLotteryInfo> CREATOR = new Creator<ResponseLotteryInfo>() {
			@Override
			public ResponseLotteryInfo createFromParcel(Parcel source) {
				return new ResponseLotteryInfo(source);
			}
			@Override
			public ResponseLotteryInfo[] newArray(int size) {
				return new ResponseLotteryInfo[size];
			}
		};
		
	}
	
	public int lotteryId;
	public int mask;
	public int page;
	public int arrayLength;
	public ArrayList<ResponseLotteryInfo>  lotteryInfos;
	
	@Override
	public void parseData() {
		// A nonzero error skips parsing entirely and leaves lotteryInfos null.
		if (error == 0) {
			long lotteryIdArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) lotteryIdArr[0];
			lotteryId = (int) lotteryIdArr[1];

			long maskArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) maskArr[0];
			mask = (int) maskArr[1];
			
			long pageArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) pageArr[0];
			page = (int) pageArr[1];
			
			long arrayLengthArr[] = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) arrayLengthArr[0];
			arrayLength = (int) arrayLengthArr[1];
			// A fresh list is made on every call, so parsing again replaces the records instead of
			// appending to them.
			lotteryInfos = new ArrayList<ResponseLotteryInfo>();
			
			
			// The loop runs on the decoded count, and a count of zero or less leaves the list
			// empty.
			for(int i=0; i< arrayLength; i++){
				ResponseLotteryInfo tempInfo = new ResponseLotteryInfo();
				long recordIdArr[] = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) recordIdArr[0];
				tempInfo.recordId = (int) recordIdArr[1];
				
				long lotteryIdArr1[] = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) lotteryIdArr1[0];
				tempInfo.lotteryId = (int) lotteryIdArr1[1];
				
				long awardIdArr[] = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) awardIdArr[0];
				tempInfo.awardId = (int) awardIdArr[1];
				
				long statusArr[] = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) statusArr[0];
				tempInfo.status = (int) statusArr[1];
				
				long tsArr[] = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) tsArr[0];
				// The value is narrowed to int before it is widened back into the long field ts.
				tempInfo.ts = (int) tsArr[1];
				
				lotteryInfos.add(tempInfo);
			}
			
		}
	}
	public ResponseLotteryHistory(Parcel in) {
		super(in);
		lotteryId = in.readInt();
		mask = in.readInt();
		page = in.readInt();
		arrayLength = in.readInt();
		// Passing this class loader lets readArrayList rebuild each ResponseLotteryInfo through
		// its CREATOR.
		lotteryInfos = in.readArrayList(getClass().getClassLoader());
	}
    public ResponseLotteryHistory(byte[] response) {
		super(response);
	}
    public static ResponseLotteryHistory getInstance(byte[] response){
    	ResponseLotteryHistory responseLotteryHistory = new ResponseLotteryHistory(response);
		return responseLotteryHistory;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		String result = super.toString();
		result +=  "ResponseLotteryHistory [lotteryId=" + lotteryId + ", mask="
				+ mask + ", page=" + page + ", arrayLength=" + arrayLength
				+ ", lotteryInfos=" + lotteryInfos + "]";
		return result;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(lotteryId);
		dest.writeInt(mask);
		dest.writeInt(page);
		dest.writeInt(arrayLength);
		// writeList stores each record as a Parcelable, which readArrayList in the Parcel
		// constructor relies on.
		dest.writeList(lotteryInfos);
	}
	public static final Parcelable.Creator<ResponseLotteryHistory> CREATOR = new Creator<ResponseLotteryHistory>() {
		@Override
		public ResponseLotteryHistory createFromParcel(Parcel source) {
			return new ResponseLotteryHistory(source);
		}
		@Override
		public ResponseLotteryHistory[] newArray(int size) {
			return new ResponseLotteryHistory[size];
		}
	};
}

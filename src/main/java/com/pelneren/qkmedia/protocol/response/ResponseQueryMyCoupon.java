/*
 * Decodes a paged coupon-list response into a few header values and a list of coupon entries, and
 * carries the result across Android Parcels. parseData reads each value with
 * NumberZip.numberUnzip, which returns the next offset in ret[0] and the value in ret[1]. That
 * offset is stored back into dataLen, so dataLen acts as a moving read cursor through data. When
 * error is nonzero nothing is decoded, so every field keeps its default and the list stays empty.
 * The nested entry type and the outer type each write and read their Parcel fields in one fixed
 * order, so both sides must change together.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class ResponseQueryMyCoupon extends BaseResponse implements Parcelable {

	
	/**
	 * One coupon entry. Its Parcel constructor reads fields in exactly the order writeToParcel
	 * writes them: an int, a string, three longs, then an int.
	 */
	public static class ResponseCouponInfo implements Parcelable
	{
		public int couponInfoId;
		public String couponCode;
		public long acceptTime;
		public long expiredTime;
		public long usedTime;
		public int status;
		
		public ResponseCouponInfo() {}
		
		public ResponseCouponInfo(Parcel in) {
			couponInfoId = in.readInt();
			couponCode = in.readString();
			acceptTime = in.readLong();
			expiredTime = in.readLong();
			usedTime = in.readLong();
			status = in.readInt();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public String toString() {
			return "ResponseCouponInfo [couponInfoId=" + couponInfoId
					+ ", couponCode=" + couponCode + ", acceptTime="
					+ acceptTime + ", expiredTime=" + expiredTime
					+ ", usedTime=" + usedTime + ", status=" + status + "]";
		}

		@Override
		public void writeToParcel(Parcel arg0, int arg1) {
			arg0.writeInt(couponInfoId);
			arg0.writeString(couponCode);
			arg0.writeLong(acceptTime);
			arg0.writeLong(expiredTime);
			arg0.writeLong(usedTime);
			arg0.writeInt(status);
		}
		
		public static final Creator<ResponseCouponInfo> CREATOR = new Creator<ResponseCouponInfo>() {

			@Override
			public ResponseCouponInfo createFromParcel(Parcel source) {
				return new ResponseCouponInfo(source);
			}

			@Override
			public ResponseCouponInfo[] newArray(int size) {
				return new ResponseCouponInfo[size];
			}
		};
	}
	
	public int nextPage;
	public byte type;
	public byte businessType;
	public byte usedFlag;
	public int count;
	/**
	 * parseData fills this by appending and never clears it, so parsing the same object a second
	 * time adds the entries again.
	 */
	public ArrayList<ResponseCouponInfo> couponInfos = new ArrayList<ResponseCouponInfo>();
	
	public static ResponseQueryMyCoupon getInstance(byte[] data)
	{
		return new ResponseQueryMyCoupon(data);
	}
	
	public ResponseQueryMyCoupon(byte[] data) {
		super(data);
	}

	public ResponseQueryMyCoupon(Parcel in) {
		super(in);
		nextPage = in.readInt();
		type = in.readByte();
		businessType = in.readByte();
		usedFlag = in.readByte();
		count = in.readInt();
		// readArrayList pairs with writeList in writeToParcel, and the class loader lets the
		// nested entries be rebuilt through their CREATOR.
		couponInfos = in.readArrayList(getClass().getClassLoader());
	}

	@Override
	public void parseData() {
		if (error == 0) {
			long[] ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			nextPage = (int) ret[1];

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			// Narrowed to byte, so only the low eight bits survive; a decoded 300 becomes 44.
			type = (byte) ret[1];

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			businessType = (byte) ret[1];

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			usedFlag = (byte) ret[1];

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			count = (int) ret[1];

			// Stops after count entries or when the cursor reaches the end of data, whichever
			// comes first, so a short payload yields fewer entries than count without an error.
			for (int i = 0; i < count && dataLen < data.length; ++i) {
				ResponseCouponInfo info = new ResponseCouponInfo();

				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				info.couponInfoId = (int) ret[1];

				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				// Rejects a negative length or one longer than the bytes left. With 40 bytes in
				// data and the cursor at 30, a length of 12 throws because only 10 bytes remain.
				if (ret[1] < 0 || ret[1] > data.length - dataLen) {
					throw new IndexOutOfBoundsException("coupon code length " + ret[1]);
				}
				byte[] t = new byte[(int) ret[1]];
				System.arraycopy(data, dataLen, t, 0, t.length);
				// The code bytes are decoded as UTF-8, and the cursor then skips past them so the
				// next number starts right after the text.
				info.couponCode = new String(t, Charset.forName("utf-8"));
				dataLen += t.length;
				
				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				// Like expiredTime and usedTime, this value is stored as the full long.
				info.acceptTime = ret[1];
				
				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				info.expiredTime = ret[1];
				
				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				info.usedTime = ret[1];

				ret = NumberZip.numberUnzip(data, dataLen);
				dataLen = (int) ret[0];
				info.status = (int) ret[1];

				couponInfos.add(info);
			}
		}
	}

	@Override
	public String toString() {
		return super.toString()
				+ "ResponseQueryMyCoupon [nextPage=" + nextPage + ", type="
				+ type + ", businessType=" + businessType + ", usedFlag="
				+ usedFlag + ", count=" + count + ", couponInfos="
				+ couponInfos + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(nextPage);
		dest.writeByte(type);
		dest.writeByte(businessType);
		dest.writeByte(usedFlag);
		dest.writeInt(count);
		dest.writeList(couponInfos);
	}

	public static final Creator<ResponseQueryMyCoupon> CREATOR = new Creator<ResponseQueryMyCoupon>() {

		@Override
		public ResponseQueryMyCoupon createFromParcel(Parcel source) {
			return new ResponseQueryMyCoupon(source);
		}

		@Override
		public ResponseQueryMyCoupon[] newArray(int size) {
			return new ResponseQueryMyCoupon[size];
		}
	};
}

/*
 * Decodes a server description (type, id text, numeric address, port and a four-byte key) from the
 * response payload and carries it across Parcels. Values are read in sequence with
 * NumberZip.numberUnzip, dataLen is advanced after each one, and decoding happens only when error
 * is zero.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class ResponseServerInfo extends BaseResponse implements Parcelable {

	public int serverType;
	public String serverId;
	public int serverIp;
	public String serverIpStr;
	public int serverPort;
	public byte[] auth_key;

	
	public ResponseServerInfo(Parcel in) {
		super(in);
		serverType = in.readInt();
		serverId = in.readString();
		serverIp = in.readInt();
		serverIpStr = in.readString();
		serverPort = in.readInt();
		// createByteArray matches writeByteArray in writeToParcel, so a null auth_key comes back
		// as null after the round trip.
		auth_key = in.createByteArray();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public ResponseServerInfo(byte[] data) {
		super(data);
	}
	
	public static final Creator<ResponseServerInfo> CREATOR = new Creator<ResponseServerInfo>() {

		@Override
		public ResponseServerInfo createFromParcel(Parcel source) {
			return new ResponseServerInfo(source);
		}

		@Override
		public ResponseServerInfo[] newArray(int size) {
			return new ResponseServerInfo[size];
		}
	};

	@Override
	public void parseData() {
		if (error == 0) {
			long[] ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			serverType = (int) ret[1];

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			// A negative length, or one larger than the bytes left after the cursor, throws before
			// any copy is made.
			if (ret[1] < 0 || ret[1] > data.length - dataLen) {
				throw new IndexOutOfBoundsException("server id length " + ret[1]);
			}
			byte[] temp = new byte[(int) ret[1]];
			System.arraycopy(data, dataLen, temp, 0, temp.length);
			// Decoded with the platform default charset, then the cursor moves past the id bytes.
			serverId = new String(temp);
			dataLen += temp.length;

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			serverIp = (int) ret[1];
			// serverIpStr is computed once here from serverIp, so the two must be kept in step if
			// either is set elsewhere.
			serverIpStr = int2Ip(serverIp);

			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			serverPort = (int) ret[1];
			
			ret = NumberZip.numberUnzip(data, dataLen);
			dataLen = (int) ret[0];
			int tempInt = (int)ret[1];
			// Splits the low 32 bits into bytes, lowest first; 0x11223344 gives {0x44, 0x33, 0x22,
			// 0x11}.
			auth_key = new byte[4];
			auth_key[0] = (byte) tempInt;
			auth_key[1] = (byte) (tempInt >> 8);
			auth_key[2] = (byte) (tempInt >> 16);
			auth_key[3] = (byte) (tempInt >> 24);
		}
	}

	@Override
	public String toString() {
		return super.toString() + "("
				+ String.format("服务器类型:%d 服务器sn:%s 服务器id:%s 服务器端口:%d token:%s",
						serverType, serverId, serverIpStr, serverPort, UtilHelper.byteToHexString(auth_key))
				+ ")";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(serverType);
		dest.writeString(serverId);
		dest.writeInt(serverIp);
		dest.writeString(serverIpStr);
		dest.writeInt(serverPort);
		dest.writeByteArray(auth_key);
	}

}

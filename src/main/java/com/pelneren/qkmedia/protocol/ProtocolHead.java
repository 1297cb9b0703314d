/*
 * Builds and reads the fixed 8-byte header at the start of each protocol packet: byte 0 is control
 * (0x80 for a request; setRepeatFlag sets bit 0x40), byte 1 the sequence, bytes 2-5 the auth key,
 * byte 6 the command and byte 7 the sub-command. createProtocolHead fills these bytes before the
 * payload and returns the payload offset. The get* readers and parseProtocolHead pull the fields
 * back out of received bytes.
 */
package com.pelneren.qkmedia.protocol;

import android.util.Log;

import com.pelneren.qkmedia.protocol.response.BaseResponse;

public class ProtocolHead {
	static final String TAG = ProtocolHead.class.getSimpleName();
	public static final int HEAD_CTRL_REQ = 0x80;
	public static final int HEAD_CTRL_RES = 0x00;
	public static final int HEAD_CTRL_EXP = 0x00;
	public static final int HEAD_CTRL_ENCRY = 0x00;
	public static final int HEAD_CTRL_PROTOCOL_VER = 0x00;

	public static int createProtocolHead(int cmd, int subcmd, byte sceq,
			byte[] data) {
		int i = 0;

		if (null == data || data.length < ProtocolConsts.PROTOCOL_DATA_MIN_LEN) {
			Log.e(TAG, "createProtocolHead data len error");
			// Returning 0 signals failure, since a written header always returns 8.
			return 0;
		}

		data[i++] = (byte)0x80;
		data[i++] = (byte) (sceq & 0xff);
		// auth key is written in reversed byte order
		byte[] key = ServerManager.getInstance().getAuthKey();
		data[i++] = key[3];
		data[i++] = key[2];
		data[i++] = key[1];
		data[i++] = key[0];
		data[i++] = (byte) (cmd & 0xff);
		data[i++] = (byte) (subcmd & 0xff);
		return i;
	}

	public static int getCmdFromData(byte[] data) {
		if (null == data || data.length < ProtocolConsts.PROTOCOL_DATA_MIN_LEN) {
			Log.e(TAG, "getCmdFromData data len error");
			return 0;
		}

		int cmd = data[6] & 0xff;
		return cmd;
	}

	public static int getSubCmdFromData(byte[] data) {
		if (null == data || data.length < ProtocolConsts.PROTOCOL_DATA_MIN_LEN) {
			Log.e(TAG, "getSubCmdFromData data len error");
			return 0;
		}

		int subCmd = data[7] & 0xff;
		return subCmd;
	}

	public static int getSceqFromData(byte[] data) {
		if (null == data || data.length < ProtocolConsts.PROTOCOL_DATA_MIN_LEN) {
			Log.e(TAG, "getSceqFromData data len error");
			return 0;
		}

		// Masking with 0xff turns a signed byte such as (byte)0xC8 into 200 instead of -56.
		int sceq = data[1] & 0xff;
		return sceq;
	}

	public static int getPackgeType(byte[] data){
		if(null == data || data.length < ProtocolConsts.PROTOCOL_DATA_MIN_LEN){
			Log.e(TAG,"getSceqFromData data len error");
			return 0;
		}
		
		// Only the top bit is kept, so this returns 0x80 for a request header and 0
		// (HEAD_CTRL_RES) otherwise, ignoring bit 0x40.
		int type = data[0] & 0x80;
		return type;
	}

	public static int parseProtocolHead(BaseResponse res, byte[] data) {
		int i = 0;

		res.ctrl = data[i++];

		res.sceq = data[i++];
		res.auth_key = new byte[4];
		// Key bytes are copied in wire order; they are not reversed back the way
		// createProtocolHead wrote them.
		res.auth_key[0] = data[i++];
		res.auth_key[1] = data[i++];
		res.auth_key[2] = data[i++];
		res.auth_key[3] = data[i++];
		res.cmd = data[i++];
		res.subCmd = data[i++];

		return i;
	}

	public static void setRepeatFlag(byte[] data) {
		data[0] |= 0x40;
	}

	public static String toString(byte[] data) {
		String head = String.format("Head: 0x%02x 0x%02x 0x%02x 0x%02x",
				data[0], data[1], data[2], data[3]);
		return head;
	}
}

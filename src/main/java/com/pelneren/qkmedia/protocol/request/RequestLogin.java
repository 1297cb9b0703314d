/*
 * Builds the login frame in one of three shapes chosen in getBody: phone number with verification
 * code, user id with previous session, or anonymous. Every shape ends with the same device block
 * from buildPhoneBody and an XOR byte. The frame is built once, and a non-zero dataLen marks it as
 * done.
 */
package com.pelneren.qkmedia.protocol.request;

import android.text.TextUtils;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestLogin extends BaseRequest {

	/**
	 * -1 means no user id was given, and getBody uses this to skip the session shape.
	 */
	int uiid = -1;

	byte[] oldSession;

	String phoneNo;

	String vcode;

	int netType;

	int channel;

	PhoneInfo phoneInfo;

	private byte sequence;

	@Override
	public byte[] getBody() {

		// Later calls return the cached bytes and draw no new sequence.
		if (dataLen != 0) {
			return data;
		}

		// A non-empty phoneNo takes priority over uiid, so the shape follows the constructor used:
		// subCmd 2, 4 or 3.
		if (!TextUtils.isEmpty(phoneNo)) {
			buildVcodeBody();
		} else {
			if (uiid != -1) {
				buildSessionBody();
			} else {
				buildAnonymousBody();
			}
		}
		return data;
	}

	public RequestLogin(int netType, int channel, PhoneInfo phoneInfo) {
		super();
		this.netType = netType;
		this.channel = channel;
		this.phoneInfo = phoneInfo;
		this.cmd = 10;
		this.subCmd = 3;
		this.sequence = ProtocolSequence.getSequence(cmd, subCmd);
	}

	public RequestLogin(int uiid, byte[] oldSession, int netType,
			int channel, PhoneInfo phoneInfo) {
		super();
		this.cmd = 10;
		this.subCmd = 4;
		this.sequence = ProtocolSequence.getSequence(cmd, subCmd);
		this.uiid = uiid;
		this.oldSession = oldSession;
		this.netType = netType;
		this.channel = channel;
		this.phoneInfo = phoneInfo;
	}

	public RequestLogin(String phoneNo, String vcode, int netType,
			int channel, PhoneInfo phoneInfo) {
		super();
		this.cmd = 10;
		this.subCmd = 2;
		this.sequence = ProtocolSequence.getSequence(cmd, subCmd);
		this.phoneNo = phoneNo;
		this.vcode = vcode;
		this.netType = netType;
		this.channel = channel;
		this.phoneInfo = phoneInfo;
	}

	private void buildAnonymousBody() {

		this.cmd = 10;
		this.subCmd = 3;
		// Resets cmd and subCmd to 10/3 and draws a fresh sequence, replacing the one taken in the
		// constructor.
		this.sequence = ProtocolSequence.getSequence(cmd, subCmd);
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequence, data);

		buildPhoneBody();

	}

	/**
	 * Appends the device block at the current dataLen, so it must run after any shape-specific
	 * fields. The block holds mac, netType, channel, a constant 1, model, imsi and mac again, then
	 * the check byte.
	 */
	private void buildPhoneBody() {
		String imsi = phoneInfo.imsi;
		String model = phoneInfo.modle;
		String macAddress = phoneInfo.mac;
		// Strings are written as a NumberZip length followed by raw bytes. The length is the
		// character count, which equals the byte count only when every character encodes to one
		// byte, as with digits and hex letters.
		dataLen += NumberZip.numberZip(data, dataLen, macAddress.length());
		System.arraycopy(macAddress.getBytes(), 0, data, dataLen,
				macAddress.length());
		dataLen += macAddress.length();
		dataLen += NumberZip.numberZip(data, dataLen, netType);
		dataLen += NumberZip.numberZip(data, dataLen, channel);
		// A constant 1 sits between channel and model in every shape.
		dataLen += NumberZip.numberZip(data, dataLen, 1L);

		dataLen += NumberZip.numberZip(data, dataLen, model.length());
		System.arraycopy(model.getBytes(), 0, data, dataLen, model.length());
		dataLen += model.length();

		dataLen += NumberZip.numberZip(data, dataLen, imsi.length());
		System.arraycopy(imsi.getBytes(), 0, data, dataLen, imsi.length());
		dataLen += imsi.length();

		// The MAC id is written a second time at the end of the block, with its own length prefix.
		dataLen += NumberZip.numberZip(data, dataLen, macAddress.length());
		System.arraycopy(macAddress.getBytes(), 0, data, dataLen,
				macAddress.length());
		dataLen += macAddress.length();

		verification(data, dataLen);
		dataLen += 1;

	}

	private void buildSessionBody() {
		this.cmd = 10;
		this.subCmd = 4;
		// Uses a sequence drawn here, not the sequence field set by the constructor.
		byte sequence = ProtocolSequence.getSequence(cmd, subCmd);
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequence, data);
		// uiid precedes the length-prefixed old session, which must hold at least 16 bytes for the
		// copy.
		dataLen += NumberZip.numberZip(data, dataLen, uiid);
		dataLen += NumberZip.numberZip(data, dataLen, 16L);
		System.arraycopy(oldSession, 0, data, dataLen, 16);
		dataLen += 16;
		buildPhoneBody();
	}

	private void buildVcodeBody() {
		// Uses the cmd, subCmd 2 and sequence set by the phone-number constructor. phoneNo and
		// vcode are each length-prefixed before the device block.
		dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequence, data);

		dataLen += NumberZip.numberZip(data, dataLen, phoneNo.length());
		System.arraycopy(phoneNo.getBytes(), 0, data, dataLen, phoneNo.length());
		dataLen += phoneNo.length();

		dataLen += NumberZip.numberZip(data, dataLen, vcode.length());
		System.arraycopy(vcode.getBytes(), 0, data, dataLen, vcode.length());
		dataLen += vcode.length();

		buildPhoneBody();
	}

	@Override
	public String toString() {
		return super.toString()
				+ "RequestLogin [uiid="
				+ uiid
				+ ", oldSession="
				+ UtilHelper.byteToHexString(oldSession)
				+ ", phoneNo=" + phoneNo + ", vcode=" + vcode + ", netType="
				+ netType + ", channel=" + channel + ", phoneInfo="
				+ phoneInfo + "]";
	}

}

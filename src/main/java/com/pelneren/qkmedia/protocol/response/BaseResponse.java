/*
 * Base for the protocol's reply messages. parse() checks an XOR checksum over the raw bytes and
 * lets ProtocolHead fill the header fields. It then reads the error code as the first packed
 * number after the head and hands the same cursor to the subclass's parseData(). The header fields
 * also cross an Android Parcel in one fixed order, shared by the Parcel constructor and
 * writeToParcel; the raw bytes and the cursor are not carried.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public abstract class BaseResponse {

    /**
     * Uses the runtime class, so log lines carry the subclass name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Read cursor into data during parsing; each step sets it to the offset that NumberZip returns
     * in slot 0.
     */
    int dataLen = 0;
    public int ctrl;
    // sign
    public byte[] auth_key;
    public int sceq;
    // cmd
    public int cmd;
    public int subCmd;
    // error
    public int error;
    // data
    byte[] data;

    boolean verificationData(byte[] data) {
        boolean result = false;

        if (data != null && data.length >= 0) {
            // 验证数据的正确性
            int temp = 0x0000;
            for (int i = 0; i < data.length; ++i) {
                // A byte widens with sign extension, so temp may gain high bits, and only the low
                // 8 bits are tested. Example: 0x12 ^ 0x34 ^ 0x26 leaves 0, so that buffer passes.
                // An empty array also passes, since temp stays 0.
                temp = (temp) ^ data[i];
            }
            if ((temp & 0xFF) == 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            Logger.e(TAG, "log_protocol", "data={}", data);
        }

        return result;
    }

    public BaseResponse(Parcel source) {
        this.ctrl = source.readInt();
        this.cmd = source.readInt();
        this.subCmd = source.readInt();
        this.sceq = source.readInt();
        this.auth_key = source.createByteArray();
        this.error = source.readInt();
    }

    public BaseResponse(byte[] data) {
        this.data = data;
    }

    public static String binary(byte[] bytes, int radix) {
        if (bytes == null)
            return "null";

        return UtilHelper.byteToHexString(bytes);
    }

    public static String int2Ip(int s) {
        // Splits the four bytes from high to low; for example, 0xC0A80001 gives 192.168.0.1.
        return new StringBuffer("").append(String.valueOf(s >>> 24)).append(".")// 直接右移24位
                .append(String.valueOf((s & 0x00ffffff) >>> 16)).append(".")// 将高8位置0，然后右移16位
                .append(String.valueOf((s & 0x0000ffff) >>> 8)).append(".")// 将高16位置0，然后右移8位
                .append(String.valueOf((s & 0x000000ff))).toString();// 将高24位置0
    }

    public boolean isSuccess() {
        return error == 0;
    }

    public void parse() {

        if (verificationData(this.data) == false) {
            Logger.e(TAG, "log_protocol", "data error:verificationData failed");
            // -1 marks a checksum failure; parseData is skipped and the subclass fields keep their
            // defaults.
            this.error = -1;
            return;
        }
        this.dataLen = ProtocolHead.parseProtocolHead(this, this.data);

        long[] ret = NumberZip.numberUnzip(this.data, this.dataLen);
        this.dataLen = (int) ret[0];
        this.error = (int) ret[1];

        parseData();
    }

    public abstract void parseData();

    @Override
    public String toString() {
        String strData = "";
        // Prints only the bytes consumed so far. After a Parcel restore, data is null and dataLen
        // is 0, so no bytes print.
        for (int i = 0; i < dataLen; i++) {
            strData += String.format("%02x ", data[i]);
        }
        return strData + "BaseResponse [ dataLen=" + dataLen + ", ctrl=" + ctrl + ", sign=" + UtilHelper.byteToHexString(auth_key)
                + ", sceq=" + sceq + ", cmd=" + cmd + ", subCmd=" + subCmd + ", error=" + error + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ctrl);
        dest.writeInt(this.cmd);
        dest.writeInt(this.subCmd);
        dest.writeInt(this.sceq);
        dest.writeByteArray(this.auth_key);
        dest.writeInt(this.error);
    }
}

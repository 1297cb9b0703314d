/*
 * Builds the command 0x0a, sub-command 1 request from a phone string and a VCodeType. getBody
 * encodes the head, the numeric type, then the phone string's length and its bytes. It keeps the
 * result after the first build.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;

public class RequestVCode extends BaseRequest {

    byte sequence;
    String phoneNum;
    int type;

    public RequestVCode(String phone, VCodeType sms) {
        super();
        cmd = 0x0a;
        subCmd = 1;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.phoneNum = phone;
        // VCodeType.phone maps to 2, and every other value, including sms and null, maps to 1.
        // These are the same numbers getType returns, though getType is not called.
        if (sms == VCodeType.phone) {
            this.type = 2;
        } else {
            this.type = 1;
        }
    }

    int buildBody(String phoneNum, int sequence, byte[] data) {

        return 0;
    }

    @Override
    public byte[] getBody() {
        // Once dataLen is nonzero, the encoded buffer is returned as it is.
        if (0 != dataLen) {
            return data;
        }

        // This passes sequnce from ProtocolSequence.
        dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce,
                data);
        dataLen += NumberZip.numberZip(data, dataLen, type);
        dataLen += NumberZip.numberZip(data, dataLen, phoneNum.length());
        System.arraycopy(phoneNum.getBytes(), 0, data, dataLen,
                phoneNum.length());
        dataLen += phoneNum.length();

        verification(data, dataLen);
        dataLen++;

        return data;
    }

   
    @Override
    public String toString() {
        return super.toString() + "(" + "phone=" + phoneNum + "type=" + type
                + "sequence=" + sequence + ")";
    }

}

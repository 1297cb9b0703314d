/*
 * Builds the command 14, sub-command 1 coupon query. The constructor narrows three int options to
 * bytes. getBody encodes the head and the length-prefixed session, then page, type, businessType
 * and usedFlag in that order, before verification.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestQueryMyCoupon extends BaseRequest {

    byte[] session;
    int page;
    byte type;
    byte businessType;
    byte usedFlag;

    public RequestQueryMyCoupon(byte[] session, int page, int type,
            int businessType, int usedFlag) {
        super();
        cmd = 14;
        subCmd = 1;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        this.page = page;
        // The casts keep only the low 8 bits: 300 becomes 44 and 200 becomes -56, and numberZip
        // then receives that narrowed, possibly negative, value.
        this.type = (byte) type;
        this.businessType = (byte) businessType;
        this.usedFlag = (byte) usedFlag;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // Requires a session of at least 16 bytes.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        dataLen += NumberZip.numberZip(data, dataLen, page);
        dataLen += NumberZip.numberZip(data, dataLen, type);
        dataLen += NumberZip.numberZip(data, dataLen, businessType);
        dataLen += NumberZip.numberZip(data, dataLen, usedFlag);

        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        // The label reads RequestCoupon rather than the class name.
        return super.toString() + "RequestCoupon [session="
                + UtilHelper.byteToHexString(session) + ", page=" + page
                + ", type=" + type + ", businessType=" + businessType
                + ", usedFlag=" + usedFlag + "]";
    }

}

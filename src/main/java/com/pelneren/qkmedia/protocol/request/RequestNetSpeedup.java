/*
 * Builds the command 7, sub-command 2 request. getBody writes the head, the session as a 16-byte
 * field with its length prefix, then an encoded zero, and finishes with verification.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestNetSpeedup extends BaseRequest {

    byte[] session;
    int extra;

    public RequestNetSpeedup(byte[] session) {
        super();
        cmd = 7;
        subCmd = 2;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        extra = 0;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(7, subCmd, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // Copies exactly 16 bytes, so a shorter session makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        // The trailing value is the literal 0, which matches extra as the constructor sets it.
        dataLen += NumberZip.numberZip(data, dataLen, 0);
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestNetSpeedup [session="
                + UtilHelper.byteToHexString(session) + ", extra=" + extra + "]";
    }

}

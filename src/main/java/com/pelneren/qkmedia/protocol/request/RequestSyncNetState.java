/*
 * Builds the command 7, sub-command 3 request. Its body is the head followed by the session as a
 * length-prefixed 16-byte field, closed by verification and one extra byte of length.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestSyncNetState extends BaseRequest {

    byte[] session;

    public RequestSyncNetState(byte[] session) {
        super();
        cmd = 7;
        subCmd = 3;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(7, subCmd, sequnce, data);

        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // The session is the only payload. It must hold at least 16 bytes, and any bytes past 16
        // are not sent.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;

        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestSyncNetState [session="
                + UtilHelper.byteToHexString(session) + "]";
    }

    
}

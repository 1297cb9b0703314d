/*
 * Builds a command 7, sub-command 1 request whose body is only the head and the length-prefixed
 * 16-byte session. Unlike the permission request, it appends no trailing value after the session.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestOpenNet extends BaseRequest {

    byte[] session;
    /**
     * extra is fixed at 0 and appears only in toString; getBody never encodes it.
     */
    int extra;

    public RequestOpenNet(byte[] session) {
        super();
        cmd = 7;
        subCmd = 1;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        extra = 0;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(7, subCmd, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // Only the first 16 session bytes are sent.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestOpenNet [session="
                + UtilHelper.byteToHexString(session) + ", extra=" + extra
                + "]";
    }

  
}

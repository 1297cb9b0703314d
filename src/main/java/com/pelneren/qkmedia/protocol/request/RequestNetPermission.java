/*
 * Builds the command 7, sub-command 1 request, which carries only a session. getBody writes the
 * head, a length prefix of 16, the 16 session bytes and a trailing encoded zero, then calls
 * verification.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestNetPermission extends BaseRequest {

    byte[] session;
    int extra;

    public RequestNetPermission(byte[] session) {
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
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        // A literal 0 is encoded here rather than the extra field, which the constructor also sets
        // to 0.
        dataLen += NumberZip.numberZip(data, dataLen, 0);
        
        verification(data, dataLen);
        // The final length counts one byte past the verified body.
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestNetPermission [session="
                + UtilHelper.byteToHexString(session) + ", extra=" + extra + "]";
    }

}

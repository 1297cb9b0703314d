/*
 * Builds the binary request for command 11, sub-command 5. The constructor stores a session and
 * five numeric values. getBody writes the protocol head, the length-prefixed session and the five
 * values into the data buffer, then runs verification.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;

public class RequestModifyAppStatus extends BaseRequest {

    byte[] session;
    private long resVer;
    private long appId;
    private long action;
    private long flag;
    private long ts;

    public RequestModifyAppStatus(byte[] session, long resVer, long appId,
            long action, long flag, long ts) {
        super();
        cmd = 11;
        subCmd = 5;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        this.resVer = resVer;
        this.appId = appId;
        this.action = action;
        this.flag = flag;
        this.ts = ts;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(11, 5, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // The session must hold at least 16 bytes, or arraycopy throws IndexOutOfBoundsException;
        // a null session throws NullPointerException.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        // The five values follow in a fixed order, resVer, appId, action, flag and ts, and the
        // receiver reads them in that order.
        dataLen += NumberZip.numberZip(data, dataLen, resVer);
        dataLen += NumberZip.numberZip(data, dataLen, appId);
        dataLen += NumberZip.numberZip(data, dataLen, action);
        dataLen += NumberZip.numberZip(data, dataLen, flag);
        dataLen += NumberZip.numberZip(data, dataLen, ts);
        
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

}

/*
 * Builds the command 13, sub-command 3 request. getBody writes the head, the 16-byte session with
 * its length prefix, then the order value as a number, and closes with verification.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestVipQuery extends BaseRequest {

    byte[] session;
    int order;

    public RequestVipQuery(byte[] session, int order) {
        super();
        cmd = 13;
        subCmd = 3;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        this.order = order;
    }

    @Override
    public byte[] getBody(){
        dataLen = ProtocolHead.createProtocolHead(13, 3, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        // order is passed unchanged as an int; the session must be at least 16 bytes long for the
        // copy above.
        dataLen += NumberZip.numberZip(data, dataLen, order);
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestVipQuery [session="
                + UtilHelper.byteToHexString(session) + ", order=" + order
                + "]";
    }

    
}

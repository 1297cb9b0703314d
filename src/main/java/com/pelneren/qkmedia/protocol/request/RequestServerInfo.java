/*
 * Builds the command 1, sub-command 1 request, which carries a version, a constant 1 and an int
 * ip, each number-encoded after the head. getBody encodes once and reuses the buffer afterwards.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;

public class RequestServerInfo extends BaseRequest {

    int version = 0;
    int ip;

    public RequestServerInfo(int ip) {
        super();
        cmd = 1;
        subCmd = 1;
        sequnce = ProtocolSequence.getSequence(1, 1);
        this.ip = ip;
    }

    @Override
    public byte[] getBody() {
        // A nonzero dataLen means the body was already built, so later calls return the same
        // buffer without encoding or verifying it again.
        if (0 != dataLen) {
            return data;
        }

        dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, version);
        dataLen += NumberZip.numberZip(data, dataLen, 1);
        dataLen += NumberZip.numberZip(data, dataLen, ip);
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestServerInfo [version=" + version
                + "ip=" + ip + "]";
    }

   
}

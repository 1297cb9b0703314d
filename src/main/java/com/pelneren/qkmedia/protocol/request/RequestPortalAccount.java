/*
 * Builds a head-only request for command 1, sub-command 8. getBody writes the head, calls
 * verification and extends dataLen by one byte.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;

public class RequestPortalAccount extends BaseRequest {

    public RequestPortalAccount() {
        super();
        cmd = 1;
        subCmd = 8;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);

        verification(data, dataLen);
        dataLen++;

        return data;
    }

   
}

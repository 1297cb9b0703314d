/*
 * Builds a head-only request for command 1, sub-command 7, with no payload fields; getBody writes
 * the head and calls verification on it.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;

public class RequestNetSignal extends BaseRequest {

    public RequestNetSignal() {
        super();
        cmd = 1;
        subCmd = 7;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(cmd, subCmd, sequnce, data);
        
        verification(data, dataLen);
        return data;
    }

    @Override
    public String toString() {
        // Adds nothing to the base description, since this request has no fields of its own.
        return super.toString();
    }
    
}

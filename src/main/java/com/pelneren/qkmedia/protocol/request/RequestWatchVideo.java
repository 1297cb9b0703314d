/*
 * Builds the command 11, sub-command 3 request from a session and four long values. getBody
 * encodes the head, the length-prefixed 16-byte session, then resVer, videoId, flag and ts in that
 * fixed order. It finishes with verification and a one-byte length extension.
 */
package com.pelneren.qkmedia.protocol.request;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestWatchVideo extends BaseRequest {

    byte[] session;
    private long resVer;
    private long videoId;
    private long flag;
    private long ts;

    public RequestWatchVideo(byte[] session, long resVer, long videoId,
            long flag, long ts) {
        super();
        cmd = 11;
        subCmd = 3;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        this.resVer = resVer;
        this.videoId = videoId;
        this.flag = flag;
        this.ts = ts;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(11, 3, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        // A session shorter than 16 bytes makes arraycopy throw IndexOutOfBoundsException; extra
        // bytes are ignored.
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;
        // The field order here is the wire order, so swapping two lines changes what the receiver
        // reads without any error on this side.
        dataLen += NumberZip.numberZip(data, dataLen, resVer);
        dataLen += NumberZip.numberZip(data, dataLen, videoId);
        dataLen += NumberZip.numberZip(data, dataLen, flag);
        dataLen += NumberZip.numberZip(data, dataLen, ts);
        
        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestWatchVideo [session="
                + UtilHelper.byteToHexString(session) + ", resVer=" + resVer
                + ", videoId=" + videoId + ", flag=" + flag + ", ts=" + ts
                + "]";
    }

   
}

/*
 * Builds the command 11, sub-command 2 share request. getBody writes the head and the
 * length-prefixed session, then way, content and who. Each string goes out as an encoded length
 * followed by that many bytes from getBytes, and verification runs at the end.
 */
package com.pelneren.qkmedia.protocol.request;

import android.text.TextUtils;

import com.pelneren.qkmedia.protocol.ProtocolHead;
import com.pelneren.qkmedia.protocol.ProtocolSequence;
import com.pelneren.qkmedia.util.NumberZip;
import com.pelneren.qkmedia.util.UtilHelper;

public class RequestShare extends BaseRequest {

    byte[] session;
    private String way;
    String content;
    String who;

    public RequestShare(byte[] session, String way, String content, String who) {
        super();
        cmd = 11;
        subCmd = 2;
        sequnce = ProtocolSequence.getSequence(cmd, subCmd);
        this.session = session;
        this.way = way;
        this.content = content;
        this.who = who;
    }

    @Override
    public byte[] getBody() {
        dataLen = ProtocolHead.createProtocolHead(11, 2, sequnce, data);
        dataLen += NumberZip.numberZip(data, dataLen, 16);
        System.arraycopy(session, 0, data, dataLen, 16);
        dataLen += 16;

        // Each string's length prefix and copied byte count both come from length(), the char
        // count. way and content must not be null, or getBody throws NullPointerException.
        dataLen += NumberZip.numberZip(data, dataLen, way.length());
        System.arraycopy(way.getBytes(), 0, data, dataLen, way.length());
        dataLen += way.length();

        dataLen += NumberZip.numberZip(data, dataLen, content.length());
        System.arraycopy(content.getBytes(), 0, data, dataLen, content.length());
        dataLen += content.length();

        // TextUtils.isEmpty is true for null or an empty string. The field itself is replaced with
        // unknown, so toString afterwards shows that value and later calls reuse it.
        if (TextUtils.isEmpty(who)) {
            who = "unknown";
        }
        
        dataLen += NumberZip.numberZip(data, dataLen, who.length());
        System.arraycopy(who.getBytes(), 0, data, dataLen, who.length());
        dataLen += who.length();

        verification(data, dataLen);
        dataLen++;
        return data;
    }

    @Override
    public String toString() {
        return super.toString() + "RequestShare [session="
                + UtilHelper.byteToHexString(session) + ", way=" + way
                + ", content=" + content + ", who=" + who + "]";
    }

    
}

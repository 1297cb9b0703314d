/*
 * Heartbeat reply with no body: only the header and error code are parsed, and parseData has
 * nothing to read.
 */
package com.pelneren.qkmedia.protocol.response;

import android.os.Parcel;

public class ResponseHeartbeat extends BaseResponse {

    public ResponseHeartbeat(Parcel source) {
        super(source);
    }

    public ResponseHeartbeat(byte[] data) {
        super(data);
    }

    @Override
    public void parseData() {

    }

    @Override
    public String toString() {
        return super.toString() +"ResponseHeartbeat []";
    }

}
